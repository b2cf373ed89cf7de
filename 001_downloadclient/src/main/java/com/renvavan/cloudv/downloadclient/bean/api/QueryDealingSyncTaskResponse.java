/*
 * Carries the executing tasks returned by that query; the setter keeps the caller's list
 * reference, and the list is null until set.
 */
package com.renvavan.cloudv.downloadclient.bean.api;

import java.util.List;

/**
 * 查询正在执行的下载任务响应
 *
 **/
public class QueryDealingSyncTaskResponse {
    private List<VideoSyncTaskVo> taskList;

    public List<VideoSyncTaskVo> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<VideoSyncTaskVo> taskList) {
        this.taskList = taskList;
    }
}
