/*
 * Runs DownloadTaskService.executeDownloadTask for one DownloadTask on a pool thread. It returns
 * true when the call completes and false after logging any exception. Callers that wait on its
 * Future, such as the two task runnables here, therefore never see the download's exception from
 * get.
 */
package com.renvavan.cloudv.downloadclient.runnable;

import com.renvavan.cloudv.downloadclient.entity.DownloadTask;
import com.renvavan.cloudv.downloadclient.service.DownloadTaskService;
import com.renvavan.cloudv.downloadclient.util.SpringContextHolder;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadTaskCallable implements Callable<Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(DownloadTaskCallable.class);

    private DownloadTaskService downloadTaskService = SpringContextHolder.getBean(DownloadTaskService.class);

    private DownloadTask downloadTask;

    public DownloadTaskCallable(DownloadTask downloadTask){
        this.downloadTask = downloadTask;
    }

    @Override
    public Boolean call() throws Exception {
        try {
            logger.info("开始执行downloadTask任务, downloadTaskId:{}",downloadTask.getId());
            downloadTaskService.executeDownloadTask(downloadTask);
            // Logs the whole task through its toString once the download call has returned without
            // throwing.
            logger.info("完成执行downloadTask任务！downloadTask={}", downloadTask);
        } catch (Exception e) {
            logger.error("执行downloadTask任务失败,downloadTaskId:{}，error:",downloadTask.getId(), e);
            return false;
        }
        return true;
    }
}
