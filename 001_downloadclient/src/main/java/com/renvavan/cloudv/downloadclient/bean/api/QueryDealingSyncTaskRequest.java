/*
 * Names the instance id and group whose executing download tasks are to be queried. Both are plain
 * strings that stay null until set, and neither is checked here.
 */
package com.renvavan.cloudv.downloadclient.bean.api;

/**
 * 查询正在执行的下载任务请求
 *
 **/
public class QueryDealingSyncTaskRequest {

    /**
     * 实例id
     */
    private String instanceId;
    /**
     * 实例组
     */
    private String instanceGroup;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceGroup() {
        return instanceGroup;
    }

    public void setInstanceGroup(String instanceGroup) {
        this.instanceGroup = instanceGroup;
    }
}
