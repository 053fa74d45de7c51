/*
 * Builds and caches OkHttp clients through a lazily created singleton. getHttpClient applies the
 * proxy, optional certificate and hostname checking, timeouts and one of two interceptors, and
 * turns off OkHttp's own redirects for every client it builds. Clients for ordinary requests are
 * cached by the config's map key, while form-data clients are built fresh on each call because
 * their interceptor holds that request. Static helpers derive a download file name and decide
 * whether a reply is a stream.
 */
package com.teldavik.apim.poseidon.util;

import com.teldavik.apim.poseidon.config.PConfig;
import com.teldavik.apim.poseidon.core.PoseidonReq;
import com.teldavik.apim.poseidon.expand.ProxyAuthenticator;
import com.teldavik.apim.poseidon.interceptor.ApimInterceptor;
import com.teldavik.apim.poseidon.interceptor.UploadInterceptor;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    /**
     * volatile, so the double-checked lock in getInstance gives other threads a fully built
     * instance.
     */
    private volatile static OkHttpUtils okHttpUtils;
    private ConcurrentHashMap<String , OkHttpClient> httpClientMap = new ConcurrentHashMap<>( 1);
    /**
     * Written by getTrustManager and read by getHttpClient when SSL verification is off.
     */
    private static X509TrustManager x509TrustManager;


    /**
     * 重写X509TrustManager并放入数组,返回trustManager
     */
    private static TrustManager[] getTrustManager() {
        // Every check returns without throwing, so any certificate chain is accepted; each call
        // replaces the static field with a new manager.
        x509TrustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {

            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {

            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        return new TrustManager[]{x509TrustManager};
    }

    /**
     * 处理https请求
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            // No key managers are given, so no client certificate is offered; checked exceptions
            // are rethrown unchecked.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, getTrustManager(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 返回HostnameVerifier可用于处理SSL的某些异常
     */
    public static HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                return true;
            }
        };
    }

    public static OkHttpUtils getInstance(){
        if(okHttpUtils == null){
            synchronized (OkHttpUtils.class){
                if(okHttpUtils==null){
                    okHttpUtils= new OkHttpUtils();
                }
            }
        }
        return okHttpUtils;
    }

    public OkHttpClient getHttpClient(PConfig pConfig, PoseidonReq poseidonReq) {
        String key = pConfig.getMapKey();

        // Form-data requests neither read nor fill the cache; other requests build a client only
        // when none exists for the key.
        if (poseidonReq.isFormData() || !httpClientMap.containsKey(key)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            PConfig.ProxyConfig proxyConfig = pConfig.getProxyConfig();
            if (proxyConfig != null) {
                builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyConfig.getIp(),
                        proxyConfig.getPort())));

                String userName = proxyConfig.getUserName();
                String password = proxyConfig.getPassword();
                builder.proxyAuthenticator(new ProxyAuthenticator(userName,
                        password)); //设置代理服务器账号密码

            }

            if (!pConfig.isVerifySSL()) {
                // Java evaluates arguments left to right, so getSSLSocketFactory() has already set
                // x509TrustManager to the manager behind that factory before the field is read.
                builder.sslSocketFactory(getSSLSocketFactory(), x509TrustManager)
                        .hostnameVerifier(getHostnameVerifier());
            }

            // 3xx replies reach the interceptor as they are, and BaseInterceptor follows them
            // itself.
            builder.followRedirects(false);
            if (!poseidonReq.isFormData()) {
                builder.addInterceptor(new ApimInterceptor());
            } else {
                builder.addInterceptor(new UploadInterceptor(poseidonReq));
            }

            OkHttpClient newHttpClient = builder.connectTimeout(pConfig.getConnectTimeout(),
                    TimeUnit.MILLISECONDS)
                    .writeTimeout(pConfig.getWriteTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(pConfig.getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();

            if (!poseidonReq.isFormData()) {
                httpClientMap.put(key, newHttpClient);
            }
            return newHttpClient;
        }

        return httpClientMap.get(key);
    }

    /**
     * Falls back to the current time in milliseconds. Otherwise the first semicolon-separated part
     * that starts with filename gives the text after its first =, untrimmed and with quotes kept,
     * so attachment; filename="a.txt" yields "a.txt" with its quotes.
     */
    public static String getFileNameByContentDisPosition(String contentDisposition) {
        String fileName = System.currentTimeMillis() + "";
        if (StringUtils.isEmpty(contentDisposition)) {
            return fileName;
        }
        String[] splits = contentDisposition.split(";");
        for (String split : splits) {
            if (split.trim().startsWith("filename")) {
                fileName = split.substring(split.indexOf("=") + 1);
                break;
            }
        }
        return fileName;
    }

    public static boolean isStream(String contentDisposition, String subType) {
        // Any non-null Content-Disposition, even an empty one, or an octet-stream subtype counts
        // as a stream.
        if (contentDisposition != null || "octet-stream".equals(subType)) {
            return true;
        }
        return false;
    }
}
