/*
 * Polls for work until setShutdownFlag is called. Each round loads up to the configured batch size
 * of undownloaded tasks, and asks ApiService to create more when the local batch is empty or at
 * most the configured minimum. It then marks each task started, runs the tasks on the
 * DOWNLOAD_VIDEO pool, and waits for all of them before sleeping. Rounds never overlap, because
 * the next fetch only happens after every future of the batch has finished and the sleep has
 * elapsed.
 */
package com.renvavan.cloudv.downloadclient.runnable;

import com.renvavan.cloudv.downloadclient.config.CloudvConfig;
import com.renvavan.cloudv.downloadclient.entity.DownloadTask;
import com.renvavan.cloudv.downloadclient.service.ApiService;
import com.renvavan.cloudv.downloadclient.service.DownloadTaskService;
import com.renvavan.cloudv.downloadclient.thread.ThreadPool;
import com.renvavan.cloudv.downloadclient.thread.ThreadPoolKeyCenter;
import com.renvavan.cloudv.downloadclient.util.SpringContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadTaskRunnable implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(DownloadTaskRunnable.class);

    private DownloadTaskService downloadTaskService = SpringContextHolder.getBean(DownloadTaskService.class);

    private ApiService apiService = SpringContextHolder.getBean(ApiService.class);

    private CloudvConfig cloudvConfig = SpringContextHolder.getBean(CloudvConfig.class);

    /**
     * Static, so setShutdownFlag stops every instance. It is only checked between rounds, so a
     * running batch and the sleep after it still complete first.
     */
    private static volatile boolean shutdownFlag = false;

    @Override
    public void run() {
        while (!shutdownFlag) {
            try {
                putTaskToThreadPool();
                sleepTime(Long.valueOf(cloudvConfig.getNormalDownloadThreadSleepTime()));
            } catch (Exception e) {
                logger.error("正常视频下载任务线程出现异常，请及时处理 error:", e);
                // Sleeping after a failure as well keeps a repeating error from turning the loop
                // into a busy spin.
                sleepTime(Long.valueOf(cloudvConfig.getNormalDownloadThreadSleepTime()));
            }
        }
        logger.info("下载任务线程执行完毕。");
    }

    /**
     * 正常视频下载任务线程,包括数据库检索任务和将任务放入线程池
     */
    public void putTaskToThreadPool(){
        logger.info("正常视频任务视频下载任务线程开始！");
        List<DownloadTask> taskBeanList = new ArrayList<>();
        try {
            taskBeanList = downloadTaskService.getUnDownloadTask(Integer.valueOf(cloudvConfig.getBatchTaskSize()));
        } catch (Exception e) {
            logger.error("任务请求线程池发生数据库取值异常，请及时处理 error:", e);
        }
        if (taskBeanList != null && !taskBeanList.isEmpty()) {
            // Example: with a minimum task size of 5 and 3 local tasks, ApiService is called and
            // those 3 tasks are still downloaded this round. With 8 local tasks, only the download
            // happens.
            int unDownloadTaskSizes = taskBeanList.size();
            logger.info("正常视频任务视频获取数:{}！", unDownloadTaskSizes);
            //判断本地数据库中未下载视频是否小于阈值，如果小于则进行远端服务连接获取任务数集
            // A failed fetch is only logged, so the local tasks below are still downloaded.
            if(unDownloadTaskSizes <= Integer.valueOf(cloudvConfig.getMinTaskSize())){
                try {
                    apiService.initCreateDownloadTaskFromApi();
                } catch (Exception e) {
                    logger.error("远端服务获取任务失败，继续下载本地任务 error:", e);
                }
            }
        }else {
            // This call is not wrapped, so an exception here reaches the catch in run, which logs
            // it and sleeps. Either way this round downloads nothing, and tasks it creates can
            // only be picked up by a later lookup.
            apiService.initCreateDownloadTaskFromApi();
            logger.info("正常视频任务视频下载任务线程结束（本地数据库未获取到未下载视频数据）！");
            return;
        }

        List<Future<Boolean>> futures = new ArrayList<>();

        for (DownloadTask downloadTask : taskBeanList) {
            try {
                // The task returned by beginDownloadTask replaces the fetched one. If that call or
                // the submit throws, the variable still holds a task with the same id for the
                // rollback below.
                downloadTask = downloadTaskService.beginDownloadTask(downloadTask.getId());
                Future<Boolean> future = ThreadPool.submit(ThreadPoolKeyCenter.DOWNLOAD_VIDEO, new DownloadTaskCallable(downloadTask));
                futures.add(future);
            } catch (Exception e) {
                logger.error("任务请求线程失败，downloadTask:{},e", downloadTask.getId(), e);
                downloadTaskService.rollbackDownloadTask(downloadTask.getId());
            }
        }
        wait(futures);
        logger.info("正常视频任务视频下载任务线程结束！");
    }

    /**
     * An interruption during the sleep is only logged, so the loop keeps running and stopping
     * relies on the shutdown flag.
     */
    private void sleepTime(long sleepTime){
        try {
            Thread.sleep(sleepTime);
        } catch (Exception e) {
            logger.error("进程休眠异常,e:", e);
        }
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

    public static void setShutdownFlag() {
        DownloadTaskRunnable.shutdownFlag = true;
    }
}
