/*
 * Spring Data JPA repository for HttpErrorTask records, with one derived lookup that filters them
 * by status.
 */
package com.renvavan.cloudv.downloadclient.repository;

import com.renvavan.cloudv.downloadclient.entity.HttpErrorTask;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface HttpErrorTaskRepository extends JpaRepository<HttpErrorTask,Long> {

    List<HttpErrorTask> findByStatus(int status);
}
