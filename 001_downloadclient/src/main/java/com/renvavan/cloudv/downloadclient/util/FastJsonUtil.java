/*
 * Static wrapper that serializes any object to a JSON string with fastjson; the class cannot be
 * instantiated.
 */
package com.renvavan.cloudv.downloadclient.util;

import com.alibaba.fastjson.JSON;

/**
 * fastjson工具类
 *
 */
public class FastJsonUtil {

    private FastJsonUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }
}
