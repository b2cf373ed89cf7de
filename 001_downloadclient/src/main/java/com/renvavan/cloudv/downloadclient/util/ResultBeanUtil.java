/*
 * Builds a new ResultBean on each call, with the success flag, message and code set together:
 * success uses the SUCCESS code, fail takes a code, and fail without one uses PARAMETER_ERROR.
 */
package com.renvavan.cloudv.downloadclient.util;

import com.renvavan.cloudv.downloadclient.bean.ResultBean;
import com.renvavan.cloudv.downloadclient.bean.enums.ResultCodeEnum;

/**
 * 返回结果封装对象
 *
 */
public class ResultBeanUtil {

    private ResultBeanUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static ResultBean success(String message) {
        ResultBean resultBean = new ResultBean();
        resultBean.setSuccess(true);
        resultBean.setResultMessage(message);
        resultBean.setResultCode(ResultCodeEnum.SUCCESS.getCode());
        return resultBean;
    }

    /**
     * The code is stored as given, so a null code reaches the bean unchanged.
     */
    public static ResultBean fail(Integer code, String message) {
        ResultBean resultBean = new ResultBean();
        resultBean.setSuccess(false);
        resultBean.setResultMessage(message);
        resultBean.setResultCode(code);
        return resultBean;
    }

    public static ResultBean fail(String message) {
        return fail(ResultCodeEnum.PARAMETER_ERROR.getCode(), message);
    }
}
