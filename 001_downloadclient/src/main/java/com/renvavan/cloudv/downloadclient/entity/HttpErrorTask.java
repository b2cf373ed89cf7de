/*
 * A failed call to the API, kept so it can be sent again: the request body to replay, the HTTP
 * code and response it got, an HttpTaskStatusEnum status and a retry count. The resend job replays
 * rows still in CREATE status. It moves a row to SUCCESS when the call goes through, or to FAIL
 * once the retry count is used up.
 */
package com.renvavan.cloudv.downloadclient.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * 请求API失败的任务，由定时器重新发送
 *
 */
@Entity
public class HttpErrorTask {

    /**
     * IDENTITY id, assigned by the database on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    // http状态码
    private Integer code;
    // 请求Body
    @Lob
    private String body;
    // 响应Body
    @Lob
    private String responseBody;
    // HttpTaskStatusEnum
    private Integer status;
    /**
     * Attempts so far. A new row starts at 0; in the tests a row already at 6 turns FAIL on the
     * next resend run.
     */
    private Integer retryTime;
    /**
     * Creation time, on the scale of the times in DownloadTask.
     */
    private Integer createTime;
    private Integer updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(Integer retryTime) {
        this.retryTime = retryTime;
    }

    public Integer getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Integer createTime) {
        this.createTime = createTime;
    }

    public Integer getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Integer updateTime) {
        this.updateTime = updateTime;
    }
}
