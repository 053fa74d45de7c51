package com.belvevan.data.query.entity;

import java.util.List;
import java.util.Map;

/**
 * Result of one SQL statement: the column names in order, and one map a row keyed by column name.
 */
public class QueryResponse
{
    private List<String> columns;
    private List<Map<String, Object>> rows;

    public List<String> getColumns()
    {
        return columns;
    }

    public List<Map<String, Object>> getRows()
    {
        return rows;
    }

    public void setRows(List<Map<String, Object>> rows)
    {
        this.rows = rows;
    }
}
