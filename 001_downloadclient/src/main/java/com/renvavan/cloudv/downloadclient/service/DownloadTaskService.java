/*
 * Declares operations on locally stored download tasks: lookups by status and time, existence
 * checks by video id (alone or with instance group and id), state changes for beginning, rolling
 * back and failing a task, running a download or a single M3U8 segment, saving, and bulk deletion
 * by status and creation time.
 */
package com.renvavan.cloudv.downloadclient.service;

import com.renvavan.cloudv.downloadclient.bean.M3U8;
import com.renvavan.cloudv.downloadclient.entity.DownloadTask;

import java.util.List;

public interface DownloadTaskService {
    List<DownloadTask> getUnDownloadTask(Integer maxTransTimeFrom);

    Boolean existsByNeedSyncVideoId(String needSyncVideoId);

    /**
     * ApiServiceImpl calls this before saving each fetched task, so a task already stored for the
     * same video, group and instance is not saved again.
     */
    Boolean existsByNeedSyncVideoIdAndInstanceGroupAndInstanceId(String needSyncVideoId, String instanceGroup, String instanceId);

    List<DownloadTask> getFailDownloadTask(Integer fromTime);

    List<DownloadTask> getDowningDownloadTask();

    DownloadTask beginDownloadTask(Long id);

    void executeDownloadTask(DownloadTask downloadTask);

    void executeM3U8TsDownloadTask(M3U8.Ts ts, String m3u8Url, String destFilePath);

    DownloadTask rollbackDownloadTask(Long id);

    void failDownloadTask(DownloadTask downloadTask);

    void failCompleteDownloadTask(DownloadTask downloadTask);

    DownloadTask save(DownloadTask task);

    int deleteAllByStatusAndCreateTimeLessThanEqual(Integer completeStatus, Integer deleteFileTimeTo);
}
