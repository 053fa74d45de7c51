/*
 * Runs a command-line demo of the query driver. It opens a JDBC connection through DriverManager,
 * passing the app key, secret and orgId as connection properties. It then prints the schemas the
 * connection reports and the result of one SQL query, each as tab-separated text under a header
 * row.
 */
package com.belvevan.data.query.example;

import com.belvevan.data.query.BelvevanConnect;
import com.belvevan.data.query.BelvevanResultSet;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A caller of the driver. Arguments: JDBC URL, user (app key), password (app secret), orgId, SQL.
 */
public class QueryExample
{
    public static void main(String[] args) throws SQLException
    {
        Properties props = new Properties();
        // With fewer than four arguments this throws ArrayIndexOutOfBoundsException before
        // connecting, while a missing fifth argument fails only after the schemas are printed.
        props.setProperty("user", args[1]);
        props.setProperty("password", args[2]);
        props.setProperty("orgId", args[3]);
        // unwrap gives the driver's own connection type so that showSchemas can be called, and
        // try-with-resources closes it at the end.
        try (BelvevanConnect connection = DriverManager.getConnection(args[0], props).unwrap(BelvevanConnect.class))
        {
            System.out.println("schemas:");
            print(connection.showSchemas());
            System.out.println("query:");
            ResultSet resultSet = connection.createStatement().executeQuery(args[4]);
            print(resultSet);
            // The cast relies on executeQuery returning the driver's own result set type, and
            // getCatalog is read after print has consumed every row.
            System.out.println("catalog: " + ((BelvevanResultSet) resultSet).getCatalog());
        }
    }

    private static void print(ResultSet resultSet) throws SQLException
    {
        StringBuilder line = new StringBuilder();
        // JDBC columns are numbered from 1, so the loop runs from 1 to the count inclusive, with a
        // tab before every column except the first.
        for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++)
        {
            line.append(i > 1 ? "\t" : "").append(resultSet.getMetaData().getColumnLabel(i));
        }
        System.out.println(line);
        while (resultSet.next())
        {
            line.setLength(0);
            for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++)
            {
                // getString gives null for SQL NULL, which StringBuilder.append prints as the text
                // null.
                line.append(i > 1 ? "\t" : "").append(resultSet.getString(i));
            }
            System.out.println(line);
        }
    }
}
