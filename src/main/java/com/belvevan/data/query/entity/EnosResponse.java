package com.belvevan.data.query.entity;

/**
 * Envelope of a query answer: a status code (see DataQueryExceptionCode), a message and the data.
 */
public class EnosResponse
{
    private int code;
    private String msg;
    private QueryResponse data;

    public int getCode()
    {
        return code;
    }

    public String getMsg()
    {
        return msg;
    }

    public QueryResponse getData()
    {
        return data;
    }
}
