/*
 * Downloads an M3U8 playlist for a task, then fetches each segment it lists into the same
 * directory through a thread pool. The playlist is stored under the base path, then the task's
 * file key, then the URL's directory part. Segments are submitted from a parallel stream, and
 * their futures are collected in a synchronized list. waitAllSuccess then blocks on that list to
 * choose success or failure. Any exception, including an I/O failure during a path check, is
 * logged and returned as a failed result.
 */
package com.renvavan.cloudv.downloadclient.videodownload.strategy;

import com.renvavan.cloudv.downloadclient.bean.M3U8;
import com.renvavan.cloudv.downloadclient.bean.ResultBean;
import com.renvavan.cloudv.downloadclient.config.CustomerConfig;
import com.renvavan.cloudv.downloadclient.entity.DownloadTask;
import com.renvavan.cloudv.downloadclient.runnable.DownloadM3U8TsTaskCallable;
import com.renvavan.cloudv.downloadclient.thread.ThreadPool;
import com.renvavan.cloudv.downloadclient.thread.ThreadPoolKeyCenter;
import com.renvavan.cloudv.downloadclient.util.ConstantInfo;
import com.renvavan.cloudv.downloadclient.util.M3U8Util;
import com.renvavan.cloudv.downloadclient.util.ResultBeanUtil;
import com.renvavan.cloudv.util.httpclient.CloudvHttpClient;
import com.renvavan.cloudv.util.httpclient.CloudvHttpResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class M3U8DownloadTaskStrategy extends BaseDownloadTaskStrategy implements DownloadTaskStrategy{
	
	private static final  Logger logger = LoggerFactory.getLogger(M3U8DownloadTaskStrategy.class);
	@Autowired
	private CustomerConfig customerConfig;
	
	@Override
	public ResultBean finishTask(DownloadTask downloadTask) {
		String fileFullUrl=null;
		String fileKey=null;
		try {
			fileKey = downloadTask.getVideoInfoFileKey();
			fileFullUrl = downloadTask.getFileFullUrl();
			
			//截取最后一个"/"前的文件路径
			String urlFilePathPart = fileFullUrl.substring(0, fileFullUrl.lastIndexOf(ConstantInfo.SLASH) + 1);
			String newFilePathPart =  urlFilePathPart.replace(ConstantInfo.SLASH,File.separator);
			String fullFilePathPart = customerConfig.getDownloadBasePath()+fileKey + File.separator + newFilePathPart;
			
			String taskRootPath = customerConfig.getDownloadBasePath() + fileKey;
			String requestedFileName = fileFullUrl.substring(fileFullUrl.lastIndexOf(ConstantInfo.SLASH)+1);
			// Rejects a URL whose '..' parts would place the playlist outside the task's root
			// directory, before any directory is created or any request is sent.
			if (!isWithin(taskRootPath, fullFilePathPart + requestedFileName)) {
				logger.error("下载路径非法，downloadTaskid={},fileFullUrl={}",downloadTask.getId(),fileFullUrl);
				return ResultBeanUtil.fail("下载路径非法！");
			}
			
			//目录创建
			File tfile = new File(fullFilePathPart);
			if (!tfile.exists()) {
				tfile.mkdirs();
			}
			
			//下载url
			String downloadUrl = customerConfig.getDownloadDomain()+ConstantInfo.SLASH+fileFullUrl;
			//资源文件名
			String fileName = fileFullUrl.substring(fileFullUrl.lastIndexOf(ConstantInfo.SLASH)+1);
			//文件下载目录位置拼接
			String destFilePath = fullFilePathPart + fileName;
			logger.info("downloadUrl={},destFilePath={}",downloadUrl,destFilePath);
			// 调用CloudvHttpClient请求下载文件
			CloudvHttpResponse cloudvHttpResponse = CloudvHttpClient.downloadFile(downloadUrl, destFilePath);
			
			// Only status 200 counts as success; any other code is returned together with the
			// response body.
			if(cloudvHttpResponse.getStatusCode() == 200){
				
				//并行流中添加，需线程安全
				List<Future<Boolean>> futures = Collections.synchronizedList(new ArrayList<>());
				
				M3U8 m3u8 = M3U8Util.getM3U8ByFile(destFilePath);
				
				// This is the base URL handed to each segment callable: the download domain plus
				// the playlist's directory part.
				String downloadTsUrl = customerConfig.getDownloadDomain()+ConstantInfo.SLASH+urlFilePathPart;
				
				m3u8.getTsList().stream().parallel().forEach(
						m3U8Ts->{
							try {
								//已存在的ts文件跳过
								String destTsFilePath = fullFilePathPart + m3U8Ts.getFile();
								// A segment name that escapes the playlist directory counts as a
								// failed download, but the other segments are still processed.
								if (!isWithin(fullFilePathPart, destTsFilePath)) {
									logger.error("TS文件路径非法，m3U8Ts:{}",m3U8Ts);
									futures.add(CompletableFuture.completedFuture(Boolean.FALSE));
									return;
								}
								File tsfile = new File(destTsFilePath);
								// An existing file adds no future, so a rerun submits only the
								// missing segments. A playlist whose segments all exist succeeds
								// with an empty future list.
								if(tsfile.exists()) {
									return;
								}
								Future<Boolean> future  = ThreadPool.submit(ThreadPoolKeyCenter.DOWNLOAD_M3U8_TS,new DownloadM3U8TsTaskCallable(m3U8Ts,fullFilePathPart,downloadTsUrl));
								futures.add(future);
							} catch (Exception e) {
								// A submit failure adds a completed false so the task reports
								// failure.
								logger.error("任务请求线程失败，m3U8Ts:{},e",m3U8Ts,e);
								futures.add(CompletableFuture.completedFuture(Boolean.FALSE));
							}
						}
				  );
				
				if(Boolean.TRUE.equals(waitAllSuccess(futures))) {
					return ResultBeanUtil.success("任务下载成功！");
				}else {
					return ResultBeanUtil.fail("TS文件下载异常！");
				}
			}else {
				logger.error("视频下载失败，downloadTaskid={},downloadUrl={},cloudvHttpResponse={}",downloadTask.getId(),downloadUrl,cloudvHttpResponse);
				return ResultBeanUtil.fail(cloudvHttpResponse.getStatusCode(),cloudvHttpResponse.getBody());
			}
		} catch (Exception e) {
			logger.error("视频下载异常，downloadTaskid={}",downloadTask.getId(),e);
			return ResultBeanUtil.fail(e.getMessage());
		}
	}

	/**
	 * Canonical paths resolve '..' and links, so the target must lie strictly below the base, and
	 * the base itself is rejected. Throws IOException when canonicalization fails.
	 */
	private static boolean isWithin(String basePath, String targetPath) throws IOException {
		Path base = new File(basePath).getCanonicalFile().toPath();
		Path target = new File(targetPath).getCanonicalFile().toPath();
		return target.startsWith(base) && !target.equals(base);
	}

}
