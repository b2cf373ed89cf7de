/*
 * Keeps download tasks in a repository, moves them through their statuses and runs them. Callers
 * fetch the oldest tasks in CREATE or fail status, mark one as downloading with beginDownloadTask,
 * then hand it to executeDownloadTask. That method picks a download context by file suffix,
 * records the outcome, and reports success or complete failure to the remote API through
 * ApiService. M3U8 segments are fetched one at a time by executeM3U8TsDownloadTask into a temp
 * file, after a path check. Old tasks can be deleted in bulk by status and creation time.
 */
package com.renvavan.cloudv.downloadclient.service.impl;

import com.renvavan.cloudv.downloadclient.bean.M3U8;
import com.renvavan.cloudv.downloadclient.bean.ResultBean;
import com.renvavan.cloudv.downloadclient.bean.api.UpdateSyncTaskStatusRequest;
import com.renvavan.cloudv.downloadclient.bean.enums.SyncTaskStatusEnum;
import com.renvavan.cloudv.downloadclient.entity.DownloadTask;
import com.renvavan.cloudv.downloadclient.entity.enums.DowdloadStatusEnum;
import com.renvavan.cloudv.downloadclient.entity.enums.DownloadTaskTypeEnum;
import com.renvavan.cloudv.downloadclient.exception.BusinessException;
import com.renvavan.cloudv.downloadclient.repository.DownloadTaskRepository;
import com.renvavan.cloudv.downloadclient.service.ApiService;
import com.renvavan.cloudv.downloadclient.service.DownloadTaskService;
import com.renvavan.cloudv.downloadclient.util.ConstantInfo;
import com.renvavan.cloudv.downloadclient.util.FileUtil;
import com.renvavan.cloudv.downloadclient.util.TimeUtil;
import com.renvavan.cloudv.downloadclient.videodownload.context.DownloadTaskContext;
import com.renvavan.cloudv.downloadclient.videodownload.context.DownloadTaskContextFactory;
import com.renvavan.cloudv.util.StringUtil;
import com.renvavan.cloudv.util.httpclient.CloudvHttpClient;
import com.renvavan.cloudv.util.httpclient.CloudvHttpResponse;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DownloadTaskServiceImpl implements DownloadTaskService {

    private static final Logger logger = LoggerFactory.getLogger(DownloadTaskServiceImpl.class);

    @Autowired
    private DownloadTaskRepository downloadTaskRepository;

    @Autowired
    private ApiService apiService;

    @Override
    public List<DownloadTask> getUnDownloadTask(Integer sizes) {
        // Only the first page is read, so the result holds at most `sizes` CREATE tasks, oldest
        // first; PageRequest rejects a size below one, and a null `sizes` fails on unboxing.
        Pageable pageable = PageRequest.of(0, sizes);
        return downloadTaskRepository.findByStatusOrderByCreateTime(pageable,
                DowdloadStatusEnum.CREATE.getStatus());
    }

    @Override
    public Boolean existsByNeedSyncVideoId(String needSyncVideoId) {
        return downloadTaskRepository.existsByNeedSyncVideoId(needSyncVideoId);
    }

    @Override
    public Boolean existsByNeedSyncVideoIdAndInstanceGroupAndInstanceId(String needSyncVideoId, String instanceGroup,
            String instanceId) {
        return downloadTaskRepository.existsByNeedSyncVideoIdAndInstanceGroupAndInstanceId(needSyncVideoId,
                instanceGroup, instanceId);
    }

    @Override
    public List<DownloadTask> getFailDownloadTask(Integer sizes) {
        Pageable pageable = PageRequest.of(0, sizes);
        return downloadTaskRepository.findByStatusOrderByCreateTime(pageable,
                DowdloadStatusEnum.DOWDLOAD_FAIL.getStatus());
    }

    @Override
    public List<DownloadTask> getDowningDownloadTask() {
        // Unpaged, unlike the two lookups above: every task now in downloading status is returned.
        return downloadTaskRepository.findByStatusOrderByCreateTime(DowdloadStatusEnum.DOWNLAODING.getStatus());
    }

    @Override
    public DownloadTask beginDownloadTask(Long id) {
        Optional<DownloadTask> downloadTaskbyId = downloadTaskRepository.findById(id);
        if (downloadTaskbyId.isPresent()) {
            DownloadTask downloadTask = downloadTaskbyId.get();
            downloadTask.setStatus(DowdloadStatusEnum.DOWNLAODING.getStatus());
            // The count rises on every start, so it counts attempts; rollbackDownloadTask does not
            // lower it.
            downloadTask.setRetryTime(downloadTask.getRetryTime() + 1);
            downloadTask.setUpdateTime(TimeUtil.getCurrentTime());
            return downloadTaskRepository.save(downloadTask);
        }
        // An unknown id throws rather than returning null, so callers never get an empty result.
        throw new BusinessException("根据 ID:= " + id + "查找任务更新失败，请确认！");
    }

    @Override
    public DownloadTask rollbackDownloadTask(Long id) {
        Optional<DownloadTask> downloadTaskbyId = downloadTaskRepository.findById(id);
        if (downloadTaskbyId.isPresent()) {
            DownloadTask downloadTask = downloadTaskbyId.get();
            // Putting the task back to CREATE makes getUnDownloadTask return it again; its retry
            // count is kept.
            downloadTask.setStatus(DowdloadStatusEnum.CREATE.getStatus());
            downloadTask.setUpdateTime(TimeUtil.getCurrentTime());
            return downloadTaskRepository.save(downloadTask);
        }
        throw new BusinessException("根据下载任务ID:= " + id + "查找任务回滚失败，请确认！");
    }

    @Override
    public void failDownloadTask(DownloadTask downloadTask) {
        // The passed object is saved as is, without reloading by id. DOWDLOAD_FAIL is the status
        // getFailDownloadTask reads for retries, and no API notification is sent here.
        downloadTask.setStatus(DowdloadStatusEnum.DOWDLOAD_FAIL.getStatus());
        downloadTask.setUpdateTime(TimeUtil.getCurrentTime());
        downloadTaskRepository.save(downloadTask);
    }

    @Override
    public void failCompleteDownloadTask(DownloadTask downloadTask) {
        // A complete failure is final: unlike failDownloadTask, it also notifies the API.
        downloadTask.setStatus(DowdloadStatusEnum.DOWDLOAD_COMPLETE_FAIL.getStatus());
        downloadTask.setUpdateTime(TimeUtil.getCurrentTime());
        downloadTaskRepository.save(downloadTask);
        // 通知接口任务失败
        UpdateSyncTaskStatusRequest updateSyncTaskStatusRequest = new UpdateSyncTaskStatusRequest();
        // Properties with matching names are copied from the task, then the status field is
        // overwritten with FAILED.
        BeanUtils.copyProperties(downloadTask, updateSyncTaskStatusRequest);
        updateSyncTaskStatusRequest.setTaskStatus(SyncTaskStatusEnum.FAILED.toString());
        apiService.notifyDownloadTaskStatusToApi(updateSyncTaskStatusRequest);

    }

    /**
     * 执行下载任务
     *
     * @param downloadTask 下载任务
     */
    @Override
    public void executeDownloadTask(DownloadTask downloadTask) {
        logger.info("当前线程名：{}", Thread.currentThread().getName());
        // A missing URL skips the retryable fail status and goes straight to complete failure, so
        // the API hears FAILED at once.
        if (StringUtil.isEmpty(downloadTask.getFileFullUrl())) {
            downloadTask.setRemark("FileFullUrl为空无法下载，请确认！");
            failCompleteDownloadTask(downloadTask);
            return;
        }
        DownloadTaskContext downloadTaskContext;
        // The suffix is matched exactly with equals, so a null suffix or any value other than the
        // two constants uses the OTHER_TYPE context.
        if (ConstantInfo.M3U8_SUFFIX.equals(downloadTask.getSuffix())) {
            downloadTaskContext = DownloadTaskContextFactory.getContext(DownloadTaskTypeEnum.M3U8);
        } else if (ConstantInfo.HLS_SUFFIX.equals(downloadTask.getSuffix())) {
            downloadTaskContext = DownloadTaskContextFactory.getContext(DownloadTaskTypeEnum.HLS);
        } else {
            downloadTaskContext = DownloadTaskContextFactory.getContext(DownloadTaskTypeEnum.OTHER_TYPE);
        }
        ResultBean resultBean = downloadTaskContext.finishTask(downloadTask);
        // Boolean.TRUE.equals makes a null success flag count as failure.
        if (Boolean.TRUE.equals(resultBean.getSuccess())) {
            //下载成功
            updateStatus(downloadTask, DowdloadStatusEnum.DOWDLOAD_SUCCESS);
            // 下载成功，通知接口任务成功
            UpdateSyncTaskStatusRequest updateSyncTaskStatusRequest = new UpdateSyncTaskStatusRequest();
            // updateStatus saved a copy reloaded by id, changing only status and update time,
            // while the request is filled from the in-memory task passed in.
            BeanUtils.copyProperties(downloadTask, updateSyncTaskStatusRequest);
            updateSyncTaskStatusRequest.setTaskStatus(SyncTaskStatusEnum.SUCCESS.toString());
            apiService.notifyDownloadTaskStatusToApi(updateSyncTaskStatusRequest);
        } else {
            //下载失败
            downloadTask.setRemark(resultBean.getResultMessage());
            // The context's message goes into the remark, and the task is left in DOWDLOAD_FAIL
            // for a later retry.
            failDownloadTask(downloadTask);
        }
    }

    @Override
    public void executeM3U8TsDownloadTask(M3U8.Ts m3u8Ts, String fullUrlFilePathPart, String basePath) {
        logger.info("当前线程名：{}", Thread.currentThread().getName());
        logger.info("任务下载开始！m3u8Ts={}{}", basePath, m3u8Ts.getFile());
        // The path is plain string concatenation with no separator added: "/data/v1/" plus
        // "seg0.ts" gives "/data/v1/seg0.ts.temp".
        File file = new File(fullUrlFilePathPart + m3u8Ts.getFile() + ".temp");
        logger.info("file的路径={}", file.getPath());
        // A segment name such as "../x.ts" with base "/data/v1/" normalizes to "/data/x.ts", which
        // lies outside the base, so the method throws before any request is made.
        if (!isWithinPathPart(fullUrlFilePathPart, file)) {
            logger.error("任务文件路径不合法，m3u8Ts={}", m3u8Ts);
            throw new BusinessException("任务文件路径不合法，m3u8Ts={}" + m3u8Ts);
        }
        // The source URL is also plain concatenation of basePath and the segment file name.
        CloudvHttpResponse cloudvHttpResponse = CloudvHttpClient.downloadFile(basePath + m3u8Ts.getFile(),
                file.getPath());
        // Only a status of exactly 200 and a renamed file count as success. Anything else throws,
        // and the temp file keeps its ".temp" name.
        if (cloudvHttpResponse.getStatusCode() == 200 && FileUtil.fixFileName(file.getPath(), m3u8Ts.getFile()) != null) {
            logger.info("任务下载完成！m3u8Ts={}", m3u8Ts);
        } else {
            logger.error("任务下载失败，m3u8Ts={},cloudvHttpResponse={}", m3u8Ts, cloudvHttpResponse);
            throw new BusinessException("任务下载失败，m3u8Ts={}" + m3u8Ts + "cloudvHttpResponse={}" + cloudvHttpResponse);
        }
    }

    @Override
    public DownloadTask save(DownloadTask downloadTask) {
        // The retry count and both timestamps are always reset, so this suits new tasks only;
        // saving an existing task this way would overwrite its create time.
        downloadTask.setRetryTime(0);
        downloadTask.setCreateTime(TimeUtil.getCurrentTime());
        downloadTask.setUpdateTime(TimeUtil.getCurrentTime());
        return downloadTaskRepository.save(downloadTask);
    }

    /**
     * Handles two forms of pathPart. If it is empty or ends with a separator, it is treated as a
     * directory, and the target must lie strictly inside it and not equal it. An empty pathPart
     * resolves to the working directory. Otherwise pathPart is a directory plus a file-name
     * prefix: with "/data/v1/abc", the target "/data/v1/abcseg0.ts.temp" passes the string-prefix
     * test and lies under "/data/v1".
     */
    private static boolean isWithinPathPart(String pathPart, File file) {
        Path base = Paths.get(pathPart).toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        if (pathPart.isEmpty() || pathPart.endsWith(ConstantInfo.SLASH) || pathPart.endsWith(File.separator)) {
            return target.startsWith(base) && !target.equals(base);
        }
        // The parent is null when the base is a filesystem root; then only the string-prefix test
        // applies.
        Path baseParent = base.getParent();
        return target.toString().startsWith(base.toString())
                && (baseParent == null || target.startsWith(baseParent));
    }

    /**
     * The row is reloaded by id, so only status and update time change in the stored record.
     */
    private void updateStatus(DownloadTask downloadTask, DowdloadStatusEnum dowdloadStatusEnum) {
        Optional<DownloadTask> downloadTaskbyId = downloadTaskRepository.findById(downloadTask.getId());
        if (downloadTaskbyId.isPresent()) {
            DownloadTask downloadTaskTemp = downloadTaskbyId.get();
            downloadTaskTemp.setStatus(dowdloadStatusEnum.getStatus());
            downloadTaskTemp.setUpdateTime(TimeUtil.getCurrentTime());
            downloadTaskRepository.save(downloadTaskTemp);
        } else {
            throw new BusinessException("根据ID:= " + downloadTask.getId() + "查找找任务失败，请确认！");
        }
    }

    /**
     * All matching rows are loaded first, then removed with one batch delete inside a single
     * transaction. The count returned is the size of the loaded list, so it is 0 when nothing
     * matches.
     */
    @Override
    @Transactional
    public int deleteAllByStatusAndCreateTimeLessThanEqual(Integer status, Integer endTime) {
        List<DownloadTask> downloadTaskList = downloadTaskRepository.findByStatusAndCreateTimeLessThanEqual(status,
                endTime);
        downloadTaskRepository.deleteInBatch(downloadTaskList);
        return downloadTaskList.size();
    }
}
