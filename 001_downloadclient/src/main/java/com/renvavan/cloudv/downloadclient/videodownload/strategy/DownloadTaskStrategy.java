/*
 * Each download strategy implements this contract: download what the task names and report the
 * outcome as a ResultBean.
 */
package com.renvavan.cloudv.downloadclient.videodownload.strategy;

import com.renvavan.cloudv.downloadclient.bean.ResultBean;
import com.renvavan.cloudv.downloadclient.entity.DownloadTask;

public interface DownloadTaskStrategy {
    public ResultBean finishTask(DownloadTask downloadTask);
}
