/*
 * Checked exception that carries an int error code next to its message. The int constructor takes
 * both values directly. The enum-based constructors take the code from ApiAuthResultCodeEnum and
 * the message either from the enum or from the caller, and two of them also attach a cause.
 */
package com.renvavan.cloudv.util.auth;

/**
 * API：鉴权结果异常
 *
 */
public class ApiAuthException extends Exception {

    private static final long serialVersionUID = 1L;

    private int errorCode;

    /**
     * @param message 错误信息
     * @param errorCode 错误码
     */
    public ApiAuthException(String message, int errorCode) {
        // No enum is involved here, so any int can be stored, including codes outside 4001–4022.
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * @param apiAuthResultCodeEnum
     */
    public ApiAuthException(ApiAuthResultCodeEnum apiAuthResultCodeEnum) {
        super(apiAuthResultCodeEnum.getMsg());
        this.errorCode = apiAuthResultCodeEnum.getCode();
    }

    /**
     * @param apiAuthResultCodeEnum
     * @param cause
     */
    public ApiAuthException(ApiAuthResultCodeEnum apiAuthResultCodeEnum, Throwable cause) {
        super(apiAuthResultCodeEnum.getMsg());
        this.errorCode = apiAuthResultCodeEnum.getCode();
        // initCause attaches the cause after construction. Throwable allows this only once, so
        // calling initCause again on this exception throws IllegalStateException.
        this.initCause(cause);
    }

    /**
     * @param apiAuthResultCodeEnum
     * @param message
     */
    public ApiAuthException(ApiAuthResultCodeEnum apiAuthResultCodeEnum, String message) {
        // Only the code comes from the enum; the caller's message replaces the enum's text.
        super(message);
        this.errorCode = apiAuthResultCodeEnum.getCode();
    }

    /**
     * @param apiAuthResultCodeEnum
     * @param message
     * @param cause
     */
    public ApiAuthException(ApiAuthResultCodeEnum apiAuthResultCodeEnum, String message, Throwable cause) {
        super(message);
        this.errorCode = apiAuthResultCodeEnum.getCode();
        this.initCause(cause);
    }

    /**
     * @return errorCode.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @param errorCode to be set
     */
    public void setErrorCode(int errorCode) {
        // Because the code is mutable, it can end up differing from the enum the exception was
        // built from.
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // For example, an exception built from AUTH_OPERATE_FAIL prints as
        // [ApiAuthException]message:API鉴权操作失败 errorCode:4022.
        return "[ApiAuthException]" + "message:" + this.getMessage() + " errorCode:" + this.getErrorCode();
    }

}
