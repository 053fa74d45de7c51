package com.belvevan.data.query.impl;

import com.belvevan.data.query.BelvevanResultSet;
import com.belvevan.data.query.entity.QueryResponse;

import java.sql.Statement;
import java.sql.Types;
import java.util.Map;

import org.h2.tools.SimpleResultSet;

/**
 * The rows of a QueryResponse, one VARCHAR column per response column.
 */
public class BelvevanResultSetImpl extends SimpleResultSet implements BelvevanResultSet
{
    private final String catalog;
    private final Statement statement;

    public BelvevanResultSetImpl(QueryResponse response, String catalog, Statement statement)
    {
        this.catalog = catalog;
        this.statement = statement;
        for (String column : response.getColumns())
        {
            addColumn(column, Types.VARCHAR, Integer.MAX_VALUE, 0);
        }
        for (Map<String, Object> row : response.getRows())
        {
            Object[] values = new Object[response.getColumns().size()];
            for (int i = 0; i < values.length; i++)
            {
                values[i] = row.get(response.getColumns().get(i));
            }
            addRow(values);
        }
    }

    @Override
    public String getCatalog()
    {
        return catalog;
    }

    @Override
    public Statement getStatement()
    {
        return statement;
    }
}
