/*
 * Describes one download task together with the video file it concerns. It holds ids linking the
 * task to customer, instance and video records, the task's status and times, and the file's name,
 * location, quality, duration, size, suffix and record times. It is a mutable bean with
 * wrapper-typed fields, so any field the source omits stays null and must be checked before
 * unboxing. Both CreateSyncTaskResponse and QueryDealingSyncTaskResponse return lists of it.
 */
package com.renvavan.cloudv.downloadclient.bean.api;

/**
 * 下载任务
 **/
public class VideoSyncTaskVo {
    /**
     * 下载任务  id
     */
    private String taskId;
    /**
     * 客户账号id
     */
    private Integer customerId;
    /**
     * 实例id
     */
    private String instanceId;
    /**
     * 实例组
     */
    private String instanceGroup;
    /**
     * 待同步的视频id
     */
    private String needSyncVideoId;
    /**
     * 目录文件路径
     */
    private String videoInfoFileKey;
    /**
     * 视频文件id
     */
    private Integer videoFileInfoId;
    /**
     * 任务状态 DEALING:执行中,SUCCESS:成功,FAILED:失败,
     */
    private String taskStatus;
    /**
     * 任务创建时间
     */
    private Integer taskCreateTime;
    /**
     * 任务更新时间
     */
    private Integer taskUpdateTime;
    /**
     * 区块链交易号
     */
    private String transNo;

    /**
     * 视频名字
     */
    private String videoName;
    /**
     * 文件路径
     */
    private String fileFullUrl;
    /**
     * 视频清晰度
     */
    private Integer clarity;
    /**
     * 时长（秒）
     */
    private Double videoDuration;
    /**
     * 文件大小（Byte）
     */
    private Long fileSize;
    /**
     * 文件后缀（.avi、.mp4、.wmv）
     */
    private String suffix;
    /**
     * 创建时间
     */
    private Integer createTime;
    /**
     * 更新时间
     */
    private Integer updateTime;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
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

    /**
     * The pending video id is a String while videoFileInfoId is an Integer, so the two ids cannot
     * be compared without a conversion.
     */
    public String getNeedSyncVideoId() {
        return needSyncVideoId;
    }

    public void setNeedSyncVideoId(String needSyncVideoId) {
        this.needSyncVideoId = needSyncVideoId;
    }

    public String getVideoInfoFileKey() {
        return videoInfoFileKey;
    }

    public void setVideoInfoFileKey(String videoInfoFileKey) {
        this.videoInfoFileKey = videoInfoFileKey;
    }

    public Integer getVideoFileInfoId() {
        return videoFileInfoId;
    }

    public void setVideoFileInfoId(Integer videoFileInfoId) {
        this.videoFileInfoId = videoFileInfoId;
    }

    /**
     * The status is kept as raw text. SyncTaskStatusEnum.getIfPresent maps DEALING, SUCCESS or
     * FAILED to a constant and returns null for other non-null text such as lowercase dealing. It
     * throws NullPointerException when the status itself is null.
     */
    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    /**
     * These times and the record times are Integer, capped at 2,147,483,647, so epoch values must
     * be in seconds; a millisecond count passes that cap about 25 days after the epoch start.
     */
    public Integer getTaskCreateTime() {
        return taskCreateTime;
    }

    public void setTaskCreateTime(Integer taskCreateTime) {
        this.taskCreateTime = taskCreateTime;
    }

    public Integer getTaskUpdateTime() {
        return taskUpdateTime;
    }

    public void setTaskUpdateTime(Integer taskUpdateTime) {
        this.taskUpdateTime = taskUpdateTime;
    }

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getFileFullUrl() {
        return fileFullUrl;
    }

    public void setFileFullUrl(String fileFullUrl) {
        this.fileFullUrl = fileFullUrl;
    }

    public Integer getClarity() {
        return clarity;
    }

    public void setClarity(Integer clarity) {
        this.clarity = clarity;
    }

    /**
     * A Double, so fractional durations such as 12.5 seconds are kept exactly as sent.
     */
    public Double getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(Double videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * A Long, because byte counts above 2,147,483,647, about 2 GiB, would overflow an Integer.
     */
    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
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
