package com.belvevan.data.query.entity;

/**
 * Data source types whose schemas the driver lists.
 */
public enum SupportedDataSoureTypeEnum
{
    HIVE,
    MYSQL,
    ;

    public static SupportedDataSoureTypeEnum getSupportedDataSoureType(String type)
    {
        for (SupportedDataSoureTypeEnum value : values())
        {
            if (value.name().equalsIgnoreCase(type))
            {
                return value;
            }
        }
        return null;
    }
}
