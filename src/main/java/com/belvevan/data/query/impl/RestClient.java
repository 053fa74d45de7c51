/*
 * Sends SQL to a remote query gateway over HTTP and turns its JSON replies into QueryResponse
 * objects or SQLExceptions. One shared instance lives in a static field. getRestClient rebuilds it
 * when the host, channel id, orgId, user or password changes, and then calls connect. connect does
 * its work once per instance: it fetches the channel list, records the aliases of supported data
 * sources for the given channel, and fails when none is found. Schema listings sent without a
 * source are then filtered with those aliases.
 */
package com.belvevan.data.query.impl;

import com.belvevan.data.query.entity.DataQueryExceptionCode;
import com.belvevan.data.query.entity.EnosResponse;
import com.belvevan.data.query.entity.ListChannelResp;
import com.belvevan.data.query.entity.QueryResponse;
import com.belvevan.data.query.entity.SupportedDataSoureTypeEnum;
import com.belvevan.data.query.exception.SqlError;
import com.teldavik.apim.poseidon.config.PConfig;
import com.teldavik.apim.poseidon.core.Poseidon;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestClient
{
    private static final Logger log = LoggerFactory.getLogger(RestClient.class);

    /**
     * Sent as the app key and app secret of every gateway request, and compared with the new login
     * details in resetLoginInfoNeeded.
     */
    private String user;
    private String password;
    private PConfig.ProxyConfig proxyConfig;

    private String host;
    private String orgId = null;
    private String chId;
    /**
     * Optional "source" property. When it is set, it goes into each query body and turns off the
     * schema-row filter.
     */
    private String source = null;
    /**
     * Set only after the channel check succeeds, so later getRestClient calls on the same instance
     * skip the check. It is volatile so other threads see the update.
     */
    private volatile boolean connected = false;

    private String httpPrefix = "https://";
    private String dataStorageManager = "data-storage-manager";
    private String bearer = "Bearer ";
    private Gson gson = new Gson();
    /**
     * Shared instance, read and replaced only inside the synchronized getRestClient.
     */
    private static RestClient restClient;
    private String apimQueryUrl;
    private String apimLoginUrl;
    private String apimRefreshTokenUrl;
    private String apimListChannelsUrl;
    /**
     * Aliases of the channel's data sources whose type SupportedDataSoureTypeEnum recognizes.
     * apimCheckChannelsInfo fills it and filterDatabaseRows reads it.
     */
    private Set<String> supportedDataSourceNameSet = new HashSet<>(2);

    private static final String SHOW_DATABASES = "show databases";
    private static final String SHOW_SCHEMAS = "show schemas";
    private static final String SCHEMA_NAME = "SCHEMA_NAME";
    private static final String SHOW_FILES = "show files";
    private static final String SHOW_TABLES = "show tables";
    private static final String DESC = "desc";

    /**
     * Reads the credentials, source, orgId and proxy from info and derives every gateway URL from
     * host. No network call happens here.
     */
    private RestClient(String host, String chId, Properties info)
    {
        this.user = info.getProperty("user");
        this.password = info.getProperty("password");
        this.chId = chId;
        this.source = info.getProperty("source");
        this.host = host;
        this.orgId = info.getProperty("orgId");
        String proxyIp = info.getProperty("proxyIp");
        String proxyPort = info.getProperty("proxyPort");
        if (proxyIp != null && proxyPort != null)
        {
            this.proxyConfig = new PConfig.ProxyConfig(proxyIp, Integer.parseInt(proxyPort));
        }
        apimQueryUrl = httpPrefix + host + "?orgId=" + orgId;
        // The login and refresh URLs keep only the part of host before its first '/'. The
        // channel-list URL keeps the part before the last "/read". For example, host "gw/api/read"
        // gives "gw" and "gw/api". If host lacks either marker, substring throws
        // StringIndexOutOfBoundsException.
        apimLoginUrl = httpPrefix + host.substring(0, host.indexOf('/')) + "/apim-token-service/v2.0/token/get";
        apimRefreshTokenUrl = httpPrefix + host.substring(0, host.indexOf('/')) + "/apim-token-service/v2.0/token/refresh";
        apimListChannelsUrl = httpPrefix + host.substring(0, host.lastIndexOf("/read")) + "?orgId=" + orgId + "&channelType=READ";
        log.info("apimQueryUrl:{}", apimQueryUrl);
        log.info("apimLoginUrl:{}", apimLoginUrl);
        log.info("apimRefreshTokenUrl:{}", apimRefreshTokenUrl);
        log.info("apimListChannelsUrl:{}", apimListChannelsUrl);
    }

    /**
     * Reuses the shared client unless the login details differ. A fresh client starts with
     * connected false, so connect runs the channel check again. On an already connected client,
     * connect returns at once.
     */
    public static synchronized RestClient getRestClient(String host, String chId, Properties info)
            throws SQLException
    {
        if (restClient == null || resetLoginInfoNeeded(host, chId, info))
        {
            restClient = new RestClient(host, chId, info);
        }
        restClient.connect();
        return restClient;
    }

    /**
     * Called only when restClient is non-null. It checks host and chId first, then orgId, then
     * user and password. Any mismatch forces a new client.
     */
    private static boolean resetLoginInfoNeeded(String host, String chId, Properties info)
    {
        if (!restClient.host.equals(host)
                || !restClient.chId.equals(chId))
        {
            return true;
        } else
        {
            if (!restClient.orgId.equals(info.getProperty("orgId")))
            {
                return true;
            }
            return !restClient.user.equals(info.getProperty("user"))
                    || !restClient.password.equals(info.getProperty("password"));
        }
    }

    private void connect() throws SQLException
    {
        if (connected)
        {
            return;
        }

        // This throws before connected is set, so a failed check is tried again on the next
        // getRestClient call.
        apimCheckChannelsInfo();
        connected = true;
        log.info("Successfully connected to query server");
    }

    public QueryResponse execQuery(String sql) throws SQLException
    {
        return execApimQuery(sql);
    }

    /**
     * Sends a GET to the channel-list URL. For each entry whose channel id equals chId, it adds
     * every data source alias whose type is supported.
     */
    private void apimCheckChannelsInfo() throws SQLException
    {
        log.info("RestClient.apimCheckChannelsInfo");
        try
        {
            String response = Poseidon.config(
                            PConfig.init()
                                    .appKey(user)
                                    .appSecret(password)
                                    .proxyConfig(proxyConfig)
                                    .connectTimeout(0)
                                    .readTimeout(0)
                                    .writeTimeout(0))
                    .url(apimListChannelsUrl)
                    .header("Content-Type", "application/json")
                    .method("GET")
                    .sync();
            ListChannelResp listChannelResp = gson.fromJson(response, ListChannelResp.class);
            // A non-zero code in the reply becomes an SQLException with SQLState 08001 that
            // carries the server's code and message.
            if (listChannelResp.getCode() != DataQueryExceptionCode.SUCCESS)
            {
                log.error("RestClient apimCheckChannelsInfo failed!, apimListChannelsUrl = {}, response = {}", apimListChannelsUrl, response);
                throw SqlError.createSQLException(String.format("CheckChannelsInfo failed! code = %d, msg = %s.", listChannelResp.getCode(), listChannelResp.getMsg()),
                        "08001");
            }

            if (listChannelResp.getData() != null &&
                    !listChannelResp.getData().isEmpty())
            {
                for (ListChannelResp.ChannelDataInfo channelDataInfo : listChannelResp.getData())
                {
                    if (chId.equals(channelDataInfo.getChannelId()))
                    {
                        if (channelDataInfo.getDataSourceInfo() != null &&
                                !listChannelResp.getData().isEmpty())
                        {
                            for (ListChannelResp.DataSourceInfo dataSourceInfo : channelDataInfo.getDataSourceInfo())
                            {
                                // A null result marks an unsupported type, and that alias is
                                // skipped.
                                if (SupportedDataSoureTypeEnum.getSupportedDataSoureType(dataSourceInfo.getDataSourceType()) != null)
                                {
                                    supportedDataSourceNameSet.add(dataSourceInfo.getAlias());
                                }
                            }
                        }
                    }
                }
            }

            // An empty set means chId matched no channel, or none of its sources are supported, so
            // connecting fails with 08001.
            if (supportedDataSourceNameSet.isEmpty())
            {
                log.error("No valid data source was found for chId = {}!", chId);
                throw SqlError.createSQLException(String.format("No valid data source was found for chId = %s!", chId),
                        "08001");
            }
        }
        catch (SQLException sqlException)
        {
            // Rethrown unchanged so the generic handler below does not rewrap the specific
            // message.
            throw sqlException;
        }
        catch (Exception e)
        {
            log.error("RestClient apimCheckChannelsInfo error, apimListChannelsUrl = {}, exception: {}", apimListChannelsUrl, e);
            // Any other failure, such as a transport error or an unparsable reply, becomes
            // SQLState 08001.
            throw SqlError.createSQLException("apimCheckChannelsInfo error! " + e.getMessage(), "08001");
        }
    }

    private QueryResponse execApimQuery(String sql) throws SQLException
    {
        log.info("RestClient.execApimQuery, sql:{}", sql);
        String resp = "";
        try
        {
            resp = apimQuery(sql, source);
            EnosResponse enosResponse = gson.fromJson(resp, EnosResponse.class);
            // A 81403 reply gets the same request sent once more, and the second reply is used
            // whatever its code.
            if (enosResponse.getCode() == DataQueryExceptionCode.SC_FORBIDDEN)
            {
                resp = apimQuery(sql, source);
                enosResponse = gson.fromJson(resp, EnosResponse.class);
            }
            if (enosResponse.getCode() != DataQueryExceptionCode.SUCCESS)
            {
                // For 81530, the server's message is replaced by the fixed text "Illegal sql".
                // Every other non-zero code keeps the server's message, and both cases use
                // SQLState S0500.
                if (enosResponse.getCode() == DataQueryExceptionCode.EXEC_SQL_ERROR)
                {
                    log.error("RestClient execApimQuery failed, status = {}, msg = {}", enosResponse.getCode(), "Illegal sql");
                    throw SqlError.createSQLException(String.format("execApimQuery failed! status = %d, msg = %s.", enosResponse.getCode(), "Illegal sql"),
                            "S0500");
                }
                log.error("RestClient execApimQuery failed, status = {}, msg = {}", enosResponse.getCode(), enosResponse.getMsg());
                throw SqlError.createSQLException(String.format("execApimQuery failed! status = %d, msg = %s.", enosResponse.getCode(), enosResponse.getMsg()),
                        "S0500");
            }

            // Only an exact, case-insensitive "show schemas" or "show databases" with no source is
            // filtered. For example, "SHOW SCHEMAS" matches, but "show schemas;" does not.
            if ((SHOW_SCHEMAS.equals(sql.toLowerCase(Locale.ENGLISH)) || SHOW_DATABASES.equals(sql.toLowerCase(Locale.ENGLISH)))
                    && source == null)
            {
                return filterDatabaseRows(enosResponse.getData());
            }

            return enosResponse.getData();
        }
        catch (SQLException sqlException)
        {
            throw sqlException;
        }
        catch (Exception e)
        {
            // Any other exception, including a JSON parse error, is logged with the raw reply and
            // wrapped as S0500.
            log.error("RestClient execApimQuery error!, apimQueryUrl:{}, resp:{}, exception:{}", apimQueryUrl, resp, e);
            throw SqlError.createSQLException("execQuery error! " + e.getMessage(), "S0500");
        }
    }

    /**
     * Builds the JSON body {"sqlQuery": sql}, adding "source" when it is non-null, and POSTs it to
     * apimQueryUrl with user and password as app key and secret. Returns the raw reply text.
     */
    private String apimQuery(String sql, String source)
    {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("sqlQuery", sql);
        if (source != null)
        {
            requestBody.addProperty("source", source);
        }
        return Poseidon.config(
                        PConfig.init()
                                .appKey(user)
                                .appSecret(password)
                                .proxyConfig(proxyConfig)
                                .connectTimeout(0)
                                .readTimeout(0)
                                .writeTimeout(0))
                .url(apimQueryUrl)
                .requestBody(requestBody.toString())
                .method("POST")
                .sync();
    }

    /**
     * Keeps only rows whose SCHEMA_NAME, up to its first '.', is a known data source alias. A null
     * response or an empty row list is returned untouched.
     */
    private QueryResponse filterDatabaseRows(QueryResponse queryResponse)
    {
        if (queryResponse == null || queryResponse.getRows() == null || queryResponse.getRows().isEmpty())
        {
            return queryResponse;
        }
        List<Map<String, Object>> rowsNew = new ArrayList<>();
        for (Map<String, Object> row : queryResponse.getRows())
        {
            String schema = (String) row.get(SCHEMA_NAME);
            if (StringUtils.isNotBlank(schema) && schema.contains("."))
            {
                // Example: with aliases {"ds1"}, "ds1.sales" is kept, while "ds2.logs" and
                // "sales", which has no dot, are dropped.
                String dataSourceName = schema.substring(0, schema.indexOf('.'));
                if (supportedDataSourceNameSet.contains(dataSourceName))
                {
                    rowsNew.add(row);
                }
            }
        }
        // The filtered list replaces the rows in the same response object, which is then returned.
        queryResponse.setRows(rowsNew);

        return queryResponse;
    }
}
