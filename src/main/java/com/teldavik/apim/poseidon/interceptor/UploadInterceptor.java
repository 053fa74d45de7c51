/*
 * Rebuilds the body of a redirected request as multipart/form-data, using the form data of the
 * PoseidonReq given at construction. The base class calls processBefore only after a redirect, so
 * the multipart body is attached to the follow-up request, not the first one. The response is
 * returned unchanged.
 */
package com.teldavik.apim.poseidon.interceptor;

import com.alibaba.fastjson.JSON;
import com.teldavik.apim.poseidon.core.PoseidonReq;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadInterceptor extends BaseInterceptor {

    private PoseidonReq poseidonReq;

    public UploadInterceptor(PoseidonReq poseidonReq) {
        this.poseidonReq = poseidonReq;
    }

    @Override
    protected void processBefore(Request originalRequest, Request.Builder newRequestBuilder) {

        // Without a request, or when it is not marked as form data, the builder is left as it was.
        if (poseidonReq == null || !poseidonReq.isFormData()) {
            return;
        }
        MultipartBody.Builder formBodyBuilder = new MultipartBody.Builder();
        formBodyBuilder.setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> param : poseidonReq.getFormData().entrySet()) {
            Object obj = param.getValue();
            // Files become file parts named after the file, strings become plain text parts, and
            // any other value becomes a JSON part serialized with fastjson.
            if (obj instanceof File) {
                File file = (File)obj;

                String fileName = file.getName();
                formBodyBuilder.addFormDataPart(param.getKey(), fileName,
                        RequestBody.create(null, file));
            } else if (obj instanceof String) {
                formBodyBuilder.addFormDataPart(param.getKey(), null,
                        RequestBody.create(null, obj.toString()));
            } else {
                formBodyBuilder.addFormDataPart(param.getKey(), null,
                        RequestBody.create(MediaType.parse("application/json;charset=utf-8"), JSON.toJSONString(obj)));
            }
        }

        // The original HTTP method is kept while its body is replaced.
        newRequestBuilder.method(originalRequest.method(), formBodyBuilder.build());
    }

    @Override
    protected Response processAfter(Response response) {
        return response;
    }
}
