package com.renvavan.cloudv.downloadclient.util;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件工具类
 *
 */
public class FileUtil {

    private static final Logger logger = LoggerFactory.getLogger(FileUtil.class);

    private FileUtil() {
        throw new IllegalStateException("Utility class");
    }


    /**
     * Renames the file inside its own directory. For example, "/data/a.ts" with "b.ts" gives
     * "/data/b.ts". Returns null if the file does not exist, the new name is null or blank, or the
     * rename fails.
     */
    public static String fixFileName(String filePath, String newFileName) {

        File f = new File(filePath);
        // 判断文件在操作系统里面是否存在
        if (!f.exists()) {
            return null;
        }

        if (newFileName == null) {
            return null;
        }
        newFileName = newFileName.trim();
        if ("".equals(newFileName)) {
            return null;
        }

        // filePath must contain File.separator; if it does not, substring throws, and this is
        // outside the try.
        String newFilePath = filePath.substring(0, filePath.lastIndexOf(File.separator))
            + File.separator + newFileName;
        File nf = new File(newFilePath);
        try {
            if (f.renameTo(nf)) {
                // 路径修改成功
            } else {
                logger.error("文件名修改失败，源文件名：{}，目标文件名：{}", filePath, newFilePath);
                return null;
            }
            return newFilePath;
        } catch (Exception err) {
            logger.error("文件名修改失败，源文件名：{}，目标文件名：{}", filePath, newFilePath, err);

            return null;
        }
    }
}
