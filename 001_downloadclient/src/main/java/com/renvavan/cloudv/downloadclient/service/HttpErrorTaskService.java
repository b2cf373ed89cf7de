/*
 * Saves records of failed API calls and lists them by an integer status value.
 */
package com.renvavan.cloudv.downloadclient.service;

import com.renvavan.cloudv.downloadclient.entity.HttpErrorTask;

import java.util.List;

public interface HttpErrorTaskService {
    HttpErrorTask save(HttpErrorTask httpErrorTask);

    List<HttpErrorTask> findByStatus(Integer toBeProcessed);
}
