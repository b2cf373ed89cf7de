/*
 * Unchecked exception whose message appends the given key; a null key prints as "null".
 */
package com.renvavan.cloudv.util.exception;

/**
 * 缓存为空异常
 */
public class CacheNullException extends RuntimeException {

    public CacheNullException(Object key) {
        super("缓存为空,key:" + key);
    }
}
