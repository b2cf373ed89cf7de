/*
 * Runs on the schedule in cron.unused_data_delete and deletes download-task rows in
 * DOWDLOAD_SUCCESS whose createTime is at or before a cutoff. The cutoff is dataRetentionTime
 * months before now.
 */
package com.renvavan.cloudv.downloadclient.quartz;

import com.renvavan.cloudv.downloadclient.config.CloudvConfig;
import com.renvavan.cloudv.downloadclient.entity.enums.DowdloadStatusEnum;
import com.renvavan.cloudv.downloadclient.service.DownloadTaskService;
import com.renvavan.cloudv.downloadclient.util.TimeUtil;

import java.util.Calendar;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 删除超过保留时间的下载成功数据
 */
@Component
public class UnusedDataDeleteQuartz {

    private static Logger logger = LoggerFactory.getLogger(UnusedDataDeleteQuartz.class);

    @Resource
    private DownloadTaskService downloadTaskService;

    @Resource
    private CloudvConfig cloudvConfig;

    @Scheduled(cron = "${cron.unused_data_delete}")
    public void unUsedDataDelete() {
        logger.info("删除多余数据定时器开始！");
        try {
            Calendar calendar = Calendar.getInstance();
            // Calendar.add clamps the day of month. For example, with a retention of 3, a run on
            // 31 May gives a cutoff of 28 or 29 February at the same time of day.
            calendar.add(Calendar.MONTH, -cloudvConfig.getDataRetentionTime());
            // Milliseconds divided by 1000 give epoch seconds. intValue narrows them to int for
            // the service call, so createTime is compared in seconds.
            Long endTime = calendar.getTimeInMillis() / 1000;

            //删除成功状态的数据
            int result = downloadTaskService.deleteAllByStatusAndCreateTimeLessThanEqual(DowdloadStatusEnum.DOWDLOAD_SUCCESS.getStatus(), endTime.intValue());
            // The logged date is the cutoff, formatted from the same Calendar that produced
            // endTime.
            logger.info("删除历史数据成功，删除数量：{},删除时间：{}之前的数据", result, TimeUtil.dateToTimeString(calendar.getTime(), TimeUtil.FORMAT_YYYY_MM_DD_CN));

            logger.info("删除多余数据执行下载失败任务重新下载定时器结束！");
        }catch (Exception e){
            logger.error("删除多余数据任务失败！",e);
        }
    }
}
