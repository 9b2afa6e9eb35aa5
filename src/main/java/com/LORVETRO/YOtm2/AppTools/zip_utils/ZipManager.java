/*
 * Builds a zip archive on a background thread from the files and directories queued with addFile
 * or addFiles. Queued paths and their entry prefixes sit in two parallel lists. compress deletes
 * any old archive and starts the task, and doInBackground opens the output stream and hands the
 * list to addFilesToZip. addFilesToZip and addDirToZip call each other to walk subdirectories, and
 * write_zip_loop_count holds the depth so that top-level-only work happens once: prefix lookup,
 * progress and closing the stream. Progress percentages are logged, and onCompleted runs on the
 * main thread when the task ends.
 */
package com.LORVETRO.YOtm2.AppTools.zip_utils;

import android.os.AsyncTask;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.AppTools.systemTools.FilesManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipManager extends AsyncTask<Void, Integer, Boolean> {

    private final String TAG = "ZipManager";

    /**
     * Size of the read buffer and of each BufferedInputStream; each copy step moves at most this
     * many bytes.
     */
    private int BUFFER = 2048;
    /**
     * Directory nesting depth of the running addFilesToZip call: 0 for the queued list, raised
     * around each addDirToZip call and lowered after it.
     */
    private int write_zip_loop_count = 0;
    /**
     * Set by a caught exception at any depth; doInBackground returns its negation.
     */
    private boolean compressFailed = false;

    private String zipFilePath;
    private String zipFileDir;
    private String zipFileName;
    /**
     * Parallel to filesEntriesList: index i there holds the entry prefix for path i here, and that
     * prefix is read only at top level.
     */
    private ArrayList<String> filesPathsList = new ArrayList<>();
    private ArrayList<String> filesEntriesList = new ArrayList<>();

    private FilesManager filesManager;

    //<editor-fold desc="C'TOR">
    public ZipManager(String zipFilePath) {

        this.zipFilePath = zipFilePath;
        init();
    }

    public ZipManager(String zipFileDir, String zipFileName) {

        setZipFileDir(zipFileDir);
        setZipFileName(zipFileName);
        // Joins directory and name with "/", so "/sdcard/out" and "a.zip" give
        // "/sdcard/out/a.zip".
        updateZipFilePath();
        init();
    }
    //</editor-fold>

    private void init(){

        filesManager = new FilesManager();
    }

    //<editor-fold desc="Async Task">
    @Override
    protected void onPreExecute() {

        FBLog.i(TAG, "-> onPreExecute");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        FBLog.i(TAG, "-> onProgressUpdate: " + values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {

        FBLog.i(TAG, "-> onPostExecute");

        onCompleted();
    }


    @Override
    protected Boolean doInBackground(Void... voids) {

        // With nothing queued, no archive is created and the task still returns true.
        if (filesPathsList.size() > 0)
            addFilesToZip(filesPathsList, null, generateZipFile());

        // False if writing the archive failed; details appear in the log.
        return !compressFailed;
    }

    /**
     * Called from onPostExecute on the main thread without the result; a subclass can override it
     * to react when compression ends.
     */
    protected void onCompleted() {
        FBLog.i(TAG, "-> onCompleted");
    }
    //</editor-fold>

    //<editor-fold desc="Private Methods">
    private ZipOutputStream generateZipFile() {

        // Stays null if the file can't be opened. The first putNextEntry in addFilesToZip then
        // throws, its catch sets compressFailed, and the task returns false.
        ZipOutputStream ZOS = null;

        try {

            FileOutputStream fileOutputStream = new FileOutputStream(zipFilePath);
            ZOS = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));

        } catch (FileNotFoundException e) {

            FBLog.e(TAG, "Could not create the following addFilesToZip file: \"" + zipFilePath + "\"");
            e.printStackTrace();
        }

        return ZOS;
    }

    private void addDirToZip(String dir_path, String zipEntry, ZipOutputStream ZOS) {

        File dir = new File(dir_path);
        // dir.list() gives bare child names, which the loop below turns into full paths so the
        // children can be opened.
        ArrayList<String> files_paths_list = new ArrayList<>(Arrays.asList(dir.list()));

        for (int f_index = 0; f_index < files_paths_list.size(); f_index++) {

            String rel_file_path = files_paths_list.get(f_index);
            String full_file_path = dir_path + "/" + rel_file_path;
            files_paths_list.set(f_index, full_file_path); // Overwrite the file entry with relative path with an entry with full path.
        }

        // Extends the prefix with this directory's last path segment, and addFilesToZip then
        // appends "/". For example, prefix "" and "/a/docs" holding x.txt give the entry
        // "docs/x.txt".
        if (files_paths_list.size() != 0) {

            String full_dir_name = dir_path.substring(dir_path.lastIndexOf("/") + 1);
            zipEntry += full_dir_name;
        } else if (write_zip_loop_count > 1) {

            // An empty directory at depth 2 or more gets its own "name/" entry. At depth 1 the
            // prefix already holds the name, because addFile stores "name/" for an empty queued
            // directory, so adding it again would double it.
            zipEntry += dir_path.substring(dir_path.lastIndexOf("/") + 1) + "/";
        }
        // For an empty directory, addFilesToZip() adds just an entry for the directory itself.

        addFilesToZip(files_paths_list, zipEntry, ZOS);
    }

    private void addFilesToZip(ArrayList<String> files_paths_list, String zipEntry, ZipOutputStream ZOS) {

        try {

            if (zipEntry == null) zipEntry = "";
            // A non-empty prefix gets its separator only when there are children; for an empty
            // directory the prefix is written unchanged as the directory entry.
            if (!zipEntry.equals("") && files_paths_list.size() != 0) zipEntry += "/";

            byte data[] = new byte[BUFFER];
            setCompressProgress(0);

            FBLog.d(TAG, "files_paths_list.size(): " + files_paths_list.size());

            // An entry name ending in "/" is a directory entry, which keeps an empty directory in
            // the archive.
            if (files_paths_list.size() == 0) {

                ZipEntry entry = new ZipEntry(zipEntry);
                FBLog.d(TAG, "addFileToZipEntry: " + entry);
                ZOS.putNextEntry(entry);
            }

            int files_count = 0;

            for (int f_index = 0; f_index < files_paths_list.size(); f_index++) {

                String file_path = files_paths_list.get(f_index);
                // At top level each queued path brings its own prefix from filesEntriesList;
                // nested calls keep the prefix built by addDirToZip.
                if (write_zip_loop_count == 0)
                    zipEntry = filesEntriesList.get(f_index);

                FBLog.d(TAG, "addFileToZip: " + file_path);

                File file = new File(file_path);
                if (!file.isDirectory()) {

                    FileInputStream FIS = new FileInputStream(file_path);
                    BufferedInputStream BIS = new BufferedInputStream(FIS, BUFFER);

                    try {

                        // The entry name is the prefix plus the file's last path segment, so
                        // "docs/" and "/a/docs/x.txt" give "docs/x.txt".
                        String file_name = file_path.substring(file_path.lastIndexOf("/") + 1);
                        ZipEntry entry = new ZipEntry(zipEntry + file_name);
                        FBLog.d(TAG, "addFileToZipEntry: " + entry);
                        ZOS.putNextEntry(entry);

                        int count;
                        // Copies the file in chunks of up to BUFFER bytes until read returns -1 at
                        // end of file.
                        while ((count = BIS.read(data, 0, BUFFER)) != -1) {

                            ZOS.write(data, 0, count);
                        }

                    } finally {

                        BIS.close();
                    }
                    files_count++;
                    // Only top-level plain files advance progress. A queued directory adds
                    // nothing, so with one file and one directory queued the last update is 50.
                    if (write_zip_loop_count == 0) setCompressProgress(files_count);

                } else {

                    // Depth rises for the recursive call and falls after it, so the top-level
                    // checks hold again for the next queued item.
                    write_zip_loop_count++;
                    addDirToZip(file_path, zipEntry, ZOS);
                    write_zip_loop_count--;
                }
            }

            // Only the outermost call closes the stream, which finishes the archive; nested calls
            // share the same open stream.
            if (write_zip_loop_count == 0) ZOS.close();

        } catch (Exception e) {

            // An exception in a nested call is handled at that depth. The rest of that directory's
            // children are skipped while the outer loop carries on, and only the outermost level
            // closes the stream.
            compressFailed = true;
            FBLog.e(TAG, "Could not compress files into the following file: \"" + zipFilePath + "\"");
            e.printStackTrace();
            if (write_zip_loop_count == 0 && ZOS != null) {
                try {
                    ZOS.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void setCompressProgress(int files_count) {

        // Integer percent of the queued list. doInBackground reaches this only with a non-empty
        // list, so the divisor is never zero; three queued files give 0, 33, 66 and 100.
        int percent = (files_count * 100) / filesPathsList.size();
        Integer[] progress = new Integer[]{percent};
        publishProgress(progress);
    }
    //</editor-fold>

    //<editor-fold desc="Setters">
    private void setZipFileName(String zipFileName) {

        this.zipFileName = zipFileName;
    }

    private void setZipFileDir(String zipFileDir) {

        this.zipFileDir = zipFileDir;
    }

    private void updateZipFilePath() {

        zipFilePath = zipFileDir + "/" + zipFileName;
    }
    //</editor-fold>

    //<editor-fold desc="Public Methods">
    public void addFile(String filePath) {

        addFile(filePath, null);
    }

    public void addFile(String filePath, String zipEntry) {

        if (zipEntry == null) {

            // A queued empty directory gets its own name as prefix, which becomes "name/" below
            // and serves as its directory entry; anything else starts at the archive root.
            if (filesManager.isDirectoryEmpty(filePath))
                zipEntry = filesManager.getName(filePath);

            else
                zipEntry = "";
        }

        if (!zipEntry.equals(""))
            zipEntry += "/";

        filesPathsList.add(filePath);
        filesEntriesList.add(zipEntry);
    }

    public void addFiles(String[] filesPathsList) {

        // Each path needs a matching entry in filesEntriesList.
        for (String filePath : filesPathsList)
            addFile(filePath);
    }

    public void clearFiles() {

        filesPathsList.clear();
        filesEntriesList.clear();
    }

    public void compress() {

        // Removes any archive left at the target path before the task runs. An AsyncTask runs only
        // once, so each compression needs a new ZipManager.
        filesManager.delete(zipFilePath);
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }
    //</editor-fold>

}
