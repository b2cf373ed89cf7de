/*
 * Holds HTTP client settings: three timeouts, a retry count and an optional proxy. A config comes
 * either from the protected no-arg constructor, which applies the defaults with no proxy, or from
 * custom(), which returns a Builder starting from the same defaults. The Builder's build() passes
 * its current values to the package-private constructor. Fields are final and have no setters, so
 * a config does not change after it is created. Values are stored without checks, so null or
 * negative numbers pass through unchanged.
 */
package com.renvavan.cloudv.util.httpclient;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.http.HttpHost;

public class CloudvHttpConfig {

    /**
     * The no-arg constructor and the Builder field initialisers both use these defaults, so both
     * ways of creating a config start from the same values.
     */
    private final static Integer DEFAULT_SOCKET_TIMEOUT = 180000;

    private final static Integer DEFAULT_CONNECT_TIMEOUT = 30000;

    private final static Integer DEFAULT_CONNECT_REQUEST_TIMEOUT = 30000;

    private final static Integer DEFAULT_RETRY_TIME = 0;

    // 服务器响应超时时间
    private final Integer socketTimeout;

    // 建立连接超时时间
    private final Integer connectTimeout;

    // 请求超时时间
    private final Integer connectRequestTimeout;

    // 请求重试次数 0 为不重试
    private final Integer retryTime;

    // 设置代理
    private final HttpHost proxy;

    /**
     * Protected, so only subclasses and same-package code can create a default config directly.
     * The proxy is left null.
     */
    protected CloudvHttpConfig() {
        this(DEFAULT_SOCKET_TIMEOUT,
                DEFAULT_CONNECT_TIMEOUT,
                DEFAULT_CONNECT_REQUEST_TIMEOUT,
                DEFAULT_RETRY_TIME,
                null);
    }

    /**
     * Package-private, so code outside the package reaches it only through Builder.build(). It
     * stores each argument exactly as given.
     */
    CloudvHttpConfig(final Integer socketTimeout,
                     final Integer connectTimeout,
                     final Integer connectRequestTimeout,
                     final Integer retryTime,
                     final HttpHost proxy) {
        this.socketTimeout = socketTimeout;
        this.connectTimeout = connectTimeout;
        this.connectRequestTimeout = connectRequestTimeout;
        this.retryTime = retryTime;
        this.proxy = proxy;
    }

    public static Builder custom() {
        return new Builder();
    }

    public Integer getSocketTimeout() {
        return socketTimeout;
    }

    public Integer getConnectTimeout() {
        return connectTimeout;
    }

    public Integer getConnectRequestTimeout() {
        return connectRequestTimeout;
    }

    public Integer getRetryTime() {
        return retryTime;
    }

    public HttpHost getProxy() {
        return proxy;
    }

    @Override
    public String toString() {
        // Each field is printed by name, so a new field needs its own append here.
        return new ToStringBuilder(this)
                .append("socketTimeout", socketTimeout)
                .append("connectTimeout", connectTimeout)
                .append("connectRequestTimeout", connectRequestTimeout)
                .append("retryTime", retryTime)
                .append("proxy", proxy)
                .toString();
    }

    /**
     * Mutable and not synchronised. Each setter overwrites one field, and any field never set
     * keeps its default.
     */
    public static class Builder {

        private Integer socketTimeout = DEFAULT_SOCKET_TIMEOUT;

        private Integer connectTimeout = DEFAULT_CONNECT_TIMEOUT;

        private Integer connectRequestTimeout = DEFAULT_CONNECT_REQUEST_TIMEOUT;

        private Integer retryTime = DEFAULT_RETRY_TIME;

        /**
         * Has no default and stays null unless setProxy is called.
         */
        private HttpHost proxy;

        Builder() {
        }

        public Builder setSocketTimeout(Integer socketTimeout) {
            this.socketTimeout = socketTimeout;
            return this;
        }

        public Builder setConnectTimeout(Integer connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public void setConnectRequestTimeout(Integer connectRequestTimeout) {
            this.connectRequestTimeout = connectRequestTimeout;
        }

        public Builder setRetryTime(Integer retryTime) {
            this.retryTime = retryTime;
            return this;
        }

        public Builder setProxy(HttpHost proxy) {
            this.proxy = proxy;
            return this;
        }

        /**
         * Copies the current values into a new config. The same builder can be changed and built
         * again without altering configs it built earlier.
         */
        public CloudvHttpConfig build() {
            return new CloudvHttpConfig(socketTimeout,
                    connectTimeout,
                    connectRequestTimeout,
                    retryTime,
                    proxy);
        }

    }
}
