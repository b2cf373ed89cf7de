/*
 * Read-only holder for the authentication values of a request: access key, content type, headers,
 * timestamp, authorization string, method and URI, all set once in the constructor.
 */
package com.renvavan.cloudv.util.auth;

import java.util.Map;

/**
 * API鉴权参数
 *
 */
public class ApiAuthParam {

    private final String accessKey;

    private final String contentType;

    /**
     * The map is stored as given, not copied, so the caller and this object share it.
     */
    private final Map<String, String> headerMap;

    /**
     * The timestamp is kept as a String. This class does no parsing or range checking of it.
     */
    private final String timestamp;

    private final String authorization;

    private final String method;

    private final String requestURI;

    public ApiAuthParam(String accessKey, String contentType, Map<String, String> headerMap, String timestamp,
                        String authorization, String method, String requestURI) {
        this.accessKey = accessKey;
        this.contentType = contentType;
        this.headerMap = headerMap;
        this.timestamp = timestamp;
        this.authorization = authorization;
        this.method = method;
        this.requestURI = requestURI;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getContentType() {
        return contentType;
    }

    public Map<String, String> getHeaderMap() {
        return headerMap;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getMethod() {
        return method;
    }

    public String getRequestURI() {
        return requestURI;
    }

}
