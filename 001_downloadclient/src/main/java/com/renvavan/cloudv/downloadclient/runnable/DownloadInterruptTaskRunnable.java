/*
 * Runs a single pass that asks DownloadTaskService.getDowningDownloadTask for tasks, submits each
 * one to the DOWNLOAD_VIDEO pool as a DownloadTaskCallable, and then blocks until every submitted
 * future finishes. Unlike DownloadTaskRunnable, it has no loop, no shutdown flag and no
 * beginDownloadTask or rollback step around each submission.
 */
package com.renvavan.cloudv.downloadclient.runnable;

import com.renvavan.cloudv.downloadclient.entity.DownloadTask;
import com.renvavan.cloudv.downloadclient.service.DownloadTaskService;
import com.renvavan.cloudv.downloadclient.thread.ThreadPool;
import com.renvavan.cloudv.downloadclient.thread.ThreadPoolKeyCenter;
import com.renvavan.cloudv.downloadclient.util.SpringContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadInterruptTaskRunnable implements Runnable{

    private static final Logger logger = LoggerFactory.getLogger(DownloadInterruptTaskRunnable.class);

    /**
     * Looked up from the Spring context when the object is constructed, so instances can only be
     * created once that context is available.
     */
    private DownloadTaskService downloadTaskService = SpringContextHolder.getBean(DownloadTaskService.class);

    @Override
    public void run() {
        putTaskToThreadPool();
        logger.info("中断下载中的视频下载任务线程执行完毕。");
    }

    /**
     * 中断下载中的视频下载任务线程,包括数据库检索任务和将任务放入线程池
     */
    public void putTaskToThreadPool(){
        // Starts as an empty list, so a failed lookup leads to the early return below.
        List<DownloadTask> taskBeanList = new ArrayList<>();
        try {
            taskBeanList = downloadTaskService.getDowningDownloadTask();
        } catch (Exception e) {
            logger.error("任务请求线程池发生数据库取值异常，请及时处理 error:", e);
        }
        if (taskBeanList == null || taskBeanList.isEmpty()) {
            return;
        }
        logger.info("中断下载中的视频下载任务数:{}", taskBeanList.size());
        List<Future<Boolean>> futures = new ArrayList<>();

        for (DownloadTask downloadTask : taskBeanList) {
            try {
                Future<Boolean> future = ThreadPool.submit(ThreadPoolKeyCenter.DOWNLOAD_VIDEO, new DownloadTaskCallable(downloadTask));
                futures.add(future);
            } catch (Exception e) {
                logger.error("任务请求线程失败，downloadTask:{},e", downloadTask.getId(), e);
            }
        }
        // Blocks this thread until every submitted task ends. DownloadTaskCallable catches its own
        // errors and returns false, and those values are ignored here.
        wait(futures);
    }

    private void wait(List<Future<Boolean>> futures) {
        for (Future<Boolean> future : futures) {
            try {
                future.get();
            } catch (Exception e) {
                logger.error("获取任务请求future返回值失败，error:", e);
            }
        }
    }
}
