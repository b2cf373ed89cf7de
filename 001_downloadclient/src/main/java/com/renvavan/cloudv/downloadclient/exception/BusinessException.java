/*
 * Unchecked exception for a broken business rule that carries a numeric result code; without an
 * explicit code it takes ResultCodeEnum.BUSINESS_ERROR's code. The tests expect it for a segment
 * path that leaves its playlist folder.
 */
package com.renvavan.cloudv.downloadclient.exception;

import com.renvavan.cloudv.downloadclient.bean.enums.ResultCodeEnum;

/**
 * 业务异常
 *
 */
public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int code;

    public BusinessException(String message) {
        this(ResultCodeEnum.BUSINESS_ERROR.getCode(), message);
    }

    public BusinessException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
