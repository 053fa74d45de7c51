/*
 * Redirects are followed by the base class with no changes to the request beforehand, and the
 * final response is passed back untouched.
 */
package com.teldavik.apim.poseidon.interceptor;

import okhttp3.Request;
import okhttp3.Response;

public class ApimInterceptor extends BaseInterceptor {
    @Override
    protected void processBefore(Request originalRequest, Request.Builder newRequestBuilder) {
    }

    @Override
    protected Response processAfter(Response response) {
        return response;
    }
}
