/*
 * Sends HTTP requests through one pooled Apache HttpClient that the static initializer builds once
 * for the whole class, with plain and TLS socket factories and fixed pool limits. Each public
 * helper fills a CloudvHttpRequest with method, URL, headers and one kind of payload, then hands
 * it to execute, or to executeWithRetry, which calls execute repeatedly. execute turns the request
 * into an HttpClient request in buildHttpRequest, applies timeouts and proxy from a
 * CloudvHttpConfig, sends it, and converts the reply in handleResponse, which either reads the
 * body as a string or streams it into a file for downloads. Failures are logged and come back as
 * an empty CloudvHttpResponse rather than as an exception. shutdown closes the shared client and
 * its pool for good.
 */
package com.renvavan.cloudv.util.httpclient;

import com.renvavan.cloudv.util.exception.NotSupportException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CloudvHttpClient
 */
public class CloudvHttpClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(CloudvHttpClient.class);
    /**
     * Pool shared by every request; its limits are set once in the static block below, and it is
     * shut down together with CLIENT in shutdown.
     */
    private static final PoolingHttpClientConnectionManager CONNMGR;
    /**
     * Single client used by every execute call from every thread; because it is static final it
     * cannot be replaced, so after shutdown the same closed client stays in place for the rest of
     * the JVM's life.
     */
    private static final CloseableHttpClient CLIENT;
    /**
     * Decodes response bodies that declare no charset of their own, and, through DEFAULT_CHARSET,
     * encodes URL-encoded form bodies.
     */
    private static final String DEFAULT_ENCODING = "UTF-8";
    private static final Charset DEFAULT_CHARSET = Charset.forName(DEFAULT_ENCODING);
    /**
     * Applied to string bodies sent without an explicit content type, and to each text field of a
     * multipart upload.
     */
    private static final ContentType DEFAULT_CONTENT_TYPE = ContentType.create("text/plain", DEFAULT_CHARSET);
    /**
     * Pool limits: at most this many connections to one route, all within the MAX_TOTAL cap across
     * every route.
     */
    public static final int DEFAULT_MAX_PER_ROUTE = 100;
    public static final int MAX_TOTAL = 200;
    /**
     * Milliseconds a pooled connection may sit idle before the pool re-checks it for staleness
     * when leasing it, so that a connection the server dropped after a second of idleness is not
     * handed out unchecked.
     */
    public static final int VALIDATE_AFTER_INACTIVITY = 1000;


    static {
        // Stays null if building the custom TLS context fails, and null selects the fallback
        // factory below.
        SSLConnectionSocketFactory ssl = null;
        try {
            // Built with nothing loaded into the builder; any exception here is only logged and
            // does not stop class initialization.
            final SSLContext sslContext = new SSLContextBuilder().build();
            ssl = new SSLConnectionSocketFactory(sslContext);
        } catch (Exception e) {
            LOGGER.error("创建CloudvHttpClient的https连接工厂失败，将使用默认连接工厂，error:", e);
        }
        SSLConnectionSocketFactory sslConnectionSocketFactory;
        if (ssl != null) {
            sslConnectionSocketFactory = ssl;
        } else {
            // Fallback factory from HttpClient, built on the JVM's default SSL context.
            sslConnectionSocketFactory = SSLConnectionSocketFactory.getSocketFactory();
        }
        // Only the http and https schemes are registered, so a URL with any other scheme fails
        // when the request is sent, and that failure is reported through execute's catch block.
        final Registry<ConnectionSocketFactory> sfr = RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", sslConnectionSocketFactory).build();
        CONNMGR = new PoolingHttpClientConnectionManager(sfr);
        // With 100 per route and 200 total, two busy hosts can use up the whole pool.
        CONNMGR.setDefaultMaxPerRoute(DEFAULT_MAX_PER_ROUTE);
        CONNMGR.setMaxTotal(MAX_TOTAL);
        CONNMGR.setValidateAfterInactivity(VALIDATE_AFTER_INACTIVITY);
        // The client owns CONNMGR, so closing the client also shuts the pool down.
        CLIENT = HttpClientBuilder.create().setConnectionManager(CONNMGR).build();
    }


    /**
     * 关闭
     */
    public static void shutdown() {
        // Later calls still go through this same closed client, since the field is final; any
        // failure they meet is caught in execute and turned into an empty response.
        LOGGER.info("CloudvHttpClient准备关闭");
        try {
            CLIENT.close();
        } catch (Exception e) {
            LOGGER.error("CloudvHttpClient关闭失败，error:", e);
        }
    }


    /**
     * GET
     *
     * @param url        请求url
     * @param headers    请求Headers
     * @param params     请求用于在URL上的参数
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse get(String url, Map<String, String> headers, Map<String, String> params) {
        // Each entry of params is set as a query parameter on the URL, replacing any parameter of
        // the same name that is already in url.
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.GET);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setUrlParams(params);
        return CloudvHttpClient.execute(cloudvHttpRequest);
    }


    /**
     * GET（带重试）
     *
     * @param url        请求url
     * @param headers    请求Headers
     * @param params     请求用于在URL上的参数
     * @param retryTime  重试次数
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse get(String url, Map<String, String> headers, Map<String, String> params, int retryTime) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.GET);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setUrlParams(params);
        // The config carries only retryTime, so timeouts and proxy are whatever CloudvHttpConfig's
        // builder defaults to; retryTime 2 allows up to three attempts.
        return CloudvHttpClient.executeWithRetry(cloudvHttpRequest, CloudvHttpConfig.custom().setRetryTime(retryTime).build());
    }


    /**
     * POST
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse post(String url, Map<String, String> headers) {
        // No payload is set, so the POST goes out without an entity.
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.POST);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        return CloudvHttpClient.execute(cloudvHttpRequest);
    }


    /**
     * POST（带重试）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param retryTime    重试次数
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse post(String url, Map<String, String> headers, int retryTime) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.POST);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        return CloudvHttpClient.executeWithRetry(cloudvHttpRequest, CloudvHttpConfig.custom().setRetryTime(retryTime).build());
    }


    /**
     * POST（带JSON-Body）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param body         请求用于在Body上的Json字符串
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse postForJsonBody(String url, Map<String, String> headers, String body) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.POST);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setBody(body);
        // Marks the body as JSON; without this line buildHttpRequest would fall back to text/plain
        // with UTF-8.
        cloudvHttpRequest.setBodyContentType(ContentType.APPLICATION_JSON);
        return CloudvHttpClient.execute(cloudvHttpRequest);
    }


    /**
     * POST（带JSON-Body、重试）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param body         请求用于在Body上的Json字符串
     * @param retryTime    重试次数
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse postForJsonBody(String url, Map<String, String> headers, String body, int retryTime) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.POST);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setBody(body);
        cloudvHttpRequest.setBodyContentType(ContentType.APPLICATION_JSON);
        return CloudvHttpClient.executeWithRetry(cloudvHttpRequest, CloudvHttpConfig.custom().setRetryTime(retryTime).build());
    }


    /**
     * POST（带String-Body）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param body         请求用于在Body上的String字符串
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse postForStringBody(String url, Map<String, String> headers, String body) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.POST);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        // No content type is set, so buildHttpRequest sends the body as text/plain with UTF-8.
        cloudvHttpRequest.setBody(body);
        return CloudvHttpClient.execute(cloudvHttpRequest);
    }


    /**
     * POST（带String-Body、重试）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param body         请求用于在Body上的String字符串
     * @param retryTime    重试次数
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse postForStringBody(String url, Map<String, String> headers, String body, int retryTime) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.POST);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setBody(body);
        return CloudvHttpClient.executeWithRetry(cloudvHttpRequest, CloudvHttpConfig.custom().setRetryTime(retryTime).build());
    }


    /**
     * POST（带Form-Body）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param formParams   请求用于在Body上的表单键值对
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse postForForm(String url, Map<String, String> headers, Map<String, String> formParams) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.POST);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        // The form pairs become an application/x-www-form-urlencoded entity encoded with UTF-8.
        cloudvHttpRequest.setFormParams(formParams);
        return CloudvHttpClient.execute(cloudvHttpRequest);
    }


    /**
     * POST（带Form-Body、重试）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param formParams   请求用于在Body上的表单键值对
     * @param retryTime    重试次数
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse postForForm(String url, Map<String, String> headers, Map<String, String> formParams, int retryTime) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.POST);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setFormParams(formParams);
        return CloudvHttpClient.executeWithRetry(cloudvHttpRequest, CloudvHttpConfig.custom().setRetryTime(retryTime).build());
    }


    /**
     * PUT
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse put(String url, Map<String, String> headers) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        // The PUT helpers mirror the POST helpers; only the method enum differs, and
        // buildHttpRequest maps it to HttpPut.
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.PUT);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        return CloudvHttpClient.execute(cloudvHttpRequest);
    }


    /**
     * PUT（带重试）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param retryTime    重试次数
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse put(String url, Map<String, String> headers, int retryTime) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.PUT);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        return CloudvHttpClient.executeWithRetry(cloudvHttpRequest, CloudvHttpConfig.custom().setRetryTime(retryTime).build());
    }


    /**
     * PUT（带JSON-Body）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param body         请求用于在Body上的Json字符串
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse putForJsonBody(String url, Map<String, String> headers, String body) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.PUT);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setBody(body);
        cloudvHttpRequest.setBodyContentType(ContentType.APPLICATION_JSON);
        return CloudvHttpClient.execute(cloudvHttpRequest);
    }


    /**
     * PUT（带JSON-Body、重试）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param body         请求用于在Body上的Json字符串
     * @param retryTime    重试次数
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse putForJsonBody(String url, Map<String, String> headers, String body, int retryTime) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.PUT);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setBody(body);
        cloudvHttpRequest.setBodyContentType(ContentType.APPLICATION_JSON);
        return CloudvHttpClient.executeWithRetry(cloudvHttpRequest, CloudvHttpConfig.custom().setRetryTime(retryTime).build());
    }


    /**
     * PUT（带String-Body）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param body         请求用于在Body上的String字符串
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse putForStringBody(String url, Map<String, String> headers, String body) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.PUT);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setBody(body);
        return CloudvHttpClient.execute(cloudvHttpRequest);
    }


    /**
     * PUT（带String-Body、重试）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param body         请求用于在Body上的String字符串
     * @param retryTime    重试次数
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse putForStringBody(String url, Map<String, String> headers, String body, int retryTime) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.PUT);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setBody(body);
        return CloudvHttpClient.executeWithRetry(cloudvHttpRequest, CloudvHttpConfig.custom().setRetryTime(retryTime).build());
    }


    /**
     * PUT（带Form-Body）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param formParams   请求用于在Body上的表单键值对
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse putForForm(String url, Map<String, String> headers, Map<String, String> formParams) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.PUT);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setFormParams(formParams);
        return CloudvHttpClient.execute(cloudvHttpRequest);
    }


    /**
     * PUT（带Form-Body、重试）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param formParams   请求用于在Body上的表单键值对
     * @param retryTime    重试次数
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse putForForm(String url, Map<String, String> headers, Map<String, String> formParams, int retryTime) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.PUT);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setFormParams(formParams);
        return CloudvHttpClient.executeWithRetry(cloudvHttpRequest, CloudvHttpConfig.custom().setRetryTime(retryTime).build());
    }


    /**
     * DELETE
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse delete(String url, Map<String, String> headers) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        // DELETE maps to CloudvHttpDelete, an entity-enclosing request, so the body and form
        // variants below can carry a payload that a plain HttpDelete could not.
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.DELETE);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        return CloudvHttpClient.execute(cloudvHttpRequest);
    }


    /**
     * DELETE（带重试）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param retryTime    重试次数
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse delete(String url, Map<String, String> headers, int retryTime) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.DELETE);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        return CloudvHttpClient.executeWithRetry(cloudvHttpRequest, CloudvHttpConfig.custom().setRetryTime(retryTime).build());
    }


    /**
     * DELETE（带JSON-Body）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param body         请求用于在Body上的Json字符串
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse deleteForJsonBody(String url, Map<String, String> headers, String body) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.DELETE);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setBody(body);
        cloudvHttpRequest.setBodyContentType(ContentType.APPLICATION_JSON);
        return CloudvHttpClient.execute(cloudvHttpRequest);
    }


    /**
     * DELETE（带JSON-Body、重试）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param body         请求用于在Body上的Json字符串
     * @param retryTime    重试次数
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse deleteForJsonBody(String url, Map<String, String> headers, String body, int retryTime) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.DELETE);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setBody(body);
        cloudvHttpRequest.setBodyContentType(ContentType.APPLICATION_JSON);
        return CloudvHttpClient.executeWithRetry(cloudvHttpRequest, CloudvHttpConfig.custom().setRetryTime(retryTime).build());
    }


    /**
     * DELETE（带String-Body）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param body         请求用于在Body上的String字符串
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse deleteForStringBody(String url, Map<String, String> headers, String body) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.DELETE);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setBody(body);
        return CloudvHttpClient.execute(cloudvHttpRequest);
    }


    /**
     * DELETE（带String-Body、重试）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param body         请求用于在Body上的String字符串
     * @param retryTime    重试次数
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse deleteForStringBody(String url, Map<String, String> headers, String body, int retryTime) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.DELETE);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setBody(body);
        return CloudvHttpClient.executeWithRetry(cloudvHttpRequest, CloudvHttpConfig.custom().setRetryTime(retryTime).build());
    }


    /**
     * DELETE（带Form-Body）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param formParams   请求用于在Body上的表单键值对
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse deleteForForm(String url, Map<String, String> headers, Map<String, String> formParams) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.DELETE);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setFormParams(formParams);
        return CloudvHttpClient.execute(cloudvHttpRequest);
    }


    /**
     * DELETE（带Form-Body、重试）
     *
     * @param url          请求url
     * @param headers      请求Headers
     * @param formParams   请求用于在Body上的表单键值对
     * @param retryTime    重试次数
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse deleteForForm(String url, Map<String, String> headers, Map<String, String> formParams, int retryTime) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.DELETE);
        cloudvHttpRequest.setUrl(url);
        cloudvHttpRequest.setHeaders(headers);
        cloudvHttpRequest.setFormParams(formParams);
        return CloudvHttpClient.executeWithRetry(cloudvHttpRequest, CloudvHttpConfig.custom().setRetryTime(retryTime).build());
    }


    /**
     * 下载文件
     *
     * @param url                      请求url
     * @param destFile                 请求响应时，将响应的文件内容写入的文件位置
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse downloadFile(String url, String destFile) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        // DOWNLOAD makes handleResponse stream a status-200 response into destFile instead of into
        // the body string; any other status, or a blank destFile, fills the body string and writes
        // no file.
        cloudvHttpRequest.setHttpRequestType(CloudvHttpClient.HttpRequestType.DOWNLOAD);
        cloudvHttpRequest.setDownloadDestFilePath(destFile);
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.GET);
        cloudvHttpRequest.setUrl(url);
        return CloudvHttpClient.execute(cloudvHttpRequest);
    }


    /**
     * 上传文件
     *
     * @param url                       请求url
     * @param paramMap                  请求用于在Body上的表单键值对
     * @param inputStream               上传的文件输入流
     * @param fileName                  上传的文件名称
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse uploadFile(String url, Map<String, String> paramMap, InputStream inputStream, String fileName) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpRequestType(CloudvHttpClient.HttpRequestType.UPLOAD);
        // buildHttpRequest builds the multipart entity only when getFormParams() returns non-null,
        // and each pair becomes a text part next to the file part.
        cloudvHttpRequest.setFormParams(paramMap);
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.POST);
        cloudvHttpRequest.setUrl(url);
        // Only the stream is set here; buildHttpRequest prefers the stream over a File when both
        // are present.
        cloudvHttpRequest.setUploadInputStream(inputStream);
        cloudvHttpRequest.setUploadFileName(fileName);
        return CloudvHttpClient.execute(cloudvHttpRequest);
    }


    /**
     * 上传文件
     *
     * @param url                       请求url
     * @param paramMap                  请求用于在Body上的表单键值对
     * @param file                      上传的文件
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse uploadFile(String url, Map<String, String> paramMap, File file) {
        CloudvHttpRequest cloudvHttpRequest = new CloudvHttpRequest();
        cloudvHttpRequest.setHttpRequestType(CloudvHttpClient.HttpRequestType.UPLOAD);
        cloudvHttpRequest.setFormParams(paramMap);
        cloudvHttpRequest.setHttpMethod(CloudvHttpClient.HttpMethods.POST);
        cloudvHttpRequest.setUrl(url);
        // With no input stream set, buildHttpRequest wraps this File in a FileBody part.
        cloudvHttpRequest.setUploadFile(file);
        return CloudvHttpClient.execute(cloudvHttpRequest);
    }


    /**
     * 重试执行CloudvHttpRequest请求
     *
     * @param cloudvHttpRequest    请求内容体
     * @param cloudvHttpConfig     请求超时配置等
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse executeWithRetry(CloudvHttpRequest cloudvHttpRequest, CloudvHttpConfig cloudvHttpConfig) {
        // Replaced by each attempt's result, so the response returned after the retries run out is
        // the one from the last attempt.
        CloudvHttpResponse cloudvHttpResponse = new CloudvHttpResponse();
        int retryTime = 0;
        // A null config, a null retryTime, or a value of zero or less all mean a single attempt
        // with no retry.
        if (cloudvHttpConfig != null && cloudvHttpConfig.getRetryTime() != null && cloudvHttpConfig.getRetryTime() > 0) {
            retryTime = cloudvHttpConfig.getRetryTime();
        }
        int currentRetryTime = 0;
        // retryTime counts extra attempts: with retryTime 2 the loop runs for currentRetryTime 0,
        // 1 and 2, which is three sends in all, with no pause between them.
        while (currentRetryTime <= retryTime) {
            try {
                // The same request object is sent on every attempt, and buildHttpRequest rebuilds
                // the HttpClient request from it each time.
                cloudvHttpResponse = CloudvHttpClient.execute(cloudvHttpRequest, cloudvHttpConfig);
                // An attempt ends the loop only when the response reports that it was sent and was
                // not a server error; any other outcome falls through to the next attempt.
                if (cloudvHttpResponse.isSendSuccess() && !cloudvHttpResponse.isServerError()) {
                    LOGGER.info("CloudvHttpClient带重试执行成功, retryTime:{}, currentRetryTime:{}, cloudvHttpRequest:{}", retryTime, currentRetryTime, cloudvHttpRequest);
                    return cloudvHttpResponse;
                }
            } catch (Exception e) {
                LOGGER.error("CloudvHttpClient带重试执行失败, retryTime:{}, currentRetryTime:{}, cloudvHttpRequest:{}", retryTime, currentRetryTime, cloudvHttpRequest);
            }
            ++currentRetryTime;
            LOGGER.info("CloudvHttpClient带重试第{}次失败, retryTime:{}, cloudvHttpRequest:{}", currentRetryTime, retryTime, cloudvHttpRequest);
        }
        LOGGER.error("CloudvHttpClient重试耗尽, 执行失败, retryTime:{}, cloudvHttpRequest:{}", retryTime, cloudvHttpRequest);
        return cloudvHttpResponse;
    }


    /**
     * 执行CloudvHttpRequest请求
     *
     * @param cloudvHttpRequest    请求内容体
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse execute(CloudvHttpRequest cloudvHttpRequest) {
        // A null config makes the two-argument execute use CloudvHttpConfig's builder defaults.
        return CloudvHttpClient.execute(cloudvHttpRequest, null);
    }


    /**
     * 执行CloudvHttpRequest请求
     *
     * @param cloudvHttpRequest    请求内容体
     * @param cloudvHttpConfig     请求超时配置等
     * @return CloudvHttpResponse
     */
    public static CloudvHttpResponse execute(CloudvHttpRequest cloudvHttpRequest, CloudvHttpConfig cloudvHttpConfig) {
        // Declared outside the try so that the finally block can close it whether or not handling
        // succeeded.
        CloseableHttpResponse response = null;
        try {
            Long beginTime = System.currentTimeMillis();
            // The request is built first, so a bad URL or an unsupported method throws before any
            // config or network work happens and lands in the catch below.
            HttpRequestBase httpRequestBase = buildHttpRequest(cloudvHttpRequest);
            if (cloudvHttpConfig == null) {
                cloudvHttpConfig = CloudvHttpConfig.custom().build();
            }
            // A fresh RequestConfig for each request carries the connect, socket and pool-lease
            // timeouts plus the proxy, and applies to this request only.
            RequestConfig.Builder configBuilder = RequestConfig.custom();
            configBuilder.setConnectTimeout(cloudvHttpConfig.getConnectTimeout());
            configBuilder.setSocketTimeout(cloudvHttpConfig.getSocketTimeout());
            configBuilder.setConnectionRequestTimeout(cloudvHttpConfig.getConnectRequestTimeout());
            configBuilder.setProxy(cloudvHttpConfig.getProxy());
            httpRequestBase.setConfig(configBuilder.build());
            LOGGER.info("CloudvHttpClient执行开始, cloudvHttpRequest:{}, cloudvHttpConfig:{}", cloudvHttpRequest, cloudvHttpConfig);
            // Blocks on the shared pooled client; if the config sets a connection-request timeout,
            // waiting longer than that for a pooled connection ends in an exception that is caught
            // below.
            response = CloudvHttpClient.CLIENT.execute(httpRequestBase);
            // handleResponse reads or streams the whole entity before the finally closes the
            // response, so the returned object does not depend on the open connection.
            CloudvHttpResponse cloudvHttpResponse = handleResponse(cloudvHttpRequest, response, CloudvHttpClient.DEFAULT_ENCODING);
            LOGGER.info("CloudvHttpClient执行完成, cloudvHttpRequest:{}, cloudvHttpResponse:{}, consumeTime:{} ms", cloudvHttpRequest, cloudvHttpResponse, System.currentTimeMillis() - beginTime);
            return cloudvHttpResponse;
        } catch (Exception e) {
            // Every failure, from URI syntax to I/O, is logged here, and the method then returns
            // the empty response at the end instead of rethrowing.
            LOGGER.error("CloudvHttpClient执行方法出错，cloudvHttpRequest:{}, error:", cloudvHttpRequest, e);
        } finally {
            if (response != null) {
                try {
                    // Closing returns the pooled connection or discards it; a failure here is only
                    // logged.
                    response.close();
                } catch (IOException e) {
                    LOGGER.error("CloudvHttpClient关闭response失败，error:", e);
                }
            }
        }
        // Reached only after an exception; the response is new, and this method sets no status,
        // headers or body on it.
        return new CloudvHttpResponse();
    }


    /**
     * 根据请求信息构建HttpRequestBase
     *
     * @param cloudvHttpRequest    请求内容体
     * @return HttpRequestBase
     */
    private static HttpRequestBase buildHttpRequest(CloudvHttpRequest cloudvHttpRequest) throws Exception{
        HttpRequestBase httpRequestBase = null;
        // URIBuilder parses url, including any query string already in it; a malformed URL throws
        // URISyntaxException out to execute.
        URIBuilder uriBuilder = new URIBuilder(cloudvHttpRequest.getUrl());
        if (cloudvHttpRequest.getUrlParams() != null) {
            for (Map.Entry<String, String> entry : cloudvHttpRequest.getUrlParams().entrySet()) {
                // setParameter first removes existing parameters with this name: a url ending in
                // ?a=1 with urlParams {a=2} yields ?a=2, not ?a=1&a=2.
                uriBuilder.setParameter(entry.getKey(), entry.getValue());
            }
        }
        // A null method makes this switch throw NullPointerException, which execute catches like
        // any other failure.
        switch (cloudvHttpRequest.getHttpMethod()) {
            case GET:
                httpRequestBase = new HttpGet(uriBuilder.build());
                break;
            case POST:
                httpRequestBase = new HttpPost(uriBuilder.build());
                break;
            case DELETE:
                // A plain HttpDelete cannot carry an entity, so DELETE uses the nested
                // entity-enclosing subclass instead.
                httpRequestBase = new CloudvHttpDelete(uriBuilder.build());
                break;
            case PUT:
                httpRequestBase = new HttpPut(uriBuilder.build());
                break;
            default:
                throw new NotSupportException("不支持该http方法");
        }
        if (cloudvHttpRequest.getHeaders() != null) {
            for (Map.Entry<String, String> entry : cloudvHttpRequest.getHeaders().entrySet()) {
                // addHeader appends rather than replaces, and the map supplies only one value per
                // name.
                httpRequestBase.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // HttpGet is not entity-enclosing, so form params and body are ignored for GET; the same
        // instanceof check guards every cast below.
        if (cloudvHttpRequest.getFormParams() != null && httpRequestBase instanceof HttpEntityEnclosingRequest) {
            // Upload requests become multipart: one file part plus one text part for each form
            // entry.
            if (cloudvHttpRequest.getHttpRequestType() == HttpRequestType.UPLOAD) {
                MultipartEntityBuilder mEntityBuilder = MultipartEntityBuilder.create();
                if (cloudvHttpRequest.getUploadInputStream() != null) {
                    // The stream takes priority over the upload File when both are set; the part
                    // name comes from getFileParamName.
                    InputStreamBody fileBody = new InputStreamBody(cloudvHttpRequest.getUploadInputStream(), cloudvHttpRequest.getUploadFileName());
                    mEntityBuilder.addPart(cloudvHttpRequest.getFileParamName(), fileBody);
                } else {
                    // Used only when no input stream is set.
                    FileBody fileBody = new FileBody(cloudvHttpRequest.getUploadFile());
                    mEntityBuilder.addPart(cloudvHttpRequest.getFileParamName(), fileBody);
                }
                for (Map.Entry<String, String> entry : cloudvHttpRequest.getFormParams().entrySet()) {
                    mEntityBuilder.addTextBody(entry.getKey(), entry.getValue(), DEFAULT_CONTENT_TYPE);
                }
                ((HttpEntityEnclosingRequest) httpRequestBase).setEntity(mEntityBuilder.build());
            } else {
                // Non-upload form entries become URL-encoded pairs, in the map's iteration order.
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                for (Map.Entry<String, String> entry : cloudvHttpRequest.getFormParams().entrySet()) {
                    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                ((HttpEntityEnclosingRequest) httpRequestBase).setEntity(new UrlEncodedFormEntity(nameValuePairs, DEFAULT_CHARSET));
            }
        }
        // Runs after the form branch, so when both a body string and form params are set, the body
        // entity replaces the form entity.
        if (cloudvHttpRequest.getBody() != null && httpRequestBase instanceof HttpEntityEnclosingRequest) {
            // text/plain with UTF-8, unless the request names a content type, as the JSON helpers
            // do.
            ContentType contentType = DEFAULT_CONTENT_TYPE;
            if (cloudvHttpRequest.getBodyContentType() != null) {
                contentType = cloudvHttpRequest.getBodyContentType();
            }
            StringEntity stringEntity = new StringEntity(cloudvHttpRequest.getBody(), contentType);
            ((HttpEntityEnclosingRequest) httpRequestBase).setEntity(stringEntity);
        }
        return httpRequestBase;
    }


    /**
     * 处理http响应信息
     *
     * @param cloudvHttpRequest    请求内容体
     * @param httpResponse         执行httpRequest获取到的响应结果
     * @param encoding             响应字符串时使用的编码
     * @return CloudvHttpResponse
     */
    private static CloudvHttpResponse handleResponse(CloudvHttpRequest cloudvHttpRequest, HttpResponse httpResponse, String encoding) throws Exception{
        // Fields this method leaves unset keep CloudvHttpResponse's defaults, and that is what
        // callers see for the missing parts.
        CloudvHttpResponse cloudvHttpResponse = new CloudvHttpResponse();
        if (httpResponse == null) {
            return cloudvHttpResponse;
        }
        if (httpResponse.getStatusLine() != null) {
            cloudvHttpResponse.setStatusCode(httpResponse.getStatusLine().getStatusCode());
        }
        if (httpResponse.getAllHeaders() != null) {
            // Header names are used as map keys exactly as sent, so repeated headers such as
            // several Set-Cookie lines keep only the last value, and lookups are case-sensitive.
            Map<String, String> headers = new HashMap<>();
            for (Header header : httpResponse.getAllHeaders()) {
                headers.put(header.getName(), header.getValue());
            }
            cloudvHttpResponse.setHeaders(headers);
        }
        FileOutputStream fos = null;
        // The try also covers the early return below, so the finally still runs in that case;
        // EntityUtils.consume ignores a null entity.
        try {
            if (httpResponse.getEntity() == null) {
                return cloudvHttpResponse;
            }
            // Streaming to a file needs all three conditions: DOWNLOAD type, a non-blank
            // destination path and status 200; an error page returned for a download is read into
            // the body string instead.
            if (cloudvHttpRequest.getHttpRequestType() == HttpRequestType.DOWNLOAD && StringUtils.isNotBlank(cloudvHttpRequest.getDownloadDestFilePath()) && cloudvHttpResponse.getStatusCode() == 200) {
                // FileOutputStream creates the destination file or truncates an existing one.
                fos = new FileOutputStream(cloudvHttpRequest.getDownloadDestFilePath());
                httpResponse.getEntity().writeTo(fos);
            } else {
                // encoding applies only when the entity declares no charset of its own.
                cloudvHttpResponse.setBody(EntityUtils.toString(httpResponse.getEntity(), encoding));
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    LOGGER.error("CloudvHttpClient下载文件，关闭FileOutputStream失败，error:", e);
                }
            }
            // Consuming drains whatever is left of the entity, so the connection can go back to
            // the pool for reuse.
            EntityUtils.consume(httpResponse.getEntity());
        }
        return cloudvHttpResponse;
    }




    /**
     * http method enum
     */
    public enum HttpMethods {
        /**
         * 方法
         */
        GET, POST, DELETE, PUT
    }


    /**
     * request type enum
     */
    public enum HttpRequestType {
        /**
         * 类型
         */
        COMMON, DOWNLOAD, UPLOAD
    }


    /**
     * 可携带Body的DELETE请求
     */
    public static class CloudvHttpDelete extends HttpEntityEnclosingRequestBase {
        /**
         * The value getMethod reports, which HttpClient writes as the method in the request line.
         */
        public static final String METHOD_NAME = "DELETE";

        public CloudvHttpDelete() {
            super();
        }

        /**
         * Used by buildHttpRequest with the URI already built there.
         */
        public CloudvHttpDelete(URI uri) {
            super();
            this.setURI(uri);
        }

        /**
         * URI.create throws IllegalArgumentException on a malformed string.
         */
        public CloudvHttpDelete(String uri) {
            super();
            this.setURI(URI.create(uri));
        }

        /**
         * Overriding getMethod is what makes this entity-enclosing request go out as DELETE.
         */
        public String getMethod() {
            return CloudvHttpDelete.METHOD_NAME;
        }
    }


    /**
     * Sample run: the URL already carries an encoded query, and because the same map is passed as
     * both headers and params, the Content-Type entry is sent both as a header and as a query
     * parameter.
     */
    public static void main(String[] args) throws UnsupportedEncodingException {
        // URLEncoder encodes the value in UTF-8, so the query string is plain ASCII before
        // URIBuilder parses it.
        final String url = "https://api.video-service.example?videoName=" + URLEncoder.encode("二", "utf-8") +"&pageIndex=2&pageSize=5";
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "我们");
        get(url, headers, headers);
    }

}
