/*
 * Names each thread key-thread-N, with N counting up from 1 in each factory, e.g.
 * download_video-thread-1; the shutdown test finds pool threads by this pattern.
 */
package com.renvavan.cloudv.downloadclient.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 以线程池key命名线程的线程工厂
 *
 */
public class SimpleThreadFactory implements ThreadFactory {

    /**
     * Atomic, so threads created at the same time still get distinct numbers.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    private final String namePrefix;

    public SimpleThreadFactory(String key) {
        this.namePrefix = key + "-thread-";
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, namePrefix + threadNumber.getAndIncrement());
    }
}
