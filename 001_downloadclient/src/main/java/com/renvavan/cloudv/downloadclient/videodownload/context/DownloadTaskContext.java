/*
 * Holds one download strategy, chosen when the context is built, and hands each task to it, so
 * callers finish a task without knowing which strategy runs.
 */
package com.renvavan.cloudv.downloadclient.videodownload.context;

import com.renvavan.cloudv.downloadclient.bean.ResultBean;
import com.renvavan.cloudv.downloadclient.entity.DownloadTask;
import com.renvavan.cloudv.downloadclient.videodownload.strategy.DownloadTaskStrategy;

//下载任务上下文
public class DownloadTaskContext {
    private DownloadTaskStrategy downloadTaskStrategy;

    public DownloadTaskContext(DownloadTaskStrategy downloadTaskStrategy){
        this.downloadTaskStrategy = downloadTaskStrategy;
    }

    //完成任务(下载)
    public ResultBean finishTask(DownloadTask downloadTask) {
        return downloadTaskStrategy.finishTask(downloadTask);
    }
}
