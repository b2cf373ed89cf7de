/*
 * Starts the Spring Boot application from this class's package, and @EnableScheduling makes the
 * context run any @Scheduled methods found in its beans.
 */
package com.renvavan.cloudv.downloadclient;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 下载程序入口
 *
 **/
@SpringBootApplication
@EnableScheduling
public class DownloadClientApplication {

    public static void main(String[] args) {
        SpringApplication.run(DownloadClientApplication.class, args);
    }

}
