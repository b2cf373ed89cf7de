/*
 * Declares the calls this download instance makes to the remote video-sync API: fetching new sync
 * tasks into local storage, fetching tasks still being processed, reporting a task's status back,
 * and registering the instance.
 */
package com.renvavan.cloudv.downloadclient.service;

import com.renvavan.cloudv.downloadclient.bean.api.CreateSyncTaskRequest;
import com.renvavan.cloudv.downloadclient.bean.api.QueryDealingSyncTaskRequest;
import com.renvavan.cloudv.downloadclient.bean.api.UpdateSyncTaskStatusRequest;

public interface ApiService {
    /**
     * 创建任务
     *
     * @param createSyncTaskRequest
     */
    void createDownloadTaskFromApi(CreateSyncTaskRequest createSyncTaskRequest);

    /**
     * The shown implementation fills a creation request from this instance's configuration and
     * passes it to createDownloadTaskFromApi.
     */
    void initCreateDownloadTaskFromApi();

    /**
     * 查询正在处理的任务
     *
     * @param queryDealingSyncTaskRequest
     */
    void queryDealingTaskFromApi(QueryDealingSyncTaskRequest queryDealingSyncTaskRequest);

    /**
     * 通知api下载任务状态
     *
     * @param updateSyncTaskStatusRequest
     */
    void notifyDownloadTaskStatusToApi(UpdateSyncTaskStatusRequest updateSyncTaskStatusRequest);

    /**
     * Reports registration failure as false rather than by throwing.
     */
    Boolean instanceRegister();
}
