/*
 * Checks the rules the download code rests on, without a Spring context: which playlist lines
 * count as segments, refusing paths outside the task or playlist folder, renaming a finished .temp
 * segment, counting a thrown segment download as failure, and rejecting an interrupted submitter
 * to a full pool. Collaborators are built with new, and an injected field is set by reflection
 * where a check needs it.
 */
package com.renvavan.cloudv.downloadclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvavan.cloudv.downloadclient.bean.M3U8;
import com.renvavan.cloudv.downloadclient.bean.ResultBean;
import com.renvavan.cloudv.downloadclient.config.CustomerConfig;
import com.renvavan.cloudv.downloadclient.entity.DownloadTask;
import com.renvavan.cloudv.downloadclient.exception.BusinessException;
import com.renvavan.cloudv.downloadclient.service.impl.DownloadTaskServiceImpl;
import com.renvavan.cloudv.downloadclient.thread.ThreadPool;
import com.renvavan.cloudv.downloadclient.util.FileUtil;
import com.renvavan.cloudv.downloadclient.util.M3U8Util;
import com.renvavan.cloudv.downloadclient.videodownload.strategy.BaseDownloadTaskStrategy;
import com.renvavan.cloudv.downloadclient.videodownload.strategy.DownloadTaskStrategy;
import com.renvavan.cloudv.downloadclient.videodownload.strategy.M3U8DownloadTaskStrategy;
import com.renvavan.cloudv.downloadclient.videodownload.strategy.VideoDownloadTaskStrategy;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The rules the download jobs rest on: playlist parsing, path checks, renaming a finished segment,
 * joining the segment downloads, a full pool.
 */
class DownloadRulesTest {

    /**
     * A fresh folder for each test, so every check starts empty.
     */
    @TempDir
    Path dir;

    /**
     * Blank lines, comment lines (even indented ones) and CRLF endings must be skipped or trimmed,
     * leaving the two segment names in order.
     */
    @Test
    void playlistSegmentsAreItsNonCommentLines() throws IOException {
        Path playlist = dir.resolve("index.m3u8");
        Files.write(playlist, "#EXTM3U\n#EXTINF:10.0,\nseg0.ts\n\n  #EXT-X-ENDLIST\r\n#EXTINF:9.5,\r\n seg1.ts \r\n"
                .getBytes());
        M3U8 m3u8 = M3U8Util.getM3U8ByFile(playlist.toString());
        assertEquals("[seg0.ts, seg1.ts]",
                m3u8.getTsList().stream().map(M3U8.Ts::getFile).collect(Collectors.toList()).toString());
    }

    /**
     * Each URL climbs out of basePath/key in a different way. ../key2 lands in a folder beside it,
     * and ../key resolves to the task folder itself rather than a file inside it. Both strategies
     * must refuse all four with the illegal-path message and create nothing, so the walk counts
     * only dir and downloads.
     */
    @Test
    void bothStrategiesRefuseAPathThatLeavesTheTaskFolder() throws IOException {
        Path base = Files.createDirectories(dir.resolve("downloads"));
        CustomerConfig config = new CustomerConfig();
        config.setDownloadBasePath(base + File.separator);
        config.setDownloadDomain("https://127.0.0.1:9/files");
        for (DownloadTaskStrategy strategy : new DownloadTaskStrategy[] {new VideoDownloadTaskStrategy(),
                new M3U8DownloadTaskStrategy()}) {
            // The strategies are built with new rather than injected, so reflection sets the
            // config they read.
            ReflectionTestUtils.setField(strategy, "customerConfig", config);
            for (String url : new String[] {"../escape.mp4", "a/../../escape.mp4", "../key2/escape.mp4", "../key"}) {
                DownloadTask task = new DownloadTask();
                task.setVideoInfoFileKey("key");
                task.setFileFullUrl(url);
                ResultBean result = strategy.finishTask(task);
                assertFalse(result.getSuccess(), url);
                assertEquals("下载路径非法！", result.getResultMessage());
            }
        }
        try (Stream<Path> files = Files.walk(dir)) {
            assertEquals(2, files.count(), "nothing but the two folders");
        }
    }

    /**
     * Each segment name must make executeM3U8TsDownloadTask throw a BusinessException before
     * anything is written, e.g. sub/../../seg.ts resolves to key/seg.ts, one level above key/hls.
     * The key folder must never be created.
     */
    @Test
    void segmentThatLeavesThePlaylistFolderIsRefusedBeforeDownload() {
        String playlistFolder = dir.resolve("key/hls") + File.separator;
        DownloadTaskServiceImpl service = new DownloadTaskServiceImpl();
        for (String segment : new String[] {"../seg0.ts", "../../../outside.ts", "sub/../../seg.ts"}) {
            assertThrows(BusinessException.class, () -> service.executeM3U8TsDownloadTask(new M3U8.Ts(segment),
                    playlistFolder, "https://127.0.0.1:9/files/hls/"), segment);
        }
        assertFalse(Files.exists(dir.resolve("key")));
    }

    /**
     * fixFileName moves the .temp file to the trimmed name in the same folder and returns the new
     * path. It returns null when the source is gone, when the name is blank or null, or when the
     * move fails.
     */
    @Test
    void finishedSegmentIsRenamedInItsFolder() throws IOException {
        Path temp = Files.write(dir.resolve("seg0.ts.temp"), new byte[] {1, 2});
        assertEquals(dir.resolve("seg0.ts").toString(), FileUtil.fixFileName(temp.toString(), " seg0.ts "));
        assertTrue(Files.exists(dir.resolve("seg0.ts")));
        assertFalse(Files.exists(temp));
        // The .temp file was already renamed above, so there is nothing left to move.
        assertNull(FileUtil.fixFileName(temp.toString(), "seg1.ts"));
        assertNull(FileUtil.fixFileName(dir.resolve("seg0.ts").toString(), "  "));
        assertNull(FileUtil.fixFileName(dir.resolve("seg0.ts").toString(), null));
        // a rename that fails (here: no such folder) gives no path
        Path other = Files.write(dir.resolve("seg1.ts.temp"), new byte[] {3});
        assertNull(FileUtil.fixFileName(other.toString(), "sub/seg1.ts"));
    }

    /**
     * One future that fails with an exception is enough for waitAllSuccess to return false rather
     * than throw.
     */
    @Test
    void aSegmentDownloadThatThrowsFailsThePlaylist() {
        assertFalse(new BaseDownloadTaskStrategy().waitAllSuccess(Arrays.asList(CompletableFuture.completedFuture(true),
                CompletableFuture.failedFuture(new IOException("connection reset")))));
    }

    /**
     * A pool initialised with 1 and 1 is full after the two submits below, one running and one
     * queued. A third submit from an interrupted thread must be rejected, and the thread's
     * interrupt flag must survive the rejection. The latch is released after 2 s and again in
     * finally, so the running task always ends.
     */
    @Test
    void anInterruptedSubmitterToAFullPoolIsRejected() throws Exception {
        ThreadPool.init("rules_full_pool", 1, 1);
        CountDownLatch release = new CountDownLatch(1);
        // one segment running, one queued: the pool is full
        ThreadPool.submit("rules_full_pool", () -> release.await(10, TimeUnit.SECONDS));
        ThreadPool.submit("rules_full_pool", () -> true);
        CompletableFuture.delayedExecutor(2, TimeUnit.SECONDS).execute(release::countDown);
        Thread.currentThread().interrupt();
        try {
            assertThrows(RejectedExecutionException.class, () -> ThreadPool.submit("rules_full_pool", () -> true));
        } finally {
            // Thread.interrupted() both checks the flag and clears it, so the test thread is not
            // left interrupted.
            assertTrue(Thread.interrupted(), "the interrupt is kept");
            release.countDown();
        }
    }
}
