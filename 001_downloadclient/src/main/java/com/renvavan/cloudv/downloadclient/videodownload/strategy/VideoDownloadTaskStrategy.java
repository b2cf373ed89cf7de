/*
 * Downloads a single video file for a task in one HTTP request, placing it under the base path,
 * the task's file key and the URL's directory part. The path is checked to stay inside the task
 * root before any directories are created. The response status then decides between a success and
 * a failed result, and exceptions become failed results carrying their message.
 */
package com.renvavan.cloudv.downloadclient.videodownload.strategy;

import com.renvavan.cloudv.downloadclient.bean.ResultBean;
import com.renvavan.cloudv.downloadclient.config.CustomerConfig;
import com.renvavan.cloudv.downloadclient.entity.DownloadTask;
import com.renvavan.cloudv.downloadclient.util.ConstantInfo;
import com.renvavan.cloudv.downloadclient.util.ResultBeanUtil;
import com.renvavan.cloudv.util.httpclient.CloudvHttpClient;
import com.renvavan.cloudv.util.httpclient.CloudvHttpResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VideoDownloadTaskStrategy implements DownloadTaskStrategy{
	
	private static final  Logger logger = LoggerFactory.getLogger(VideoDownloadTaskStrategy.class);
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
			String newUrlFilePathPart =  urlFilePathPart.replace(ConstantInfo.SLASH,File.separator);
			
			String fullUrlFilePathPart = customerConfig.getDownloadBasePath() + fileKey + File.separator + newUrlFilePathPart; 
			String taskRootPath = customerConfig.getDownloadBasePath() + fileKey;
			String requestedFileName = fileFullUrl.substring(fileFullUrl.lastIndexOf(ConstantInfo.SLASH)+1);
			// A URL such as '../../x.mp4' canonicalizes to a path outside the task root and is
			// refused before mkdirs or any request.
			if (!isWithin(taskRootPath, fullUrlFilePathPart + requestedFileName)) {
				logger.error("下载路径非法，downloadTaskid={},fileFullUrl={}",downloadTask.getId(),fileFullUrl);
				return ResultBeanUtil.fail("下载路径非法！");
			}
			//目录创建
			File tfile = new File(fullUrlFilePathPart);
			if (!tfile.exists()) {
				tfile.mkdirs();
			}
			
			//下载url
			String downloadUrl = customerConfig.getDownloadDomain()+ConstantInfo.SLASH+fileFullUrl;
			//资源文件名
			String fileName = fileFullUrl.substring(fileFullUrl.lastIndexOf(ConstantInfo.SLASH)+1);
			//文件下载目录位置拼接
			String destFilePath = fullUrlFilePathPart + fileName;
			logger.info("downloadUrl={},destFilePath={}",downloadUrl,destFilePath);
			// 调用CloudvHttpClient请求下载文件
			CloudvHttpResponse cloudvHttpResponse = CloudvHttpClient.downloadFile(downloadUrl, destFilePath);
			
			// Only status 200 counts as success; otherwise the status and body are returned in the
			// failed result.
			if(cloudvHttpResponse.getStatusCode() == 200){
				return ResultBeanUtil.success("视频下载成功！");
			}else {
				logger.error("视频下载失败，downloadTaskid={},downloadUrl={},cloudvHttpResponse={}",downloadTask.getId(),downloadUrl,cloudvHttpResponse);
				return ResultBeanUtil.fail(cloudvHttpResponse.getStatusCode(),cloudvHttpResponse.getBody());
			}
		} catch (Exception e) {
			logger.error("视频下载异常，downloadTaskid={}",downloadTask.getId(),e);
			return ResultBeanUtil.fail(e.getMessage());
		}
	}

	private static boolean isWithin(String basePath, String targetPath) throws IOException {
		Path base = new File(basePath).getCanonicalFile().toPath();
		Path target = new File(targetPath).getCanonicalFile().toPath();
		// The target must lie strictly below the base: equal paths are rejected, and '..' or links
		// are resolved before comparing.
		return target.startsWith(base) && !target.equals(base);
	}

}
