package com.renvavan.cloudv.downloadclient.thread;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义拒绝策略
 * 当线程池中的任务数已达到目标大小时调用
 *
 */
public class CustomRejectedExecutionHandler implements RejectedExecutionHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(RejectedExecutionHandler.class);

    private static final long SLEEP_TIME = 1000L;

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        // A shut-down pool fails with the standard RejectedExecutionException, the same failure
        // the default abort policy gives.
        if (executor.isShutdown()) {
            // 如果线程池被关闭，不再接受新的任务
            LOGGER.error("{} is shutdown, Task: {} is been rejected!", executor, runnable);

            throw new RejectedExecutionException(
                runnable.toString() + " rejected from:" + executor.toString());
        }

        // This turns rejection into back-pressure: the submitting thread polls once a second until
        // the queue is empty, then tries again. An interrupted submitter stops waiting and the
        // task is rejected.
        while (!executor.getQueue().isEmpty()) {
            // 如果线程池仍然活跃但是任务队列中已经有任务了，等待队列清空
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                LOGGER.error("InterruptedException:",e);

                Thread.currentThread().interrupt();
                throw new RejectedExecutionException(
                    runnable.toString() + " rejected from:" + executor.toString(), e);
            }

            LOGGER.warn("pool: {}", executor);
        }

        // 如果线程池活跃或处于饥饿状态并且任务队列中没有任务，则这个任务应该执行
        executor.execute(runnable);


    }
}
