package com.teldavik.apim.poseidon.core;

/**
 * The status code and body text of a response that was not a success.
 */
public class PoseidonResponse {
    private final int code;
    private final String body;

    public PoseidonResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
