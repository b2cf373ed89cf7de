/*
 * Holds the status codes of stored failed-request rows. FailAPIHttpTaskReSendQuartz resends only
 * rows in CREATE, then moves each row to SUCCESS or FAIL. The lookup method returns null for any
 * code other than 0, 1 or 2.
 */
package com.renvavan.cloudv.downloadclient.entity.enums;

/**
 * API请求失败重发任务状态
 *
 */
public enum HttpTaskStatusEnum {
    CREATE(0,"创建"),
    SUCCESS(1,"成功"),
    FAIL(2,"失败");

    private int status;
    private String desc;
    HttpTaskStatusEnum(int status, String desc){
        this.status = status;
        this.desc = desc;
    }

    public static HttpTaskStatusEnum getHttpTaskStatusEnum(int status){
        for (HttpTaskStatusEnum httpTaskStatusEnum : HttpTaskStatusEnum.values()){
            if (httpTaskStatusEnum.getStatus() == status){
                return httpTaskStatusEnum;
            }
        }
        return null;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}
