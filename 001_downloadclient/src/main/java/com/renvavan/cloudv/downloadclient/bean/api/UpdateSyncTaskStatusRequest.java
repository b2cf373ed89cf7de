/*
 * Request body that reports a sync task's new status to the API, keyed by the task id; the status
 * is held as a string name, not a number.
 */
package com.renvavan.cloudv.downloadclient.bean.api;

/**
 * 更新同步任务状态请求
 *
 */
public class UpdateSyncTaskStatusRequest {

    private String taskId;
    // SyncTaskStatusEnum
    private String taskStatus;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }
}
