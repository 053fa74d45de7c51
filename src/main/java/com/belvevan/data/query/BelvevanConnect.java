/*
 * Extends the JDBC Connection with methods that run SQL text directly and return schema, catalog
 * and table-type listings as result sets. It also exposes the URL, user, server version and a
 * Statement from getPrivateStatement.
 */
package com.belvevan.data.query;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public interface BelvevanConnect extends Connection
{
    ResultSet execQuerySql(Statement stmt, String sql) throws SQLException;
    ResultSet execQuerySql(String sql) throws SQLException;
    ResultSet showSchemas() throws SQLException;
    ResultSet showCatalogs() throws SQLException;
    ResultSet getTableTypes() throws SQLException;
    String getURL();
    String getUser();
    String getServerVersion();
    Statement getPrivateStatement() throws SQLException;
}
