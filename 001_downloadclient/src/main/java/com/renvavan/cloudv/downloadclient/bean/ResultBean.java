/*
 * Carries the outcome of an operation as a success flag, a message and a code. Download strategies
 * return it from finishTask, and the tests read its flag and message.
 */
package com.renvavan.cloudv.downloadclient.bean;

/**
 * 返回结果
 *
 */
public class ResultBean {

    /**
     * Boxed, so an unset flag is null rather than false, and unboxing it in a condition would
     * throw.
     */
    private Boolean success;
    private String resultMessage;
    private Integer resultCode;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }
}
