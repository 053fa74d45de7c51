/*
 * Fluent settings object for gateway HTTP calls: each setter stores a value and returns this, so
 * calls chain after init(). Timeouts default to 60000 milliseconds, SSL verification to on and
 * debug to off. ProxyConfig holds an optional proxy address and credentials. getMapKey turns the
 * settings into one string key.
 */
package com.teldavik.apim.poseidon.config;

public class PConfig {

    /**
     * These defaults apply unless a setter overrides them. RestClient sets all three to 0.
     */
    private long connectTimeout = 60_000L;
    private long writeTimeout = 60_000L;
    private long readTimeout = 60_000L;
    private String appKey;
    private String appSecret;
    private boolean debug = false;
    private boolean verifySSL = true;
    private ProxyConfig proxyConfig;

    public static PConfig init() {
        return new PConfig();
    }

    public PConfig appKey(String appkey) {
        this.appKey = appkey;
        return this;
    }

    public PConfig appSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    /**
     * Debug can only be switched on; no method turns it back off.
     */
    public PConfig debug() {
        this.debug = true;
        return this;
    }

    public PConfig connectTimeout(long milliSeconds) {
        this.connectTimeout = milliSeconds;
        return this;
    }

    public PConfig writeTimeout(long milliSeconds) {
        this.writeTimeout = milliSeconds;
        return this;
    }

    public PConfig readTimeout(long milliSeconds) {
        this.readTimeout = milliSeconds;
        return this;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public boolean isDebug() {
        return debug;
    }

    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    public PConfig proxyConfig(ProxyConfig proxyConfig) {
        this.proxyConfig = proxyConfig;
        return this;
    }

    public boolean isVerifySSL() {
        return verifySSL;
    }

    public PConfig verifySSL(boolean verifySSL) {
        this.verifySSL = verifySSL;
        return this;
    }

    public static class ProxyConfig {
        String ip;
        Integer port;
        /**
         * The credentials stay empty strings when the two-argument constructor is used.
         */
        String userName = "";
        String password = "";

        public ProxyConfig(String ip, Integer port) {
            this.ip = ip;
            this.port = port;
        }

        public ProxyConfig(String ip, Integer port, String userName, String password) {
            this.ip = ip;
            this.port = port;
            this.userName = userName;
            this.password = password;
        }

        public String getIp() {
            return ip;
        }

        public Integer getPort() {
            return port;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }

    }

    /**
     * Concatenates every setting into one string key, so configs with equal values give equal
     * keys.
     */
    public String getMapKey() {
        // The debug flag is not part of the key, so configs that differ only in debug produce the
        // same key.
        String k = appKey + appSecret + connectTimeout + writeTimeout + readTimeout + verifySSL;
        if (proxyConfig != null) {
            // Proxy fields are appended only when a proxy is set.
            k += proxyConfig.ip + proxyConfig.port + proxyConfig.userName + proxyConfig.password;
        }
        return k;
    }
}
