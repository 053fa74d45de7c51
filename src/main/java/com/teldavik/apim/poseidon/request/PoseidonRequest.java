/*
 * Holds request parameters and implements every accessor of IPoseidonRequest except baseUri and
 * method, which subclasses supply. Each map starts empty and non-null, and each accessor returns
 * the live map, so callers can add entries directly. formData has no setter in
 * DefaultPoseidonRequest and is filled this way.
 */
package com.teldavik.apim.poseidon.request;

import java.util.HashMap;
import java.util.Map;

public abstract class PoseidonRequest implements IPoseidonRequest {
    // 消费者参数
    transient Map<String, String> headerParams = new HashMap<>(1);
    /**
     * Fields are package-private, so DefaultPoseidonRequest in the same package assigns them
     * directly; transient keeps them out of Java serialization.
     */
    transient Map<String, Object> pathParams = new HashMap<>(1);
    transient Map<String, Object> queryParams = new HashMap<>(1);
    transient Map<String, Object> queryEncodeParams = new HashMap<>(1);
    transient Map<String, Object> bodyParams = new HashMap<>(1);
    transient Map<String, String> formParams = new HashMap<>(1);
    transient Map<String, String> formEncodeParams = new HashMap<>(1);
    transient Map<String, Object> formData = new HashMap<>(2);
    /**
     * Unlike the maps, this starts as null.
     */
    transient String jsonBodyString = null;

    @Override
    public Map<String, String> headerParams() {
        return headerParams;
    }

    @Override
    public Map<String, Object> pathParams() {
        return pathParams;
    }

    @Override
    public Map<String, Object> queryParams() {
        return queryParams;
    }

    @Override
    public Map<String, String> formParams() {
        return formParams;
    }

    @Override
    public Map<String, String> formEncodeParams() {
        return formEncodeParams;
    }

    @Override
    public Map<String, Object> queryEncodeParams() {
        return queryEncodeParams;
    }

    @Override
    public Map<String, Object> bodyParams() {
        return bodyParams;
    }

    @Override
    public String jsonBodyString() {
        return jsonBodyString;
    }

    @Override
    public Map<String, Object> formData() {
        return formData;
    }
}
