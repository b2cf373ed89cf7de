/*
 * Maps integer task-type codes 0, 1 and 2 to M3U8, HLS and a catch-all constant.
 * getDownloadTaskTypeEnum looks a code up by scanning values() and returns null for any other
 * code, so callers must handle a missing match.
 */
package com.renvavan.cloudv.downloadclient.entity.enums;

/**
 * 下载任务类型：M3U8/HLS/其他类型
 *
 */
public enum DownloadTaskTypeEnum {
    M3U8(0,"M3U8"),
    HLS(1,"HLS"),
    OTHER_TYPE(2,"其他类型");

    private int type;
    private String desc;
    DownloadTaskTypeEnum(int type, String desc){
        this.type = type;
        this.desc = desc;
    }

    public static DownloadTaskTypeEnum getDownloadTaskTypeEnum(int type){
        for (DownloadTaskTypeEnum downloadTaskTypeEnum : DownloadTaskTypeEnum.values()){
            if (downloadTaskTypeEnum.getType() == type){
                return downloadTaskTypeEnum;
            }
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
