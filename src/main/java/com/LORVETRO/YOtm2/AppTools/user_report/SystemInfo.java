package com.LORVETRO.YOtm2.AppTools.user_report;

import android.content.Context;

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

    /**
     * Joins the parent and file name with a single "/".
     */
    public void createFile(String parentPath, String fileName){
        createFile(parentPath +"/"+ fileName);
    }

    /**
     * collectData runs before generateFileContent so the content can use the collected values.
     */
    public void createFile(String fullPath){
        collectData();
        generateFileContent();
    }

    private void collectData(){

    }

    private void generateFileContent(){

    }
}
