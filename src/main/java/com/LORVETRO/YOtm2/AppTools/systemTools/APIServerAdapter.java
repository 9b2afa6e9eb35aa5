/*
 * Wraps OkHttp to send one asynchronous request to urlPath, optionally followed by "/command", and
 * to download a file to disk. Results are reported through protected hooks that a subclass
 * overrides. Callers first set state (setURL, setCommand, addData, setFile, the timeout fields)
 * and then call a post variant. Each post enqueues the call, records it by command for cancelPost,
 * and restores the default timeouts. dataMap and the file are sent as a multipart POST only when a
 * file is set; without one the request has no body and OkHttp sends a GET. Hooks run on OkHttp's
 * callback thread.
 */
package com.LORVETRO.YOtm2.AppTools.systemTools;

import android.os.Looper;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class APIServerAdapter {
    /**
     * Log tag for this instance. init registers it with FBLog so its plain-level messages reach
     * the log file.
     */
    private String TAG = "APIServerAdapter";
    /**
     * Static, so setFile on any instance changes the media type used by every instance's next
     * upload.
     */
    private static MediaType MEDIA_TYPE;
    private FilesManager filesManager;

    /**
     * An empty string means unset. An empty command leaves the URL as urlPath alone, and an empty
     * filePath means no multipart body is built.
     */
    private String command = "", urlPath = "", filePath = "";
    /**
     * Values are in seconds. The fields are public so a caller can raise them for a single post;
     * resetTimeouts then restores these defaults.
     */
    public int connectTimeout = 30, writeTimeout = 120, readTimeout = 120;

    /**
     * Form fields for multipart uploads. They are sent only when filePath is set.
     */
    protected Map<String, String> dataMap = new HashMap<>();
    protected Map<String, String> headerDataMap = new HashMap<>();

    /**
     * Keyed by command, so a later post with the same command replaces the earlier entry, and
     * cancelPost reaches only the newest call.
     */
    private Map<String, Call> callMap = new HashMap<>();
    private Map<String, OkHttpClient> clientMap = new HashMap<>();

    /**
     * Lets one instance run at most one download at a time. Each failure and finish branch of the
     * download callback sets it back to false.
     */
    private boolean isDownloading = false;


    /**
     * Does not run init, so filesManager stays unset and no tags are registered with FBLog.
     */
    public APIServerAdapter() {

    }

    public APIServerAdapter(String url) {
        this.setURL(url);
        init();
    }

    public APIServerAdapter(String url, String logTag) {
        TAG = logTag;
        this.setURL(url);
        init();
    }

    /**
     * Registers both the custom tag and the class name with FBLog, so messages logged under either
     * tag reach the daily file.
     */
    private void init() {
        FBLog.addTagsToFile(TAG);
        FBLog.addTagsToFile("APIServerAdapter");
        filesManager = new FilesManager();
    }

    /**
     * Builds the request from the current instance state, enqueues it, and returns at once. The
     * result arrives later through onCompleted, onFailure or onConnectionIssue.
     */
    public void post() {
        FBLog.d(TAG, "-> post");
        OkHttpClient client;

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Request.Builder requestBuilder = new Request.Builder();

        if (!filePath.equals("")) {
            File file = new File(filePath);
            FBLog.d(TAG, "is report file exist: " + file.exists());
            FBLog.d(TAG, "report file size: " + file.length() / 1024.0 / 1024.0 + " MB");

            // The file goes under the fixed form field name videoFile, with its own file name and
            // the static MEDIA_TYPE set by setFile.
            multipartBodyBuilder.addFormDataPart("videoFile", filesManager.getName(filePath), RequestBody.create(MEDIA_TYPE, file));
        }

        FBLog.d(TAG, "json:");
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();
            FBLog.d(TAG, "\"" + key + "\": \"" + val + "\"");
            multipartBodyBuilder.addFormDataPart(key, val);
        }

        String fullURL;
        // Example: urlPath "base" with command "login" gives "base/login"; an empty command gives
        // plain "base".
        if (!command.equals("")) {
            fullURL = urlPath + "/" + command;
        } else {
            fullURL = urlPath;
        }
        FBLog.i(TAG, "fullURL: " + fullURL);

        Request request;
        // With a file, this builds a multipart POST carrying the file and every dataMap entry.
        // Otherwise the request has no method set, so OkHttp sends a GET, and dataMap is not sent.
        if (!filePath.equals("")) {
            RequestBody requestBody = multipartBodyBuilder.build();
            request = new Request.Builder().url(fullURL).post(requestBody).build();

        } else {
            requestBuilder.url(fullURL);
            request = requestBuilder.build();
        }
        // Start time for the connectTime figure logged in onResponse.
        long initiating_time = System.currentTimeMillis();

        // A new client is built for each call, using the timeout fields as they stand at this
        // moment.
        client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS).build();
        Call call = client.newCall(request);
        callMap.put(command, call);

        call.enqueue(new Callback() {
            // Set once onResponse runs for this call; any later onFailure on the same call is then
            // only logged.
            private boolean response_received = false;
            @Override
            public void onFailure(Call call, IOException e) {
                // Messages containing "socket closed" are logged and not forwarded to hooks. A
                // null message is treated as a real failure.
                if (response_received || (e.getMessage() != null && e.getMessage().toLowerCase().contains("socket closed"))) {
                    FBLog.e(TAG, "\tSocket is closed.");
                } else {
                    FBLog.e(TAG, "-> onFailure");
                    // Falls back to toString when the exception has no message, so the string
                    // checked and passed on is never null.
                    String eString = e.getMessage() != null ? e.getMessage() : e.toString();
                    FBLog.e(TAG, eString);
                    e.printStackTrace();

                    try {
                        // Gives the OkHttp worker thread a Looper, so hook code that creates a
                        // Handler on it does not throw. prepare throws if a Looper already exists,
                        // and that is swallowed.
                        Looper.prepare();
                    } catch (Exception ex) {
                        // a Looper may already be prepared on this thread
                    }
                    // A DNS lookup failure is reported as a connection issue rather than a generic
                    // failure.
                    if (eString.contains("No address associated with hostname")) {
                        onConnectionIssue();
                    } else {
                        APIServerAdapter.this.onFailure(eString);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                FBLog.i(TAG, "-> onResponse");
                response_received = true;
                // A response with no body counts as a connection problem. The status code is never
                // examined, so an error status that has a body goes on to parsing.
                if (response.body() == null) {
                    onConnectionIssue();

                } else {
                    long connectTime = System.currentTimeMillis();
                    String responseStr;
                    try {
                        responseStr = response.body().string();
                    } catch (IOException e) {
                        // The connection broke while the body was read.
                        e.printStackTrace();
                        onConnectionIssue();
                        return;
                    }

                    FBLog.d(TAG, "response: " + responseStr);
                    // A body containing this phrase goes to onFailure as raw text and is not
                    // parsed.
                    if (responseStr.contains("could not handle the request")) {
                        APIServerAdapter.this.onFailure(responseStr);
                        return;
                    }

                    JSONObject jsonObject = new JSONObject();
                    // Only the last line is parsed as JSON. Example: "log line\n{\"ok\":true}"
                    // parses to {"ok":true}. A trailing newline adds no element, because split
                    // drops trailing empty strings. An empty body gives [""] and takes the error
                    // path.
                    String[] lines = responseStr.split("\n");

                    try {
                        jsonObject = new JSONObject(lines[lines.length - 1]);
                    } catch (JSONException e) {
                        // Even after a parse failure, onCompleted is still called, with an object
                        // whose error key is response_not_json, so subclasses must check for that
                        // key.
                        e.printStackTrace();
                        try {
                            jsonObject.put("error", "response_not_json");
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }

                    // Measures from just before the client was built until the body was about to
                    // be read.
                    FBLog.d(TAG, getCommand() + ": connectTime: " + (connectTime - initiating_time) + "ms");

                    try {
                        FBLog.d(TAG, "" + jsonObject);
                        // A JSONException thrown by the subclass hook is caught here and only
                        // printed.
                        onCompleted(jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Runs right after enqueue, so custom timeouts apply only to the client already built for
        // this call.
        resetTimeouts();
    }


    /**
     * Same flow as post(), with three differences. Without a file, the entries of data become
     * request headers. The "could not handle the request" check is skipped. No connect time is
     * logged.
     */
    public void post(Map<String, String> data) {
        FBLog.d(TAG, "-> post");
        OkHttpClient client;

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Request.Builder requestBuilder = new Request.Builder();

        if (!filePath.equals("")) {
            File file = new File(filePath);
            FBLog.d(TAG, "is report file exist: " + file.exists());
            FBLog.d(TAG, "report file size: " + file.length() / 1024.0 / 1024.0 + " MB");

            multipartBodyBuilder.addFormDataPart("videoFile", filesManager.getName(filePath), RequestBody.create(MEDIA_TYPE, file));
        }

        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();
            multipartBodyBuilder.addFormDataPart(key, val);
        }

        String fullURL;
        if (!command.equals("")) {
            fullURL = urlPath + "/" + command;
        } else {
            fullURL = urlPath;
        }
        FBLog.i(TAG, "fullURL: " + fullURL);

        Request request;
        if (!filePath.equals("")) {
            RequestBody requestBody = multipartBodyBuilder.build();
            request = new Request.Builder().url(fullURL).post(requestBody).build();

        } else {
            requestBuilder.url(fullURL);
            for (Map.Entry<String, String> entry : data.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
            request = requestBuilder.build();
        }
        client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS).build();
        Call call = client.newCall(request);
        callMap.put(command, call);

        call.enqueue(new Callback() {
            private boolean response_received = false;
            @Override
            public void onFailure(Call call, IOException e) {
                // Same filter as in post(): only a failure with no prior response and no "socket
                // closed" message reaches the hooks.
                if (!response_received && !(e.getMessage() != null && e.getMessage().toLowerCase().contains("socket closed"))) {
                    FBLog.e(TAG, "-> onFailure");
                    String eString = e.getMessage() != null ? e.getMessage() : e.toString();
                    FBLog.e(TAG, eString);
                    e.printStackTrace();

                    try {
                        Looper.prepare();
                    } catch (Exception ex) {
                        // a Looper may already be prepared on this thread
                    }
                    if (eString.contains("No address associated with hostname")) {
                        onConnectionIssue();
                    } else {
                        APIServerAdapter.this.onFailure(eString);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                FBLog.i(TAG, "-> onResponse");
                response_received = true;
                if (response.body() == null) {
                    onConnectionIssue();

                } else {
                    String responseStr;
                    try {
                        responseStr = response.body().string();
                    } catch (IOException e) {
                        // The connection broke while the body was read.
                        e.printStackTrace();
                        onConnectionIssue();
                        return;
                    }

                    FBLog.d(TAG, responseStr);

                    JSONObject jsonObject = new JSONObject();
                    String[] lines = responseStr.split("\n");

                    try {
                        jsonObject = new JSONObject(lines[lines.length - 1]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            jsonObject.put("error", "response_not_json");
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }

                    try {
                        FBLog.d(TAG, "" + jsonObject);
                        onCompleted(jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        resetTimeouts();
    }


    /**
     * Clears the command so the request goes to url exactly as given.
     */
    public void post(String url) {
        setURL(url);
        setCommand("");
        this.post();
    }

    /**
     * Keeps the current dataMap, file and URL; only the command changes.
     */
    public void postCommand(String command) {
        setCommand(command);
        this.post();
    }

    /**
     * Replaces dataMap with data, then calls post(data). The same entries are sent as form fields
     * when a file is set, or as headers when not.
     */
    public void postCommand(String command, Map<String, String> data) {
        clearData();
        dataMap.putAll(data);

        setCommand(command);


        FBLog.d(TAG, "data = " + data);
        FBLog.d(TAG, "dataMap = " + dataMap);

        post(data);
    }

    public void post(String url, String command) {
        setURL(url);
        setCommand(command);
        this.post();
    }


    /**
     * Streams the response body to filePath and reports through onDownloadFinish or
     * onDownloadFailure. A call made while another download is running returns without calling any
     * hook.
     */
    public void download(String downloadURL, final String filePath) {
        FBLog.d(TAG, "-> download");

        if (isDownloading) {
            FBLog.d(TAG, "\t(cancel)");
            return;
        }

        FBLog.i(TAG, "downloadURL: " + downloadURL);

        // These null checks run after the busy check. They report failure on the caller's own
        // thread, before any network work starts.
        if (downloadURL == null) {
            isDownloading = false;
            onDownloadFailure("url is null");
            return;
        }
        if (filePath == null) {
            isDownloading = false;
            onDownloadFailure("filePath is null");
            return;
        }
        isDownloading = true;

        long initiating_time = System.currentTimeMillis();


        // Only the connect phase is limited. A read or write timeout of 0 means no limit, so long
        // transfers are not cut off.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(downloadURL).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isDownloading = false;

                e.printStackTrace();
                onDownloadFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A status outside 200 to 299 closes the response and reports failure before the
                // target file is opened.
                if (!response.isSuccessful()) {
                    response.close();
                    isDownloading = false;
                    onDownloadFailure("Download was not successful: " + response.message());
                    return;

                } else if (response.body() != null) {
                    OutputStream outputStream = null;
                    try {
                        long connectTime = System.currentTimeMillis();
                        FBLog.d(TAG, "Saving file start.");

                        // OkHttp gives -1 here when the server sends no length. The progress and
                        // completeness checks below divide by and compare against this value.
                        long fileSize = response.body().contentLength();
                        InputStream inputStream = response.body().byteStream();

                        byte[] fileReader = new byte[4096];

                        long fileSizeDownloaded = 0, inputStreamRead;

                        outputStream = new FileOutputStream(filePath);
                        int oldProgress = 0;

                        long copyInitiating_time = System.currentTimeMillis();
                        FBLog.d(TAG, "progress: " + oldProgress + "% | " + 0 + "ms");

                        while (true) {
                            inputStreamRead = inputStream.read(fileReader);
                            if (inputStreamRead == -1) {
                                break;
                            }

                            outputStream.write(fileReader, 0, (int) inputStreamRead);
                            fileSizeDownloaded += inputStreamRead;
                            // Progress moves in 5 percent steps. Example: 2,600 of 10,000 bytes
                            // gives 26 percent; divided by 5 that is 5.2, floored to 5, times 5 is
                            // 25. A line is logged only when the step changes.
                            int curProgress = (int) Math.floor((float) fileSizeDownloaded / (float) fileSize * 100f / 5f) * 5;

                            if (oldProgress != curProgress) {
                                oldProgress = curProgress;
                                long progressTime = System.currentTimeMillis();
                                FBLog.d(TAG, "progress: " + oldProgress + "% | " + (progressTime - copyInitiating_time) + "ms");
                            }
                        }
                        FBLog.d(TAG, "Connect time: " + (connectTime - initiating_time) + "ms");
                        FBLog.d(TAG, "Initiating time: " + (copyInitiating_time - initiating_time) + "ms");

                        FBLog.d(TAG, "Saving file flush.");
                        outputStream.flush();
                        outputStream.close();
                        FBLog.d(TAG, "Saving file finish.");
                        isDownloading = false;

                        // The download counts as complete only when the byte count equals the
                        // declared length. Otherwise failure is reported, and the written file is
                        // not removed here.
                        if (fileSizeDownloaded == fileSize) {
                            FBLog.d(TAG, "File has been downloaded.");
                            onDownloadFinish(response.message());
                        } else {
                            onDownloadFailure("Could not download the entire file.");
                        }

                    } catch (IOException e) {
                        // On a read or write error, the response and the output stream are closed.
                        // The partial file is left in place.
                        response.close();
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException closeException) {
                                closeException.printStackTrace();
                            }
                        }
                        isDownloading = false;
                        onDownloadFailure("Failed to download file: " + e.getMessage());
                    }
                } else {
                    isDownloading = false;
                    onDownloadFailure("File body is null.");
                }
            }
        });
    }

    /**
     * Looks up the newest call enqueued under that command; an unknown command does nothing.
     */
    public void cancelPost(String command) {
        Call call = callMap.get(command);
        if (call != null) {
            call.cancel();
        }
    }

    private void resetTimeouts() {
        connectTimeout = 30;
        writeTimeout = 120;
        readTimeout = 120;
    }


    /**
     * The default hooks only log; override them to act on results. They run on the OkHttp callback
     * thread, so UI work must be posted to the main thread.
     */
    protected void onCompleted(JSONObject jsonObject) throws JSONException {
        FBLog.i(TAG, "-> onCompleted");
    }

    protected void onConnectionIssue() {
        FBLog.i(TAG, "-> onConnectionIssue");
    }


    protected void onDownloadFailure(String error) {
        FBLog.i(TAG, "-> onDownloadFailure");
    }

    protected void onDownloadFinish(String message) {
        FBLog.i(TAG, "-> onDownloadFinish");
    }

    protected void onDownloadSuccess(String startDownloadTime) {
        FBLog.i(TAG, "-> onDownloadSuccess");
    }

    protected void onFailure(String error) {
        FBLog.i(TAG, "-> onFailure");
    }


    /**
     * Also derives the media type from the path through filesManager and stores it in the static
     * MEDIA_TYPE. It therefore needs an instance built with a URL, because only those constructors
     * set filesManager.
     */
    public void setFile(String filePath) {
        this.filePath = filePath;
        MEDIA_TYPE = MediaType.parse(filesManager.getType(filePath));
    }

    /**
     * Emptying the path switches post() back to the bodiless request. MEDIA_TYPE keeps its last
     * value.
     */
    public void removeFile() {
        this.filePath = "";
    }

    public void addData(String key, String val) {
        dataMap.put(key, val);
    }

    public void removeData(String key) {
        dataMap.remove(key);
    }

    public void clearData() {
        dataMap.clear();
    }

    public void setURL(String url) {
        urlPath = url;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
