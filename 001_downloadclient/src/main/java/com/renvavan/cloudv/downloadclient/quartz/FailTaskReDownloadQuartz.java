/*
 * Runs on the schedule in cron.fail_task_re_download and retries failed downloads in batches of at
 * most taskTotalOnce. A task whose retry count has reached maxRetryTime is closed through
 * failCompleteDownloadTask. Each other task is marked as begun, and a DownloadTaskCallable for it
 * is submitted to the DOWNLOAD_VIDEO pool. The job then blocks on every returned Future, so one
 * run returns only after all of its submitted downloads have finished.
 */
package com.renvavan.cloudv.downloadclient.quartz;

import com.renvavan.cloudv.downloadclient.config.CloudvConfig;
import com.renvavan.cloudv.downloadclient.config.CustomerConfig;
import com.renvavan.cloudv.downloadclient.entity.DownloadTask;
import com.renvavan.cloudv.downloadclient.runnable.DownloadTaskCallable;
import com.renvavan.cloudv.downloadclient.service.DownloadTaskService;
import com.renvavan.cloudv.downloadclient.thread.ThreadPool;
import com.renvavan.cloudv.downloadclient.thread.ThreadPoolKeyCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 下载失败的任务重新下载
 *
 */
@Component
public class FailTaskReDownloadQuartz {

    private static Logger logger = LoggerFactory.getLogger(FailTaskReDownloadQuartz.class);

    @Resource
    private DownloadTaskService downloadTaskService;

    @Resource
    private CustomerConfig customerConfig;

    @Resource
    private CloudvConfig cloudvConfig;

    @Scheduled(cron = "${cron.fail_task_re_download}")
    public void failTaskReDownload() {
        logger.info("执行下载失败任务重新下载定时器开始！");
        try {
            //获取下载失败的任务
            List<DownloadTask> taskBeanList = downloadTaskService.getFailDownloadTask(Integer.valueOf(customerConfig.getTaskTotalOnce()));
            List<Future<Boolean>> futures = new ArrayList<>();
            //将下载任务略微分批下载
            if (CollectionUtils.isNotEmpty(taskBeanList)){
                logger.info("执行下载失败任务查询任务数taskBeanList={}", taskBeanList.size());
                taskBeanList.forEach(downloadTask -> {
                    //如果失败重试的次数大于等于配置的次数，执行任务完成操作
                    if (downloadTask.getRetryTime() >= Integer.valueOf(cloudvConfig.getMaxRetryTime())) {
                        downloadTaskService.failCompleteDownloadTask(downloadTask);
                        return;
                    }
                    //执行下载任务
                    try {
                        //开始下载
                        downloadTask = downloadTaskService.beginDownloadTask(downloadTask.getId());
                        //提交下载的任务
                        Future<Boolean> future = ThreadPool.submit(ThreadPoolKeyCenter.DOWNLOAD_VIDEO, new DownloadTaskCallable(downloadTask));
                        futures.add(future);
                    } catch (Exception e) {
                        logger.error("任务请求线程失败，downloadTask:{},e", downloadTask.getId(), e);
                        //回滚状态，使任务恢复正常状态
                        downloadTaskService.rollbackDownloadTask(downloadTask.getId());
                    }
                });
            }
            //执行线程，等待线程执行成功，获取返回值
            wait(futures);
            logger.info("执行下载失败任务重新下载定时器结束！");
        }catch (Exception e){
            logger.error("失败视频下载任务失败！",e);
        }
    }

    /**
     * 获取任务请求线程执行的结果
     * @param futures
     */
    private void wait(List<Future<Boolean>> futures) {
        // 获取任务请求线程返回值
        for (Future<Boolean> future : futures) {
            // A failure from get, whether the task threw or the wait was interrupted, is only
            // logged, and the loop moves on to the next future.
            try {
                //获取执行结果，未完成时等待结果
                future.get();
            } catch (Exception e) {
                //不处理
                logger.error("获取任务请求future返回值失败，error:", e);
            }
        }
    }
}
