/*
 * Lists the three states a download task can be in and converts a status name to a constant.
 */
package com.renvavan.cloudv.downloadclient.bean.enums;

import com.google.common.base.Enums;

/**
 * 下载任务状态枚举
 *
 **/
public enum SyncTaskStatusEnum {
    // 执行中
    DEALING,
    // 成功
    SUCCESS,
    // 失败
    FAILED;

    /**
     * Matching is exact and case-sensitive, so dealing gives null, and Guava throws
     * NullPointerException for a null name.
     */
    public static SyncTaskStatusEnum getIfPresent(String name) {
        // 名称不存在时返回 null
        return Enums.getIfPresent(SyncTaskStatusEnum.class, name).orNull();
    }
}
