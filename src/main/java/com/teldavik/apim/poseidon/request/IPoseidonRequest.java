/*
 * Read-only view of a request: the target URI and method, separate maps for header, path, query,
 * encoded query, body, form, encoded form and multipart values, and a raw JSON body.
 */
package com.teldavik.apim.poseidon.request;

import java.util.Map;

/**
 * 请求协议类
 */
@Deprecated
public interface IPoseidonRequest {
    // 请求链接
    String baseUri();

    // 请求方式
    String method();

    Map<String, String> headerParams();

    Map<String, Object> pathParams();

    Map<String, Object> queryParams();

    Map<String, Object> queryEncodeParams();

    Map<String, Object> bodyParams();

    Map<String, String> formParams();

    Map<String, String> formEncodeParams();

    Map<String, Object> formData();

    String jsonBodyString();
}
