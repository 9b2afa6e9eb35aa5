/*
 * Reads the Android release, the manufacturer and model, and the SDK level from Build, then writes
 * them as three labelled lines to a text file. createFile gathers the values again on every call,
 * so the file shows the device as it is at that moment.
 */
package com.LORVETRO.YOtm2.AppTools.user_report;

import android.content.Context;
import android.os.Build;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Holds system information for the user report.
 */
public class SystemInfo {

    private final String TAG = "SystemInfo";

    // general objects
    Context context;

    // data
    String androidVersion;
    String phoneModel;
    String apiLevel;

    public SystemInfo(Context context){
        this.context = context;
    }

    public void createFile(String parentPath, String fileName){
        // Joins directory and name with a slash, so Info and system.txt give Info/system.txt.
        createFile(parentPath +"/"+ fileName);
    }

    public void createFile(String fullPath){
        collectData();
        generateFileContent(fullPath);
    }

    private void collectData(){
        androidVersion = Build.VERSION.RELEASE;
        phoneModel = Build.MANUFACTURER + " " + Build.MODEL;
        apiLevel = String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Replaces any earlier content of the file. An IOException is printed, not thrown.
     */
    private void generateFileContent(String fullPath){
        try (FileWriter writer = new FileWriter(fullPath)) {
            writer.write("Android version: " + androidVersion + "\nPhone model: " + phoneModel
                    + "\nAPI level: " + apiLevel + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
