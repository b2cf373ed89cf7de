/*
 * A persisted video download job: one row for each sync task the API hands out. It records where
 * the file lives relative to the download domain, which client instance owns it, how its download
 * went and how often it was retried. The status is a DowdloadStatusEnum value. The tests write
 * createTime and updateTime on the same scale as TimeUtil.getCurrentTime().
 */
package com.renvavan.cloudv.downloadclient.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * 视频下载任务
 *
 */
@Entity
public class DownloadTask {

    /**
     * IDENTITY: the database assigns the id on insert, so it stays null until the entity is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    // API的同步任务id
    private String taskId;
    /**
     * Id of the video this task syncs; the tests expect one row per video even when the API hands
     * the same video out again.
     */
    private String needSyncVideoId;
    /**
     * Instance and group of the client the API handed the task to; the cleanup and query tests
     * filter rows by them.
     */
    private String instanceId;
    private String instanceGroup;
    /**
     * Names the task's own folder under the download base path; a file lands at
     * basePath/videoInfoFileKey/fileFullUrl, and any path that resolves outside that folder is
     * refused.
     */
    private String videoInfoFileKey;
    // 相对下载域名的文件地址
    private String fileFullUrl;
    // 文件后缀，不带"."
    private String suffix;
    /**
     * Last segment of fileFullUrl, e.g. video.mp4 for c4/video.mp4, as the tests expect.
     */
    private String fileName;
    // DowdloadStatusEnum
    private Integer status;
    /**
     * Count of download attempts, 1 after the first failure. Each retry run raises it, and once it
     * reaches the configured maximum the next run marks the task completely failed.
     */
    private Integer retryTime;
    /**
     * Large-object column, so a long failure reason fits; it holds why the last download failed,
     * e.g. a file-not-found message or the illegal-path text.
     */
    @Lob
    private String remark;
    /**
     * The cleanup job deletes old successful rows by this time; failed and unfinished rows are
     * kept whatever their age.
     */
    private Integer createTime;
    private Integer updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getNeedSyncVideoId() {
        return needSyncVideoId;
    }

    public void setNeedSyncVideoId(String needSyncVideoId) {
        this.needSyncVideoId = needSyncVideoId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceGroup() {
        return instanceGroup;
    }

    public void setInstanceGroup(String instanceGroup) {
        this.instanceGroup = instanceGroup;
    }

    public String getVideoInfoFileKey() {
        return videoInfoFileKey;
    }

    public void setVideoInfoFileKey(String videoInfoFileKey) {
        this.videoInfoFileKey = videoInfoFileKey;
    }

    public String getFileFullUrl() {
        return fileFullUrl;
    }

    public void setFileFullUrl(String fileFullUrl) {
        this.fileFullUrl = fileFullUrl;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(Integer retryTime) {
        this.retryTime = retryTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Integer createTime) {
        this.createTime = createTime;
    }

    public Integer getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Integer updateTime) {
        this.updateTime = updateTime;
    }
}
