/*
 * Resends stored create-task requests that failed earlier, on the schedule in property
 * cron.fail_api_httptask_re_send. It loads every row still in CREATE and handles each row on its
 * own. A row past RETRY_TIME is marked FAIL. Otherwise its saved body is POSTed again to the
 * create-task path with the configured access and secret keys. On HTTP 200 the response's data is
 * parsed into a task list, each task is stored as a new DownloadTask in CREATE, and the row
 * becomes SUCCESS. On any other status the latest code and response body are saved, and the row
 * stays CREATE for the next run.
 */
package com.renvavan.cloudv.downloadclient.quartz;

import com.alibaba.fastjson.JSON;
import com.renvavan.cloudv.downloadclient.bean.api.ApiResult;
import com.renvavan.cloudv.downloadclient.bean.api.CreateSyncTaskResponse;
import com.renvavan.cloudv.downloadclient.config.CloudvConfig;
import com.renvavan.cloudv.downloadclient.config.CustomerConfig;
import com.renvavan.cloudv.downloadclient.entity.DownloadTask;
import com.renvavan.cloudv.downloadclient.entity.HttpErrorTask;
import com.renvavan.cloudv.downloadclient.entity.enums.DowdloadStatusEnum;
import com.renvavan.cloudv.downloadclient.entity.enums.HttpTaskStatusEnum;
import com.renvavan.cloudv.downloadclient.service.DownloadTaskService;
import com.renvavan.cloudv.downloadclient.service.HttpErrorTaskService;
import com.renvavan.cloudv.downloadclient.util.ConstantInfo;
import com.renvavan.cloudv.downloadclient.util.TimeUtil;
import com.renvavan.cloudv.util.auth.ApiAuthUtil;
import com.renvavan.cloudv.util.httpclient.CloudvHttpResponse;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 查询API获取视频下载任务失败的，再次通过HTTP请求
 *
 */
@Component
public class FailAPIHttpTaskReSendQuartz {

    private static Logger logger = LoggerFactory.getLogger(FailAPIHttpTaskReSendQuartz.class);

    /**
     * API请求失败重试次数
     */
    private static final int RETRY_TIME = 5;

    @Resource
    private HttpErrorTaskService httpErrorTaskService;

    @Resource
    private DownloadTaskService downloadTaskService;

    @Resource
    private CustomerConfig customerConfig;

    @Resource
    private CloudvConfig cloudvConfig;

    @Scheduled(cron = "${cron.fail_api_httptask_re_send}")
    public void failAPIHttpTaskReSend() {
        logger.info("执行API请求失败重新请求定时器开始！");
        try {
            // Only CREATE rows are fetched, so rows already marked SUCCESS or FAIL are never sent
            // again by this job.
            List<HttpErrorTask> httpErrorTasks = httpErrorTaskService.findByStatus(HttpTaskStatusEnum.CREATE.getStatus());
            if (CollectionUtils.isNotEmpty(httpErrorTasks)){
                // The check is strictly greater-than, so a row is still attempted when its count
                // equals RETRY_TIME. Each save of the row (HttpErrorTaskService.save) adds one to
                // the count.
                httpErrorTasks.forEach(httpErrorTask -> {
                    //重试次数大于5
                    if (httpErrorTask.getRetryTime() > RETRY_TIME){
                        //保存为失败状态
                        httpErrorTask.setStatus(HttpTaskStatusEnum.FAIL.getStatus());
                        // updateTime is set only on this FAIL path; the other saves leave it as it
                        // was.
                        httpErrorTask.setUpdateTime(TimeUtil.getCurrentTime());
                        httpErrorTaskService.save(httpErrorTask);
                        // return inside the forEach lambda skips only this row; the loop goes on
                        // with the next one.
                        return;
                    }
                    try {
                        String body = httpErrorTask.getBody();
                        //请求API配置终端保存的信息获取下载任务列表
                        CloudvHttpResponse apiResp = ApiAuthUtil.callPostJsonBodyRequest(cloudvConfig.getApiDomain(),
                                customerConfig.getAccesskey(), customerConfig.getSecretkey(), ConstantInfo.CREATE_TASK_PATH, null, body);
                        // A null response leaves the row unchanged and unsaved, still in CREATE,
                        // so the next run tries it again.
                        if (apiResp == null) {
                            logger.error("查询api获取下载任务任务异常 null");
                            return;
                        }
                        // The status is left at CREATE here, so this row is picked up again on the
                        // next run. setBody writes back the same body that was just sent.
                        if (!apiResp.isHttpStatusCodeOk()) {
                            logger.error("查询api获取下载任务任务异常");
                            //设置状态码
                            httpErrorTask.setCode(apiResp.getStatusCode());
                            //设置请求Body
                            httpErrorTask.setBody(body);
                            //设置请求非200响应的Body
                            httpErrorTask.setResponseBody(apiResp.getBody());
                            //保存taskInfo
                            httpErrorTaskService.save(httpErrorTask);
                        }
                        // This is a second if rather than an else, but its condition is the
                        // opposite of the one above, so exactly one of the two blocks runs for a
                        // response that is not null.
                        if (apiResp.isHttpStatusCodeOk()) {
                            //获取结果
                            ApiResult apiResult = JSON.parseObject(apiResp.getBody(), ApiResult.class);
                            // data must itself hold a JSON string. If the body or data parses to
                            // null, the next dereference throws, the catch below logs it, and the
                            // row stays CREATE.
                            CreateSyncTaskResponse createSyncTaskResponse = JSON.parseObject(apiResult.getData(), CreateSyncTaskResponse.class);
                            //将API返回的任务保存到表中
                            createSyncTaskResponse.getTaskList().forEach(syncTask -> {
                                // 创建下载任务
                                DownloadTask downloadTask = new DownloadTask();
                                // copyProperties copies the properties whose names and types
                                // match. status and fileName are set after it, so they override
                                // whatever was copied.
                                BeanUtils.copyProperties(syncTask, downloadTask);
                                downloadTask.setStatus(DowdloadStatusEnum.CREATE.getStatus());
                                downloadTask.setFileName(syncTask.getVideoName());
                                //保存下载任务
                                downloadTaskService.save(downloadTask);
                            });
                            //修改状态为成功
                            httpErrorTask.setStatus(HttpTaskStatusEnum.SUCCESS.getStatus());
                            // SUCCESS is saved only after every task in the list has been saved.
                            // An exception partway through the list skips this line, and the row
                            // stays CREATE.
                            httpErrorTaskService.save(httpErrorTask);
                        }
                    }catch (Exception e){
                        // This per-row catch lets the remaining rows still be processed when one
                        // request or parse fails.
                        logger.error("请求API失败",e);
                    }
                });
            }
            logger.info("执行API请求失败重新请求定时器结束！");
        }catch (Exception e){
            // This outer catch covers failures outside the per-row work, such as the findByStatus
            // query.
            logger.error("执行API请求失败重新请求任务失败！",e);
        }
    }
}
