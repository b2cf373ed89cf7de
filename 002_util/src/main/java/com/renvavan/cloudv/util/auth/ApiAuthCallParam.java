/*
 * Immutable bundle of what a caller supplies to build an authenticated API call: host, key pair,
 * HTTP method, path, content type, and optional headers, query string and body. The Builder
 * constructor fixes the six required values. Chained setters fill in the optional ones, and then
 * build copies every field into a new instance. The header map is kept by reference, not copied,
 * so later changes to the caller's map show through getCustomHeaderMap.
 */
package com.renvavan.cloudv.util.auth;

import java.util.Map;

/**
 * API鉴权数据参数类
 *
 */
public class ApiAuthCallParam {

    // 请求域名
    private final String host;

    // accessKey
    private final String accessKey;

    // secretKey
    private final String secretKey;

    // 请求方式：POST、GET
    private final String method;

    // 请求路径
    private final String requestURI;

    // contentType
    private final String contentType;

    // 自定义的header key，value = map
    private final Map<String, String> customHeaderMap;

    // 请求queryString,即：URI中?后面拼接的字符串串 如: key1=value1&key2=value2
    private final String queryString;

    // POST请求的body数据串(注意：queryString不用追加到body)
    private final String body;

    /**
     * 私有构造函数
     *
     * @param builder
     */
    private ApiAuthCallParam(Builder builder) {
        // Copies each builder field once. Optional fields that were never set stay null, so
        // readers must handle a null header map, query string or body.
        this.host = builder.host;
        this.accessKey = builder.accessKey;
        this.secretKey = builder.secretKey;
        this.method = builder.method;
        this.requestURI = builder.requestURI;
        this.contentType = builder.contentType;
        this.customHeaderMap = builder.customHeaderMap;
        this.queryString = builder.queryString;
        this.body = builder.body;
    }

    public String getHost() {
        return host;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getMethod() {
        return method;
    }

    public String getRequestURI() {
        return requestURI;
    }

    public String getContentType() {
        return contentType;
    }

    public Map<String, String> getCustomHeaderMap() {
        return customHeaderMap;
    }

    public String getQueryString() {
        return queryString;
    }

    public String getBody() {
        return body;
    }

    /**
     * The six final fields can only come through the constructor. customHeaderMap, queryString and
     * body may be set in any order or left unset.
     */
    public static class Builder {

        // 请求域名
        private final String host;

        // accessKey
        private final String accessKey;

        // secretKey
        private final String secretKey;

        // 请求方式：POST、GET
        private final String method;

        // 请求路径
        private final String requestURI;

        // contentType
        private final String contentType;

        // 自定义的header key，value = map
        private Map<String, String> customHeaderMap;

        // 请求queryString,即：URI中?后面拼接的字符串串 如: key1=value1&key2=value2
        private String queryString;

        // POST请求的body数据串(注意：queryString不用追加到body)
        private String body;

        public Builder(String host, String accessKey, String secretKey, String method, String requestURI,
                       String contentType) {
            this.host = host;
            this.accessKey = accessKey;
            this.secretKey = secretKey;
            this.method = method;
            this.requestURI = requestURI;
            this.contentType = contentType;
        }

        /**
         * Each setter returns this so that calls chain. Calling a setter twice keeps only the last
         * value.
         */
        public Builder setCustomHeaderMap(Map<String, String> customHeaderMap) {
            this.customHeaderMap = customHeaderMap;
            return this;
        }

        public Builder setQueryString(String queryString) {
            this.queryString = queryString;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        /**
         * build may be called more than once. Each call gives a new instance, but all of them
         * share the same header map reference.
         */
        public ApiAuthCallParam build() {
            return new ApiAuthCallParam(this);
        }
    }
}
