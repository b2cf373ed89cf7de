package com.renvavan.cloudv.downloadclient.util;

import com.renvavan.cloudv.downloadclient.bean.ResultBean;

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
        // Successful results always carry code 200.
        resultBean.setResultCode(200);
        return resultBean;
    }

    public static ResultBean fail(Integer code, String message) {
        ResultBean resultBean = new ResultBean();
        resultBean.setSuccess(false);
        resultBean.setResultMessage(message);
        resultBean.setResultCode(code);
        return resultBean;
    }

    public static ResultBean fail(String message) {
        // Failures without a code get 1000.
        return fail(1000, message);
    }
}
