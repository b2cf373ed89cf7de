/*
 * Maps a download task type to a context that wraps the matching strategy bean. The bean is looked
 * up through SpringContextHolder on each call, and a new context is built around it each time.
 */
package com.renvavan.cloudv.downloadclient.videodownload.context;

import com.renvavan.cloudv.downloadclient.entity.enums.DownloadTaskTypeEnum;
import com.renvavan.cloudv.downloadclient.util.SpringContextHolder;
import com.renvavan.cloudv.downloadclient.videodownload.strategy.DownloadTaskStrategy;
import com.renvavan.cloudv.downloadclient.videodownload.strategy.M3U8DownloadTaskStrategy;
import com.renvavan.cloudv.downloadclient.videodownload.strategy.VideoDownloadTaskStrategy;

public class DownloadTaskContextFactory {
	
	private DownloadTaskContextFactory() {
		// Throwing here means the class cannot be instantiated, even by reflection, so only its
		// static methods can be used.
		throw new IllegalStateException("Utility class");  
	}
	
	//获取上下文
    public static DownloadTaskContext getContext(DownloadTaskTypeEnum taskTypeEnum) {
    	switch (taskTypeEnum) {
			case M3U8:{
				M3U8DownloadTaskStrategy m3U8DownloadTaskStrategy = SpringContextHolder.getBean(M3U8DownloadTaskStrategy.class);
				return createContext(m3U8DownloadTaskStrategy);
			}
			// HLS uses the same M3U8 strategy, so both types download a playlist and then its
			// segments.
			case HLS:{
				M3U8DownloadTaskStrategy m3U8hlsDownloadTaskStrategy = SpringContextHolder.getBean(M3U8DownloadTaskStrategy.class);
				return createContext(m3U8hlsDownloadTaskStrategy);
			}
			case OTHER_TYPE:{
				VideoDownloadTaskStrategy videoDownloadTaskStrategy = SpringContextHolder.getBean(VideoDownloadTaskStrategy.class);
				return createContext(videoDownloadTaskStrategy);
			}
		}
        // Any enum value without a case reaches this line, so the caller gets null instead of a
        // context. A null type throws NullPointerException at the switch.
        return null;
    }
    
    //构建上下文
    private static DownloadTaskContext createContext(DownloadTaskStrategy strategy) {
    	return new DownloadTaskContext(strategy);
    }
}
