/*
 * Builds a user support report and delivers it either to a ticket server or to a local export
 * folder. The ticket path runs like this: the setters stage request fields on the
 * APIServerAdapter, collectData writes the system info file and queues folders and newest files
 * with the ZipManager, and compress builds the archive. The ZipManager's completion hook posts the
 * archive only if sendOnZipReady was called before the archive completed. The export path copies
 * the app data directory, minus excluded files, into pullReportPath or into a user-picked document
 * tree remembered in GVC.exportingDirAccess. Server results come back through the overridable
 * onReportSent, onWifiConnectionIssue and onFailure hooks.
 */
package com.LORVETRO.YOtm2.AppTools.user_report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;

import androidx.documentfile.provider.DocumentFile;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.AppTools.systemTools.APIServerAdapter;
import com.LORVETRO.YOtm2.AppTools.systemTools.FilesManager;
import com.LORVETRO.YOtm2.AppTools.zip_utils.ZipManager;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.MainActivity;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class create a user report. The instance should be create from the main(UI) activity.
 *
 */
public class Report {
    // general constants
    private final String TAG = "Report";

    // constants
    public static final String reportAnalyzeDirectoryName = "Analyzes";
    public static final String reportSnapshotDirectoryName = "Snapshots";
    public static final String reportVideoDirectoryName = "Videos";
    public static final String reportInfoDirectoryName = "Info";
    public static final String crashReportsDirectoryName = "CrashReports";
    public static final String logsDirectoryName = "Logs";
    public static final String logFileName = "log.txt";
    public static final String tempDirectoryName = "Temp";
    public static final String tempVideoFileName = "video.mp4";
    public static final String appDataDirectoryName = "AppData";
    public static final String xmlFileName = "Tests.xml";
    public static final String sysInfoFileName = "system.txt";
    /**
     * Not final, and read during construction for both the zip output and the upload file, so both
     * refer to the same archive path.
     */
    public static String zipFileName = "Report.zip";

    /**
     * Resolved once, when the class loads, under the public Downloads directory; the non-picker
     * export empties and refills this folder.
     */
    public static final String pullReportPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/YoReport/";

    public static final String sharedVideosPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/MySpermVideos/";

    // objects
    private GlobalVarClass GVC;
    private MainActivity activity;
    private FilesManager filesManager;
    private ZipManager zipManager;
    private SystemInfo systemInfo;

    // data
    private String url = GlobalVarClass.getInstance().debug.ticketsServerURL;
    private Context context;
    private APIServerAdapter apiServerAdapter;

    private ArrayList<String> crashReportNames = new ArrayList<>(0);
    private ArrayList<String> videoNames = new ArrayList<>(0);
    private ArrayList<String> txtNames = new ArrayList<>(0);

    /**
     * Set by sendOnZipReady and checked in the ZipManager completion hook; while it is false, a
     * finished archive is built but not posted.
     */
    private boolean is_send_on_zip_ready = false;

    /**
     * Keeps the application context; initVariables needs activity and context to be set before it
     * runs.
     */
    public Report(MainActivity activity){
        this.activity = activity;
        this.context = activity.getApplicationContext();
        initVariables();
    }

    /**
     * Takes the fragment's own context and its MainActivity; both are dereferenced in
     * initVariables, so the fragment must already be attached.
     */
    public Report(FragGeneralScreen screenFragment){
        this.activity = screenFragment.getMainActivity();
        this.context = screenFragment.getContext();
        initVariables();
    }

    /**
     * Wires the helpers in order: GVC comes from the application context, which must be a
     * GlobalVarClass or the cast fails, and the zip and upload helpers are subclassed so that
     * their completion callbacks lead back into this report.
     */
    private void initVariables(){
        FBLog.addTagsToFile(TAG);
        // variables
        GVC = (GlobalVarClass) context.getApplicationContext();

        filesManager = new FilesManager(activity, "Report");

        // The zip is written under GVC.tempPath as zipFileName; the same path is handed to the
        // upload adapter below, so the archive built here is the one that gets posted.
        zipManager = new ZipManager(GVC.tempPath, zipFileName) {
            @Override
            protected void onCompleted() {
                super.onCompleted();
                // Posting waits for this callback so the upload reads a finished zip; see
                // sendOnZipReady.
                if(is_send_on_zip_ready){ send(); }
            }
        };

        apiServerAdapter = new APIServerAdapter(url){
            @Override
            protected void onCompleted(JSONObject json_res) throws JSONException {
                // A reply counts as success only if its JSON text contains ticketId anywhere; any
                // other reply is rerouted to onFailure with the raw text, so every reply ends in
                // one of the outer hooks.
                if(json_res.toString().contains("ticketId")){
                    super.onCompleted(json_res);
                    FBLog.d(TAG, "The report has been sent.");
                    onReportSent();
                } else { onFailure(json_res.toString()); }
            }

            /** called if there is no internet connection*/
            @Override
            protected void onConnectionIssue() {
                super.onConnectionIssue();
                FBLog.d(TAG, "There is no internet connection.");
                onWifiConnectionIssue();
            }

            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                FBLog.d(TAG, "Could not send the report: " + error);
                // Inside this anonymous class the simple name onFailure resolves to the adapter's
                // methods, so the qualifier is needed to reach the report's no-argument hook.
                Report.this.onFailure();
            }
        };
        apiServerAdapter.setFile(GVC.tempPath + "/" + zipFileName);
        systemInfo = new SystemInfo(context);

    }

    // region API server feedback
    protected void onReportSent(){ FBLog.i(TAG, "-> onReportSent"); }
    /**
     * These hooks only log here; a subclass overrides them to react to success, to a missing
     * connection or to any failure.
     */
    protected void onWifiConnectionIssue(){ FBLog.i(TAG, "-> onWifiConnectionIssue"); }
    protected void onFailure(){ FBLog.i(TAG, "-> onFailure"); }
    // endregion API server feedback

    private String getLastFileInDirectory(String parentPath){
        // Returns the entry with the lexicographically greatest name: for example, clip_01.mp4 and
        // clip_02.mp4 give parentPath/clip_02.mp4. With sortable time stamps in the names, that
        // entry is the newest file.
        File parent = new File(parentPath);
        FBLog.d(TAG, "getLastFileInDirectory: " + parentPath);
        String name = "";
        for (String file : parent.list()) {
            FBLog.d(TAG, "getLastFileInDirectory: " + file);
            if(file.compareTo(name) > 0)
                name = file;
        }
        // An empty directory leaves name empty, so the directory path itself is returned and the
        // whole directory gets queued.
        if(name.equals(""))
            return parentPath;
        return parentPath + "/" + name;
    }

    // region data
    private void addCrashReportName(String name){ this.crashReportNames.add(name); }
    private void setCrashReportNames(ArrayList<String> names){ this.crashReportNames = names; }

    private void addVideoName(String name){ this.videoNames.add(name); }
    private void setVideoNames(ArrayList<String> names){ this.videoNames = names; }

    private void addTXTName(String name){ this.txtNames.add(name); }
    private void setTXTNames(ArrayList<String> names){ this.txtNames = names; }

    private void clearData(){
        videoNames.clear();
    }
    // endregion

    public void compress(){
        // Archives whatever collectData queued; call collectData first, and call sendOnZipReady
        // before completion if the archive should be posted.
        zipManager.compress();
    }

    // region save files
    private void saveLogFile(String path){
        FBLog.d(TAG, "-> saveLogFile");
        // The time stamp keeps each dump's name distinct and makes the names sort by creation
        // time.
        String timeCreated = new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss",
                Locale.forLanguageTag(activity.mLocale)).format(new Date());
        String fileName = "LOG__" + timeCreated + ".txt";
        String fullPath = path + "/" + fileName;
        try {
            // Starts logcat in a separate process writing to fullPath, so the file appears
            // asynchronously and is polled for below.
            Runtime.getRuntime().exec(new String[]{"logcat", "-f", fullPath});
            boolean isFileExist = false;
            int counter = 0;
            // wait up to 10 seconds for logcat to create the file
            while (!isFileExist && counter < 10_000){
                // Each pass sleeps 200 ms and adds 200 to counter, so polling gives up after 50
                // passes (10,000 ms) if the file never appears.
                SystemClock.sleep(200);
                counter += 200;
                isFileExist = filesManager.isFileExist(fullPath);
                FBLog.d(TAG, "File does not exist.");
            }
            // A timeout becomes an IOException so it takes the same logging path as a failed exec.
            if(!isFileExist) throw new IOException();
            FBLog.d(TAG, "File exist.");
        } catch (IOException e) {
            FBLog.e(TAG, "Could not create the logcat file.");
            FBLog.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        FBLog.d(TAG, "<- saveLogFile");
    }
    // endregion save files

    public void sendOnZipReady(){
        // Only arms the flag; the post happens in the ZipManager completion hook, so this has to
        // be called before the archive finishes to take effect.
        is_send_on_zip_ready = true;
    }

    // send the report to the ticket server
    private void send(){
        try {
            // An exception here is printed and reported through the onFailure() hook.
            apiServerAdapter.postCommand("openTicket");
        } catch (Exception e) {
            e.printStackTrace();
            onFailure();
        }
    }

    public void scanFiles(){
        // Passes each report-related directory, from the root path down to the temp folder, to
        // FilesManager.scanFilesInDirectory.
        filesManager.scanFilesInDirectory(GVC.absolutePath);
        filesManager.scanFilesInDirectory(GVC.appDataPath);
        filesManager.scanFilesInDirectory(GVC.videosPath);
        filesManager.scanFilesInDirectory(GVC.snapshotPath);
        filesManager.scanFilesInDirectory(GVC.analyzesPath);
        filesManager.scanFilesInDirectory(GVC.infoPath);
        filesManager.scanFilesInDirectory(GVC.crashReportsPath);
        filesManager.scanFilesInDirectory(GVC.logsPath);
        filesManager.scanFilesInDirectory(GVC.tempPath);
    }

    public void collectData(){
        // Written first so the fresh system file is already inside infoPath when that directory is
        // queued.
        systemInfo.createFile(GVC.infoPath, sysInfoFileName);
        // Crash reports, info and logs go in as whole directories, while videos, snapshots and
        // analyses add only their newest entry, paired with their directory's name.
        zipManager.addFile(GVC.crashReportsPath);
        zipManager.addFile(GVC.infoPath);
        zipManager.addFile(GVC.logsPath);
        zipManager.addFile(getLastFileInDirectory(GVC.videosPath), filesManager.getName( GVC.videosPath ) );
        zipManager.addFile(getLastFileInDirectory(GVC.snapshotPath), filesManager.getName( GVC.snapshotPath ) );
        zipManager.addFile(getLastFileInDirectory(GVC.analyzesPath), filesManager.getName( GVC.analyzesPath ) );
    }

    // region pull data from report system

    public static interface PullDataFinishListener{
        public abstract void onFinished(String msg);
    };

    /**
     * pull all data that has been collected by the report system.
     */
    public void pullData(PullDataFinishListener onFinishListener){
        // The destination picker is used when GVC.isSupportAPI(33) returns true; otherwise the
        // data goes to pullReportPath.
        pullData(GVC.isSupportAPI(33), onFinishListener);
    }

    public void pullData(){
        // A null listener is allowed, because the completion callback checks for it.
        pullData(null);
    }

    /**
     * pull all data from the application data directory.<br>
     * the exported directory contain all files needed for a report analyse.
     * @param onFinishListener called when the process is finished.
     * @param supportDestinationPicker If the current android api (sdk) version support the use of
     *                                 destination picker, set to true.                               <br>When true, you will get a dialog screen
     *                                 requesting permission.
     *                                 set to false if you want to pull the data into {@code pullReportPath}
     */
    public void pullData(boolean supportDestinationPicker, PullDataFinishListener onFinishListener){
        FilesManager.OnFinishedListener onFinish = new FilesManager.OnFinishedListener() {
            @Override
            public void onFinish(Exception error) {
                // An error turns into a message carrying the exception text in brackets; otherwise
                // the message is exporting finished. In either case the listener, if given,
                // receives that message.
                String msg;
                if (error != null) {
                    msg = "Could not pull from the report directory.\n[" + error.getMessage() + "]";
                    FBLog.e(TAG, msg);
                    error.printStackTrace();
                }else {
                    msg = "exporting finished";
                    FBLog.d(TAG, "exporting finished");

                }
                if(onFinishListener != null){
                    onFinishListener.onFinished(msg);
                }
            }
        };

        String[] FILES_EXCEPTIONS = new String[]{
                GVC.appDataPath + "/Tempvideo.mp4"    // => the temporary video is not needed
        };

        if(supportDestinationPicker){
            pullDataByDestinationPicker(FILES_EXCEPTIONS, onFinish);
        }else {
            // Emptied first so files from an earlier export do not mix with this copy.
            filesManager.clearDirectory(pullReportPath);
            filesManager.threadCopy(GVC.appDataPath, pullReportPath, FILES_EXCEPTIONS, onFinish);
        }
    }

    /**
     * show the user a screen for selecting a directory to save the exported data.
     * @param FILES_EXCEPTIONS unneeded files that should be ignored.
     * @param onFinishListener when the process is finished.
     */
    private void pullDataByDestinationPicker(String[] FILES_EXCEPTIONS,
                                             FilesManager.OnFinishedListener onFinishListener){

        // A directory picked earlier is reused while it still exists, which skips the dialog; if
        // it no longer exists, the user is asked again.
        if(GVC.exportingDirAccess != null && GVC.exportingDirAccess.exists()) {
            // the user already selected a directory
            DocumentFile documentDir = GVC.exportingDirAccess;

            filesManager.clearDirectory(documentDir);
            filesManager.threadCopy(new File(GVC.appDataPath).listFiles()
                    , documentDir, FILES_EXCEPTIONS, onFinishListener);
        }else {
            // the user did not select a directory yet
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Export Data");
            builder.setMessage("Choose a directory for exporting:");
            // Cancel, or dismissing the dialog, closes it without calling onFinishListener.
            builder.setCancelable(true);
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uses MainActivity's startActivity overload that takes a result listener, so
                    // the picked tree arrives in the callback below.
                    activity.startActivity(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                            , new MainActivity.OnActivityResultsListener() {
                                @Override
                                public void onActivityResult(int requestCode,
                                                             int resultCode, Intent data) {

                                    if(resultCode == Activity.RESULT_OK) {
                                        Uri treeUri = Objects.requireNonNull(data).getData();
                                        // Persisting read and write access lets the stored tree be
                                        // reused after the app restarts.
                                        GVC.getContentResolver().takePersistableUriPermission(treeUri
                                                , Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                                           Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                        // get the directory as DocumentFile from the given Uri
                                        DocumentFile documentDir = Objects.requireNonNull(
                                                DocumentFile.fromTreeUri(context, treeUri));

                                        // Stored so that the next export goes straight to the copy
                                        // branch above.
                                        GVC.exportingDirAccess = documentDir;
                                        filesManager.clearDirectory(documentDir);
                                        filesManager.threadCopy(
                                                new File(GVC.appDataPath).listFiles()
                                                , documentDir, FILES_EXCEPTIONS
                                                , onFinishListener);

                                    }else{
                                        // Any result other than RESULT_OK, such as the user
                                        // backing out of the picker, reaches the listener as an
                                        // exception.
                                        FBLog.e(TAG, "activity resultCode error: " + resultCode);
                                        if(onFinishListener != null){
                                            onFinishListener.onFinish(
                                                    new Exception("ACTION_OPEN_DOCUMENT_TREE error"));
                                        }
                                    }
                                }
                            });
                }
            });
            builder.create().show();
        }
    }

    public void showInExplorer(){
        filesManager.showInExplorer(GVC.appDataPath);
    }
    // endregion end

    public boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager)
                                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only for an active network that reports itself connected; no active network gives
        // false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // region setter
    public void setSubject(String subject){
        // Each setter stages one field on the adapter, and that field goes out with the zip when
        // send runs; the keys, including the capitalised MfgDate, are the names the ticket server
        // receives.
        apiServerAdapter.addData("subject", subject);
    }

    public void setEmail(String email){
        apiServerAdapter.addData("email", email);
    }

    public void setUserMessage(String userMessage){
        apiServerAdapter.addData("description", userMessage);
    }

    public void setRequesterName(String requesterName){
        FBLog.d(TAG, "-> setRequesterName: " + requesterName);
        apiServerAdapter.addData("requesterName", requesterName);
    }

    public void setMfgDate(String mfgDate){
        apiServerAdapter.addData("MfgDate", mfgDate);
    }

    public void setDeviceModel(String deviceModel){
        apiServerAdapter.addData("deviceModel", deviceModel);
    }

    public void setPlatform(String platform){
        apiServerAdapter.addData("platform", platform);
    }

    protected void putPref(String key, Object value){
        // All preferences live in one private file named after the package, and the getters below
        // read that same file.
        SharedPreferences.Editor editor = activity.getSharedPreferences(
                        context.getPackageName(), Context.MODE_PRIVATE).edit();

        // The value's runtime type picks the typed put, and boxed Boolean, Float, Integer, Long
        // and String are the only types stored.
        if(value instanceof Boolean) {
            editor.putBoolean   (key,   (boolean)value);
        }else if(value instanceof Float) {
            editor.putFloat     (key,   (float)value);
        }else if(value instanceof Integer) {
            editor.putInt       (key,   (int)value);
        }else if(value instanceof Long) {
            editor.putLong      (key,   (long)value);
        }else if(value instanceof String) {
            editor.putString    (key,   (String)value);
        }else {
            // Other types are logged and nothing is staged, but apply still runs.
            FBLog.e(TAG, "It is not possible to add a " + value.getClass() + " " +
                    "type to the shared preferences.\n" +
                    "Here is the list of objects types that can be added to the shared " +
                    "preferences: boolean, float, int, long, String");
        }
        editor.apply();
    }

    public boolean getBooleanPref(String key, boolean defVal){
        return activity.getSharedPreferences(context.getPackageName()
                , Context.MODE_PRIVATE).getBoolean(key, defVal);
    }

    protected int getIntPref(String key, int defVal){
        return activity.getSharedPreferences(context.getPackageName()
                , Context.MODE_PRIVATE).getInt(key, defVal);
    }

    protected String getStringPref(String key, String defVal){
        return activity.getSharedPreferences(context.getPackageName()
                , Context.MODE_PRIVATE).getString (key, defVal);
    }
    // endregion
}
