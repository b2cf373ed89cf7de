/*
 * Runs the whole download client in one Spring Boot context on an in-memory H2 database, against a
 * VideoSyncApiStub on a free local port. It checks each job end to end: pulling and registering
 * while the API is down, downloading plain files and playlists, marking and retrying failures,
 * resuming interrupted downloads, resending failed API calls, deleting old rows, storing dealing
 * tasks and shutting down. All tests share the context, the database, the files on disk and the
 * stub's state, so later tests depend on what earlier ones leave behind. They run in @Order order.
 * Because the client's loops run on their own threads, the tests poll with await instead of
 * expecting results at once.
 */
package com.renvavan.cloudv.downloadclient;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.renvavan.cloudv.downloadclient.bean.api.CreateSyncTaskRequest;
import com.renvavan.cloudv.downloadclient.bean.api.QueryDealingSyncTaskRequest;
import com.renvavan.cloudv.downloadclient.config.CloudvConfig;
import com.renvavan.cloudv.downloadclient.config.CustomerConfig;
import com.renvavan.cloudv.downloadclient.entity.DownloadTask;
import com.renvavan.cloudv.downloadclient.entity.HttpErrorTask;
import com.renvavan.cloudv.downloadclient.entity.enums.DowdloadStatusEnum;
import com.renvavan.cloudv.downloadclient.entity.enums.HttpTaskStatusEnum;
import com.renvavan.cloudv.downloadclient.listener.ShutdownListener;
import com.renvavan.cloudv.downloadclient.quartz.FailAPIHttpTaskReSendQuartz;
import com.renvavan.cloudv.downloadclient.quartz.FailTaskReDownloadQuartz;
import com.renvavan.cloudv.downloadclient.quartz.UnusedDataDeleteQuartz;
import com.renvavan.cloudv.downloadclient.repository.DownloadTaskRepository;
import com.renvavan.cloudv.downloadclient.repository.HttpErrorTaskRepository;
import com.renvavan.cloudv.downloadclient.runnable.DownloadInterruptTaskRunnable;
import com.renvavan.cloudv.downloadclient.service.ApiService;
import com.renvavan.cloudv.downloadclient.service.DownloadTaskService;
import com.renvavan.cloudv.downloadclient.service.HttpErrorTaskService;
import com.renvavan.cloudv.downloadclient.thread.ThreadPool;
import com.renvavan.cloudv.downloadclient.util.TimeUtil;
import com.renvavan.cloudv.stubs.VideoSyncApiStub;
import com.renvavan.cloudv.util.httpclient.CloudvHttpClient;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Each job of the client through its own Spring context, as the program starts it, against the
 * video-sync API stand-in in this JVM. The stand-in starts in the second test, so the client
 * first runs with no API there. The tests build on each other and run in order.
 */
@SpringBootTest(properties = {"spring.datasource.url=jdbc:h2:mem:jobs;DB_CLOSE_DELAY=-1",
        "cloudv.downloadtask.normal_download_thread_sleep_time=300", "cloudv.downloadtask.max_retry_time=2",
        "cron.fail_api_httptask_re_send=0 0 0 1 1 ?", "cron.fail_task_re_download=0 0 0 1 1 ?",
        "cron.unused_data_delete=0 0 0 1 1 ?"})
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@ExtendWith(OutputCaptureExtension.class)
class DownloadClientJobsTest {

    // Group and instance ids the client registers with; they must match the shipped configuration,
    // which the first test checks for INSTANCE and the third finds in the log.
    private static final String GROUP = "default-group";
    private static final String INSTANCE = "instance-1";
    // Real path of a fresh temp folder that holds both the served videos and the client's
    // downloads, so a single walk can search all written files.
    private static final Path ROOT = tempDirectory();
    // Folder the stub serves files from; tests write source videos here under their relative URLs.
    private static final Path VIDEOS = ROOT.resolve("videos");
    // two levels below ROOT, so that a path escaping the task folder still lands inside ROOT
    private static final Path DOWNLOADS = ROOT.resolve("client/downloads");
    // A free port found by binding port 0; the stub listens on it, and the client's API and
    // download domains both point at it.
    private static final int PORT = freePort();
    // Built here but started only in the third test, so the client's first calls find nothing
    // listening; the JVM's trust store property is passed on to it.
    private static final VideoSyncApiStub API = new VideoSyncApiStub(VIDEOS, PORT, "demo-access-key",
            "demo-secret-key", System.getProperty("javax.net.ssl.trustStore"));

    @Autowired
    private ApplicationContext context;
    @Autowired
    private CloudvConfig cloudvConfig;
    @Autowired
    private CustomerConfig customerConfig;
    @Autowired
    private ApiService apiService;
    @Autowired
    private DownloadTaskService downloadTaskService;
    @Autowired
    private HttpErrorTaskService httpErrorTaskService;
    @Autowired
    private DownloadTaskRepository downloadTaskRepository;
    @Autowired
    private HttpErrorTaskRepository httpErrorTaskRepository;
    @Autowired
    private FailTaskReDownloadQuartz failTaskReDownloadQuartz;
    @Autowired
    private FailAPIHttpTaskReSendQuartz failAPIHttpTaskReSendQuartz;
    @Autowired
    private UnusedDataDeleteQuartz unusedDataDeleteQuartz;
    // Used only to count the scheduled tasks the context registered.
    @Autowired
    private ScheduledTaskHolder scheduledTaskHolder;

    // Set before the context starts, so the client calls the API at localhost:PORT, downloads from
    // the stub's /files path and saves under DOWNLOADS. The base path ends in a separator, e.g.
    // .../client/downloads/, the same form DownloadRulesTest gives setDownloadBasePath.
    @DynamicPropertySource
    static void pointAtTheStandIn(DynamicPropertyRegistry registry) {
        registry.add("cloudv.download.api_domain", () -> "localhost:" + PORT);
        registry.add("customer.download.download_domain", () -> "https://localhost:" + PORT + "/files");
        registry.add("customer.download.download_base_path", () -> DOWNLOADS + File.separator);
    }

    // Three scheduled tasks are registered, but the cron properties above fire only at midnight on
    // 1 January, so the later tests call the three jobs themselves. The download table also starts
    // empty.
    @Test
    @Order(1)
    void startsWithTheShippedSettings() {
        assertEquals("10", cloudvConfig.getBatchTaskSize());
        assertEquals(3, cloudvConfig.getDataRetentionTime());
        assertEquals(INSTANCE, customerConfig.getInstanceId());
        assertEquals(3, scheduledTaskHolder.getScheduledTasks().size());
        assertEquals(0, downloadTaskRepository.count());
    }

    // With nothing listening on PORT, the client's pull gets no HTTP response. It must be kept as
    // an HttpErrorTask in CREATE status with code 0, retry count 0 and a JSON body naming
    // INSTANCE.
    @Test
    @Order(2)
    void pullWithTheApiDownIsKeptAsHttpErrorTask() {
        await(() -> httpErrorTaskService.findByStatus(HttpTaskStatusEnum.CREATE.getStatus()).stream()
                .anyMatch(row -> row.getCode() == 0 && JSONObject.parseObject(row.getBody())
                        .getString("instanceId").equals(INSTANCE) && row.getRetryTime() == 0));
    }

    // Counts registration attempts in the log: split gives more than two pieces once the group and
    // instance text has appeared at least twice, e.g. two attempts give three pieces. Starting the
    // stub then lets a later attempt register GROUP/INSTANCE.
    @Test
    @Order(3)
    void registrationIsRetriedUntilTheApiAnswers(CapturedOutput output) throws Exception {
        // two failed registrations, 3 s apart
        await(() -> output.getOut().split("instanceGroup =" + GROUP + ", instanceId=" + INSTANCE).length > 2);
        // Nothing could register while the stub was down.
        assertTrue(API.getInstances().isEmpty());
        API.start();
        await(() -> API.getInstances().contains(GROUP + "/" + INSTANCE));
    }

    // Writes a 300 000-byte video and a playlist of two segments into the served folder, then
    // waits until the stub sees both tasks reported SUCCESS. Each download must match byte for
    // byte at DOWNLOADS/videoInfoFileKey/fileFullUrl, and segments land beside their playlist.
    @Test
    @Order(4)
    void plainVideoAndPlaylistAreDownloadedAndReported() throws IOException {
        byte[] video = write("c4/video.mp4", 300_000);
        byte[] segment = write("c5/hls/seg1.ts", 70_000);
        write("c5/hls/seg0.ts", 50_000);
        // Only seg0.ts and seg1.ts are non-comment lines, so these two segments are what the
        // client fetches.
        Files.write(VIDEOS.resolve("c5/hls/index.m3u8"),
                "#EXTM3U\n#EXTINF:10.0,\nseg0.ts\n#EXTINF:10.0,\nseg1.ts\n#EXT-X-ENDLIST\n".getBytes());
        // The test saves no rows itself; both tasks reach the client through its own pull from the
        // stub.
        JSONObject videoTask = awaitReported("c4/video.mp4", "SUCCESS");
        JSONObject playlistTask = awaitReported("c5/hls/index.m3u8", "SUCCESS");

        assertArrayEquals(video, Files.readAllBytes(downloaded(videoTask, "c4/video.mp4")));
        assertArrayEquals(segment, Files.readAllBytes(downloaded(playlistTask, "c5/hls/seg1.ts")));
        assertTrue(Files.exists(downloaded(playlistTask, "c5/hls/seg0.ts")));
        assertTrue(Files.exists(downloaded(playlistTask, "c5/hls/index.m3u8")));
        assertEquals(DowdloadStatusEnum.DOWDLOAD_SUCCESS.getStatus(), row(videoTask).getStatus());
        assertEquals(DowdloadStatusEnum.DOWDLOAD_SUCCESS.getStatus(), row(playlistTask).getStatus());
        assertEquals("video.mp4", row(videoTask).getFileName());
    }

    // Removing the stub's record makes it hand the same video out again, yet the client must keep
    // a single row for that video. A call for an unknown instance must then leave no HttpErrorTask
    // behind.
    @Test
    @Order(5)
    void heldTaskIsNotStoredTwiceAnd404EnvelopeIsNotKept() {
        String videoId = API.getTasks().values().stream().filter(t -> t.getString("fileFullUrl").equals("c4/video.mp4"))
                .findFirst().get().getString("needSyncVideoId");
        // the API forgets it handed the video out, and hands it out again
        API.getTasks().values().removeIf(t -> t.getString("needSyncVideoId").equals(videoId));
        // Pulls synchronously on the test thread; the next assertion shows the stub handed the
        // video out again.
        apiService.initCreateDownloadTaskFromApi();
        assertTrue(API.getTasks().values().stream().anyMatch(t -> t.getString("needSyncVideoId").equals(videoId)));
        assertEquals(1, downloadTaskRepository.findAll().stream()
                .filter(t -> t.getNeedSyncVideoId().equals(videoId)).count());

        // The stub knows no instance named not-registered, and no HttpErrorTask body may hold this
        // request's trans number c5-404.
        CreateSyncTaskRequest unknownInstance = new CreateSyncTaskRequest();
        unknownInstance.setInstanceGroup(GROUP);
        unknownInstance.setInstanceId("not-registered");
        unknownInstance.setTransNo("c5-404");
        apiService.createDownloadTaskFromApi(unknownInstance);
        assertFalse(httpErrorTaskRepository.findAll().stream().anyMatch(row -> row.getBody().contains("c5-404")));
    }

    // Saves three CREATE rows directly and lets the download loop pick them up: one for a file the
    // stub lacks, one with an empty URL, and one whose path climbs out of the task folder. The
    // empty URL fails completely and is reported FAILED to the stub. The other two end in
    // DOWDLOAD_FAIL with their reason in remark. A playlist whose segment climbs out also fails,
    // and afterwards no file named c6-escape exists anywhere under ROOT.
    @Test
    @Order(6)
    void failedDownloadsAreMarked() throws IOException {
        DownloadTask missing = save(API.handOut(GROUP, INSTANCE, "c6/missing.mp4"), DowdloadStatusEnum.CREATE);
        DownloadTask emptyUrl = save(API.handOut(GROUP, INSTANCE, ""), DowdloadStatusEnum.CREATE);
        // From DOWNLOADS/<key>, two levels up is ROOT/client, so even a successful escape would
        // stay inside ROOT, where the walk below would find it.
        DownloadTask escaping = save(API.handOut(GROUP, INSTANCE, "../../c6-escape.mp4"), DowdloadStatusEnum.CREATE);
        Files.createDirectories(VIDEOS.resolve("c6/evil"));
        // From the playlist folder DOWNLOADS/<key>/c6/evil, three levels up is DOWNLOADS, again
        // inside ROOT.
        Files.write(VIDEOS.resolve("c6/evil/evil.m3u8"), "#EXTM3U\n../../../c6-escape.ts\n".getBytes());

        await(() -> status(missing) == DowdloadStatusEnum.DOWDLOAD_FAIL.getStatus());
        assertTrue(row(missing).getRemark().contains("file not found"), row(missing).getRemark());
        await(() -> status(emptyUrl) == DowdloadStatusEnum.DOWDLOAD_COMPLETE_FAIL.getStatus());
        assertEquals("FAILED", API.getTasks().get(emptyUrl.getTaskId()).getString("taskStatus"));
        await(() -> status(escaping) == DowdloadStatusEnum.DOWDLOAD_FAIL.getStatus());
        assertEquals("下载路径非法！", row(escaping).getRemark());
        // No row is saved for this playlist here; the test waits until the stub has a task for it
        // and the client has stored a row.
        JSONObject evil = awaitHandedOut("c6/evil/evil.m3u8");
        await(() -> row(evil) != null && row(evil).getStatus() == DowdloadStatusEnum.DOWDLOAD_FAIL.getStatus());
        assertEquals("TS文件下载异常！", row(evil).getRemark());
        try (Stream<Path> files = Files.walk(ROOT)) {
            assertFalse(files.anyMatch(path -> path.getFileName().toString().startsWith("c6-escape")));
        }
    }

    // The three tasks that ended in DOWDLOAD_FAIL above each record one attempt; the empty-URL
    // task is already completely failed, so it is not among them. With max_retry_time 2, the first
    // retry run raises each count to 2 and leaves the task failed. The second run marks each task
    // completely failed and reports FAILED to the stub. Both runs are called directly and finish
    // before the checks that follow.
    @Test
    @Order(7)
    void failedDownloadsAreRetriedUntilMaxRetryTime() {
        List<DownloadTask> failed = downloadTaskService.getFailDownloadTask(10);
        assertEquals(3, failed.size());
        failed.forEach(task -> assertEquals(1, task.getRetryTime()));
        failTaskReDownloadQuartz.failTaskReDownload();
        failed.forEach(task -> {
            assertEquals(2, row(task).getRetryTime());
            assertEquals(DowdloadStatusEnum.DOWDLOAD_FAIL.getStatus(), status(task));
        });
        failTaskReDownloadQuartz.failTaskReDownload();
        failed.forEach(task -> {
            assertEquals(DowdloadStatusEnum.DOWDLOAD_COMPLETE_FAIL.getStatus(), status(task));
            assertEquals("FAILED", API.getTasks().get(task.getTaskId()).getString("taskStatus"));
        });
    }

    @Test
    @Order(8)
    void interruptedDownloadsAreDownloadedAgainAtStart() throws IOException {
        // A DOWNLAODING row acts like a download cut off when the client stopped; its source file
        // is written only after the row is saved.
        DownloadTask interrupted = save(API.handOut(GROUP, INSTANCE, "c7/resume.mp4"), DowdloadStatusEnum.DOWNLAODING);
        byte[] video = write("c7/resume.mp4", 20_000);
        // Constructed with new and run on the test thread, so the checks below see its finished
        // work; it downloads the file again, marks the row successful and reports SUCCESS.
        new DownloadInterruptTaskRunnable().run();
        assertEquals(DowdloadStatusEnum.DOWDLOAD_SUCCESS.getStatus(), status(interrupted));
        assertEquals("SUCCESS", API.getTasks().get(interrupted.getTaskId()).getString("taskStatus"));
        assertArrayEquals(video, Files.readAllBytes(DOWNLOADS.resolve(interrupted.getVideoInfoFileKey())
                .resolve("c7/resume.mp4")));
    }

    // Registers a second instance with the stub, then stores two failed pulls with the same body,
    // one new and one already at retryTime 6. One resend run must succeed the first call and store
    // the stub's tasks for instance resend, among them the c4 and c5 files from earlier. It must
    // also mark the second call FAIL and leave no row in CREATE.
    @Test
    @Order(9)
    void failedApiCallsAreSentAgain() {
        API.getInstances().add(GROUP + "/resend");
        HttpErrorTask resend = new HttpErrorTask();
        resend.setCode(0);
        // The window from 0 to Integer.MAX_VALUE (2147483647) covers every creation time the stub
        // can hold.
        resend.setBody("{\"instanceGroup\":\"" + GROUP + "\",\"instanceId\":\"resend\",\"createTimeFrom\":0,"
                + "\"createTimeTo\":2147483647}");
        resend = httpErrorTaskService.save(resend);
        HttpErrorTask exhausted = new HttpErrorTask();
        exhausted.setBody(resend.getBody());
        exhausted = httpErrorTaskService.save(exhausted);
        // Set after the service save and written through the repository, so the stored row carries
        // 6.
        exhausted.setRetryTime(6);
        httpErrorTaskRepository.save(exhausted);

        failAPIHttpTaskReSendQuartz.failAPIHttpTaskReSend();
        assertEquals(HttpTaskStatusEnum.SUCCESS.getStatus(), httpErrorTaskRepository.findById(resend.getId()).get().getStatus());
        assertEquals(HttpTaskStatusEnum.FAIL.getStatus(), httpErrorTaskRepository.findById(exhausted.getId()).get().getStatus());
        assertTrue(httpErrorTaskService.findByStatus(HttpTaskStatusEnum.CREATE.getStatus()).isEmpty());
        List<String> stored = downloadTaskRepository.findAll().stream().filter(t -> t.getInstanceId().equals("resend"))
                .map(DownloadTask::getFileFullUrl).collect(Collectors.toList());
        assertTrue(stored.contains("c4/video.mp4") && stored.contains("c5/hls/index.m3u8"), stored.toString());
    }

    // Saves rows 200 days and one hour old and runs the cleanup once. Only the old successful row
    // lies past the retention (getDataRetentionTime() is 3 here), so only it is deleted. Old
    // completely failed and still-downloading rows stay.
    @Test
    @Order(10)
    void oldSuccessfulRowsAreDeleted() {
        // Subtracts 200 × 24 × 3600 = 17 280 000 from the current time.
        int longAgo = TimeUtil.getCurrentTime() - 200 * 24 * 3600;
        DownloadTask oldSuccess = saveAt(DowdloadStatusEnum.DOWDLOAD_SUCCESS, longAgo);
        DownloadTask newSuccess = saveAt(DowdloadStatusEnum.DOWDLOAD_SUCCESS, TimeUtil.getCurrentTime() - 3600);
        DownloadTask oldFailed = saveAt(DowdloadStatusEnum.DOWDLOAD_COMPLETE_FAIL, longAgo);
        DownloadTask oldPending = saveAt(DowdloadStatusEnum.DOWNLAODING, longAgo);
        unusedDataDeleteQuartz.unUsedDataDelete();
        assertFalse(downloadTaskRepository.existsById(oldSuccess.getId()));
        assertTrue(downloadTaskRepository.existsById(newSuccess.getId()));
        assertTrue(downloadTaskRepository.existsById(oldFailed.getId()));
        assertTrue(downloadTaskRepository.existsById(oldPending.getId()));
    }

    // Queries the stub for tasks of INSTANCE still being dealt with. Only that instance's task
    // becomes a row, named from its URL; the task handed to instance-2 gets no row.
    @Test
    @Order(11)
    void dealingTasksOfTheApiAreStored() {
        JSONObject dealing = API.handOut(GROUP, INSTANCE, "c11/dealing.mp4");
        JSONObject otherInstance = API.handOut(GROUP, "instance-2", "c11/other.mp4");
        QueryDealingSyncTaskRequest request = new QueryDealingSyncTaskRequest();
        request.setInstanceGroup(GROUP);
        request.setInstanceId(INSTANCE);
        apiService.queryDealingTaskFromApi(request);
        assertEquals("dealing.mp4", row(dealing).getFileName());
        assertNull(row(otherInstance));
    }

    // First waits until the client has no undownloaded tasks, so the failure checked here comes
    // from the new row. With the served folder moved away, pulls fail and the log shows status
    // 500, yet the locally saved row is still attempted and ends failed. The finally block puts
    // the folder back even when an assertion fails.
    @Test
    @Order(12)
    void localTasksAreStillDownloadedWhileThePullFails(CapturedOutput output) throws IOException {
        await(() -> downloadTaskService.getUnDownloadTask(10).isEmpty());
        // without its folder the stand-in answers a pull with an HTML error page
        Path away = Files.move(VIDEOS, ROOT.resolve("videos-away"));
        try {
            DownloadTask local = save(API.handOut(GROUP, INSTANCE, "c12/local.mp4"), DowdloadStatusEnum.CREATE);
            await(() -> status(local) == DowdloadStatusEnum.DOWDLOAD_FAIL.getStatus());
            assertTrue(output.getOut().contains("statusCode=500"));
        } finally {
            Files.move(away, VIDEOS);
        }
    }

    // Calls ShutdownListener.destroy directly. Afterwards no SimpleThreadFactory thread of the
    // common, download_video or download_m3u8_ts pools is alive, a submit to download_video is
    // rejected, and an HTTP GET to the stub no longer succeeds. @DirtiesContext discards this
    // context, whose pools and client are now closed.
    @Test
    @Order(13)
    @DirtiesContext
    void shutdownStopsLoopsPoolsAndHttpClient(CapturedOutput output) {
        // what closing the context (Ctrl-C, SIGTERM) runs
        context.getBean(ShutdownListener.class).destroy();
        assertTrue(output.getOut().contains("shutdown threadPool end"));
        // the register and download loops ran on the common pool, and every pool has ended
        assertFalse(Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getName().matches("(common|download_video|download_m3u8_ts)-thread-\\d+")));
        assertThrows(RejectedExecutionException.class, () -> ThreadPool.submit("download_video", () -> true));
        assertFalse(CloudvHttpClient.get("https://localhost:" + PORT + "/files/c4/video.mp4", null, null).isSendSuccess());
    }

    // Builds a row for GROUP/INSTANCE from a task the stub handed out, copying its ids, key, URL
    // and suffix with the given status, and saves it through the service.
    private DownloadTask save(JSONObject task, DowdloadStatusEnum status) {
        DownloadTask row = new DownloadTask();
        row.setTaskId(task.getString("taskId"));
        row.setInstanceGroup(GROUP);
        row.setInstanceId(INSTANCE);
        row.setNeedSyncVideoId(task.getString("needSyncVideoId"));
        row.setVideoInfoFileKey(task.getString("videoInfoFileKey"));
        row.setFileFullUrl(task.getString("fileFullUrl"));
        row.setSuffix(task.getString("suffix"));
        row.setStatus(status.getStatus());
        return downloadTaskService.save(row);
    }

    // Hands out a task under instance c10 with a URL unique to each time, then overwrites
    // createTime and saves again through the repository, so the row carries the chosen time.
    private DownloadTask saveAt(DowdloadStatusEnum status, int createTime) {
        DownloadTask row = save(API.handOut(GROUP, "c10", "c10/" + createTime + ".mp4"), status);
        row.setCreateTime(createTime);
        return downloadTaskRepository.save(row);
    }

    // Reloads the row by id, so checks see what the client's threads wrote; it throws if the row
    // is gone.
    private DownloadTask row(DownloadTask task) {
        return downloadTaskRepository.findById(task.getId()).get();
    }

    // Finds the row for a stub task by its task id, or returns null when the client stored none.
    private DownloadTask row(JSONObject task) {
        return downloadTaskRepository.findAll().stream().filter(t -> task.getString("taskId").equals(t.getTaskId()))
                .findFirst().orElse(null);
    }

    private int status(DownloadTask task) {
        return row(task).getStatus();
    }

    // Where the client saves a file: DOWNLOADS/videoInfoFileKey/relative URL.
    private static Path downloaded(JSONObject task, String relative) {
        return DOWNLOADS.resolve(task.getString("videoInfoFileKey")).resolve(relative);
    }

    // Waits for the stub to hold a task for this URL, then returns the first such task.
    private static JSONObject awaitHandedOut(String relative) {
        await(() -> API.getTasks().values().stream().anyMatch(t -> t.getString("fileFullUrl").equals(relative)));
        return API.getTasks().values().stream().filter(t -> t.getString("fileFullUrl").equals(relative)).findFirst().get();
    }

    // Then polls that same task object until its taskStatus equals the given status.
    private static JSONObject awaitReported(String relative, String status) {
        JSONObject task = awaitHandedOut(relative);
        await(() -> status.equals(task.getString("taskStatus")));
        return task;
    }

    // Fills the file from a Random seeded with its size, so files of different sizes, like the 300
    // 000- and 70 000-byte ones, get different content. Creates missing parent folders and returns
    // the bytes for comparison.
    private static byte[] write(String relative, int size) throws IOException {
        byte[] content = new byte[size];
        new Random(size).nextBytes(content);
        Path file = VIDEOS.resolve(relative).normalize();
        Files.createDirectories(file.getParent());
        Files.write(file, content);
        return content;
    }

    // Polls every 100 ms and fails the test after 30 s; an interrupt is restored and rethrown as
    // an exception rather than ignored.
    private static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "condition not met in 30 s");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }

    // Runs before the static fields below it, so VIDEOS, DOWNLOADS and the stub all find their
    // folders already created; toRealPath returns the path with symbolic links resolved.
    private static Path tempDirectory() {
        try {
            Path root = Files.createTempDirectory("jobs").toRealPath();
            Files.createDirectories(root.resolve("videos"));
            Files.createDirectories(root.resolve("client/downloads"));
            return root;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Binding port 0 makes the system pick a free port; the socket is closed again and only the
    // number is kept.
    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
