/*
 * Holds everything one call of the HTTP client needs: method, request kind, URL, headers, query
 * and form parameters, a string body with its content type, and a download target or upload
 * source. Every field is plain and mutable, set one at a time, and nothing here checks or combines
 * them. Which fields matter depends on the request kind and method read by the client code.
 * httpRequestType starts as COMMON, so a request is only a download or upload once
 * setHttpRequestType says so.
 */
package com.renvavan.cloudv.util.httpclient;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.http.entity.ContentType;

/**
 * CloudvHttpClient的请求内容体
 */
public class CloudvHttpRequest {

    /**
     * 上传文件时文件部分的参数名
     */
    private static final String DEFAULT_FILE_PARAM_NAME = "file";

    // 请求方式
    private CloudvHttpClient.HttpMethods httpMethod;
    // 请求类型：普通、下载、上传
    private CloudvHttpClient.HttpRequestType httpRequestType = CloudvHttpClient.HttpRequestType.COMMON;
    // 请求url
    private String url;
    // 请求Headers
    private Map<String, String> headers;
    // URL上的参数
    private Map<String, String> urlParams;
    // Body上的表单键值对
    private Map<String, String> formParams;
    // Body上的字符串
    private String body;
    // Body的类型
    private ContentType bodyContentType;
    // 下载文件的存放位置
    private String downloadDestFilePath;
    // 上传的文件输入流
    private InputStream uploadInputStream;
    // 上传的文件名称
    private String uploadFileName;
    // 上传的文件
    private File uploadFile;

    public CloudvHttpClient.HttpMethods getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(CloudvHttpClient.HttpMethods httpMethod) {
        this.httpMethod = httpMethod;
    }

    public CloudvHttpClient.HttpRequestType getHttpRequestType() {
        return httpRequestType;
    }

    /**
     * Without this call the kind stays COMMON, the field's starting value.
     */
    public void setHttpRequestType(CloudvHttpClient.HttpRequestType httpRequestType) {
        this.httpRequestType = httpRequestType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Keeps the caller's map itself, not a copy, as the URL and form parameter setters also do, so
     * later changes to that map reach this request.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    public void setUrlParams(Map<String, String> urlParams) {
        this.urlParams = urlParams;
    }

    public Map<String, String> getFormParams() {
        return formParams;
    }

    public void setFormParams(Map<String, String> formParams) {
        this.formParams = formParams;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public ContentType getBodyContentType() {
        return bodyContentType;
    }

    public void setBodyContentType(ContentType bodyContentType) {
        this.bodyContentType = bodyContentType;
    }

    public String getDownloadDestFilePath() {
        return downloadDestFilePath;
    }

    public void setDownloadDestFilePath(String downloadDestFilePath) {
        this.downloadDestFilePath = downloadDestFilePath;
    }

    public InputStream getUploadInputStream() {
        return uploadInputStream;
    }

    /**
     * The stream is only held here; nothing in this class reads or closes it.
     */
    public void setUploadInputStream(InputStream uploadInputStream) {
        this.uploadInputStream = uploadInputStream;
    }

    public String getUploadFileName() {
        return uploadFileName;
    }

    public void setUploadFileName(String uploadFileName) {
        this.uploadFileName = uploadFileName;
    }

    public File getUploadFile() {
        return uploadFile;
    }

    public void setUploadFile(File uploadFile) {
        this.uploadFile = uploadFile;
    }

    /**
     * Always returns the constant file, since no setter exists for the part name, so every upload
     * sends its file part under that same name.
     */
    public String getFileParamName() {
        return DEFAULT_FILE_PARAM_NAME;
    }

    @Override
    public String toString() {
        // Leaves out uploadInputStream, so a logged request shows the upload file and its name but
        // not the stream, while maps and body print in full.
        return new ToStringBuilder(this)
                .append("httpMethod", httpMethod)
                .append("httpRequestType", httpRequestType)
                .append("url", url)
                .append("headers", headers)
                .append("urlParams", urlParams)
                .append("formParams", formParams)
                .append("body", body)
                .append("bodyContentType", bodyContentType)
                .append("downloadDestFilePath", downloadDestFilePath)
                .append("uploadFileName", uploadFileName)
                .append("uploadFile", uploadFile)
                .toString();
    }
}
