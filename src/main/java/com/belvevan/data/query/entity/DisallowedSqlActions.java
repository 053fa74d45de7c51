/*
 * Names SQL statement keywords, such as CREATE, DROP and UPDATE, as disallowed actions.
 */
package com.belvevan.data.query.entity;

public enum DisallowedSqlActions
{
    CREATE,
    REFRESH,
    ALTER,
    DROP,
    INSERT,
    DELETE,
    UPDATE,
    TRUNCATE,
    RENAME,
    ;
}
