package com.teldavik.apim.poseidon.core;

import com.teldavik.apim.poseidon.config.PConfig;
import com.teldavik.apim.poseidon.util.OkHttpUtils;

import java.util.Set;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Entry point: Poseidon.config(pConfig).url(...)...sync() makes one call.
 */
public class Poseidon {
    // the config of the call being made on this thread, for debug()
    static final ThreadLocal<PConfig> CURRENT_CONFIG = new ThreadLocal<>();

    public static PoseidonReq config(PConfig pConfig) {
        return new PoseidonReq(pConfig);
    }

    public static void debug(String line) {
        PConfig pConfig = CURRENT_CONFIG.get();
        if (pConfig != null && pConfig.isDebug()) {
            System.out.println(line);
        }
    }

    public static boolean isStreamType(Response response) {
        MediaType contentType = response.body() == null ? null : response.body().contentType();
        return OkHttpUtils.isStream(response.header("Content-Disposition"),
                contentType == null ? null : contentType.subtype());
    }

    public static String getResponseHeaders(Headers headers, Set<String> names) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < headers.size(); i++) {
            if (names == null || names.contains(headers.name(i))) {
                text.append(text.length() == 0 ? "" : ", ").append(headers.name(i)).append('=').append(headers.value(i));
            }
        }
        return text.toString();
    }
}
