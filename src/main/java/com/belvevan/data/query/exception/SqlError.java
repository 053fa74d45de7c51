package com.belvevan.data.query.exception;

import java.sql.SQLException;

public class SqlError
{
    public static SQLException createSQLException(String message, String sqlState)
    {
        return new SQLException(message, sqlState);
    }
}
