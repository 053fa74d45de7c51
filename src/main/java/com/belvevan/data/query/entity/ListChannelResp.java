package com.belvevan.data.query.entity;

import java.util.List;

/**
 * Answer of the channel listing: each read channel of an org with the data sources behind it.
 */
public class ListChannelResp
{
    private int code;
    private String msg;
    private List<ChannelDataInfo> data;

    public int getCode()
    {
        return code;
    }

    public String getMsg()
    {
        return msg;
    }

    public List<ChannelDataInfo> getData()
    {
        return data;
    }

    public static class ChannelDataInfo
    {
        private String channelId;
        private List<DataSourceInfo> dataSourceInfo;

        public String getChannelId()
        {
            return channelId;
        }

        public List<DataSourceInfo> getDataSourceInfo()
        {
            return dataSourceInfo;
        }
    }

    public static class DataSourceInfo
    {
        private String dataSourceType;
        private String alias;

        public String getDataSourceType()
        {
            return dataSourceType;
        }

        public String getAlias()
        {
            return alias;
        }
    }
}
