package com.teldavik.apim.poseidon.core;

import com.alibaba.fastjson.JSON;
import com.teldavik.apim.poseidon.config.PConfig;
import com.teldavik.apim.poseidon.exception.PoseidonException;
import com.teldavik.apim.poseidon.request.IPoseidonRequest;
import com.teldavik.apim.poseidon.util.CollectionUtils;
import com.teldavik.apim.poseidon.util.OkHttpUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

/**
 * One request being built; sync() sends it.
 */
public class PoseidonReq {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json;charset=utf-8");

    private final PConfig config;
    private final Request.Builder builder = new Request.Builder();
    private String url;
    private String method = "GET";
    private String requestBody;
    private IPoseidonRequest request;

    PoseidonReq(PConfig config) {
        this.config = config;
    }

    public PoseidonReq url(String url) {
        this.url = url;
        return this;
    }

    public PoseidonReq header(String name, String value) {
        builder.header(name, value);
        return this;
    }

    public PoseidonReq method(String method) {
        this.method = method;
        return this;
    }

    public PoseidonReq requestBody(String requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public PoseidonReq request(IPoseidonRequest request) {
        this.request = request;
        return this;
    }

    public boolean isFormData() {
        return !CollectionUtils.isEmpty(getFormData());
    }

    public Map<String, Object> getFormData() {
        return request == null ? null : request.formData();
    }

    public String sync() {
        Poseidon.CURRENT_CONFIG.set(config);
        try {
            Request httpRequest = build();
            Poseidon.debug(httpRequest.method() + " " + httpRequest.url());
            try (Response response = OkHttpUtils.getInstance().getHttpClient(config, this)
                    .newCall(httpRequest).execute()) {
                String body = response.body() == null ? null : response.body().string();
                if (!response.isSuccessful()) {
                    throw new PoseidonException(new IOException("HTTP " + response.code() + " from " + httpRequest.url()),
                            new PoseidonResponse(response.code(), body));
                }
                return body;
            }
        } catch (IOException e) {
            throw new PoseidonException(e);
        } finally {
            Poseidon.CURRENT_CONFIG.remove();
        }
    }

    private Request build() {
        RequestBody body = requestBody == null ? null : RequestBody.create(JSON_TYPE, requestBody);
        String fullUrl = url;
        if (request != null && request.baseUri() != null) {
            String path = request.baseUri();
            if (!CollectionUtils.isEmpty(request.pathParams())) {
                for (Map.Entry<String, Object> param : request.pathParams().entrySet()) {
                    path = path.replace("{" + param.getKey() + "}", String.valueOf(param.getValue()));
                }
            }
            fullUrl += path;
        }
        HttpUrl.Builder urlBuilder = HttpUrl.get(fullUrl).newBuilder();
        if (request != null) {
            if (!CollectionUtils.isEmpty(request.queryParams())) {
                request.queryParams().forEach((name, value) -> urlBuilder.addQueryParameter(name, String.valueOf(value)));
            }
            if (!CollectionUtils.isEmpty(request.queryEncodeParams())) {
                request.queryEncodeParams().forEach((name, value) -> urlBuilder.addEncodedQueryParameter(name, String.valueOf(value)));
            }
            if (!CollectionUtils.isEmpty(request.headerParams())) {
                request.headerParams().forEach(builder::header);
            }
            if (request.method() != null) {
                method = request.method();
            }
            if (isFormData()) {
                // UploadInterceptor sends the form data on the request that follows the redirect
                body = null;
            } else if (request.jsonBodyString() != null) {
                body = RequestBody.create(JSON_TYPE, request.jsonBodyString());
            } else if (!CollectionUtils.isEmpty(request.bodyParams())) {
                body = RequestBody.create(JSON_TYPE, JSON.toJSONString(request.bodyParams()));
            } else {
                FormBody.Builder form = new FormBody.Builder();
                if (!CollectionUtils.isEmpty(request.formParams())) {
                    request.formParams().forEach(form::add);
                }
                if (!CollectionUtils.isEmpty(request.formEncodeParams())) {
                    request.formEncodeParams().forEach(form::addEncoded);
                }
                FormBody formBody = form.build();
                body = formBody.size() == 0 ? body : formBody;
            }
        }
        if (body == null && HttpMethod.requiresRequestBody(method)) {
            body = RequestBody.create(null, new byte[0]);
        }
        return builder.url(urlBuilder.build()).method(method, body).build();
    }
}
