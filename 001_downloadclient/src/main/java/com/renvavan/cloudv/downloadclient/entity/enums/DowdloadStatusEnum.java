/*
 * Maps the integer download-task status codes 0 to 4 to constants with a label, and turns a stored
 * code back into its constant with a linear scan over values(). FailAPIHttpTaskReSendQuartz writes
 * CREATE into new tasks, and UnusedDataDeleteQuartz deletes rows in DOWDLOAD_SUCCESS.
 */
package com.renvavan.cloudv.downloadclient.entity.enums;

/**
 * 下载任务状态
 *
 */
public enum DowdloadStatusEnum {
    CREATE(0,"创建"),
    DOWNLAODING(1,"下载中"),
    DOWDLOAD_SUCCESS(2,"下载成功"),
    DOWDLOAD_FAIL(3,"下载失败"),
    DOWDLOAD_COMPLETE_FAIL(4,"重试下载失败");

    private int status;
    private String desc;
    DowdloadStatusEnum(int status, String desc){
        this.status = status;
        this.desc = desc;
    }

    public static DowdloadStatusEnum getDowdloadStatusEnum(int status){
        for (DowdloadStatusEnum dowdloadStatusEnum : DowdloadStatusEnum.values()){
            if (dowdloadStatusEnum.getStatus() == status){
                return dowdloadStatusEnum;
            }
        }
        // Codes outside 0..4 return null rather than throwing.
        return null;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}
