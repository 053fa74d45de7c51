/*
 * Extends the JDBC ResultSet with a getter for its catalog name.
 */
package com.belvevan.data.query;

import java.sql.ResultSet;

public interface BelvevanResultSet extends ResultSet
{
    String getCatalog();
}
