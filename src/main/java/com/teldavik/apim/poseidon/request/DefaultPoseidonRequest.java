/*
 * Fluent, mutable request description: each setter stores a value and returns the same instance,
 * so calls can be chained from build(). The set methods for maps replace the inherited map with
 * the caller's map object. The add methods put into whichever map is current, starting from the
 * empty maps the parent creates.
 */
package com.teldavik.apim.poseidon.request;

import java.util.Map;

public class DefaultPoseidonRequest extends PoseidonRequest {

    String baseUri;
    String method;

    /**
     * Starts with a null URI and method and empty parameter maps.
     */
    public static DefaultPoseidonRequest build() {
        return new DefaultPoseidonRequest();
    }

    /**
     * Stored as the value that baseUri() returns.
     */
    public DefaultPoseidonRequest setPath(String baseUri) {
        this.baseUri = baseUri;
        return this;
    }

    public DefaultPoseidonRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    @Override
    public String baseUri() {
        return baseUri;
    }

    @Override
    public String method() {
        return method;
    }

    /**
     * Keeps a reference to the given map, so later addHeader calls write into the caller's map;
     * after a null map, addHeader throws NullPointerException.
     */
    public DefaultPoseidonRequest setHeaderParams(Map<String, String> headerParams) {
        this.headerParams = headerParams;
        return this;
    }

    /**
     * Follows Map.put, so a repeated key replaces the earlier value.
     */
    public DefaultPoseidonRequest addHeader(String key, String value) {
        headerParams.put(key, value);
        return this;
    }

    public DefaultPoseidonRequest setPathParams(Map<String, Object> pathParams) {
        this.pathParams = pathParams;
        return this;
    }

    public DefaultPoseidonRequest addPathParam(String key, Object value) {
        pathParams.put(key, value);
        return this;
    }

    public DefaultPoseidonRequest setQueryParams(Map<String, Object> queryParams) {
        this.queryParams = queryParams;
        return this;
    }

    public DefaultPoseidonRequest addQueryParam(String key, Object value) {
        queryParams.put(key, value);
        return this;
    }

    public DefaultPoseidonRequest setQueryEncodeParams(Map<String, Object> queryEncodeParams) {
        this.queryEncodeParams = queryEncodeParams;
        return this;
    }

    public DefaultPoseidonRequest addQueryEncodeParam(String key, Object value) {
        queryEncodeParams.put(key, value);
        return this;
    }

    public DefaultPoseidonRequest setFormParams(Map<String, String> formParams) {
        this.formParams = formParams;
        return this;
    }

    public DefaultPoseidonRequest addFormParam(String key, String value) {
        formParams.put(key, value);
        return this;
    }

    /**
     * Stores into formEncodeParams, not formParams.
     */
    public DefaultPoseidonRequest setFormEncodeParams(Map<String, String> formParams) {
        this.formEncodeParams = formParams;
        return this;
    }

    public DefaultPoseidonRequest addFormEncodeParams(String key, String value) {
        formEncodeParams.put(key, value);
        return this;
    }

    public DefaultPoseidonRequest setBodyParams(Map<String, Object> bodyParams) {
        this.bodyParams = bodyParams;
        return this;
    }

    /**
     * Raw JSON text kept as given; it is null until set.
     */
    public DefaultPoseidonRequest setJsonBodyString(String jsonBodyString) {
        this.jsonBodyString = jsonBodyString;
        return this;
    }
}
