/*
 * Runs once Spring Boot publishes ApplicationReadyEvent, so all beans, including the injected
 * config, are ready. It first creates three named pools and then submits the long-running work:
 * instance registration, a one-second pause, then the download runnable and the interrupted-task
 * runnable. Pools must exist before executeThread is called, which is why initThreadPool comes
 * first.
 */
package com.renvavan.cloudv.downloadclient.listener;

import com.renvavan.cloudv.downloadclient.config.CustomerConfig;
import com.renvavan.cloudv.downloadclient.runnable.DownloadInterruptTaskRunnable;
import com.renvavan.cloudv.downloadclient.runnable.DownloadTaskRunnable;
import com.renvavan.cloudv.downloadclient.runnable.InstanceRegisterRunnable;
import com.renvavan.cloudv.downloadclient.thread.ThreadPool;
import com.renvavan.cloudv.downloadclient.thread.ThreadPoolKeyCenter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * SpringBoot初始化监听器
 *
 */
@Component
public class ThreadPoolListener implements ApplicationListener<ApplicationReadyEvent> {
    private static final Logger logger = LoggerFactory.getLogger(ThreadPoolListener.class);

    /**
     * taskTotalOnce is read as a string and parsed with Integer.valueOf, so a non-numeric value
     * throws NumberFormatException during startup. The same number also caps the batch size in
     * FailTaskReDownloadQuartz.
     */
    @Autowired
    private CustomerConfig customerConfig;

    @Override
    public void onApplicationEvent(ApplicationReadyEvent applicationReadyEvent) {
        //初始化线程池
        initThreadPool();
        //启动程序的主线程
        startServerThread();
    }

    /**
     * 初始化各个线程池
     */
    private void initThreadPool(){
        //公用线程池
        ThreadPool.init(ThreadPoolKeyCenter.COMMON,10,10);
        //下载视频线程池
        ThreadPool.init(ThreadPoolKeyCenter.DOWNLOAD_VIDEO,
                Integer.valueOf(customerConfig.getTaskTotalOnce()),
                Integer.valueOf(customerConfig.getTaskTotalOnce()));
        //下载M3U8ts线程池
        ThreadPool.init(ThreadPoolKeyCenter.DOWNLOAD_M3U8_TS,10,10);
    }

    /**
     * 启动主流程线程
     */
    private void startServerThread(){
        //注册实例
        ThreadPool.executeThread(new InstanceRegisterRunnable());
        try {
            // The pause orders the submissions only in time; the runnables submitted after it run
            // whether or not registration has finished.
            Thread.sleep(1000);
        }catch (InterruptedException e){
            logger.error("启动线程被中断",e);
            // The interrupt flag is restored, and startup still goes on to submit the remaining
            // two runnables.
            Thread.currentThread().interrupt();
        }
        //获取视频播放地址执行下载
        ThreadPool.executeThread(new DownloadTaskRunnable());
        //清除任务，使任务回滚状态
        ThreadPool.executeThread(new DownloadInterruptTaskRunnable());
    }
}
