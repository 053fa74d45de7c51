/*
 * Tests the HTTP client built by Poseidon.config(...).url(...) against a MockWebServer. Each test
 * queues canned responses, makes sync calls, and then takes the recorded requests back in the
 * order they arrived. The tests cover POST bodies and headers, redirects and their limit of ten,
 * refused un-redirected downloads, parameters from a request object, a multipart upload after a
 * 307, proxy credentials, error statuses, and the pin and access-token helpers.
 */
package com.teldavik.apim.poseidon.core;

import com.teldavik.apim.poseidon.config.PConfig;
import com.teldavik.apim.poseidon.exception.PoseidonException;
import com.teldavik.apim.poseidon.request.DefaultPoseidonRequest;
import com.teldavik.apim.poseidon.util.OkHttpUtils;
import com.teldavik.apim.poseidon.util.SecurityUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PoseidonTest {
    /**
     * As a JUnit rule, the server is started before each test and shut down after it, so queued
     * responses never carry over between tests.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * Each call builds a fresh request against the mock server's /api URL with a fixed app key and
     * secret.
     */
    private PoseidonReq call() {
        return Poseidon.config(PConfig.init().appKey("ak-1f-x").appSecret("as-2e-y")).url(server.url("/api").toString());
    }

    @Test
    public void postSendsMethodHeaderAndBodyAndReturnsTheBody() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        assertEquals("{\"code\":0}", call().header("X-Trace", "t1").requestBody("{\"a\":1}").method("POST").sync());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("t1", request.getHeader("X-Trace"));
        // The header is compared exactly, including the lower-case charset and the missing space.
        assertEquals("application/json;charset=utf-8", request.getHeader("Content-Type"));
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
    }

    @Test
    public void redirectIsFollowedWithApimHeadersAndEndlessRedirectsFail() throws Exception {
        // The 302 carries an Apim-Token header, and the test expects the client to copy it onto
        // the request it sends to /next.
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", server.url("/next"))
                .setHeader("Apim-Token", "tok").setBody("moved"));
        server.enqueue(new MockResponse().setBody("done"));
        assertEquals("done", call().sync());
        // This take discards the first, redirecting request, so the next take returns the followed
        // one.
        server.takeRequest();
        RecordedRequest followed = server.takeRequest();
        assertEquals("/next", followed.getPath());
        assertEquals("tok", followed.getHeader("Apim-Token"));

        // Twelve queued 302s are more than the ten redirects allowed, so the call must fail with
        // the limit message while responses are still queued.
        for (int i = 0; i < 12; i++) {
            server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", server.url("/again")));
        }
        try {
            call().sync();
            fail();
        } catch (PoseidonException e) {
            assertEquals("No more than 10 redirects", e.getMessage());
        }
    }

    @Test
    public void downloadThatWasNotRedirectedFails() {
        // A 200 with an attachment Content-Disposition counts as a download, and with no redirect
        // before it the client must refuse it.
        server.enqueue(new MockResponse().setHeader("Content-Disposition", "attachment;filename=a.csv").setBody("x"));
        try {
            call().sync();
            fail();
        } catch (PoseidonException e) {
            assertEquals("The download file must be redirected", e.getMessage());
        }
        // The helper is given a space after the semicolon and must still yield the bare file name.
        assertEquals("a.csv", OkHttpUtils.getFileNameByContentDisPosition("attachment; filename=a.csv"));
    }

    @Test
    public void requestObjectSendsPathQueryHeaderAndBodyParams() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        // The placeholder {id} is filled with 7. The value q is passed raw, so the client encodes
        // it and the server decodes it back to "a b". The value e is passed already encoded and
        // must arrive unchanged as x%20y.
        DefaultPoseidonRequest request = DefaultPoseidonRequest.build().setPath("/items/{id}").setMethod("PUT")
                .addPathParam("id", 7).addQueryParam("q", "a b").addQueryEncodeParam("e", "x%20y")
                .addHeader("X-Org", "o1").setBodyParams(Collections.singletonMap("name", "pen"));
        call().request(request).sync();
        RecordedRequest recorded = server.takeRequest();
        assertEquals("PUT", recorded.getMethod());
        assertEquals("/api/items/7", recorded.getRequestUrl().encodedPath());
        assertEquals("a b", recorded.getRequestUrl().queryParameter("q"));
        // Dropping everything up to e= isolates that parameter's encoded value, which assumes e is
        // the last query parameter.
        assertEquals("x%20y", recorded.getRequestUrl().encodedQuery().replaceAll(".*e=", ""));
        assertEquals("o1", recorded.getHeader("X-Org"));
        // The body map is expected as compact JSON.
        assertEquals("{\"name\":\"pen\"}", recorded.getBody().readUtf8());
    }

    @Test
    public void formDataGoesAsMultipartAfterTheRedirect() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "file-content".getBytes(StandardCharsets.UTF_8));
        DefaultPoseidonRequest request = DefaultPoseidonRequest.build().setMethod("POST");
        request.formData().put("file", file);
        request.formData().put("note", "hello");
        // The 307 answers the first POST, which must carry no body (the asserted body size is 0),
        // and only the request to /store carries the multipart form.
        server.enqueue(new MockResponse().setResponseCode(307).setHeader("Location", server.url("/store")));
        server.enqueue(new MockResponse().setBody("stored"));

        assertEquals("stored", call().request(request).sync());
        assertEquals(0, server.takeRequest().getBodySize());
        RecordedRequest upload = server.takeRequest();
        String body = upload.getBody().readUtf8();
        assertTrue(upload.getHeader("Content-Type").startsWith("multipart/form-data"));
        // The file part must carry the temp file's own name and its content.
        assertTrue(body.contains("filename=\"" + file.getName() + "\"") && body.contains("file-content"));
        assertTrue(body.contains("name=\"note\"") && body.contains("hello"));
    }

    @Test
    public void proxyAuthenticationIsAnsweredWithCredentials() throws Exception {
        // The mock server acts as the proxy. Its first answer is a 407, so the client must retry
        // with Basic credentials for u:p, whose Base64 form is dTpw.
        server.enqueue(new MockResponse().setResponseCode(407).setHeader("Proxy-Authenticate", "Basic realm=\"p\""));
        server.enqueue(new MockResponse().setBody("through"));
        PConfig config = PConfig.init().appKey("ak-1f-x").appSecret("as-2e-y")
                .proxyConfig(new PConfig.ProxyConfig(server.getHostName(), server.getPort(), "u", "p"));
        // The request reaches the mock server only through the proxy setting, since gateway.test
        // is not the server's own address.
        assertEquals("through", Poseidon.config(config).url("http://gateway.test/api").sync());
        server.takeRequest();
        assertEquals("Basic dTpw", server.takeRequest().getHeader("Proxy-Authorization"));
    }

    @Test
    public void errorStatusThrowsWithTheResponse() {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        try {
            call().sync();
            fail();
        } catch (PoseidonException e) {
            // A 500 must surface as an exception that still carries the response code and body.
            assertEquals(500, e.getPoseidonResponse().getCode());
            assertEquals("boom", e.getPoseidonResponse().getBody());
        }
    }

    @Test
    public void pinAndAccessToken() {
        PConfig config = PConfig.init().appKey("ak-1f-x").appSecret("as-2e-y");
        String pin = SecurityUtils.pin(config);
        // The test expects the same six-digit pin on every run for this key and secret.
        assertEquals("000007", pin);
        String token = SecurityUtils.accessToken(pin, config.getAppKey(), config.getAppSecret(), "t", "r");
        // Only the length is pinned: the token must Base64-decode to exactly 256 bytes.
        assertEquals(256, Base64.getDecoder().decode(token).length);
    }
}
