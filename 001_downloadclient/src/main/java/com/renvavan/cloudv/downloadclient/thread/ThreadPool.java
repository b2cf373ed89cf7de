/*
 * Keeps named executors in a shared concurrent map, so callers pick a pool by key and fall back to
 * the ten-thread "common" pool when the key has none. The common pool exists from class loading;
 * other pools appear only after init registers them. Pools made by init use a one-slot queue with
 * CustomRejectedExecutionHandler, so when such a pool is full the submitting thread waits instead
 * of losing the task. shutdown drains every registered pool in turn.
 */
package com.renvavan.cloudv.downloadclient.thread;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程池
 *
 */
public final class ThreadPool {

    private static final Logger LOGGER = LoggerFactory.getLogger(ThreadPool.class);

    private static final int THREE_MINUTE_SECONDS = 3 * 60;

    private static final int ONE_MINUTE_SECONDS = 60;

    /**
     * Every static method shares this map; its concurrent form lets lookups and init run on
     * different threads, and a put under an existing key replaces the earlier entry.
     */
    private static Map<String, ExecutorService> poolMap = Maps.newConcurrentMap();

    static {
        poolMap.put(ThreadPoolKeyCenter.COMMON, Executors.newFixedThreadPool(10,
            new SimpleThreadFactory(ThreadPoolKeyCenter.COMMON)));
    }

    public static void init(String key, int corePoolSize, int maxPoolSize, int keepAliveTime,
                            TimeUnit timeUnit) {
        // With a queue of capacity 1, threads beyond corePoolSize start only once that slot is
        // taken. For example, with core 2 and max 4, tasks 1–2 start core threads, task 3 waits in
        // the queue, tasks 4–5 start extra threads, and task 6 goes to the rejection handler,
        // which blocks the caller until the queue empties.
        ThreadPoolExecutor service = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
            keepAliveTime, timeUnit,
            new LinkedBlockingQueue<Runnable>(1),
            new SimpleThreadFactory(key),
            new CustomRejectedExecutionHandler());
        poolMap.put(key, service);
    }

    public static void init(String key, int corePoolSize, int maxPoolSize) {
        // A keep-alive of 0 means threads above the core size end as soon as they go idle.
        init(key, corePoolSize, maxPoolSize, 0, TimeUnit.SECONDS);
    }

    public static synchronized void shutdown() {
        for (Map.Entry<String, ExecutorService> entry : poolMap.entrySet()) {
            shutdownPool(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Stops gracefully first and waits up to three minutes, then interrupts running tasks with
     * shutdownNow and waits one more minute; if the pool still runs, it logs an error and returns
     * before the success message. An interrupted caller forces shutdownNow and keeps its interrupt
     * flag set.
     */
    private static void shutdownPool(String key, ExecutorService threadPool) {
        if (threadPool == null) {
            return;
        }
        if (!threadPool.isShutdown()) {
            threadPool.shutdown();
            ThreadPoolExecutor poolExecutor = (ThreadPoolExecutor) threadPool;
            LOGGER.info("threadPool:{} has {} thread alive...", key,
                poolExecutor.getActiveCount());
            try {
                if (!threadPool.awaitTermination(THREE_MINUTE_SECONDS, TimeUnit.SECONDS)) {
                    threadPool.shutdownNow();
                    LOGGER.info("threadPool:{} has {} thread alive...", key,
                        poolExecutor.getActiveCount());

                    if (!threadPool.awaitTermination(ONE_MINUTE_SECONDS, TimeUnit.SECONDS)) {
                        LOGGER.error("threadPool:{} did not terminate, there is :{} thread alive...",
                            key, poolExecutor.getActiveCount());
                        return;
                    }
                }
            } catch (InterruptedException ie) {
                threadPool.shutdownNow();

                Thread.currentThread().interrupt();
            }
        }
        LOGGER.info("threadPool:{}, is shutdown ok", key);
    }

    public static void executeThread(Runnable runnable) {
        // An empty key matches no pool unless one was registered under "", so this normally runs
        // on the common pool.
        executeThread("", runnable);
    }

    public static void executeThread(String poolKey, Runnable runnable) {
        LOGGER.info("get submit thread from pool, poolKey:{}, threadClassName:{}", poolKey,
            runnable.getClass().getSimpleName());
        if (poolMap.get(poolKey) != null) {
            poolMap.get(poolKey).execute(runnable);
            return;
        } else {
            LOGGER.warn("there is no thread pool match:{}, use system pool instead!", poolKey);
            poolMap.get(ThreadPoolKeyCenter.COMMON).execute(runnable);
        }
    }

    public static Future submit(Callable<?> callable) {
        return submit("", callable);
    }


    public static Future submit(String poolKey, Callable<?> callable) {
        LOGGER.info("get submit thread from pool, poolKey:{}, threadClassName:{}", poolKey,
            callable.getClass().getSimpleName());
        if (poolMap.get(poolKey) != null) {
            return poolMap.get(poolKey).submit(callable);
        } else {
            LOGGER.warn("there is no thread pool match:{}, use system pool instead!", poolKey);
            return poolMap.get(ThreadPoolKeyCenter.COMMON).submit(callable);
        }
    }

    private ThreadPool() {
    }
}
