/*
 * Provides shared helpers for strategies that hand work to a thread pool. Both methods block on
 * each future in list order: one only drains the list, and the other reports whether every future
 * returned true.
 */
package com.renvavan.cloudv.downloadclient.videodownload.strategy;

import java.util.List;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class BaseDownloadTaskStrategy {

   private static final  Logger logger = LoggerFactory.getLogger(BaseDownloadTaskStrategy.class);

   //等待获取结果
   public void wait(List<Future<Boolean>> futures) {
       for (Future<Boolean> future : futures) {
           // A failed or interrupted future is only logged, so the loop still waits on the rest.
           try {
        	   future.get();  // get 阻塞，等待返回结果
           } catch (Exception e) {
        	   logger.error("获取任务请求future返回值失败，error:",e);
           }
       }
   }

    //是否全部等待成功
   	public Boolean waitAllSuccess(List<Future<Boolean>> futures) {
       for (Future<Boolean> future : futures) {
           try {
               Boolean isSuccess = future.get();  // get 阻塞，等待返回结果
               // Returns the first non-true result as it is, which may be false or null, and does
               // not wait on later futures. An empty list yields true.
               if (!Boolean.TRUE.equals(isSuccess)) {
                   return isSuccess;
               }
           } catch (Exception e) {
              logger.error("获取任务请求future返回值失败，error:",e);
              return false;
           }
       }
       return true;
   }
}
