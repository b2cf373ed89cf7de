/*
 * Spring calls destroy when it disposes this bean at context shutdown. It first sets the shutdown
 * flags on the download and instance-register runnables, then shuts down the thread pools, and
 * finally shuts down the shared HTTP client. A failure while stopping the pools is logged and
 * swallowed, so the HTTP client is still closed.
 */
package com.renvavan.cloudv.downloadclient.listener;

import com.renvavan.cloudv.downloadclient.runnable.DownloadTaskRunnable;
import com.renvavan.cloudv.downloadclient.runnable.InstanceRegisterRunnable;
import com.renvavan.cloudv.downloadclient.thread.ThreadPool;
import com.renvavan.cloudv.util.httpclient.CloudvHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.stereotype.Component;

/**
 * 服务程停止监听
 *
 */
@Component
public class ShutdownListener implements DisposableBean {
    private static final Logger logger = LoggerFactory.getLogger(ShutdownListener.class);

    @Override
    public void destroy() {
        logger.info("开始停止服务");
        //服务停止设置标识
        DownloadTaskRunnable.setShutdownFlag();
        InstanceRegisterRunnable.setShutdownFlag();
        //关闭线程池
        shutdownThreadPool();
        //关闭请求httpclient
        CloudvHttpClient.shutdown();
        logger.info("完成停止服务");
    }

    /**
     * 关闭线程池
     */
    private void shutdownThreadPool() {
        // Catching here keeps an exception from ThreadPool.shutdown from escaping destroy, which
        // would skip CloudvHttpClient.shutdown.
        try {
            logger.info("shutdown threadPool begin...");
            ThreadPool.shutdown();
            logger.info("shutdown threadPool end...");
        } catch (Exception e) {
            logger.error("停止线程池失败。",e);
        }
    }

}
