/*
 * Stand-in for the API gateway and the SQL query service behind it, which can't be had here: an
 * HTTPS server on 127.0.0.1 that lists an org's read channels from stubs/channels.json and runs
 * each query on an in-memory H2 database loaded from stubs/data.sql. It checks no app key or secret.
 */
package queryservice;

import com.belvevan.data.query.entity.DataQueryExceptionCode;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.h2.tools.RunScript;

public class QueryServiceStub
{
    private static final Path DIR = Paths.get("stubs");
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    private static final String DB_URL = "jdbc:h2:mem:queryservice;DB_CLOSE_DELAY=-1";

    public static void main(String[] args) throws Exception
    {
        HttpsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Query service stand-in listening on https://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpsServer start(int port) throws Exception
    {
        try (Connection connection = DriverManager.getConnection(DB_URL);
             Reader script = Files.newBufferedReader(DIR.resolve("data.sql"), StandardCharsets.UTF_8))
        {
            RunScript.execute(connection, script);
        }
        JsonObject channels;
        try (Reader json = Files.newBufferedReader(DIR.resolve("channels.json"), StandardCharsets.UTF_8))
        {
            channels = new Gson().fromJson(json, JsonObject.class).getAsJsonObject("orgs");
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR.resolve("localhost.p12").toFile()))
        {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try
            {
                Map<String, String> query = queryParams(exchange.getRequestURI().getRawQuery());
                if ("GET".equals(exchange.getRequestMethod()) && "READ".equals(query.get("channelType")))
                {
                    JsonElement list = channels.get(query.get("orgId"));
                    reply(exchange, 200, answer(DataQueryExceptionCode.SUCCESS, "OK", list == null ? new JsonArray() : list));
                }
                else if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().contains("/read/"))
                {
                    JsonObject body = new Gson().fromJson(
                            new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                    reply(exchange, 200, runQuery(body));
                }
                else
                {
                    reply(exchange, 404, answer(404, "Not found", null));
                }
            }
            catch (RuntimeException e)
            {
                reply(exchange, 500, answer(500, String.valueOf(e), null));
            }
        });
        server.start();
        return server;
    }

    private static JsonObject runQuery(JsonObject body)
    {
        String sql = body == null || !body.has("sqlQuery") ? null : body.get("sqlQuery").getAsString();
        if (sql == null || sql.trim().isEmpty())
        {
            return answer(DataQueryExceptionCode.INVALID_PARAM_ERROR, "sqlQuery is required", null);
        }
        try (Connection connection = DriverManager.getConnection(DB_URL);
             Statement statement = connection.createStatement())
        {
            if (body.has("source"))
            {
                connection.setSchema(body.get("source").getAsString());
            }
            try (ResultSet resultSet = statement.executeQuery(sql))
            {
                ResultSetMetaData meta = resultSet.getMetaData();
                JsonArray columns = new JsonArray();
                for (int i = 1; i <= meta.getColumnCount(); i++)
                {
                    columns.add(meta.getColumnLabel(i));
                }
                JsonArray rows = new JsonArray();
                while (resultSet.next())
                {
                    JsonObject row = new JsonObject();
                    for (int i = 1; i <= meta.getColumnCount(); i++)
                    {
                        row.addProperty(meta.getColumnLabel(i), resultSet.getString(i));
                    }
                    rows.add(row);
                }
                JsonObject data = new JsonObject();
                data.add("columns", columns);
                data.add("rows", rows);
                return answer(DataQueryExceptionCode.SUCCESS, "OK", data);
            }
        }
        catch (SQLException e)
        {
            return answer(DataQueryExceptionCode.EXEC_SQL_ERROR, e.getMessage(), null);
        }
    }

    private static JsonObject answer(int code, String msg, JsonElement data)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("data", data);
        return answer;
    }

    private static Map<String, String> queryParams(String rawQuery) throws IOException
    {
        Map<String, String> params = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject answer) throws IOException
    {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
