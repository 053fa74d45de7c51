package com.belvevan.data.query;

import com.belvevan.data.query.impl.BelvevanConnectImpl;
import com.belvevan.data.query.impl.RestClient;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import org.slf4j.LoggerFactory;

/**
 * JDBC driver for URLs of the form jdbc:belvevan://&lt;gateway host[:port]&gt;/&lt;service path&gt;/read/&lt;chId&gt;.
 * Properties: user (app key), password (app secret), orgId, and optional source, proxyIp, proxyPort.
 */
public class BelvevanDriver implements Driver
{
    private static final org.slf4j.Logger log = LoggerFactory.getLogger(BelvevanDriver.class);
    private static final String URL_PREFIX = "jdbc:belvevan://";

    static
    {
        try
        {
            DriverManager.registerDriver(new BelvevanDriver());
        }
        catch (SQLException e)
        {
            log.error("BelvevanDriver registration failed", e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
        {
            return null;
        }
        String host = url.substring(URL_PREFIX.length());
        String chId = host.substring(host.lastIndexOf('/') + 1);
        return new BelvevanConnectImpl(url, info, RestClient.getRestClient(host, chId, info));
    }

    @Override
    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(URL_PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion()
    {
        return 1;
    }

    @Override
    public int getMinorVersion()
    {
        return 0;
    }

    @Override
    public boolean jdbcCompliant()
    {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
