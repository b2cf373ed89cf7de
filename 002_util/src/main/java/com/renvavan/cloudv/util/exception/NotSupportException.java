/*
 * Unchecked exception for operations that are not supported, created with or without a message.
 */
package com.renvavan.cloudv.util.exception;

/**
 * 不支持的操作异常
 */
public class NotSupportException extends RuntimeException {

    public NotSupportException() {
        super();
    }

    public NotSupportException(String message) {
        super(message);
    }

}
