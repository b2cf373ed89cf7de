/*
 * Reads an m3u8 playlist file from disk into an M3U8 that holds its segment lines in file order.
 */
package com.renvavan.cloudv.downloadclient.util;

import com.renvavan.cloudv.downloadclient.bean.M3U8;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * m3u8工具类
 *
 */
public class M3U8Util {

    private M3U8Util() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 读取m3u8文件：每个不以"#"开头的非空行是一个ts分片
     */
    public static M3U8 getM3U8ByFile(String path) throws IOException {
        M3U8 m3u8 = new M3U8();
        // Reads the whole file as UTF-8 at once; a missing or unreadable file surfaces as an
        // IOException to the caller.
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            // Trimming first lets indented comments and padded names match, e.g. " seg1.ts "
            // becomes seg1.ts and "  #EXT-X-ENDLIST" is skipped.
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                // Segment paths are kept as written, still relative to the playlist; they are not
                // resolved or checked here.
                m3u8.getTsList().add(new M3U8.Ts(line));
            }
        }
        return m3u8;
    }
}
