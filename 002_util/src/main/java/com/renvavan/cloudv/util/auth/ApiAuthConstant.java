/*
 * Holds the fixed strings used by the API authentication code: full content-type values, bare
 * media-type keywords, header names, HTTP method names, the signing algorithm label and the https
 * prefix.
 */
package com.renvavan.cloudv.util.auth;

/**
 * API鉴权常量
 *
 */
public class ApiAuthConstant {

    /**
     * The full content-type values carry a charset suffix, while the *_KEYWORD constants below
     * hold only the media-type part.
     */
    public static final String POST_CT_JSON = "application/json; charset=utf-8";

    /**
     * GET_CT and POST_CT_COMMON hold the same string.
     */
    public static final String GET_CT = "application/x-www-form-urlencoded; charset=utf-8";

    public static final String POST_CT_COMMON = "application/x-www-form-urlencoded; charset=utf-8";

    public static final String POST_CT_JSON_KEYWORD = "application/json";

    public static final String POST_CT_COMMON_KEYWORD = "application/x-www-form-urlencoded";

    public static final String POST_CT_MULTIPART_FORMDATA_KEYWORD = "multipart/form-data";

    /**
     * 签名算法
     */
    public static final String ALGORITHM = "WS3-HMAC-SHA256";

    public static final String AUTHORIZATION = "AUTHORIZATION";

    /**
     * 鉴权参数-时间戳
     */
    public static final String X_WS_TIMESTAMP = "X-WS-Timestamp";

    /**
     * KEY
     */
    public static final String X_WS_ACCESS_KEY = "X-WS-AccessKey";

    /**
     * 语言
     */
    public static final String LOCALE = "X-WS-Locale";

    /**
     * 请求唯一标识
     */
    public static final String REQUEST_ID = "X-WS-RequestId";

    /**
     * HOST描述信息
     */
    public static final String HOST = "host";

    /**
     * HTTP请求方式定义
     */
    public static final String HTTP_POST_METHOD = "POST";

    public static final String HTTP_GET_METHOD = "GET";

    /**
     * Content type请求类型
     */
    public static final String CONTENT_TYPE = "Content-Type";

    /**
     * URL前缀：https
     */
    public static final String API_HOST_SCHEMA = "https://";

    /**
     * Authorization 通过逗号会分割3个元素
     */
    public static final int AUTHORIZATION_COMMA_ITEM_SIZE = 3;
}
