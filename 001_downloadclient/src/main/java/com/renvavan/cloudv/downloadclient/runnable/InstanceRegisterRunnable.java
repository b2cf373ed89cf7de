/*
 * Retries instance registration through ApiService.instanceRegister every 3000 ms until it
 * succeeds once or the static shutdown flag is set, and then the thread ends.
 */
package com.renvavan.cloudv.downloadclient.runnable;

import com.renvavan.cloudv.downloadclient.service.ApiService;
import com.renvavan.cloudv.downloadclient.util.SpringContextHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstanceRegisterRunnable implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(InstanceRegisterRunnable.class);

    private ApiService apiService = SpringContextHolder.getBean(ApiService.class);

    private static volatile boolean shutdownFlag = false;

    @Override
    public void run() {
        while (!shutdownFlag){
            Boolean isSuccess = apiService.instanceRegister();
            // Boolean.TRUE.equals treats a null result the same as false, so a null reply is
            // retried instead of causing an unboxing exception.
            if(Boolean.TRUE.equals(isSuccess)){
                logger.info("实例注册成功!");
                break;
            }else {
                logger.info("实例注册失败，请确认！存在取不到任务，状态反馈不及时");
                sleepTime(3000);
            }
        }
    }

    private void sleepTime(long sleepTime){
        try {
            Thread.sleep(sleepTime);
        } catch (Exception e) {
            logger.error("进程休眠异常,e:", e);
        }
    }

    /**
     * Static, so it stops every instance, but only at the next loop check after the current
     * registration attempt and sleep.
     */
    public static void setShutdownFlag() {
        InstanceRegisterRunnable.shutdownFlag = true;
    }
}
