/*
 * Stores HTTP error tasks and finds them by status; save serves for both create and update,
 * choosing by whether the id is null.
 */
package com.renvavan.cloudv.downloadclient.service.impl;

import com.renvavan.cloudv.downloadclient.entity.HttpErrorTask;
import com.renvavan.cloudv.downloadclient.entity.enums.HttpTaskStatusEnum;
import com.renvavan.cloudv.downloadclient.repository.HttpErrorTaskRepository;
import com.renvavan.cloudv.downloadclient.service.HttpErrorTaskService;
import com.renvavan.cloudv.downloadclient.util.TimeUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HttpErrorTaskServiceImpl implements HttpErrorTaskService {

    @Autowired
    private HttpErrorTaskRepository httpErrorTaskRepository;

    @Override
    public HttpErrorTask save(HttpErrorTask httpErrorTask) {
        // A null id marks a new record, which gets both timestamps, CREATE status and a retry
        // count of 0.
        if (httpErrorTask.getId() == null) {
            httpErrorTask.setCreateTime(TimeUtil.getCurrentTime());
            httpErrorTask.setUpdateTime(TimeUtil.getCurrentTime());
            httpErrorTask.setStatus(HttpTaskStatusEnum.CREATE.getStatus());
            httpErrorTask.setRetryTime(0);
        } else {
            // Every save of an existing record counts as one more retry (2 becomes 3), and the
            // status is left as the caller set it; a null retry count would fail on unboxing.
            httpErrorTask.setUpdateTime(TimeUtil.getCurrentTime());
            httpErrorTask.setRetryTime(httpErrorTask.getRetryTime() + 1);
        }
        return httpErrorTaskRepository.save(httpErrorTask);
    }

    @Override
    public List<HttpErrorTask> findByStatus(Integer status) {
        return httpErrorTaskRepository.findByStatus(status);
    }
}
