/*
 * Uploads a recorded test result file together with a JSON description to the data center URL as a
 * multipart form POST and reports the outcome through OnUploadListener. uploadTestResult checks
 * two debug flags, then builds the remote file name and the JSON metadata and passes both to
 * uploadFile. uploadFile checks its inputs, picks a media type from the file extension, enqueues
 * an OkHttp call and maps the HTTP result to success or an UploadFailType. Results from the
 * asynchronous call are handed back to the looper of the thread that started the upload.
 */
package com.LORVETRO.YOtm2.AppTools.YODataCenter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.LORVETRO.YOtm2.AppTools.copilot.CopilotData;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestResultItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class YODataCenter {


    /**
     * Reasons passed to OnUploadListener.onUploadFail; each failure path below chooses one of
     * these values.
     */
    public enum UploadFailType{
        FILE_NOT_FOUND,
        FILE_TOO_LARGE,
        TIMEOUT,
        NO_CONNECTION,
        JSON_EXCEPTION,
        DISABLED_BY_DEBUGGING,
        UNKNOWN
    }


    private static final GlobalVarClass GVC = GlobalVarClass.getInstance();
    private final static String TAG = YODataCenter.class.getSimpleName();
    static {
        // Runs once when the class loads, so the tag is registered with FBLog before any of this
        // class's logging.
        FBLog.addTagsToFile(TAG);
    }

    /**
     * Nothing is sent unless at least one of the two debug flags is set; otherwise the listener
     * fails synchronously with DISABLED_BY_DEBUGGING. Any exception while preparing the name, the
     * JSON or the request is reported as UNKNOWN.
     */
    public static void uploadTestResult(TestResultItem testResultItem, CopilotData copilotData, boolean isFromLabMode, OnUploadListener onUploadListener) {
        if (!(GVC.debug.enableYODataCenterUploadingTestResult || GVC.debug.testToYODataCenterUploading))
        {
            FBLog.i(TAG, "Debugging UploadingTestResult is disabled. skipping test uploading");
            onUploadListener.onUploadFail(UploadFailType.DISABLED_BY_DEBUGGING);
            return;
        }
        try {
            String inputFileName = testResultItem.FullPath;
            String outputFileName = generateOutputFileName(testResultItem, copilotData);
            // A null name means some part failed, for example a FullPath with no dot: lastIndexOf
            // returns -1 and substring(-1) throws.
            if (outputFileName == null) {
                FBLog.e(TAG, "uploadTestResult error: output file name could not be generated");
                onUploadListener.onUploadFail(UploadFailType.UNKNOWN);
                return;
            }
            // A null result here is reported by uploadFile as JSON_EXCEPTION.
            JSONObject jsonData = getJsonData(testResultItem, outputFileName, copilotData, isFromLabMode);
            uploadFile(inputFileName, jsonData, outputFileName, onUploadListener);
        } catch (Exception e) {
            FBLog.e(TAG, "uploadTestResult error: " + e.getMessage());
            onUploadListener.onUploadFail(UploadFailType.UNKNOWN);
        }
    }

    /**
     * A null JSON or a missing file fails synchronously on the calling thread; only the HTTP
     * outcome is delivered later from OkHttp's callback.
     */
    private static void uploadFile (String inputFileName, JSONObject jsonData, String outputFileName, OnUploadListener onUploadListener){
        log("-> Uploading: " + inputFileName);
        if (jsonData == null) {
            onUploadListener.onUploadFail(UploadFailType.JSON_EXCEPTION);
            return;
        }

        File inputFile = new File(inputFileName);
        if (inputFile.exists() == false) {
            onUploadListener.onUploadFail(UploadFailType.FILE_NOT_FOUND);
            return;
        }

        // Results are delivered back on the caller's looper
        Looper inputLooper = Looper.myLooper();
        // Each callback runs the real listener directly when already on the caller's looper, and
        // otherwise posts it to a Handler on that looper, since OkHttp calls back on its own
        // threads.
        OnUploadListener onUploadListenerOptimized = new OnUploadListener() {
            @Override
            public void onUploadSuccess() {
                log("YODataCenter upload succeed");
                if (Looper.myLooper() == inputLooper)
                    onUploadListener.onUploadSuccess();
                else
                    new Handler(inputLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            onUploadListener.onUploadSuccess();
                        }
                    });
            }

            @Override
            public void onUploadFail(final UploadFailType uploadFailType) {
                log("YODataCenter upload failed: " + uploadFailType.name());
                if (Looper.myLooper() == inputLooper)
                    onUploadListener.onUploadFail(uploadFailType);
                else
                    new Handler(inputLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            onUploadListener.onUploadFail(uploadFailType);
                        }
                    });
            }
        };

        // Integer division truncates, so a 1,500 byte file logs as 1 KB; the value is only used in
        // the log line below.
        int fileSize = Integer.parseInt(String.valueOf(inputFile.length() / 1024));


        FBLog.d(TAG, "Source file: " + inputFile.getName() + "\tsize: " + fileSize + " KB");
        FBLog.d(TAG, "Target file: " + outputFileName);
        FBLog.d(TAG, "JSON Data: " + jsonData);

        // For a path ending in ".mp4" this yields "mp4"; a missing extension or one with no known
        // MIME type leaves the default in place.
        String filePathFileNameExtension = MimeTypeMap.getFileExtensionFromUrl(inputFileName);
        // This default is kept when no known type is found for the path's extension.
        String mediaType = "video/mp4"; //default
        if (filePathFileNameExtension != null && !filePathFileNameExtension.isEmpty()){
            String knownMediaType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePathFileNameExtension);
            if (knownMediaType != null)
                mediaType = knownMediaType;
        }

        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(inputFile, MediaType.parse(mediaType));

        // The file part carries the generated output name rather than the local file name, and the
        // "data" part carries the JSON as text.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", outputFileName, body)
                .addFormDataPart("data", String.valueOf(jsonData))
                .build();

        // The endpoint is read from the debug settings on every upload.
        Request request = new Request.Builder()
                .url(GVC.debug.dataCenterURL)
                .post(requestBody)
                .build();

        Call uploadCall = client.newCall(request);
        uploadCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String respondStr;
                try {
                    respondStr = Objects.requireNonNull(response.body()).string();
                } catch (IOException e) {
                    log("Failed to read the respond: " + e.getMessage());
                    onUploadListenerOptimized.onUploadFail(UploadFailType.UNKNOWN);
                    return;
                }
                Log.d(TAG, "Respond received (" + response.code() + "): " + respondStr);
                switch (response.code()){
                    case 200:
                        onUploadListenerOptimized.onUploadSuccess();
                        break;
                    case 413:
                        onUploadListenerOptimized.onUploadFail(UploadFailType.FILE_TOO_LARGE);
                        break;
                    default:
                        onUploadListenerOptimized.onUploadFail(UploadFailType.UNKNOWN);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                log("Failed to receive a respond: " + e.getMessage());
                if (e.getMessage() != null && e.getMessage().toLowerCase().contains("timeout")){
                    onUploadListenerOptimized.onUploadFail(UploadFailType.TIMEOUT);
                }else{
                    onUploadListenerOptimized.onUploadFail(UploadFailType.UNKNOWN);
                }
            }
        });
    }



    /**
     * Builds userID_thingID_yyyyMMdd_HHmmss followed by the extension, with its dot, taken from
     * FullPath. The thing ID is lowercased and colons become dashes, so "AA:BB" becomes "aa-bb".
     * The timestamp is formatted in the device's default time zone. Any exception leaves the
     * result null.
     */
    private static String generateOutputFileName(TestResultItem testResultItem, CopilotData copilotData) {
        String outputFileName = null;
        try {
            outputFileName = copilotData.userMeModel.getUser().getID() + "_" +
                             CopilotManager.getLastConnectedThingID().toLowerCase().replaceAll(":","-") + "_" +
                             new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(testResultItem.getTimeStamp())) +
                             testResultItem.FullPath.substring(testResultItem.FullPath.lastIndexOf('.'));
        }catch (Exception e){
        }
        return outputFileName;
    }

    /**
     * Builds top-level metadata plus a nested "testResults" object. Because the key is not yet
     * present, accumulate stores the object itself rather than an array. Any exception turns the
     * whole result into null.
     */
    private static JSONObject getJsonData(TestResultItem testResultItem, String outputFileName, CopilotData copilotData, boolean isFromLabMode) {
        JSONObject json = new JSONObject();
        try {
            json.put("userID", copilotData.userMeModel.getUser().getID());
            json.put("id", CopilotManager.getLastConnectedThingID());
            json.put("fileName", outputFileName);
            json.put("testDate", testResultItem.getTimeStamp());
            json.put("anonymousUser", copilotData.isAnonymousUser);
            json.put("dev", CopilotManager.isCopilotDEV());
            json.put("testType", isFromLabMode? "labmode":"user");

            JSONObject testResults = new JSONObject();
            testResults.put("SCR", testResultItem.SCR);
            testResults.put("Velocity", testResultItem.Velocity);
            testResults.put("VSCR", testResultItem.VSCR);
            testResults.put("MSC", testResultItem.MSC);
            testResults.put("ROI_X", testResultItem.ROI_X);
            testResults.put("ROI_Y", testResultItem.ROI_Y);
            // A missing yoScore is sent as 0 because JSONObject.put with a null value removes the
            // key instead of storing it.
            testResults.put("yoScore", (testResultItem.yoScore==null)? 0 : testResultItem.yoScore.intValue());
            testResults.put("QC", testResultItem.QC);

            json.accumulate("testResults", testResults);
        } catch (Exception e){
            json = null;
        }
        return json;
    }

    /**
     * Always logs through FBLog, and also shows a short toast on the current fragment when the
     * debug toast flag is on and a fragment exists.
     */
    private static void log(String msg){
        FBLog.d(TAG, msg);
        if (GVC.debug.enableDebuggingToastsForYoDataCenter && GVC.getCurrentFragment() != null)
            GVC.getCurrentFragment().showShortToast(msg);
    }

    /**
     * Each failure found before the request is enqueued is reported directly on the calling
     * thread, while the HTTP outcome arrives on the caller's looper.
     */
    public interface OnUploadListener {
        void onUploadSuccess();
        void onUploadFail(UploadFailType failType);
    }
}
