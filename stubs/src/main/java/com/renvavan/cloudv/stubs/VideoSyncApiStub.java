package com.renvavan.cloudv.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvavan.cloudv.util.auth.ApiAuthException;
import com.renvavan.cloudv.util.auth.ApiAuthUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;

/**
 * STAND-IN, not the real service: a small video-sync API and its download domain for running
 * the download client on this machine. It serves HTTPS on one port from an embedded Tomcat:
 * the signed API under /vod/ (every call checked with ApiAuthUtil against the key pair it was
 * started with) and the files of one folder under /files/. Each file of the folder, walked
 * recursively, is a video, except .ts files, which belong to a playlist.
 */
public class VideoSyncApiStub {

    public static final String KEYSTORE_PASSWORD = "changeit";

    private final Path folder;
    private final int port;
    private final String accessKey;
    private final String secretKey;
    private final String keystore;
    // taskId -> VideoSyncTaskVo
    private final Map<String, JSONObject> tasks = new ConcurrentHashMap<>();
    // instanceGroup/instanceId
    private final Set<String> instances = ConcurrentHashMap.newKeySet();
    private Tomcat tomcat;

    public VideoSyncApiStub(Path folder, int port, String accessKey, String secretKey, String keystore) {
        this.folder = folder.toAbsolutePath().normalize();
        this.port = port;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.keystore = keystore;
    }

    /**
     * args: folder [port] [accessKey] [secretKey] [keystore]
     */
    public static void main(String[] args) throws Exception {
        VideoSyncApiStub stub = new VideoSyncApiStub(Paths.get(args.length > 0 ? args[0] : "videos"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8443,
                args.length > 2 ? args[2] : "demo-access-key",
                args.length > 3 ? args[3] : "demo-secret-key",
                args.length > 4 ? args[4] : "stubs/localhost.p12");
        stub.start();
        System.out.println("video-sync API stand-in on https://localhost:" + stub.port + " serving " + stub.folder);
        stub.tomcat.getServer().await();
    }

    public synchronized void start() throws IOException, LifecycleException {
        tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("video-sync-stub").toString());
        Connector connector = new Connector();
        connector.setPort(port);
        connector.setSecure(true);
        connector.setScheme("https");
        connector.setProperty("SSLEnabled", "true");
        SSLHostConfig sslHostConfig = new SSLHostConfig();
        SSLHostConfigCertificate certificate = new SSLHostConfigCertificate(sslHostConfig,
                SSLHostConfigCertificate.Type.UNDEFINED);
        certificate.setCertificateKeystoreFile(new File(keystore).getAbsolutePath());
        certificate.setCertificateKeystorePassword(KEYSTORE_PASSWORD);
        sslHostConfig.addCertificate(certificate);
        connector.addSslHostConfig(sslHostConfig);
        tomcat.setConnector(connector);
        Context context = tomcat.addContext("", null);
        Tomcat.addServlet(context, "api", new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                handle(request, response);
            }
        });
        context.addServletMappingDecoded("/*", "api");
        tomcat.start();
        if (connector.getState() != LifecycleState.STARTED) {
            tomcat.stop();
            tomcat.destroy();
            throw new IllegalStateException("HTTPS connector did not start on port " + port);
        }
    }

    public Map<String, JSONObject> getTasks() {
        return tasks;
    }

    public Set<String> getInstances() {
        return instances;
    }

    private void handle(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String uri = request.getRequestURI();
        if (uri.startsWith("/files/")) {
            serveFile(request.getPathInfo().substring("/files/".length()), response);
            return;
        }
        String requestId = UUID.randomUUID().toString();
        request.setCharacterEncoding("UTF-8");
        byte[] body = ApiAuthUtil.getBody(request, requestId);
        try {
            if (!accessKey.equals(request.getHeader("X-WS-AccessKey"))) {
                throw new ApiAuthException("unknown access key", 4002);
            }
            ApiAuthUtil.authWithBody(request, secretKey, requestId, body);
        } catch (ApiAuthException e) {
            reply(response, HttpServletResponse.SC_UNAUTHORIZED, e.getErrorCode(), e.getMessage(), null);
            return;
        }
        switch (uri) {
            case "/vod/instanceregister/register":
                instances.add(request.getParameter("instanceGroup") + "/" + request.getParameter("instanceId"));
                System.out.println("instance registered: " + request.getParameter("instanceGroup") + "/"
                        + request.getParameter("instanceId"));
                reply(response, 200, 200, "ok", null);
                break;
            case "/vod/videoSync/batchCreateSyncTask":
                createTasks(JSON.parseObject(new String(body, StandardCharsets.UTF_8)), response);
                break;
            case "/vod/videoSync/queryDealingSyncTask":
                queryDealingTasks(JSON.parseObject(new String(body, StandardCharsets.UTF_8)), response);
                break;
            case "/vod/videoSync/updateSyncTaskStatus":
                updateTaskStatus(JSON.parseObject(new String(body, StandardCharsets.UTF_8)), response);
                break;
            default:
                reply(response, 404, 404, "no such api: " + uri, null);
        }
    }

    private synchronized void createTasks(JSONObject request, HttpServletResponse response) throws IOException {
        String instanceGroup = request.getString("instanceGroup");
        String instanceId = request.getString("instanceId");
        if (!instances.contains(instanceGroup + "/" + instanceId)) {
            reply(response, 404, 404, "instance not registered: " + instanceGroup + "/" + instanceId, null);
            return;
        }
        long from = request.getLongValue("createTimeFrom");
        long to = request.getLongValue("createTimeTo");
        JSONArray taskList = new JSONArray();
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String relative = folder.relativize(file).toString().replace(File.separatorChar, '/');
                long time = Files.getLastModifiedTime(file).to(TimeUnit.SECONDS);
                String videoId = videoId(relative);
                if (relative.endsWith(".ts") || time < from || time > to || tasks.values().stream()
                        .anyMatch(task -> videoId.equals(task.getString("needSyncVideoId"))
                                && instanceGroup.equals(task.getString("instanceGroup"))
                                && instanceId.equals(task.getString("instanceId")))) {
                    continue;
                }
                JSONObject task = handOut(instanceGroup, instanceId, relative);
                task.put("fileSize", Files.size(file));
                task.put("createTime", time);
                taskList.add(task);
            }
        }
        reply(response, 200, 200, "ok", new JSONObject().fluentPut("taskList", taskList));
    }

    /**
     * Hands the video at this path of the folder to the instance as a new DEALING task.
     */
    public synchronized JSONObject handOut(String instanceGroup, String instanceId, String relative) {
        String videoId = videoId(relative);
        String name = relative.substring(relative.lastIndexOf('/') + 1);
        JSONObject task = new JSONObject();
        task.put("taskId", UUID.randomUUID().toString().replace("-", ""));
        task.put("instanceId", instanceId);
        task.put("instanceGroup", instanceGroup);
        task.put("needSyncVideoId", videoId);
        task.put("videoInfoFileKey", videoId);
        task.put("fileFullUrl", relative);
        task.put("suffix", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        task.put("videoName", name);
        task.put("taskStatus", "DEALING");
        tasks.put(task.getString("taskId"), task);
        return task;
    }

    /**
     * A stable id of the video, from its path in the folder.
     */
    private static String videoId(String relative) {
        return UUID.nameUUIDFromBytes(relative.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private void queryDealingTasks(JSONObject request, HttpServletResponse response) throws IOException {
        JSONArray taskList = new JSONArray();
        tasks.values().stream()
                .filter(task -> "DEALING".equals(task.getString("taskStatus"))
                        && task.getString("instanceGroup").equals(request.getString("instanceGroup"))
                        && task.getString("instanceId").equals(request.getString("instanceId")))
                .forEach(taskList::add);
        reply(response, 200, 200, "ok", new JSONObject().fluentPut("taskList", taskList));
    }

    private void updateTaskStatus(JSONObject request, HttpServletResponse response) throws IOException {
        JSONObject task = tasks.get(request.getString("taskId"));
        if (task == null) {
            reply(response, 404, 404, "no such task: " + request.getString("taskId"), null);
            return;
        }
        task.put("taskStatus", request.getString("taskStatus"));
        System.out.println("task " + task.getString("taskId") + " video " + task.getString("fileFullUrl") + " "
                + task.getString("taskStatus"));
        reply(response, 200, 200, "ok", null);
    }

    private void serveFile(String relative, HttpServletResponse response) throws IOException {
        Path file = folder.resolve(relative).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            reply(response, 404, 404, "file not found: " + relative, null);
            return;
        }
        response.setContentType("application/octet-stream");
        response.setContentLengthLong(Files.size(file));
        Files.copy(file, response.getOutputStream());
    }

    private static void reply(HttpServletResponse response, int status, int code, String msg, Object data)
            throws IOException {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        response.setStatus(status);
        response.setContentType("application/json;charset=UTF-8");
        response.getOutputStream().write(result.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
