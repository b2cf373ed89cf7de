/*
 * Downloads one TS segment of an M3U8 playlist through
 * DownloadTaskService.executeM3U8TsDownloadTask, passing along the URL path part and base path it
 * was built with. Any exception is logged and turned into false, so a caller reading the Future
 * gets true or false instead of an ExecutionException from the download.
 */
package com.renvavan.cloudv.downloadclient.runnable;

import com.renvavan.cloudv.downloadclient.bean.M3U8;
import com.renvavan.cloudv.downloadclient.service.DownloadTaskService;
import com.renvavan.cloudv.downloadclient.util.SpringContextHolder;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadM3U8TsTaskCallable implements Callable<Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(DownloadM3U8TsTaskCallable.class);

    /**
     * Resolved from the Spring context at construction time, so the context must be up before this
     * callable is created.
     */
    private DownloadTaskService downloadTaskService = SpringContextHolder.getBean(DownloadTaskService.class);

    private M3U8.Ts m3u8Ts;
    private String fullUrlFilePathPart;
    private String basePath;

    public DownloadM3U8TsTaskCallable(M3U8.Ts m3u8Ts, String fullUrlFilePathPart, String basePath){
        this.m3u8Ts = m3u8Ts;
        this.fullUrlFilePathPart = fullUrlFilePathPart;
        this.basePath = basePath;
    }

    @Override
    public Boolean call() throws Exception {
        try {
            logger.info("准备开始执行m3u8Ts下载任务, m3u8Ts.getFile:{}",m3u8Ts.getFile());
            downloadTaskService.executeM3U8TsDownloadTask(m3u8Ts, fullUrlFilePathPart, basePath);
        } catch (Exception e) {
            logger.error("执行m3u8Ts下载任务失败, m3u8Ts.getFile:{}，error:", m3u8Ts.getFile(), e);
            return false;
        }
        return true;
    }
}
