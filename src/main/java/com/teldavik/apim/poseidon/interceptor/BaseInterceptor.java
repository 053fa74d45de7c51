/*
 * Handles redirects by hand for an OkHttp client whose own redirect following is off. The first
 * call goes out unchanged, and a reply that is not a redirect is returned directly unless it is a
 * stream, which is rejected. On a redirect, a builder copied from the original request goes to the
 * subclass's processBefore. processRedirect then follows Location headers hop by hop, forwarding
 * Apim- headers, and the last reply passes through processAfter.
 */
package com.teldavik.apim.poseidon.interceptor;

import com.teldavik.apim.poseidon.core.Poseidon;
import com.teldavik.apim.poseidon.exception.PoseidonException;
import com.teldavik.apim.poseidon.util.StringUtils;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Response response = chain.proceed(originalRequest);
        // Streams must arrive through a redirect; the body is closed before throwing so its
        // connection is released.
        if (!response.isRedirect()) {
            if (Poseidon.isStreamType(response)) {
                response.close();
                throw new PoseidonException("The download file must be redirected");
            }
            return response;
        }

        // The builder keeps the original method, headers and body; processBefore may change it,
        // and the same builder is reused for every hop.
        Request.Builder newRequestBuilder = originalRequest.newBuilder();
        // 执行主interceptor 的前方法
        processBefore(originalRequest, newRequestBuilder);

        response = processRedirect(chain, newRequestBuilder, response, 10);
        // 执行主interceptor 的后方法
        return processAfter(response);
    }


    protected abstract void processBefore(Request originalRequest, Request.Builder newRequestBuilder);

    protected abstract Response processAfter(Response response);

    /**
     * Each call sends one follow-up request and recurses with redirectCount minus one, so starting
     * from 10 the calls run with 10, 9 … 0, and the exception is thrown when the reply at 0 is
     * still a redirect.
     */
    Response processRedirect(Chain chain, Request.Builder newRequestBuilder,
                             Response response, int redirectCount) throws IOException {

        // 获取重定向的位置
        String location = response.header("Location");
        // With no Location there is nowhere to go, so the redirect reply itself is returned and
        // later reaches processAfter.
        if (StringUtils.isEmpty(location)) {
            Poseidon.debug("location is null");
            return response;
        }
        Poseidon.debug("Location: " + location);
        Poseidon.debug("RedirectsResponse: "
                + Poseidon.getResponseHeaders(response.headers(), null));

        // 重新构建请求
        newRequestBuilder.url(response.request().url().resolve(location));

        // Headers whose names contain Apim- or apim- are copied onto the next request; addHeader
        // appends, so on later hops they accumulate beside values added on earlier hops.
        Headers responseHeaders = response.headers();
        for (String headerName : responseHeaders.names()) {
            if (StringUtils.isEmpty(headerName)) {
                continue;
            }
            if (headerName.contains("Apim-") || headerName.contains("apim-")) {
                String headerValue = response.header(headerName);
                if (!StringUtils.isEmpty(headerValue)) {
                    newRequestBuilder.addHeader(headerName, headerValue);
                }
            }
        }

        Request newRequest = newRequestBuilder.build();
        // The redirect reply is closed before the next proceed so its connection can be reused.
        response.close();
        // 重定向请求
        Response newResponse = chain.proceed(newRequest);
        if (newResponse.isRedirect()) {
            if (redirectCount == 0) {
                newResponse.close();
                throw new PoseidonException("No more than 10 redirects");
            }
            return processRedirect(chain, newRequestBuilder, newResponse, --redirectCount);
        }
        return newResponse;
    }
}
