/*
 * Holds an m3u8 playlist as the ordered list of its ts segment paths, which M3U8Util fills one
 * line at a time.
 */
package com.renvavan.cloudv.downloadclient.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * m3u8播放列表
 *
 */
public class M3U8 {

    // 播放列表中的ts分片
    private List<Ts> tsList = new ArrayList<>();

    /**
     * Returns the list itself, so callers add segments through it.
     */
    public List<Ts> getTsList() {
        return tsList;
    }

    /**
     * ts分片，file为播放列表中的分片路径
     */
    public static class Ts {

        private String file;

        public Ts(String file) {
            this.file = file;
        }

        public String getFile() {
            return file;
        }
    }
}
