/*
 * A handler captures the request headers, with names lower-cased, and the body the HTTPS server
 * receives. The client then signs and sends a JSON POST. authParam rebuilds from that capture what
 * the API checks, so ApiAuthUtil.auth can verify it and then refuse a changed body. httpsServer
 * and authParam are public and static so the auth tests reuse the same server setup and header
 * parsing.
 */
package com.renvavan.cloudv.util;

import com.renvavan.cloudv.util.auth.ApiAuthException;
import com.renvavan.cloudv.util.auth.ApiAuthParam;
import com.renvavan.cloudv.util.auth.ApiAuthUtil;
import com.renvavan.cloudv.util.crypt.AESUtil;
import com.renvavan.cloudv.util.crypt.HmacUtil;
import com.renvavan.cloudv.util.crypt.RSAUtil;
import com.renvavan.cloudv.util.httpclient.CloudvHttpResponse;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.apache.commons.codec.binary.Base64;

/**
 * Example of the library, run by the README: signs a request to a local HTTPS server and checks
 * it back there, then round-trips text through AES and RSA and prints an HMAC-SHA1 and a UUID.
 * The JVM must trust stubs/localhost.p12 (javax.net.ssl.trustStore), which the server also uses.
 */
public class LibraryExample {

    public static void main(String[] args) throws Exception {
        Map<String, String> headers = new HashMap<>();
        // A one-slot array lets the handler lambda, which may only capture effectively final
        // locals, hand the received body back to main.
        byte[][] body = new byte[1][];
        HttpsServer server = httpsServer(exchange -> {
            // Lower-cased because authParam looks every header up by lower-case name; only each
            // header's first value is kept.
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            body[0] = exchange.getRequestBody().readAllBytes();
            // A length of -1 tells the server the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        String host = "localhost:" + server.getAddress().getPort();
        CloudvHttpResponse response = ApiAuthUtil.callPostJsonBodyRequest(host, "example-ak", "example-sk",
                "/vod/example", null, "{\"instanceId\":\"example\"}");
        // Stopping here is fine: the checks below use only the headers and body the handler
        // already captured.
        server.stop(0);
        System.out.println("signed POST answered " + response.getStatusCode() + ", AUTHORIZATION: "
                + headers.get("authorization"));
        ApiAuthParam param = authParam(headers, "POST", "/vod/example");
        // The empty string is the query string, since this POST carries its data in the body; a
        // matching signature returns normally.
        ApiAuthUtil.auth(param, host, "example-sk", "", body[0], "example");
        System.out.println("signature checked: ok");
        try {
            // Same headers with different body bytes no longer match the signature, so this throws
            // and the error code is printed.
            ApiAuthUtil.auth(param, host, "example-sk", "", "{\"instanceId\":\"other\"}".getBytes(StandardCharsets.UTF_8),
                    "example");
        } catch (ApiAuthException e) {
            System.out.println("changed body refused: " + e.getErrorCode());
        }

        String key = "0123456789abcdef";
        String cbc = AESUtil.encryptByCBC("hello video", key, "fedcba9876543210");
        System.out.println("AES-CBC: " + cbc + " -> " + AESUtil.decryptByCBC(cbc, key, "fedcba9876543210"));
        // ECB takes no IV, hence the null; decrypt with a null algorithm then reverses it, as the
        // crypt tests show null gives ECB output.
        String ecb = AESUtil.encrypt("hello video", key, AESUtil.AESAlgorithmEnum.ECB_PKCS5PADDING, null);
        System.out.println("AES-ECB: " + ecb + " -> " + AESUtil.decrypt(ecb, key, null, null));
        RSAUtil.RSAKeyPair keyPair = RSAUtil.generateKeyPair();
        // Keys travel as Base64 of their standard encodings, X.509 for the public key and PKCS#8
        // for the private one.
        byte[] rsa = RSAUtil.encrypt(Base64.encodeBase64String(keyPair.getPublicKey().getEncoded()),
                "hello video".getBytes(StandardCharsets.UTF_8));
        System.out.println("RSA: " + rsa.length + " bytes -> " + new String(RSAUtil.decrypt(
                Base64.encodeBase64String(keyPair.getPrivateKey().getEncoded()), rsa), StandardCharsets.UTF_8));
        System.out.println("HMAC-SHA1: " + HmacUtil.hmacSHA1("hello video", "example-key"));
        System.out.println("UUID: " + UuidUtil.generateUUID());
    }

    /**
     * An HTTPS server on 127.0.0.1 with the key of the trust store this JVM was given.
     */
    public static HttpsServer httpsServer(HttpHandler handler) throws Exception {
        // The trust store doubles as the server's key store, so it must be a PKCS12 file holding
        // the private key too; both trustStore properties must be set.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null trust managers and random source select the platform defaults; only the key side is
        // configured.
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        // Port 0 takes any free port, read back later through getAddress.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", handler);
        server.start();
        return server;
    }

    /**
     * What the API reads from a received request (header names in lower case) to check it.
     */
    public static ApiAuthParam authParam(Map<String, String> headers, String method, String path) {
        Map<String, String> signed = new HashMap<>();
        // Splits AUTHORIZATION at comma-space, takes the second part, strips SignedHeaders= and
        // splits at semicolons: for A, SignedHeaders=content-type;x-ws-timestamp, B the names are
        // content-type and x-ws-timestamp, each looked up in the lower-cased map.
        for (String name : headers.get("authorization").split(", ")[1].replace("SignedHeaders=", "").split(";")) {
            signed.put(name, headers.get(name));
        }
        return new ApiAuthParam(headers.get("x-ws-accesskey"), headers.get("content-type"), signed,
                headers.get("x-ws-timestamp"), headers.get("authorization"), method, path);
    }
}
