/*
 * Binds download-task tuning values and the API domain from Spring properties into one shared
 * bean. No placeholder has a default, so a missing key stops the context from starting.
 */
package com.renvavan.cloudv.downloadclient.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 云下载配置中心
 *
 **/
@Component
public class CloudvConfig {
    /**
     * 批量任务的大小
     */
    @Value("${cloudv.downloadtask.batch_task_size}")
    private String batchTaskSize;
    /**
     * 拆分出来的单个任务的最小大小
     */
    @Value("${cloudv.downloadtask.min_task_size}")
    private String minTaskSize;
    /**
     * 正常情况下，每个下载线程的出任务的时间间隔
     */
    @Value("${cloudv.downloadtask.normal_download_thread_sleep_time}")
    private String normalDownloadThreadSleepTime;
    /**
     * 文件下载失败后重试的最大次数
     */
    @Value("${cloudv.downloadtask.max_retry_time}")
    private String maxRetryTime;
    /**
     * 数据保留的最久时长
     */
    @Value("${cloudv.downloadtask.data_retention_time}")
    private Integer dataRetentionTime;
    /**
     * 接口域名
     */
    @Value("${cloudv.download.api_domain}")
    private String apiDomain;

    /**
     * The batch size, minimum size, sleep time and retry count are kept as text, so each caller
     * must parse them and handle non-numeric values itself.
     */
    public String getBatchTaskSize() {
        return batchTaskSize;
    }

    public void setBatchTaskSize(String batchTaskSize) {
        this.batchTaskSize = batchTaskSize;
    }

    public String getMinTaskSize() {
        return minTaskSize;
    }

    public void setMinTaskSize(String minTaskSize) {
        this.minTaskSize = minTaskSize;
    }

    public String getNormalDownloadThreadSleepTime() {
        return normalDownloadThreadSleepTime;
    }

    public void setNormalDownloadThreadSleepTime(String normalDownloadThreadSleepTime) {
        this.normalDownloadThreadSleepTime = normalDownloadThreadSleepTime;
    }

    public String getMaxRetryTime() {
        return maxRetryTime;
    }

    public void setMaxRetryTime(String maxRetryTime) {
        this.maxRetryTime = maxRetryTime;
    }

    /**
     * Unlike its neighbours, this value is bound as an Integer, so Spring converts it at startup,
     * and a non-numeric property fails binding then rather than at first use.
     */
    public Integer getDataRetentionTime() {
        return dataRetentionTime;
    }

    public void setDataRetentionTime(Integer dataRetentionTime) {
        this.dataRetentionTime = dataRetentionTime;
    }

    public String getApiDomain() {
        return apiDomain;
    }

    public void setApiDomain(String apiDomain) {
        this.apiDomain = apiDomain;
    }
}
