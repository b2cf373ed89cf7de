/*
 * Talks to the remote video-sync API with signed HTTP requests and mirrors the results into local
 * storage. Each call turns a request bean into a JSON body or query map and sends it through
 * ApiAuthUtil to the configured API domain, signed with the configured access and secret keys.
 * Tasks the API returns become DownloadTask rows in CREATE status through DownloadTaskService. A
 * non-OK reply to task creation is stored as an HttpErrorTask. initCreateDownloadTaskFromApi
 * builds a creation request from instance configuration and delegates to
 * createDownloadTaskFromApi. Failures are handled per method: some rethrow BusinessException, one
 * only logs, and registration returns false.
 */
package com.renvavan.cloudv.downloadclient.service.impl;

import com.alibaba.fastjson.JSON;
import com.renvavan.cloudv.downloadclient.bean.api.ApiResult;
import com.renvavan.cloudv.downloadclient.bean.api.CreateSyncTaskRequest;
import com.renvavan.cloudv.downloadclient.bean.api.CreateSyncTaskResponse;
import com.renvavan.cloudv.downloadclient.bean.api.QueryDealingSyncTaskRequest;
import com.renvavan.cloudv.downloadclient.bean.api.QueryDealingSyncTaskResponse;
import com.renvavan.cloudv.downloadclient.bean.api.UpdateSyncTaskStatusRequest;
import com.renvavan.cloudv.downloadclient.bean.enums.ResultCodeEnum;
import com.renvavan.cloudv.downloadclient.config.CloudvConfig;
import com.renvavan.cloudv.downloadclient.config.CustomerConfig;
import com.renvavan.cloudv.downloadclient.entity.DownloadTask;
import com.renvavan.cloudv.downloadclient.entity.HttpErrorTask;
import com.renvavan.cloudv.downloadclient.entity.enums.DowdloadStatusEnum;
import com.renvavan.cloudv.downloadclient.exception.BusinessException;
import com.renvavan.cloudv.downloadclient.service.ApiService;
import com.renvavan.cloudv.downloadclient.service.DownloadTaskService;
import com.renvavan.cloudv.downloadclient.service.HttpErrorTaskService;
import com.renvavan.cloudv.downloadclient.util.ConstantInfo;
import com.renvavan.cloudv.downloadclient.util.FastJsonUtil;
import com.renvavan.cloudv.util.StringUtil;
import com.renvavan.cloudv.util.UuidUtil;
import com.renvavan.cloudv.util.auth.ApiAuthUtil;
import com.renvavan.cloudv.util.httpclient.CloudvHttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApiServiceImpl implements ApiService {

    private static final Logger logger = LoggerFactory.getLogger(ApiServiceImpl.class);

    /**
     * 更新任务状态 uri
     */
    public static final String UPDATE_TASK_STATUS_PATH = "/vod/videoSync/updateSyncTaskStatus";

    /**
     * 查询正在处理的任务
     */
    public static final String QUERY_DEALING_TASK_PATH = "/vod/videoSync/queryDealingSyncTask";


    /**
     * 实例注册 uri
     */
    public static final String INSTANCE_REGISTER_PATH = "/vod/instanceregister/register";


    /**
     * Supplies the access key, secret key, instance group, instance id and creation-time window
     * used to build and sign requests.
     */
    @Autowired
    private CustomerConfig customerConfig;

    /**
     * Supplies the API domain that every request is sent to.
     */
    @Autowired
    private CloudvConfig cloudvConfig;

    /**
     * Receives the fetched tasks and answers the duplicate check made before saving them.
     */
    @Autowired
    private DownloadTaskService downloadTaskService;

    /**
     * Stores the details of creation calls that returned a non-OK HTTP status.
     */
    @Autowired
    private HttpErrorTaskService httpErrorTaskService;

    /**
     * Posts the request to ConstantInfo.CREATE_TASK_PATH and stores each returned task not already
     * present for the same video id, instance group and instance id. A parse or save error inside
     * the try is logged and rethrown as BusinessException.
     */
    @Override
    public void createDownloadTaskFromApi(CreateSyncTaskRequest createSyncTaskRequest) {

        try {
            String body = FastJsonUtil.toJSONString(createSyncTaskRequest);
            CloudvHttpResponse apiResp = ApiAuthUtil.callPostJsonBodyRequest(cloudvConfig.getApiDomain(),
                    customerConfig.getAccesskey(), customerConfig.getSecretkey(), ConstantInfo.CREATE_TASK_PATH, null, body);

            // A null response is only logged: nothing is stored and no exception is raised.
            if (apiResp == null) {
                logger.error("查询api获取下载任务任务异常 null");
                return;
            }

            //返回不成功，记录失败任务，保存日志
            if (!apiResp.isHttpStatusCodeOk()) {
                logger.error("查询api获取下载任务任务异常 is not ok");

                // Keeps the HTTP status code, the request body that was sent and the response body
                // of the failed call.
                HttpErrorTask httpErrorTask = new HttpErrorTask();
                httpErrorTask.setCode(apiResp.getStatusCode());
                httpErrorTask.setBody(body);
                // An empty response body skips parsing, so the error is stored. A body whose
                // ApiResult code is 404 returns here without storing anything. A body that is not
                // valid JSON fails to parse and ends in the catch block.
                if (StringUtil.isNotEmpty(apiResp.getBody())) {
                    ApiResult apiResult = JSON.parseObject(apiResp.getBody(), ApiResult.class);
                    //为404不记录
                    if (apiResult.getCode() == 404) {
                        return;
                    }
                }
                httpErrorTask.setResponseBody(apiResp.getBody());
                httpErrorTaskService.save(httpErrorTask);
            }

            //返回成功，保存到数据库，跳过已经执行的任务
            if (apiResp.isHttpStatusCodeOk()) {

                // The success body is parsed twice: first into the ApiResult envelope, then its
                // data field into the task-list response.
                ApiResult apiResult = JSON.parseObject(apiResp.getBody(), ApiResult.class);
                CreateSyncTaskResponse createSyncTaskResponse = JSON.parseObject(apiResult.getData(), CreateSyncTaskResponse.class);

                createSyncTaskResponse.getTaskList().forEach(syncTask -> {

                    //判断任务是否已经存在
                    if (downloadTaskService.existsByNeedSyncVideoIdAndInstanceGroupAndInstanceId(
                            syncTask.getNeedSyncVideoId(), syncTask.getInstanceGroup(), syncTask.getInstanceId())) {
                        // This return only skips the current task inside the lambda; the loop goes
                        // on with the next one.
                        return;
                    }

                    DownloadTask downloadTask = new DownloadTask();
                    // Copies same-named properties from the sync task. The status is then forced
                    // to CREATE and the file name is taken from the video name, overriding
                    // whatever the copy set.
                    BeanUtils.copyProperties(syncTask, downloadTask);
                    downloadTask.setStatus(DowdloadStatusEnum.CREATE.getStatus());
                    downloadTask.setFileName(syncTask.getVideoName());
                    downloadTaskService.save(downloadTask);
                });

            }
        } catch (Exception e) {
            logger.error("查询api获取下载任务任务异常", e);
            throw new BusinessException(ResultCodeEnum.BUSINESS_ERROR.getCode(), "查询api获取下载任务任务异常");
        }
    }

    /**
     * Builds a creation request for this instance. It uses the configured creation-time window
     * converted with Integer.valueOf, plus a new UUID so each call has its own transNo.
     */
    @Override
    public void initCreateDownloadTaskFromApi() {

        CreateSyncTaskRequest createSyncTaskRequest = new CreateSyncTaskRequest();
        createSyncTaskRequest.setInstanceGroup(customerConfig.getInstanceGroup());
        createSyncTaskRequest.setInstanceId(customerConfig.getInstanceId());
        createSyncTaskRequest.setTransNo(UuidUtil.generateUUID());
        createSyncTaskRequest.setCreateTimeFrom(Integer.valueOf(customerConfig.getCreateTimeFrom()));
        createSyncTaskRequest.setCreateTimeTo(Integer.valueOf(customerConfig.getCreateTimeTo()));

        createDownloadTaskFromApi(createSyncTaskRequest);
    }

    /**
     * Saves every returned task as a new CREATE row without the existence check used in
     * createDownloadTaskFromApi. Errors never reach the caller. The BusinessException thrown for a
     * null or non-OK response is caught by the surrounding catch, logged and dropped, as are parse
     * and save errors.
     */
    @Override
    public void queryDealingTaskFromApi(QueryDealingSyncTaskRequest queryDealingSyncTaskRequest) {

        try {
            String body = FastJsonUtil.toJSONString(queryDealingSyncTaskRequest);
            CloudvHttpResponse apiResp = ApiAuthUtil.callPostJsonBodyRequest(cloudvConfig.getApiDomain(),
                    customerConfig.getAccesskey(), customerConfig.getSecretkey(), QUERY_DEALING_TASK_PATH, null, body);

            if (apiResp == null || !apiResp.isHttpStatusCodeOk()) {
                logger.error("查询API处理中任务异常");
                throw new BusinessException(ResultCodeEnum.BUSINESS_ERROR.getCode(), "查询API处理中任务异常");
            }

            //返回成功，保存到数据库
            if (apiResp.isHttpStatusCodeOk()) {
                ApiResult apiResult = JSON.parseObject(apiResp.getBody(), ApiResult.class);
                QueryDealingSyncTaskResponse queryDealingSyncTaskResponse = JSON.parseObject(apiResult.getData(), QueryDealingSyncTaskResponse.class);

                // A null task list in the response data throws here and is only logged by the
                // catch below.
                queryDealingSyncTaskResponse.getTaskList().forEach(syncTask -> {
                    DownloadTask downloadTask = new DownloadTask();
                    BeanUtils.copyProperties(syncTask, downloadTask);
                    downloadTask.setStatus(DowdloadStatusEnum.CREATE.getStatus());
                    downloadTask.setFileName(syncTask.getVideoName());
                    downloadTaskService.save(downloadTask);
                });
            }
        } catch (Exception e) {
            logger.error("查询api获取下载任务任务异常", e);
        }
    }

    /**
     * 更新api任务状态
     *
     * @param updateSyncTaskStatusRequest
     */
    @Override
    public void notifyDownloadTaskStatusToApi(UpdateSyncTaskStatusRequest updateSyncTaskStatusRequest) {
        // A null or non-OK response throws BusinessException inside the try. The catch below logs
        // it again and throws a new BusinessException with the same message, so callers always get
        // that exception type and the failure is logged twice.
        try {
            String body = FastJsonUtil.toJSONString(updateSyncTaskStatusRequest);
            CloudvHttpResponse apiResp = ApiAuthUtil.callPostJsonBodyRequest(cloudvConfig.getApiDomain(),
                    customerConfig.getAccesskey(),
                    customerConfig.getSecretkey(),
                    UPDATE_TASK_STATUS_PATH,
                    null,
                    body);

            if (apiResp == null || !apiResp.isHttpStatusCodeOk()) {
                logger.error("任务更新api任务异常 UpdateSyncTaskStatusRequest ={}", updateSyncTaskStatusRequest);
                throw new BusinessException(ResultCodeEnum.BUSINESS_ERROR.getCode(), "任务更新api任务异常");
            }

        } catch (Exception e) {
            logger.error("任务更新api任务异常 UpdateSyncTaskStatusRequest ={}", updateSyncTaskStatusRequest, e);
            throw new BusinessException(ResultCodeEnum.BUSINESS_ERROR.getCode(), "任务更新api任务异常");
        }
    }

    /**
     * Sends the instance group, the instance id and a remark made from the instance id as GET
     * query parameters. Returns true only for an OK HTTP status. A null or non-OK response, or any
     * exception from the request, is logged and returns false.
     */
    @Override
    public Boolean instanceRegister() {

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("instanceGroup", this.customerConfig.getInstanceGroup());
        queryParams.put("instanceId", this.customerConfig.getInstanceId());
        queryParams.put("remark", "下载服务器" + this.customerConfig.getInstanceId());

        try {
            CloudvHttpResponse apiResp = ApiAuthUtil.callGetRequest(cloudvConfig.getApiDomain(),
                    customerConfig.getAccesskey(),
                    customerConfig.getSecretkey(),
                    INSTANCE_REGISTER_PATH,
                    null,
                    queryParams);

            if (apiResp == null || !apiResp.isHttpStatusCodeOk()) {
                logger.error("实例注册失败 instanceGroup ={}, instanceId={}", this.customerConfig.getInstanceGroup(), this.customerConfig.getInstanceId());
                return false;
            }
            return true;
        } catch (Exception e) {
            logger.error("实例注册失败 instanceGroup ={}, instanceId={}", this.customerConfig.getInstanceGroup(), this.customerConfig.getInstanceId(), e);
            return false;
        }
    }
}
