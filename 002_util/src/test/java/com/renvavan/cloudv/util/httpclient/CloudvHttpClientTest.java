/*
 * Exercises CloudvHttpClient's static calls against a plain HTTP server whose contexts echo the
 * request, serve a fixed file, answer 404, or fail with 503 twice before succeeding. The echo
 * reply packs method, raw query, X-Test header, content type and body into one space-separated
 * line, so one string assertion checks how each verb sends its data, and absent parts print as
 * null. FLAKY_CALLS is shared across tests, so each use resets it first.
 */
package com.renvavan.cloudv.util.httpclient;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pooled client against an HTTP server on 127.0.0.1.
 */
class CloudvHttpClientTest {

    private static final byte[] FILE = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    private static final AtomicInteger FLAKY_CALLS = new AtomicInteger();
    private static HttpServer server;
    private static String base;

    @BeforeAll
    static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // echoes method, query, X-Test header, content type and body
        server.createContext("/echo", exchange -> reply(exchange, 200, (exchange.getRequestMethod() + " "
                + exchange.getRequestURI().getRawQuery() + " " + exchange.getRequestHeaders().getFirst("X-Test") + " "
                + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.UTF_8)));
        server.createContext("/file", exchange -> reply(exchange, 200, FILE));
        server.createContext("/missing", exchange -> reply(exchange, 404, "no such file".getBytes(StandardCharsets.UTF_8)));
        // Calls 1 and 2 get 503; call 3 and later get 200.
        server.createContext("/flaky", exchange -> reply(exchange, FLAKY_CALLS.incrementAndGet() < 3 ? 503 : 200,
                "done".getBytes(StandardCharsets.UTF_8)));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void verbsSendTheirParametersHeadersAndBodies() {
        Map<String, String> headers = Collections.singletonMap("X-Test", "h");
        Map<String, String> params = new HashMap<>();
        params.put("page", "2");
        // The URL's own page=1 is replaced by the params map, so the server sees only page=2.
        CloudvHttpResponse get = CloudvHttpClient.get(base + "/echo?page=1", headers, params);
        assertTrue(get.isHttpStatusCodeOk());
        // The trailing space is the empty GET body; Content-Type prints null because a GET here
        // sends none.
        assertEquals("GET page=2 h null ", get.getBody());
        assertEquals("POST null h application/json; charset=UTF-8 {\"a\":1}",
                CloudvHttpClient.postForJsonBody(base + "/echo", headers, "{\"a\":1}").getBody());
        // Null headers send no X-Test, and the form map becomes the urlencoded body.
        assertEquals("PUT null null application/x-www-form-urlencoded; charset=UTF-8 page=2",
                CloudvHttpClient.putForForm(base + "/echo", null, params).getBody());
        assertEquals("DELETE null null text/plain; charset=UTF-8 gone",
                CloudvHttpClient.deleteForStringBody(base + "/echo", null, "gone").getBody());
    }

    @Test
    void retryStopsAtTheFirstAnswerWithoutServerError() {
        FLAKY_CALLS.set(0);
        // The last argument counts retries after the first call: 1 gives two calls, both 503, and
        // the last response is returned.
        assertEquals(503, CloudvHttpClient.get(base + "/flaky", null, null, 1).getStatusCode());
        assertEquals(2, FLAKY_CALLS.get());
        FLAKY_CALLS.set(0);
        // With 5 allowed, the third call gets 200 and no further call is made.
        CloudvHttpResponse response = CloudvHttpClient.get(base + "/flaky", null, null, 5);
        assertEquals("done", response.getBody());
        assertEquals(3, FLAKY_CALLS.get());
        FLAKY_CALLS.set(0);
        // A 404 is not a server error and is returned with its status.
        assertEquals(404, CloudvHttpClient.get(base + "/missing", null, null, 5).getStatusCode());
    }

    @Test
    void downloadWritesTheFileOnlyFor200(@TempDir Path dir) throws IOException {
        Path dest = dir.resolve("video.mp4");
        // On 200 the body goes to the file and getBody stays null.
        CloudvHttpResponse ok = CloudvHttpClient.downloadFile(base + "/file", dest.toString());
        assertEquals(200, ok.getStatusCode());
        assertNull(ok.getBody());
        assertArrayEquals(FILE, Files.readAllBytes(dest));

        Path missing = dir.resolve("missing.mp4");
        // On 404 the body is read as text instead and no file is created.
        CloudvHttpResponse notFound = CloudvHttpClient.downloadFile(base + "/missing", missing.toString());
        assertEquals(404, notFound.getStatusCode());
        assertEquals("no such file", notFound.getBody());
        assertFalse(Files.exists(missing));
    }

    @Test
    void uploadSendsTheFileAndFieldsAsMultipart() {
        // The file part is named file and carries the given file name; the map entry becomes a
        // separate field.
        String body = CloudvHttpClient.uploadFile(base + "/echo", Collections.singletonMap("videoId", "v-1"),
                new ByteArrayInputStream(FILE), "clip.ts").getBody();
        assertTrue(body.startsWith("POST null null multipart/form-data; boundary="), body);
        assertTrue(body.contains("name=\"file\"; filename=\"clip.ts\""), body);
        assertTrue(body.contains("0123456789abcdef"), body);
        assertTrue(body.contains("name=\"videoId\""), body);
    }

    @Test
    void refusedConnectionGivesTheEmptyResponse() throws IOException {
        // Binds an ephemeral port and closes it at once, so nothing listens there when the client
        // connects.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // With no answer the status stays 0, so both checks are false and the body is null.
        CloudvHttpResponse response = CloudvHttpClient.postForJsonBody("http://127.0.0.1:" + closedPort + "/x", null, "{}", 1);
        assertFalse(response.isSendSuccess());
        assertFalse(response.isHttpStatusCodeOk());
        assertNull(response.getBody());
    }
}
