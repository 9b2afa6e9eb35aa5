/*
 * Stand-in for the Wi-Fi test device's HTTP command port and for the two upload servers (ticket
 * server, data-centre upload). Only what the app sends is served; the RTSP live feed is not.
 * JDK only (com.sun.net.httpserver), listens on 127.0.0.1.
 *
 * Run from the repo root:  java stubs/device/java/devicestandin/DeviceStandIn.java [options]
 *   --device-port N (12913)  --server-port N (8080)  --data DIR (target/device-standin)
 *   --clip FILE (src/main/assets/videos/vid_demo_low.mp4)  --snapshot FILE (stubs/device/snapshot.jpg)
 *   --record-ms N (3000: a recording ends by itself after this)  --upload-limit BYTES (52428800)
 * In-process: new DeviceStandIn(0, 0, dir) (0 = free port), set the public fields, start(), stop().
 *
 * Device port: GET /<command>, one JSON line: getInfo, startRecord, stopRecord, getClips,
 *   startStream, stopStream, takeSnapshot; clips and snapshots are served under /clips/, /snapshots/.
 * Server port: POST /openTicket (multipart, file part "videoFile"), stored in DATA/tickets/<id>/;
 *   POST /uploadVideofromTest/ (parts "file", "data"), stored in DATA/uploads/<n>/, 413 over the limit.
 *   Each part is stored as a file named by its filename, else by its part name.
 */
package devicestandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceStandIn {
    /**
     * getInfo always reports these two fixed strings (the build string as both fw and build),
     * where a real device would report its own firmware, build and unit type.
     */
    public static final String BUILD = "0.0.0-standin", UNIT_TYPE = "standin";

    public Path clipFile = Paths.get("src/main/assets/videos/vid_demo_low.mp4");
    public Path snapshotFile = Paths.get("stubs/device/snapshot.jpg");
    public long recordMillis = 3000;
    public long uploadLimit = 50L << 20;
    /** getClips answers {"clips":[]} instead of {"error":"no_dir"} while there is no clip. */
    public boolean emptyClipList;

    private final int devicePortWanted, serverPortWanted;
    private final Path dataDir;
    private HttpServer device, server;
    private ExecutorService pool;
    private ScheduledExecutorService timer;

    // device state
    private boolean recording, streaming;
    private ScheduledFuture<?> recordEnd;
    private final List<String> clips = new ArrayList<>();   // clips of the latest recording
    private final Set<String> issued = new HashSet<>();      // every clip/snapshot name handed out
    private int seq;

    private record Part(String filename, byte[] data) { }

    public DeviceStandIn(int devicePort, int serverPort, Path dataDir) {
        this.devicePortWanted = devicePort;
        this.serverPortWanted = serverPort;
        this.dataDir = dataDir;
    }

    public void start() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        pool = Executors.newCachedThreadPool();
        timer = Executors.newSingleThreadScheduledExecutor();
        device = HttpServer.create(new InetSocketAddress(lo, devicePortWanted), 0);
        device.createContext("/", ex -> handle(ex, this::deviceRequest));
        device.setExecutor(pool);
        server = HttpServer.create(new InetSocketAddress(lo, serverPortWanted), 0);
        server.createContext("/openTicket", ex -> handle(ex, this::openTicket));
        server.createContext("/uploadVideofromTest/", ex -> handle(ex, this::upload));
        server.setExecutor(pool);
        device.start();
        server.start();
    }

    public void stop() {
        device.stop(0);
        server.stop(0);
        timer.shutdownNow();
        pool.shutdownNow();
    }

    public int getDevicePort() { return device.getAddress().getPort(); }

    public int getServerPort() { return server.getAddress().getPort(); }

    private interface Handler { void run(HttpExchange ex) throws IOException; }

    private void handle(HttpExchange ex, Handler h) throws IOException {
        try {
            h.run(ex);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            ex.close();
        }
    }

    private void deviceRequest(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + getDevicePort());
        if (path.startsWith("/clips/") || path.startsWith("/snapshots/")) {
            boolean known;
            synchronized (this) { known = issued.contains(path.substring(path.lastIndexOf('/') + 1)); }
            // Every clip URL serves the same clipFile and every snapshot URL the same
            // snapshotFile, so all recordings and snapshots return identical bytes, unlike a
            // camera that captures new footage each time.
            Path file = path.startsWith("/clips/") ? clipFile : snapshotFile;
            if (!known || !Files.isRegularFile(file)) {
                send(ex, 404, "{\"error\":\"not_found\"}");
                return;
            }
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".mp4") ? "video/mp4" : "image/jpeg");
            byte[] bytes = Files.readAllBytes(file);
            ex.sendResponseHeaders(200, bytes.length);   // sets Content-Length
            try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
            log(ex, 200);
            return;
        }
        String json = command(path.substring(1), base);
        send(ex, json == null ? 404 : 200, json == null ? "{\"error\":\"unknown_command\"}" : json);
    }

    private synchronized String command(String command, String base) {
        switch (command) {
            case "getInfo":
                return "{\"fw\":\"" + BUILD + "\",\"build\":\"" + BUILD + "\",\"unitType\":\"" + UNIT_TYPE + "\"}";
            case "startRecord":
                if (recording) return "{\"status\":\"failed\",\"error\":\"record_in_process\"}";
                recording = true;
                clips.clear();
                recordEnd = timer.schedule(this::endRecording, recordMillis, TimeUnit.MILLISECONDS);
                return done();
            case "stopRecord":
                endRecording();
                return done();
            case "getClips":
                if (clips.isEmpty()) return emptyClipList ? "{\"clips\":[]}" : "{\"error\":\"no_dir\"}";
                StringBuilder sb = new StringBuilder("{\"clips\":[");
                for (String c : clips) sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",")
                        .append("{\"url\":\"").append(base).append("/clips/").append(c).append("\"}");
                return sb.append("]}").toString();
            case "startStream":
                if (streaming) return "{\"status\":\"failed\",\"error\":\"stream_in_proccess\"}";
                // startStream and stopStream only flip this flag and nothing is streamed, so a
                // client that opens the live feed after a successful startStream receives no video
                // here.
                streaming = true;
                return done();
            case "stopStream":
                streaming = false;
                return done();
            case "takeSnapshot":
                String name = String.format("snap_%04d.jpg", ++seq);
                issued.add(name);
                return "{\"status\":\"done\",\"url\":\"" + base + "/snapshots/" + name + "\"}";
            default:
                return null;
        }
    }

    private static String done() { return "{\"status\":\"done\"}"; }

    /** Ends the running recording, if any, and makes its clip available. */
    private synchronized void endRecording() {
        if (!recording) return;
        recording = false;
        recordEnd.cancel(false);
        String name = String.format("clip_%04d.mp4", ++seq);
        clips.add(name);
        issued.add(name);
    }

    private void openTicket(HttpExchange ex) throws IOException {
        Map<String, Part> parts = multipart(ex);
        if (parts == null || !parts.containsKey("videoFile")) {
            send(ex, 400, "{\"error\":\"expected a multipart POST with videoFile\"}");
            return;
        }
        Path dir = store("tickets", parts);
        send(ex, 200, "{\"ticketId\":" + dir.getFileName() + "}");
    }

    private void upload(HttpExchange ex) throws IOException {
        Map<String, Part> parts = multipart(ex);
        if (parts == null || !parts.containsKey("file") || !parts.containsKey("data")) {
            send(ex, 400, "{\"error\":\"expected a multipart POST with file and data\"}");
        } else if (parts.get("file").data().length > uploadLimit) {
            send(ex, 413, "{\"error\":\"file_too_large\",\"limit\":" + uploadLimit + "}");
        } else {
            send(ex, 200, "{\"status\":\"ok\",\"id\":" + store("uploads", parts).getFileName() + "}");
        }
    }

    /** Writes the parts into a new numbered folder DATA/kind/<n>/ and returns it. */
    private synchronized Path store(String kind, Map<String, Part> parts) throws IOException {
        Path base = dataDir.resolve(kind);
        Files.createDirectories(base);
        int n = 1;
        while (Files.exists(base.resolve(String.valueOf(n)))) n++;
        Path dir = Files.createDirectory(base.resolve(String.valueOf(n)));
        for (Map.Entry<String, Part> e : parts.entrySet()) {
            String f = e.getValue().filename() != null ? e.getValue().filename() : e.getKey();
            f = Paths.get(f.replaceAll("[^A-Za-z0-9._-]", "_")).getFileName().toString();
            Files.write(dir.resolve(f), e.getValue().data());
        }
        return dir;
    }

    /** Parts by name, or null when the request is not a multipart POST. */
    private static Map<String, Part> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        byte[] body = ex.getRequestBody().readAllBytes();   // read fully so a 413 still reaches the client
        if (type == null || !type.startsWith("multipart/") || !ex.getRequestMethod().equals("POST") || !m.find())
            return null;
        byte[] delim = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int he = indexOf(body, headEnd, start);
            int next = he < 0 ? -1 : indexOf(body, delim, he + 4);
            if (next < 0) return null;
            String head = new String(body, start, he - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find())
                parts.put(name.group(1), new Part(file.find() ? file.group(1) : null,
                        Arrays.copyOfRange(body, he + 4, next)));
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = (json + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
        log(ex, code);
    }

    private static void log(HttpExchange ex, int code) {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>(Map.of("--device-port", "12913", "--server-port", "8080",
                "--data", "target/device-standin"));
        List<String> known = List.of("--device-port", "--server-port", "--data", "--clip", "--snapshot",
                "--record-ms", "--upload-limit");
        for (int i = 0; i < args.length; i += 2) {
            if (!known.contains(args[i]) || i + 1 == args.length) {
                System.err.println("options (each with a value): " + String.join(" ", known));
                System.exit(2);
            }
            o.put(args[i], args[i + 1]);
        }
        DeviceStandIn s = new DeviceStandIn(Integer.parseInt(o.get("--device-port")),
                Integer.parseInt(o.get("--server-port")), Paths.get(o.get("--data")));
        if (o.containsKey("--clip")) s.clipFile = Paths.get(o.get("--clip"));
        if (o.containsKey("--snapshot")) s.snapshotFile = Paths.get(o.get("--snapshot"));
        if (o.containsKey("--record-ms")) s.recordMillis = Long.parseLong(o.get("--record-ms"));
        if (o.containsKey("--upload-limit")) s.uploadLimit = Long.parseLong(o.get("--upload-limit"));
        s.start();
        String srv = "http://127.0.0.1:" + s.getServerPort();
        System.out.println("device:  http://127.0.0.1:" + s.getDevicePort() + "/<command>  (port " + s.getDevicePort() + ")");
        System.out.println("tickets: " + srv + "/openTicket   uploads: " + srv + "/uploadVideofromTest/  (port "
                + s.getServerPort() + ", upload limit " + s.uploadLimit + " bytes)");
        System.out.println("data: " + s.dataDir.toAbsolutePath() + "  clip: " + s.clipFile + "  snapshot: " + s.snapshotFile
                + "  recording ends after " + s.recordMillis + " ms");
        for (Path p : List.of(s.clipFile, s.snapshotFile))
            if (!Files.isRegularFile(p)) System.out.println("warning: " + p + " not found, its URLs answer 404");
    }
}
