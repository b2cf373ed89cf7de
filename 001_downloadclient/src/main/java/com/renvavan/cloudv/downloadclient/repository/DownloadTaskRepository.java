/*
 * Declares Spring Data JPA lookups over DownloadTask records keyed by Long ids. Spring derives
 * each query from the method name, so renaming a method changes the query it runs.
 */
package com.renvavan.cloudv.downloadclient.repository;

import com.renvavan.cloudv.downloadclient.entity.DownloadTask;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;

public interface DownloadTaskRepository extends JpaRepository<DownloadTask,Long> {

    /**
     * The Pageable caps how many matching rows one call returns, on top of the createTime
     * ordering.
     */
    List<DownloadTask> findByStatusOrderByCreateTime(Pageable pageable, Integer status);

    List<DownloadTask> findByStatusOrderByCreateTime(Integer status);

    int deleteALlByStatusAndCreateTimeLessThanEqual(Integer status, Integer createTime);

    List<DownloadTask> findByStatusAndCreateTimeLessThanEqual(Integer status, Integer createTime);

    List<DownloadTask> findFirst10ByStatus(Integer status, Sort sort);

    Boolean existsByNeedSyncVideoId(String needSyncVideoId);

    Boolean existsByNeedSyncVideoIdAndInstanceGroupAndInstanceId(String needSyncVideoId, String insetanceGroup, String instanceId);
}
