/*
 * Integer status codes that RestClient compares with the code field of JSON replies. Zero means
 * success, and the other values name kinds of error.
 */
package com.belvevan.data.query.entity;

public class DataQueryExceptionCode
{
    public static final int SUCCESS = 0;
    public static final int INVALID_PARAM_ERROR = 81400;
    public static final int SC_FORBIDDEN = 81403;
    public static final int INTERNAL_SERVER_ERROR = 81500;
    public static final int DRILL_SERVER_ERROR = 81520;
    public static final int EXEC_SQL_ERROR = 81530;
}
