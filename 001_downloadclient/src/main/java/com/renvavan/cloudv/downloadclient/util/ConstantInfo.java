/*
 * Shared string constants for file suffixes, the path separator and a task-creation request path;
 * the constructor throws, so no instance is made.
 */
package com.renvavan.cloudv.downloadclient.util;

/**
 * 常量
 *
 */
public class ConstantInfo {

    public static final String M3U8_SUFFIX = "m3u8";

    public static final String HLS_SUFFIX = "hls";

    public static final String SLASH = "/";

    // 创建同步任务地址路径
    public static final String CREATE_TASK_PATH = "/vod/videoSync/batchCreateSyncTask";

    private ConstantInfo() {
        throw new IllegalStateException("Utility class");
    }
}
