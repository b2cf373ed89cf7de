/*
 * Wraps the task list returned when tasks are created; the setter stores the caller's list
 * reference, and the list is null until set.
 */
package com.renvavan.cloudv.downloadclient.bean.api;

import java.util.List;

/**
 * 创建下载任务响应
 *
 **/
public class CreateSyncTaskResponse {
    private List<VideoSyncTaskVo> taskList;

    public List<VideoSyncTaskVo> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<VideoSyncTaskVo> taskList) {
        this.taskList = taskList;
    }
}
