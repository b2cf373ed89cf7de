/*
 * Each test sends a request through one of ApiAuthUtil's client calls, then verifies the server's
 * capture with ApiAuthUtil.auth, first unchanged and then with one part altered, asserting the
 * error code. The handler overwrites the static fields below on every request, so they always
 * describe the latest request only and a test must read them right after its own call. received()
 * turns that capture into an ApiAuthParam through LibraryExample.authParam.
 */
package com.renvavan.cloudv.util.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renvavan.cloudv.util.LibraryExample;
import com.renvavan.cloudv.util.httpclient.CloudvHttpResponse;
import com.sun.net.httpserver.HttpsServer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Signs real requests to an HTTPS server on 127.0.0.1 and checks them back as the API does.
 */
class ApiAuthUtilTest {

    private static final String ACCESS_KEY = "ak-test";
    private static final String SECRET_KEY = "sk-test";
    private static HttpsServer server;
    private static String host;
    // the last request the server received
    private static Map<String, String> headers;
    private static String method;
    private static String path;
    private static String query;
    private static byte[] body;

    @BeforeAll
    static void startServer() throws Exception {
        server = LibraryExample.httpsServer(exchange -> {
            // A fresh map per request, so headers of an earlier request never linger.
            headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            method = exchange.getRequestMethod();
            // Path and query are kept raw, percent-encoded as sent, which is the form the tests
            // hand back to auth.
            path = exchange.getRequestURI().getRawPath();
            query = exchange.getRequestURI().getRawQuery();
            body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        host = "localhost:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    private static ApiAuthParam received(String timestamp) {
        // Works on a copy so a forged timestamp leaves the captured headers intact for later
        // received() calls.
        Map<String, String> copy = new HashMap<>(headers);
        copy.put("x-ws-timestamp", timestamp);
        return LibraryExample.authParam(copy, method, path);
    }

    @Test
    void signedJsonPostIsAcceptedAndTamperingRefused() throws Exception {
        Map<String, String> custom = new HashMap<>();
        custom.put("x-ws-requestid", "r-1");
        CloudvHttpResponse response = ApiAuthUtil.callPostJsonBodyRequest(host, ACCESS_KEY, SECRET_KEY,
                "/vod/videoSync/batchCreateSyncTask", custom, "{\"instanceId\":\"i-1\"}");
        assertEquals(200, response.getStatusCode());
        assertEquals("POST", method);

        String timestamp = headers.get("x-ws-timestamp");
        // Unchanged timestamp, headers and body: auth returns without throwing.
        ApiAuthUtil.auth(received(timestamp), host, SECRET_KEY, "", body, "r-1");

        // Only the body differs and AUTHORIZATION_ERROR results; a wrong secret key below gives
        // the same code.
        ApiAuthException changedBody = assertThrows(ApiAuthException.class, () -> ApiAuthUtil.auth(received(timestamp),
                host, SECRET_KEY, "", "{\"instanceId\":\"i-2\"}".getBytes(StandardCharsets.UTF_8), "r-1"));
        assertEquals(ApiAuthResultCodeEnum.AUTHORIZATION_ERROR.getCode(), changedBody.getErrorCode());
        ApiAuthException wrongKey = assertThrows(ApiAuthException.class,
                () -> ApiAuthUtil.auth(received(timestamp), host, "other", "", body, "r-1"));
        assertEquals(ApiAuthResultCodeEnum.AUTHORIZATION_ERROR.getCode(), wrongKey.getErrorCode());
        // A timestamp 301 seconds old must be refused as expired, with the timestamp code rather
        // than a signature failure.
        String stale = String.valueOf(System.currentTimeMillis() / 1000 - 301);
        ApiAuthException expired = assertThrows(ApiAuthException.class,
                () -> ApiAuthUtil.auth(received(stale), host, SECRET_KEY, "", body, "r-1"));
        assertEquals(ApiAuthResultCodeEnum.X_WS_TIMESTAMP_EXPIRE.getCode(), expired.getErrorCode());
        // A timestamp that is not a number gets its own code, X_WS_TIMESTAMP_ERROR.
        ApiAuthException notNumber = assertThrows(ApiAuthException.class,
                () -> ApiAuthUtil.auth(received("soon"), host, SECRET_KEY, "", body, "r-1"));
        assertEquals(ApiAuthResultCodeEnum.X_WS_TIMESTAMP_ERROR.getCode(), notNumber.getErrorCode());
    }

    @Test
    void signedGetAndFormPostCarryTheirParameters() throws Exception {
        // LinkedHashMap keeps insertion order, which the exact query string asserted below relies
        // on.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("instanceId", "i 1");
        params.put("remark", "下载服务器");
        ApiAuthUtil.callGetRequest(host, ACCESS_KEY, SECRET_KEY, "/vod/instanceregister/register", null, params);
        assertEquals("GET", method);
        // The space in i 1 is sent as +, and the Chinese value as percent-encoded UTF-8 bytes.
        assertEquals("instanceId=i+1&remark=%E4%B8%8B%E8%BD%BD%E6%9C%8D%E5%8A%A1%E5%99%A8", query);
        // For a GET the raw query goes to auth; swapping in another query makes the check fail.
        ApiAuthUtil.auth(received(headers.get("x-ws-timestamp")), host, SECRET_KEY, query, body, "r-2");
        assertThrows(ApiAuthException.class, () -> ApiAuthUtil.auth(received(headers.get("x-ws-timestamp")), host,
                SECRET_KEY, "instanceId=i+2&remark=x", body, "r-2"));

        ApiAuthUtil.callPostFormUrlencodedBodyRequest(host, ACCESS_KEY, SECRET_KEY, "/form", null, params);
        // The form POST puts the same encoding in the body instead of the URL, so auth below gets
        // an empty query.
        assertEquals("instanceId=i+1&remark=%E4%B8%8B%E8%BD%BD%E6%9C%8D%E5%8A%A1%E5%99%A8",
                new String(body, StandardCharsets.UTF_8));
        // The exact content type the client sends for forms, with the charset in lower case.
        assertEquals("application/x-www-form-urlencoded; charset=utf-8", headers.get("content-type"));
        ApiAuthUtil.auth(received(headers.get("x-ws-timestamp")), host, SECRET_KEY, "", body, "r-3");
    }

    @Test
    void servletRequestIsCheckedFromItsHeadersAndBody() throws Exception {
        // The body keeps its newlines and indentation; the check below runs on those bytes as
        // received.
        ApiAuthUtil.callPostJsonBodyRequest(host, ACCESS_KEY, SECRET_KEY, "/vod/videoSync/updateSyncTaskStatus",
                null, "{\n  \"taskId\":\"t-1\",\n  \"taskStatus\":\"SUCCESS\"\n}");
        // Rebuilds the captured request as a servlet request, so the servlet form of auth reads
        // method, path, headers and body from it.
        MockHttpServletRequest request = new MockHttpServletRequest("POST", path);
        headers.forEach(request::addHeader);
        request.setContentType(headers.get("content-type"));
        request.setContent(body);
        ApiAuthUtil.auth(request, SECRET_KEY, "r-4");

        request.setContent("{\"taskId\":\"t-1\",\"taskStatus\":\"FAILED\"}".getBytes(StandardCharsets.UTF_8));
        ApiAuthException changed = assertThrows(ApiAuthException.class,
                () -> ApiAuthUtil.auth(request, SECRET_KEY, "r-4"));
        assertEquals(ApiAuthResultCodeEnum.AUTHORIZATION_ERROR.getCode(), changed.getErrorCode());

        // Header names in the mock request ignore case, so this removes the captured lower-case
        // authorization header; its absence gives AUTH_PARAMETER_REQUIRED_ERROR.
        request.removeHeader("AUTHORIZATION");
        ApiAuthException missing = assertThrows(ApiAuthException.class,
                () -> ApiAuthUtil.auth(request, SECRET_KEY, "r-4"));
        assertEquals(ApiAuthResultCodeEnum.AUTH_PARAMETER_REQUIRED_ERROR.getCode(), missing.getErrorCode());

        // a GET with no query at all: the container gives a null query string
        ApiAuthUtil.callGetRequest(host, ACCESS_KEY, SECRET_KEY, "/vod/instanceregister/register", null,
                (Map<String, String>) null);
        // No content is set, so the body is empty, like the GET the server received.
        MockHttpServletRequest get = new MockHttpServletRequest("GET", path);
        headers.forEach(get::addHeader);
        get.setContentType(headers.get("content-type"));
        ApiAuthUtil.auth(get, SECRET_KEY, "r-5");
    }
}
