/*
 * Produces time-based UUIDs with the Java UUID Generator library and strips the hyphens, leaving a
 * 32-character hex string.
 */
package com.renvavan.cloudv.util;

import com.fasterxml.uuid.Generators;
import com.fasterxml.uuid.impl.TimeBasedGenerator;

/**
 * 工具类：UUID生成方法
 *
 */
public class UuidUtil {

    private static final String HYPHEN = "-";

    public static final int DEFAULT_LEN = 32;

    public static String generateUUID() {
        TimeBasedGenerator timeBasedGenerator = Generators.timeBasedGenerator();
        // toString gives the 36-character 8-4-4-4-12 form, and removing its four hyphens leaves 32
        // characters, the value of DEFAULT_LEN.
        return timeBasedGenerator.generate().toString().replace(HYPHEN, "");
    }

}
