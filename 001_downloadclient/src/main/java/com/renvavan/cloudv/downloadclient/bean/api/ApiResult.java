/*
 * Holds an API response as a numeric code plus the response object still as a JSON string, which
 * the caller parses.
 */
package com.renvavan.cloudv.downloadclient.bean.api;

/**
 * API返回的结果，data为响应对象的json串
 *
 */
public class ApiResult {

    private Integer code;
    private String data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
