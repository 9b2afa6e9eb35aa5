/*
 * Drives a networked camera through HTTP commands and shows its RTSP feed, in one of five modes
 * fixed at construction: record, stream, demo, connection test or snapshot. The constructor builds
 * only the APIServerAdapter for its mode. That adapter's onCompleted reads each JSON reply and
 * posts the next command, so every flow is a chain, for example stopStream, then startRecord, then
 * repeated getClips, then a download. Results reach subclasses through empty protected hooks. File
 * names and paths live in static fields set by startRecord or takeSnapshot and read later by the
 * download callbacks, so those calls must come before any download.
 */
package com.LORVETRO.YOtm2.AppTools.camera;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.Surface;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.AppTools.systemTools.APIServerAdapter;
import com.LORVETRO.YOtm2.AppTools.systemTools.FilesManager;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraStream {

    public static final String TAG = "CameraStream";
    /**
     * Host and port are read once, when the fields are initialised, so an instance keeps the
     * address it was built with. url is what the player opens, and commandsURL is the HTTP
     * endpoint every adapter posts to.
     */
    private final String baseURL = "rtsp://" + GlobalVarClass.getInstance().debug.deviceHost + "/";
    private final String url = baseURL + "sub_ch";
    private final int commandsPort = GlobalVarClass.getInstance().debug.deviceCommandsPort;
    private final String baseHttpURL = "http://" + GlobalVarClass.getInstance().debug.deviceHost;
    private final String commandsURL = baseHttpURL + ":" + commandsPort;
    private final String sessionIdKey = "sessionId";
    private APIServerAdapter apiServerAdapterTest;
    private APIServerAdapter apiServerAdapterStream;
    private boolean demoMode;
    /**
     * Static, so it is shared across instances; the player thread started in
     * onSurfaceTextureAvailable reads it from here.
     */
    private static Surface surface;
    private MediaPlayer mediaPlayer;
    public static boolean is_ready_for_recording;
    private static boolean isStoppingStreaming = true;
    private String sessionId = null;
    protected Map<String, String> sessionIdData = new HashMap<>();
    /**
     * Shared by all instances: startRecord fills the video name and path, takeSnapshot fills the
     * image ones, and the download callbacks save to those paths and check them.
     */
    public static String vidFileName, fullVidPath, imgFileName, fullImgPath, filePath;
    /**
     * Compared with GVC.getRemainRecordTime(): the clip wait loop and the download retries go on
     * only while at least this much remains.
     */
    private int downloadingTime = 10 * 1000;  // Max amount of time the app can spend in downloading the video from the camera.
    /**
     * Counted in passes of the one-second wait loop, so about 60 seconds pass before the first
     * getClips poll.
     */
    private int recordingTimeout = 3 * 20;

    public boolean isRecordSuccess = false;
    private int download_video_counter = 0;
    private int download_video_attempts = 5;
    private String videoURL;
    private long time_start_record;
    private APIServerAdapter apiServerAdapterRecord, apiServerAdapterSnapshot;
    private int downloadSnapshotCounter = 0;
    private int downloadSnapshotAttempts = 3; // Number of times trying to download the snapshot from the camera.
    private int start_record_counter = 0;
    private int start_record_attempts = 3; // Number of times trying to start the recording.
    /**
     * is_recording is static, so the guard in startRecord blocks a second start from any instance
     * while one is running.
     */
    public static boolean is_recording = false, camera_is_ready = false;
    /**
     * Set only by a getClips reply that lists at least one clip; it ends the wait loop in the
     * startRecord handler.
     */
    private boolean isFileExistInBoard = false;
    /**
     * Cleared by every postCommand and set by stopApiServer.
     */
    private boolean isAPIStopped = false;
    private boolean is_attempt_streaming = false, is_streaming = false;
    private FragGeneralScreen fragment;
    private boolean isConnectionSuccessful = false;
    public Mode mode;


    /**
     * is_streaming is left as it is, so the first-frame hook still fires at most once per
     * instance.
     */
    public void resetInitialState(){
        is_attempt_streaming = false;
        camera_is_ready = false;
    }


    /**
     * Picks which adapter the constructor builds and therefore which public commands can be used.
     */
    public enum Mode {
        RECORD,
        STREAM,
        DEMO_MODE,
        TEST,
        SNAPSHOT
    }

    /**
     * Constant names go out as command strings through toString() and come back through valueOf in
     * getCommand, so renaming a constant changes what the camera is sent.
     */
    enum Commands {
        startRecord,
        startRecordSync,
        stopRecord,
        getClips,
        startStream,
        stopStream,
        getInfo,
        takeSnapshot
    }

    private GlobalVarClass GVC;

    /**
     * The adapter fields for the other modes stay null, so callers use only the public methods
     * that match the mode, for example takeSnapshot with SNAPSHOT.
     */
    public CameraStream(FragGeneralScreen fragment, Mode mode) {
        FBLog.addTagsToFile(CameraStream.TAG);
        this.mode = mode;
        GVC = FragGeneralScreen.GVC;
        this.fragment = fragment;
        FBLog.d(TAG, "Mode: " + mode);
        isFileExistInBoard = false;

        switch (mode) {
            case RECORD:
                apiServerAdapterRecord = new APIServerAdapter(commandsURL, TAG) {
                    @Override
                    protected void onCompleted(JSONObject json_response) throws JSONException {
                        super.onCompleted(json_response);

                        FBLog.d(TAG, "command = " + getCommand());
                        FBLog.d(TAG, "json_response = " + json_response);

                        // A reply without a status keeps a value other than done, so it goes to
                        // the error branch or does nothing.
                        String status = "faild";

                        if (json_response.has("status")) {
                            status = json_response.getString("status");
                        }

                        // Dispatches on the adapter's current command string, converted back to a
                        // Commands constant.
                        switch (CameraStream.this.getCommand(this)) {

                            // A successful stop is always followed by startRecord. This covers lab
                            // mode, which sends stopStream first, and the in-process error path.
                            case stopRecord:
                            case stopStream:
                                if (status.equals("done")) {

                                    CameraStream.this.postCommand(this, Commands.startRecord);

                                }
                                break;

                            case startRecord:

                                if (status.equals("done")) {
                                    // Blocks this callback's thread in one-second sleeps until a
                                    // clip is found, recording is stopped, or less than
                                    // downloadingTime remains.
                                    long remain_time = GVC.getRemainRecordTime();
                                    int counter = 0;
                                    // Wait for the clip to appear on the board while recording time remains.
                                    while (!isFileExistInBoard
                                            && !GVC.getIsRecordUVCStopped()
                                            && (remain_time >= downloadingTime)) {
                                        FBLog.d(TAG, "Recording counter: " + counter);
                                        SystemClock.sleep(1000);
                                        // Polling starts at pass 60 and then runs on every fourth
                                        // pass (60, 64, 68 and so on). Each poll posts getClips
                                        // through downloadVideo.
                                        if (counter >= recordingTimeout
                                                && counter % 4 == 0) {
                                            downloadVideo();
                                        } else if (counter % 10 == 0) {
                                        }
                                        remain_time = GVC.getRemainRecordTime();
                                        counter++;
                                    }
                                    // This is also reached when a clip was found but less than
                                    // downloadingTime was left, so that case counts as a failure
                                    // too.
                                    if (!isFileExistInBoard
                                            || remain_time < downloadingTime) {
                                        isRecordSuccess = false;
                                        is_recording = false;
                                        onRecordFailure();
                                    }
                                } else if (json_response.has("error")) {
                                    String error = json_response.getString("error");
                                    // A recording already running is stopped first, and the done
                                    // reply to stopRecord posts startRecord again. This path does
                                    // not count toward start_record_attempts.
                                    if (error.endsWith("_in_process") || error.endsWith("_in_proccess")) {
                                        CameraStream.this.postCommand(this, Commands.stopRecord);
                                    } else {
                                        start_record_counter++;
                                        FBLog.d(TAG, "start_record_counter: " + start_record_counter);
                                        FBLog.d(TAG, "start_record_attempts: " + start_record_attempts);
                                        // With 3 attempts, the first and second error replies post
                                        // startRecord again and the third reports failure. Only
                                        // startRecord resets the counter.
                                        if (start_record_counter == start_record_attempts) {
                                            isRecordSuccess = false;
                                            is_recording = false;
                                            onRecordFailure();
                                        } else {
                                            CameraStream.this.postCommand(this, Commands.startRecord);
                                        }
                                    }
                                }
                                break;

                            case getClips:
                                // An empty "clips" array counts as no clip yet, so the wait
                                // loop keeps polling.
                                if (json_response.has("clips") && json_response.getJSONArray("clips").length() > 0) {
                                    isFileExistInBoard = true;
                                    JSONArray jsonArray = (JSONArray) json_response.get("clips");
                                    // The last clip in the array is the one downloaded.
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(jsonArray.length() - 1);
                                    // The clip URL is fetched into fullVidPath, and
                                    // onDownloadFinish then decides success or failure.
                                    videoURL = jsonObject.getString("url");
                                    FBLog.d(TAG, "videoURL: " + videoURL);
                                    download(videoURL, fullVidPath);
                                } else if (json_response.toString().contains("no_dir") || json_response.has("error")) {
                                    FBLog.e(TAG, "getClips failed. respond: " + json_response + "  trying to get clips again...");
                                    isRecordSuccess = false;
                                }
                                break;
                        }
                    }

                    @Override
                    protected void onConnectionIssue() {
                        // Any connection problem ends the recording as a failure, with no retry.
                        super.onConnectionIssue();
                        isRecordSuccess = false;
                        is_recording = false;
                        onRecordFailure();
                    }

                    @Override
                    protected void onDownloadFailure(String exception) {
                        super.onDownloadFailure(exception);
                        FBLog.d(TAG, "onDownloadFailure: " + exception);
                        // Repeats the whole getClips-and-download step after one second while
                        // enough recording time remains. Otherwise it drops the recording and
                        // calls the outer no-argument onDownloadFailure hook.
                        if (downloadingTime <= GVC.getRemainRecordTime()) {
                            SystemClock.sleep(1000);
                            FBLog.d(TAG, "downloading again...");
                            downloadVideo();
                        } else {
                            is_recording = false;
                            CameraStream.this.onDownloadFailure();
                        }
                    }

                    @Override
                    protected void onDownloadFinish(String message) {
                        super.onDownloadFinish(message);

                        // A download counts only when isFileExist finds the target present and
                        // non-empty.
                        if (isFileExist(fullVidPath)) {
                            onDownloadSuccess(message);
                        } else {
                            onDownloadFailure("Could not download the file.");
                        }
                    }

                    @Override
                    protected void onDownloadSuccess(String message) {
                        super.onDownloadSuccess(message);
                        // The flags are set before the hook, so onRecordSuccess already sees
                        // isRecordSuccess as true.
                        isRecordSuccess = true;
                        is_recording = false;
                        onRecordSuccess();
                    }

                    @Override
                    protected void onFailure(String error) {
                        super.onFailure(error);
                        isRecordSuccess = false;
                        is_recording = false;
                        onRecordFailure();
                    }
                };
                break;

            case STREAM:

                apiServerAdapterStream = new APIServerAdapter(commandsURL, TAG) {
                    @Override
                    protected void onCompleted(JSONObject json_response) throws JSONException {
                        super.onCompleted(json_response);

                        // org.json getString throws JSONException when status is missing, which
                        // ends this callback before any hook runs.
                        String status = json_response.getString("status");

                        // startStream itself posts stopStream first, and the done reply to that
                        // stop posts startStream. Only the startStream reply reaches the ready,
                        // busy or failure hooks.
                        if (CameraStream.this.getCommand(this).equals(Commands.startStream)) {
                            FragGeneralScreen.prepareLooper();
                            if (status.equals("done")) {
                                cameraIsReadyForStreaming();
                            } else if (status.toLowerCase().equals("failed")) {
                                String error = json_response.getString("error");

                                if (error.equals("stream_in_proccess"))
                                    onStreamBusy();
                                else
                                    onStreamFailure();

                            }
                        } else if (CameraStream.this.getCommand(this).equals(Commands.stopStream)) {

                            if (status.equals("done")) {
                                CameraStream.this.postCommand(this, Commands.startStream);
                            } else if (status.toLowerCase().equals("failed")) {
                                String error = json_response.getString("error");

                                // A session mismatch on stop is handled like success and
                                // startStream is still posted. Any other stop failure ends the
                                // chain with no hook.
                                if (error.equals("session_id_mismatch")) {
                                    CameraStream.this.postCommand(this, Commands.startStream);
                                }

                            }
                        }
                    }

                    @Override
                    protected void onConnectionIssue() {
                        super.onConnectionIssue();
                    }

                    @Override
                    protected void onFailure(String error) {
                        super.onFailure(error);
                        onStreamFailure();
                    }
                };

                break;

            case DEMO_MODE:
                demoMode = true;
                break;

            case TEST:
                apiServerAdapterTest = new APIServerAdapter(commandsURL, TAG) {

                    @Override
                    protected void onCompleted(JSONObject json_response) throws JSONException {
                        super.onCompleted(json_response);
                        FBLog.d(TAG, "Command: " + CameraStream.this.getCommand(this));
                        FBLog.d(TAG, "infoCommand: " + Commands.getInfo);
                        FBLog.d(TAG, "json_response: " + json_response);

                        if (CameraStream.this.getCommand(this).equals(Commands.getInfo)) {
                            // Any reply whose JSON text contains fw anywhere counts as a reachable
                            // camera.
                            if (json_response.toString().contains("fw")) {
                                isConnectionSuccessful = true;
                                // Hooks fire only while the owning fragment is the current one.
                                if (GVC.isCurrentFragment(fragment)) {
                                    onConnectionSuccess(json_response);
                                }
                            } else {
                                if (GVC.isCurrentFragment(fragment)) {
                                    onConnectionFailure(json_response.toString());
                                }
                            }
                        }
                    }

                    @Override
                    protected void onConnectionIssue() {
                        super.onConnectionIssue();
                    }

                    @Override
                    protected void onFailure(String error) {
                        super.onFailure(error);
                        // Only error strings containing failed, in any case, reach a hook; all
                        // other errors are ignored here.
                        if (error.toLowerCase().contains("failed")) {
                            FBLog._d(TAG, "Fragment: " + fragment.getClass().getSimpleName());
                            FBLog._d(TAG, "GVC.isCurrentFragment(): " + GVC.isCurrentFragment(fragment));
                            if (GVC.isCurrentFragment(fragment)) {
                                onConnectionFailure(error);
                            } else {
                                onConnectionFailureDifferentFrag();
                            }
                        }
                    }
                };
                break;

            case SNAPSHOT:
                apiServerAdapterSnapshot = new APIServerAdapter(commandsURL, TAG) {
                    @Override
                    protected void onCompleted(JSONObject json_response) throws JSONException {
                        super.onCompleted(json_response);
                        switch (CameraStream.this.getCommand(this)) {
                            case takeSnapshot:
                                // A download needs both a url field and the word done somewhere in
                                // the reply. Otherwise failure is reported and nothing is fetched.
                                if (!(json_response.has("url") && json_response.toString().contains("done"))) {
                                    FBLog.e(TAG, "onTakeSnapshotFailure: " + json_response);
                                    onTakeSnapshotFailure(json_response.toString());
                                    break;
                                }
                                new FilesManager().clearDirectory(GVC.snapshotPath);
                                download(json_response.getString("url"), fullImgPath);
                                break;

                            case stopRecord:
                                // A stopRecord reply with any status leads to a fresh
                                // takeSnapshot. This is the retry route used by onDownloadFailure
                                // below.
                                CameraStream.this.postCommand(this, Commands.takeSnapshot);

                                break;
                        }
                    }

                    @Override
                    protected void onDownloadFinish(String message) {
                        super.onDownloadFinish(message);
                        if (isFileExist(fullImgPath)) {
                            onDownloadSuccess(message);
                        } else {
                            onDownloadFailure("Could not download the file.");
                        }
                    }

                    @Override
                    protected void onDownloadSuccess(String message) {
                        super.onDownloadSuccess(message);
                        downloadSnapshotCounter = 0;
                        onTakeSnapshotSuccess(fullImgPath);
                    }

                    @Override
                    protected void onDownloadFailure(String exception) {
                        super.onDownloadFailure(exception);
                        FBLog.e(TAG, "onDownloadFailure: " + exception);
                        // The post-increment compares the old value. Failures seen with counter 0,
                        // 1 and 2 retry; the fourth failure since the last success or report calls
                        // the hook and resets the counter to 0.
                        if (downloadSnapshotCounter++ < downloadSnapshotAttempts) {
                            CameraStream.this.postCommand(this, Commands.stopRecord);
                        } else {
                            downloadSnapshotCounter = 0;
                            onTakeSnapshotFailure("snapshot download failed " + downloadSnapshotAttempts + " times");
                        }
                    }

                    @Override
                    protected void onConnectionIssue() {
                        super.onConnectionIssue();
                        onTakeSnapshotFailure("connection issue failure");
                    }

                    @Override
                    protected void onFailure(String error) {
                        super.onFailure(error);
                        onTakeSnapshotFailure(error);
                    }
                };
                break;
        }


    }



    /**
     * The player is stopped only while it is playing, then reset and released; any exception is
     * only printed. Pending stream and record commands are then cancelled.
     */
    public void stopStream() {
        FBLog.i(TAG, "\t-> stop");
        FBLog.i(TAG, "\tStart - stop");

        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        stopApiServer();
        FBLog.i(TAG, "\tEnd - stop");
        FBLog.i(TAG, "\t<- stop");
    }


    /**
     * Cancels each command name on the test adapter. Each cancel has its own try, so one failing
     * cancel does not skip the rest.
     */
    public void stopTest() {
        FBLog.i(TAG, "-> stopTest");
        for (Commands command : Commands.values()) {
            try {
                if (apiServerAdapterTest != null) {
                    apiServerAdapterTest.cancelPost(command.toString());
                }
            } catch (Exception e) {
                FBLog.d(TAG, "Could not cancel the test command: " + command.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like stopTest but on the stream and record adapters, and it also clears the static
     * is_recording flag.
     */
    private void stopApiServer() {
        isAPIStopped = true;
        is_recording = false;
        for (Commands command : Commands.values()) {
            try {
                if (apiServerAdapterStream != null) {
                    apiServerAdapterStream.cancelPost(command.toString());
                }
            } catch (Exception e) {
                FBLog.d(TAG, "Could not cancel the stream command: " + command.toString());
                e.printStackTrace();
            }
            try {
                if (apiServerAdapterRecord != null) {
                    apiServerAdapterRecord.cancelPost(command.toString());
                }
            } catch (Exception e) {
                FBLog.d(TAG, "Could not cancel the record command: " + command.toString());
                e.printStackTrace();
            }
        }
    }


    private void postCommand(APIServerAdapter apiServerAdapter, Commands command) {
        isAPIStopped = false;
        apiServerAdapter.postCommand(command.toString());
    }

    /**
     * Same as the overload above, but sends a key/value map along with the command.
     */
    private void postCommand(APIServerAdapter apiServerAdapter, Commands command, Map<String, String> data) {
        isAPIStopped = false;
        apiServerAdapter.postCommand(command.toString(), data);
    }

    private Commands getCommand(APIServerAdapter apiServerAdapter) {
        // valueOf throws IllegalArgumentException when the adapter's command string is not the
        // name of a constant.
        return Commands.valueOf(apiServerAdapter.getCommand());
    }


    public void startRecord() {
        // Returns at once while any instance is recording, because is_recording is static.
        if (is_recording) {
            return;
        }
        FBLog.i(TAG, "\t-> startRecord");

        is_recording = true;
        isRecordSuccess = false;
        start_record_counter = 0;

        time_start_record = System.currentTimeMillis();
        FBLog.d(TAG, "time_start_record = " + time_start_record);
        vidFileName = generateFileName() + ".mp4";
        // The new video name is also stored in preferences under fileName.
        putPref("fileName", vidFileName);
        fullVidPath = GVC.videosPath + "/" + vidFileName;
        FBLog.d(TAG, "fullPath: " + fullVidPath);

        // With no camera, or in demo mode, nothing is posted and the flag is cleared at once.
        if (!GVC.debug.noCamera && !GVC.getDemoMode()) {
            FBLog.d(TAG, "time_real_start_record = " + System.currentTimeMillis());
            FBLog.i(TAG, "Video path: " + fullVidPath);
            // Lab mode sends stopStream first, and its done reply then posts startRecord.
            if (FragGeneralScreen.getBooleanPref("IsLabMode", false)) {
                postCommand(apiServerAdapterRecord, Commands.stopStream);
            } else {
                postCommand(apiServerAdapterRecord, Commands.startRecord);
            }
        } else {
            is_recording = false;
        }
        FBLog.i(TAG, "\t<- startRecord");
    }


    public void takeSnapshot() {
        FBLog.i(TAG, "\t-> takeSnapshot");
        // The static image name and path are set before posting, because the download callback
        // saves to fullImgPath.
        imgFileName = generateFileName() + ".jpg";
        fullImgPath = GVC.snapshotPath + "/" + imgFileName;

        postCommand(apiServerAdapterSnapshot, Commands.takeSnapshot);
    }

    protected void onTakeSnapshotFailure(String json_response_string) {
    }

    public void downloadVideo() {
        // Only posts getClips. The record adapter's reply handler then downloads the newest clip
        // to fullVidPath.
        postCommand(apiServerAdapterRecord, Commands.getClips);
    }


    public void testConnection() {
        FBLog.d(TAG, "-> testConnection");
        FBLog.d(TAG, "Fragment: " + fragment.getClass().getSimpleName());
        // Cleared first, so isConnectionSuccessful reflects only the reply to this getInfo.
        isConnectionSuccessful = false;
        apiServerAdapterTest.connectTimeout = 10;
        postCommand(apiServerAdapterTest, Commands.getInfo);
    }

    private String generateFileName() {
        // The timestamp goes down to the millisecond, so two calls within the same millisecond
        // return the same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
    }

    public void startStream() {
        // Starts by posting stopStream. The stream adapter posts startStream once that stop
        // succeeds or reports a session mismatch.
        postCommand(apiServerAdapterStream, Commands.stopStream);
    }





    /**
     * Returns false for a null path, a missing file, an empty file or any exception. The logged
     * size is whole kilobytes, so 2047 bytes logs 1.
     */
    public static boolean isFileExist(String filePath) {
        FBLog.d(TAG, "-> isFileExist: " + filePath);
        if (filePath == null)
            return false;
        boolean res = false;
        File file;
        try {
            file = new File(filePath);
            res = file.exists() && file.length() > 0;
            long fileLength = file.length() / 1024;
            FBLog.d(TAG, "\t\tfileLength: " + fileLength);
            FBLog.d(TAG, "<- isFileExist: " + res);
            return res;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Called once the clip has downloaded to fullVidPath, with isRecordSuccess already true.
     */
    protected void onRecordSuccess() {

    }
    // Methods to be override

    protected void onRecordFailure() {
    }

    protected void onRecordFinish() {
    }

    /**
     * Called when a clip download fails and less than downloadingTime of recording time is left.
     */
    protected void onDownloadFailure() {
    }

    /**
     * Receives either the text of a getInfo reply without fw or the adapter's error string.
     */
    protected void onConnectionFailure(String message) {
    }

    /**
     * Called instead of onConnectionFailure when the owning fragment is no longer current.
     */
    protected void onConnectionFailureDifferentFrag() {
    }

    protected void onConnectionSuccess(JSONObject json_object) {
    }

    /**
     * Receives fullImgPath after the image was found present and non-empty.
     */
    protected void onTakeSnapshotSuccess(String imgPath) {
    }





    /**
     * Stores the id in preferences under yo_session_id and in the shared map under sessionId.
     */
    private void setSessionId(String session_id) {
        sessionId = session_id;
        putPref("yo_session_id", sessionId);
        sessionIdData.put(sessionIdKey, sessionId);
    }

    /**
     * Reads from preferences and returns an empty string when no id is stored.
     */
    private String getSessionId() {
        return getStringPref("yo_session_id", "");
    }


    public boolean isConnectionSuccessful() {
        return isConnectionSuccessful;
    }

    /**
     * Writes the stored id into the shared map under SessionId and returns that same map, which
     * may also still hold a sessionId entry from setSessionId.
     */
    private Map<String, String> getSessionIdData() {
        sessionIdData.put("SessionId", getSessionId());
        return sessionIdData;
    }

    /**
     * Builds a new map on each call and leaves the shared map untouched.
     */
    private Map<String, String> getSessionIdData(String session_id) {
        Map<String, String> session_id_data = new HashMap<>();
        session_id_data.put("SessionId", session_id);
        return session_id_data;
    }

    /**
     * Called when startStream fails with stream_in_proccess.
     */
    protected void onStreamBusy() {
    }

    protected void onStreamFailure() {
    }


    /**
     * Delegates to the static preference helpers on FragGeneralScreen.
     */
    private void putPref(String key, Object value) {
        FragGeneralScreen.putPref(key, value);
    }

    private String getStringPref(String key, String default_value) {
        return FragGeneralScreen.getStringPref(key, default_value);
    }


    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture) throws IOException {
        //Creating the surface to stream
        this.surface = new Surface(surfaceTexture);
        mediaPlayer = new MediaPlayer();
        // Setup runs on a new thread because MediaPlayer.prepare blocks until the RTSP source is
        // ready. Any exception there is swallowed, and no hook reports it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.setSurface(CameraStream.surface);
                    mediaPlayer.prepare();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.start();
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    // The first texture update means the stream is being displayed.
    public void onSurfaceTextureUpdated() {
        // is_streaming is only ever set to true, so cameraIsReadyForRecording runs only on the
        // first displayed frame of each instance.
        if (!is_streaming) {
            is_streaming = true;
            FBLog.d(TAG, "Displaying the image...");
            cameraIsReadyForRecording();
        }
    }

    /**
     * Empty hook, called once per instance on the first displayed frame.
     */
    public void cameraIsReadyForRecording() {
    }

    /**
     * Empty hook, called when startStream replies done.
     */
    public void cameraIsReadyForStreaming() {
    }



}
