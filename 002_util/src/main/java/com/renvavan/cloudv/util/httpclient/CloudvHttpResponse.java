/*
 * Result of one client call: status code, body string and headers. The status starts at
 * NO_RESPONSE_STATUS_CODE, 0, so a response that was never filled in reads as not sent, and the
 * three helpers below classify the code.
 */
package com.renvavan.cloudv.util.httpclient;

import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * CloudvHttpClient的响应结果
 */
public class CloudvHttpResponse {

    /**
     * 未收到响应时的状态码
     */
    public static final int NO_RESPONSE_STATUS_CODE = 0;

    // http状态码
    private int statusCode = NO_RESPONSE_STATUS_CODE;
    // 响应Body字符串
    private String body;
    // 响应Headers
    private Map<String, String> headers;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * 状态码为200
     */
    public boolean isHttpStatusCodeOk() {
        // Only 200 itself counts, so 201 or 204 give false.
        return statusCode == 200;
    }

    /**
     * 请求已发出并收到了响应
     */
    public boolean isSendSuccess() {
        return statusCode != NO_RESPONSE_STATUS_CODE;
    }

    /**
     * 服务端错误(5xx)
     */
    public boolean isServerError() {
        // True for any code from 500 upward, such as 503 but not 404; the unset 0 gives false.
        return statusCode >= 500;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("statusCode", statusCode)
                .append("headers", headers)
                .append("body", body)
                .toString();
    }
}
