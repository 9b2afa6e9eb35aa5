package com.LORVETRO.YOtm2.AppTools.ExceptionHandler;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Crash handler that can save the stack trace to a file and always hands the crash on to the
 * default handler it replaced.
 */
public class CustomizedExceptionHandler  implements Thread.UncaughtExceptionHandler {
    private String localPath;
    private Thread.UncaughtExceptionHandler defaultUEH;
    private String VersionName;
    //a non-null local path enables writing the stack trace to the crash reports directory.
    public CustomizedExceptionHandler(String localPath, String VersionName) {
        this.localPath = localPath;
        this.VersionName = VersionName;
        // Captures the default handler in place at construction time; building this after
        // installing it as the default would make it forward to itself.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }
    public void uncaughtException(Thread t, Throwable e) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        //save the stack trace to a file in the local directory.
        if (localPath != null) {
            writeToFile(stacktrace);
        }
        //hand over to the previous default exception handler.
        defaultUEH.uncaughtException(t, e);
    }
    //use this method to write exception in a file in your local directory.
    private void writeToFile(String stacktrace) {
        try {
            //this is the directory where your file will be stored.
            String crashReportsPath = GlobalVarClass.getApp().crashReportsPath;
            File dir = new File(crashReportsPath);
            if(!dir.exists()) {
                dir.mkdirs();
            }
            //this is the file in which your stack trace will be available.
            String formattedDate = new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss").format(new Date()) + "-"
                    + this.VersionName.replace(".", "_") + ".STACKTRACE";
            File reportFile = new File(dir, formattedDate);
            FileWriter toWriteFile = new FileWriter(reportFile);
            toWriteFile.append(stacktrace);
            toWriteFile.flush();
            toWriteFile.close();
        } catch (Exception e) {
            FBLog.e("ExceptionHandler", e.getMessage());
        }
    }
}
