package com.belvevan.data.query;

import com.sun.net.httpserver.HttpsServer;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import queryservice.QueryServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class BelvevanDriverTest
{
    private static HttpsServer server;
    private static String urlPrefix;

    @BeforeClass
    public static void startService() throws Exception
    {
        server = QueryServiceStub.start(0);
        urlPrefix = "jdbc:belvevan://127.0.0.1:" + server.getAddress().getPort() + "/dq/read/";
    }

    @AfterClass
    public static void stopService()
    {
        server.stop(0);
    }

    private static BelvevanConnect connect(String chId, String source) throws SQLException
    {
        Properties props = new Properties();
        props.setProperty("user", "ak-1f-x");
        props.setProperty("password", "as-2e-y");
        props.setProperty("orgId", "o1");
        if (source != null)
        {
            props.setProperty("source", source);
        }
        return (BelvevanConnect) DriverManager.getConnection(urlPrefix + chId, props);
    }

    private static List<String> column(ResultSet resultSet, int index) throws SQLException
    {
        List<String> values = new ArrayList<>();
        while (resultSet.next())
        {
            values.add(resultSet.getString(index));
        }
        return values;
    }

    @Test
    public void connectAndQuery() throws SQLException
    {
        BelvevanConnect connection = connect("ch1", null);
        assertEquals(urlPrefix + "ch1", connection.getURL());
        assertEquals("ak-1f-x", connection.getUser());
        Statement statement = connection.createStatement();
        ResultSet resultSet = statement.executeQuery("SELECT id, item FROM \"hive.sales\".orders ORDER BY id");
        assertSame(statement, resultSet.getStatement());
        assertEquals("ID", resultSet.getMetaData().getColumnLabel(1));
        assertEquals("ITEM", resultSet.getMetaData().getColumnLabel(2));
        assertTrue(resultSet.next());
        assertEquals(1, resultSet.getInt("ID"));
        assertEquals("pen", resultSet.getString("ITEM"));
        assertTrue(resultSet.next());
        assertEquals("book", resultSet.getString(2));
        assertEquals(Collections.singletonList("lamp"), column(resultSet, 2));
    }

    @Test
    public void showSchemasKeepsTheChannelsSupportedSources() throws SQLException
    {
        BelvevanConnect connection = connect("ch1", null);
        assertEquals(Collections.singletonList("hive.sales"), column(connection.showSchemas(), 1));
        assertEquals(Collections.singletonList("hive.sales"), column(connection.execQuerySql(" SHOW   SCHEMAS "), 1));
    }

    @Test
    public void sourceIsTheCurrentSchemaAndCatalog() throws SQLException
    {
        BelvevanConnect connection = connect("ch2", "mysql.crm");
        ResultSet resultSet = connection.execQuerySql("SELECT name FROM customers ORDER BY id");
        assertEquals("mysql.crm", ((BelvevanResultSet) resultSet).getCatalog());
        assertEquals(Arrays.asList("Ada", "Lin"), column(resultSet, 1));
        assertTrue(column(connection.showSchemas(), 1).containsAll(Arrays.asList("hive.sales", "kafka.raw", "mysql.crm")));
    }

    @Test
    public void catalogsTableTypesAndServerVersion() throws SQLException
    {
        BelvevanConnect connection = connect("ch1", null);
        assertEquals(Collections.singletonList("hive.sales"), column(connection.showCatalogs(), 1));
        assertTrue(column(connection.getTableTypes(), 1).containsAll(Arrays.asList("BASE TABLE", "VIEW")));
        assertTrue(connection.getServerVersion().matches("\\d+\\.\\d+\\.\\d+"));
    }

    @Test
    public void errorsCarryTheirSqlState() throws SQLException
    {
        for (int attempt = 0; attempt < 2; attempt++)
        {
            try
            {
                connect("ch9", null);
                fail();
            }
            catch (SQLException e)
            {
                assertEquals("08001", e.getSQLState());
            }
        }
        BelvevanConnect connection = connect("ch1", null);
        try
        {
            connection.execQuerySql("SELEC nothing");
            fail();
        }
        catch (SQLException e)
        {
            assertEquals("S0500", e.getSQLState());
            assertTrue(e.getMessage().contains("Illegal sql"));
        }
        try
        {
            connection.execQuerySql("  ");
            fail();
        }
        catch (SQLException e)
        {
            assertEquals("S0500", e.getSQLState());
            assertTrue(e.getMessage().contains("81400"));
        }
        assertNull(DriverManager.getDriver(urlPrefix + "ch1").connect("jdbc:other://host/db", new Properties()));
    }
}
