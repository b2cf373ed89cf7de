/*
 * Holds the parameters for a create-download-tasks call: the customer, the instance id and group,
 * a creation-time window and a transaction number. It is a plain mutable bean, and every field is
 * a nullable wrapper or String that stays null until its setter runs. Nothing here checks that any
 * value is present.
 */
package com.renvavan.cloudv.downloadclient.bean.api;

/**
 * 创建下载任务
 *
 **/
public class CreateSyncTaskRequest {

    /**
     * 客户id
     */
    private Integer customerId;
    /**
     * 实例id
     */
    private String instanceId;
    /**
     * 实例组
     */
    private String instanceGroup;
    /**
     * 下载多久内的视频（时间戳）
     */
    private Integer createTimeFrom;
    /**
     * 创建时间截止（时间戳）
     */
    private Integer createTimeTo;
    /**
     * 区块链交易号
     */
    private String transNo;

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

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

    /**
     * Integer holds at most 2,147,483,647, so these window bounds fit epoch seconds but would
     * overflow with epoch milliseconds.
     */
    public Integer getCreateTimeFrom() {
        return createTimeFrom;
    }

    public void setCreateTimeFrom(Integer createTimeFrom) {
        this.createTimeFrom = createTimeFrom;
    }

    public Integer getCreateTimeTo() {
        return createTimeTo;
    }

    public void setCreateTimeTo(Integer createTimeTo) {
        this.createTimeTo = createTimeTo;
    }

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }
}
