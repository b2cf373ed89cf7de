/*
 * Supplies this client's own settings: API credentials, the local download base path and download
 * domain, the instance id and group it works for, the creation-time window and how many tasks to
 * pull at once. Values come from customer-config.properties on the classpath and from the same
 * file under the directory named by spring.profiles.path. Either file may be absent, and where
 * both define a key, the external file, listed later, takes precedence. All values are held as
 * strings, and toString prints every field except the secret key.
 */
package com.renvavan.cloudv.downloadclient.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * 客户配置
 *
 **/
@Configuration
@PropertySource(value = {"classpath:customer-config.properties", "file:${spring.profiles.path}/customer-config.properties"},
        ignoreResourceNotFound = true)
public class CustomerConfig {

    /**
     * access key
     */
    @Value("${customer.api.accesskey}")
    private String accesskey;
    /**
     * secret key
     */
    @Value("${customer.api.secretkey}")
    private String secretkey;
    /**
     * 下载基础地址
     */
    @Value("${customer.download.download_base_path}")
    private String downloadBasePath;
    /**
     * 下载加速域名
     */
    @Value("${customer.download.download_domain}")
    private String downloadDomain;

    /**
     * 实例组
     */
    @Value("${customer.download.instance_group}")
    private String instanceGroup;
    /**
     * 实例id
     */
    @Value("${customer.download.instance_id}")
    private String instanceId;
    /**
     * 下载多久内的视频（时间戳）
     */
    @Value("${customer.download.create_time_from}")
    private String createTimeFrom;
    /**
     * 创建时间截止（时间戳）
     */
    @Value("${customer.download.create_time_to}")
    private String createTimeTo;
    /**
     * 一次拉多少个任务
     */
    @Value("${customer.download.task_total_once}")
    private String taskTotalOnce;

    public String getAccesskey() {
        return accesskey;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    // Within this class the real secret can be read only through this getter; toString prints a
    // fixed mask in its place.
    public String getSecretkey() {
        return secretkey;
    }

    public void setSecretkey(String secretkey) {
        this.secretkey = secretkey;
    }

    public String getDownloadBasePath() {
        return downloadBasePath;
    }

    public void setDownloadBasePath(String downloadBasePath) {
        this.downloadBasePath = downloadBasePath;
    }

    public String getDownloadDomain() {
        return downloadDomain;
    }

    public void setDownloadDomain(String downloadDomain) {
        this.downloadDomain = downloadDomain;
    }

    public String getInstanceGroup() {
        return instanceGroup;
    }

    public void setInstanceGroup(String instanceGroup) {
        this.instanceGroup = instanceGroup;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    // The window bounds are text here but Integer in CreateSyncTaskRequest, so copying them across
    // needs parsing. Integer.parseInt would throw NumberFormatException on non-numeric or empty
    // text.
    public String getCreateTimeFrom() {
        return createTimeFrom;
    }

    public void setCreateTimeFrom(String createTimeFrom) {
        this.createTimeFrom = createTimeFrom;
    }

    public String getCreateTimeTo() {
        return createTimeTo;
    }

    public void setCreateTimeTo(String createTimeTo) {
        this.createTimeTo = createTimeTo;
    }

    // Also text, so a caller that uses it as a task count has to parse it first.
    public String getTaskTotalOnce() {
        return taskTotalOnce;
    }

    public void setTaskTotalOnce(String taskTotalOnce) {
        this.taskTotalOnce = taskTotalOnce;
    }

    @Override
    public String toString() {
        // Masks the secret with six asterisks whatever its length, so neither its value nor its
        // size shows in logs. The access key and all other fields print verbatim.
        return "CustomerConfig{" +
                "accesskey='" + accesskey + '\'' +
                ", secretkey='******'" +
                ", downloadBasePath='" + downloadBasePath + '\'' +
                ", downloadDomain='" + downloadDomain + '\'' +
                ", instanceGroup='" + instanceGroup + '\'' +
                ", instanceId='" + instanceId + '\'' +
                ", createTimeFrom='" + createTimeFrom + '\'' +
                ", createTimeTo='" + createTimeTo + '\'' +
                ", taskTotalOnce='" + taskTotalOnce + '\'' +
                '}';
    }
}
