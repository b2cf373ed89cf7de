/*
 * Pool keys for ThreadPool; COMMON exists from class loading, and the others fall back to it until
 * init registers them.
 */
package com.renvavan.cloudv.downloadclient.thread;

/**
 * 各个业务的线程池key
 *
 */
public final class ThreadPoolKeyCenter {

    public static final String COMMON = "common";

    public static final String DOWNLOAD_VIDEO = "download_video";

    public static final String DOWNLOAD_M3U8_TS = "download_m3u8_ts";


    private ThreadPoolKeyCenter() {}
}
