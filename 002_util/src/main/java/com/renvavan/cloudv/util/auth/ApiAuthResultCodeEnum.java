/*
 * Fixed list of authentication outcomes, each pairing an int code with a Chinese message;
 * ApiAuthException reads both through getCode and getMsg. Codes 4001–4009 describe problems with
 * the supplied authentication parameters, such as the key, timestamp, host, content type or
 * signature. Codes 4021–4022 describe general parameter or operation failures.
 */
package com.renvavan.cloudv.util.auth;

/**
 * API鉴权结果
 * <p>
 * 4001 鉴权参数错误,请检查所有必填参数是否都有传值
 * <p>
 * 4002 X-WS-AccessKey参数错误，请检查该key是否存在，是否少复制了字符或者多了字符
 * <p>
 * 4003 X-WS-Timestamp参数错误，时间格式为秒级时间戳
 * <p>
 * 4004 X-WS-Timestamp过期,与服务器接收到请求的时间相差不得超过五分钟
 * <p>
 * 4005 host参数错误，请检查
 * <p>
 * 4006 content-type参数错误，请检查
 * <p>
 * 4007 鉴权失败，请检查参数是否正确
 * <p>
 * 4008 鉴权失败,请检查签名计算是否错误,或者签名与实际发送的内容不相符合，也有可能是密钥secretKey错误导致的
 * <p>
 * 4009 签名已被使用，请重新生成鉴权参数
 * <p>
 * 4021 API鉴权参数错误
 * <p>
 * 4022 API鉴权操作失败
 *
 */
public enum ApiAuthResultCodeEnum {

    /**
     * 鉴权参数错误：4001 ~ 4009
     */
    AUTH_PARAMETER_REQUIRED_ERROR(4001, "鉴权参数错误,请检查所有必填参数是否都有传值"),

    ACCESS_KEY_ERROR(4002, "X-WS-AccessKey参数错误，请检查该key是否存在，是否少复制了字符或者多了字符"),

    X_WS_TIMESTAMP_ERROR(4003, "X-WS-Timestamp参数错误，时间格式为秒级时间戳"),

    /**
     * The message states a five-minute limit between X-WS-Timestamp and the time the server
     * receives the request. The enum only holds this text and does not perform the check.
     */
    X_WS_TIMESTAMP_EXPIRE(4004, "X-WS-Timestamp过期,与服务器接收到请求的时间相差不得超过五分钟"),

    HOST_ERROR(4005, "host参数错误，请检查"),

    CONTENT_TYPE_ERROR(4006, "content-type参数错误，请检查"),

    AUTH_FAIL_PLS_CHECK_PARAM(4007, "鉴权失败，请检查参数是否正确"),

    AUTHORIZATION_ERROR(4008, "鉴权失败,请检查签名计算是否错误,或者签名与实际发送的内容不相符合，也有可能是密钥secretKey错误导致的"),

    AUTHORIZATION_HAD_USED(4009, "签名已被使用，请重新生成鉴权参数"),

    /**
     * 操作错误：4021 ~ 4022
     */
    AUTH_PARAMETER_ERROR(4021, "API鉴权参数错误"),

    AUTH_OPERATE_FAIL(4022, "API鉴权操作失败");

    /**
     * Code and message are set only in the constructor, and no setter exists.
     */
    private int code;

    private String msg;

    ApiAuthResultCodeEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * @return code.
     */
    public int getCode() {
        return code;
    }

    /**
     * @return msg.
     */
    public String getMsg() {
        return msg;
    }

}
