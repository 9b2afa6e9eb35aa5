/*
 * Copies, creates, writes, deletes and inspects files on the local file system, and copies local
 * files into a storage-framework tree given as a DocumentFile. The public copy overloads check
 * whether the source is a directory, then recurse through the private copyDirectory and copyFile
 * methods, matching each file's absolute path against an optional exclusion list. The threadCopy
 * overloads run those same copies on a new thread and report the outcome through
 * OnFinishedListener. The DocumentFile branch opens streams through the stored Context, so it
 * needs an instance built with one of the FragmentActivity constructors.
 */
package com.LORVETRO.YOtm2.AppTools.systemTools;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;

public class FilesManager {
    /**
     * Log tag for every FBLog call made by this instance; the String constructors replace it.
     */
    private String TAG = "FilesManager";

    /**
     * Only the FragmentActivity constructors set this, and the DocumentFile copy path needs it to
     * reach the content resolver.
     */
    private Context context;
    private FragmentActivity activity;

    public FilesManager(){

    }
    public FilesManager(FragmentActivity activity){
        this.activity = activity;
        this.context = activity.getBaseContext();
    }
    public FilesManager(String TAG){
        this.TAG = TAG;
    }
    public FilesManager(FragmentActivity activity, String TAG){
        this.activity = activity;
        this.context = activity.getBaseContext();
        this.TAG = TAG;
    }

    /**
     * Deletes children depth-first before their parent, because a directory must be empty before
     * File.delete can remove it.
     */
    private void deleteDirectory(File directory){
        if(directory.isDirectory()){
            // When the listing fails, the method returns before deleting anything, so the
            // directory and its contents stay in place.
            if(directory.listFiles() == null) return;
            for (File dFile : directory.listFiles()) {
                deleteDirectory(dFile);
            }
        }
        deleteFile(directory);
    }
    private void deleteFile(File file){
        if(!file.exists()) return;
        file.delete();
    }

    private void copyFile(File source, File destination) throws IOException {
        copyFile(source, destination, null);
    }

    /**
     * Closes both streams through try-with-resources, even when a read or write throws.
     * FileOutputStream truncates an existing destination or creates a missing one.
     */
    private void copyFile(File source, File destination, File[] filesExceptions) throws IOException {
        if(filesExceptions != null) {
            ArrayList<String> exceptions = new ArrayList<>();
            for (File file : filesExceptions) {
                exceptions.add(file.getAbsolutePath());
            }
            // Only files are matched here, so listing a directory's own path does not stop its
            // children being copied. For example, with the exclusion "/a/x.txt", copying "/a" to
            // "/b" skips x.txt but still copies "/a/y.txt" to "/b/y.txt".
            if (exceptions.contains(source.getAbsolutePath())) {
                FBLog.d(TAG, "skipping file exclude: " + source);
                return;
            }
        }
        if(!source.exists()) {
            FBLog.eF(TAG, "copy err: source not found: "+source);
            return;
        }
        FBLog.dF(TAG, "copy: "+source+" -> "+destination);
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }
    private void copyFile(String sourceFileAbsPath, String destinationFileAbsPath) throws  IOException{
        copyFile(new File(sourceFileAbsPath), new File(destinationFileAbsPath));
    }

    private void copyDirectory(File sourceDirectory, File destinationDirectory) throws IOException {
        copyDirectory(sourceDirectory, destinationDirectory, null);
    }
    /**
     * Each child keeps its name under the destination and goes back through copy, so nested
     * directories are copied recursively with the same exclusion list.
     */
    private void copyDirectory(File sourceDirectory, File destinationDirectory, File[] filesExceptions) throws IOException {
        // mkdir creates only the last path level, so the destination's parent must already exist.
        if (!destinationDirectory.exists()) {
            destinationDirectory.mkdir();
        }
        for (String f : sourceDirectory.list()) {
            copy(new File(sourceDirectory, f), new File(destinationDirectory, f), filesExceptions);
        }
    }
    private void copyDirectory(String sourceDirectoryAbsPath, String destinationDirectoryAbsPath) throws IOException {
        copyDirectory(new File(sourceDirectoryAbsPath), new File(destinationDirectoryAbsPath));
    }

    public void copy(File source, File destination) throws IOException{
        copy(source, destination, null);
    }
    public void copy(File source, File destination, File[] filesException) throws IOException {
        if(source.isDirectory()){
            copyDirectory(source, destination, filesException);
        }
        else
            copyFile(source, destination, filesException);
    }
    public void copy(String sourceAbsPath, String destinationAbsPath) throws IOException{
        copy(sourceAbsPath, destinationAbsPath, null);
    }
    /**
     * Converts the path strings to File objects. A null list becomes an empty array, and an empty
     * array excludes nothing.
     */
    public void copy(String sourceAbsPath, String destinationAbsPath, String[] exceptionsAbsPath) throws IOException {
        ArrayList<File> filesExceptions = new ArrayList<>();
        if(exceptionsAbsPath != null) {
            for (String ex : exceptionsAbsPath) {
                filesExceptions.add(new File(ex));
            }
        }
        copy(new File(sourceAbsPath), new File(destinationAbsPath), filesExceptions.toArray(new File[0]));
    }

    /**
     * Receives null after a successful copy, or the exception that stopped it.
     */
    public interface OnFinishedListener {
        void onFinish(Exception error);
    }

    public void threadCopy(String sourceAbsPath, String destinationAbsPath, OnFinishedListener onFinishedListener){
        threadCopy(sourceAbsPath, destinationAbsPath, null, onFinishedListener);
    }
    /**
     * Starts a new thread on each call, and the listener runs on that worker thread, so a listener
     * that updates views has to post back to the UI thread itself.
     */
    public void threadCopy(String sourceAbsPath, String destinationAbsPath, String[] exceptions, OnFinishedListener onFinishedListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copy(sourceAbsPath, destinationAbsPath, exceptions);
                    onFinishedListener.onFinish(null);
                } catch (Exception e) {
                    onFinishedListener.onFinish(e);
                }
            }
        }).start();
    }

    /**
     * Reads until end of stream and leaves the input stream open; only the file stream is closed
     * here.
     */
    public static void copyInputStreamToFile( InputStream in, File file ) throws IOException {
        try ( FileOutputStream out = new FileOutputStream( file ) ) {
            byte[] buffer = new byte[1024];
            int len;
            while( ( len = in.read( buffer ) ) != -1 ){
                out.write( buffer, 0, len );
            }
        }
    }

    public void createDirectory(File directory){
        if (!directory.exists()) {
            directory.mkdir();
        }
    }
    public void createDirectory(String path){
        createDirectory(new File(path));
    }

    /**
     * Opening a FileWriter without append truncates an existing file, so calling this on a file
     * that has content leaves it empty. Errors are printed, not thrown.
     */
    public void createFile(File file){
        try {
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.append("");
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void createFile(String path){
        createFile(new File(path));
    }
    public void createFile(String directoryPath, String fileName){
        createFile(new File(directoryPath, fileName));
    }

    /**
     * Opens the file in append mode, creating it if it is missing, and adds the text followed by a
     * newline. I/O errors are printed and not passed to the caller.
     */
    public void writeToFile(File file, String text){
        try (FileOutputStream fos = new FileOutputStream(file, true)) {
            OutputStreamWriter fileWriter = new OutputStreamWriter(fos);
            fileWriter.append(text).append("\n");
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void writeToFile(String path, String text){
        writeToFile(new File(path), text);
    }
    public void writeToFile(String directoryPath, String fileName, String text){
        writeToFile(new File(directoryPath, fileName), text);
    }

    public void delete(File fileOrDirectory){
        if(fileOrDirectory.isDirectory())
            deleteDirectory(fileOrDirectory);
        else
            deleteFile(fileOrDirectory);
    }
    public void delete(String fileOrDirectoryPath){
        delete(new File(fileOrDirectoryPath));
    }

    /**
     * Leaves an empty directory at the path: everything is deleted and then the last path level is
     * recreated. A plain file at the path is replaced by a directory.
     */
    public void clearDirectory(File directory){
        delete(directory);
        createDirectory(directory);
    }
    public void clearDirectory(String directoryPath){
        clearDirectory(new File(directoryPath));
    }


    public boolean isFileExist(String fileAbsPath) {
        if(fileAbsPath == null){
            return false;
        }

        File file = new File(fileAbsPath);
        boolean res = file.exists();
        FBLog.d(TAG, file.getPath());
        FBLog.d(TAG, "isFileExist: "+res);
        return res;
    }

    /**
     * The path must name a readable directory, because list() returns null otherwise and reading
     * its length then throws.
     */
    public boolean isDirectoryEmpty(String directoryAbsPath){
        return new File(directoryAbsPath).list().length == 0;
    }

    /**
     * Returns an empty array instead of null when the path cannot be listed, so callers can loop
     * over the result directly.
     */
    public File[] getFilesList(String folder){
        File directory = new File(folder);
        File[] list = directory.listFiles();
        if (list == null) list = new File[0];
        FBLog.d(TAG, "Number of files in \"" + folder + "\": " + list.length);
        return list;
    }

    /**
     * Keeps the text after the last slash; for example "/sdcard/a/b.txt" gives "b.txt", and a path
     * with no slash is returned whole.
     */
    public String getName(String absoluteFilePath){
        return absoluteFilePath.substring(absoluteFilePath.lastIndexOf("/")+1);
    }
    /**
     * Keeps the text after the last dot; for example "b.txt" gives "txt", a name with no dot is
     * returned whole, and "/a.b/c" gives "b/c".
     */
    public String getType(String absoluteFilePath){
        return absoluteFilePath.substring(absoluteFilePath.lastIndexOf(".")+1);
    }

    /**
     * Logs each entry of the directory with a "(file)" or "(directory)" label.
     */
    public void scanFilesInDirectory(String RootFilesPath){
        File[] list = getFilesList(RootFilesPath);
        String fileType = "";
        for (File currentFile : list) {
            String name = currentFile.getName();
            if (currentFile.isFile()) fileType = "(file)";
            else if (currentFile.isDirectory()) fileType = "(directory)";
            FBLog.d(TAG, RootFilesPath + ": " + name + " " + fileType);
            if("mp4".equals(name.substring(name.lastIndexOf(".")+1))){

            }
            else if("txt".equals(name.substring(name.lastIndexOf(".")+1))){

            }
            else if(name.equals("Tests.xml")){

            }
        }
    }

    public void showInExplorer(String path){

    }

    /**
     * For "/x/clip.mp4", the extension "mp4" maps to "video/mp4". The result stays "." when no
     * extension is found or a lookup throws, and it can be null for an unknown extension.
     */
    public static String getMimeType(File file){
        String mimeType = ".";
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }catch (Exception ignored){}
        return mimeType;
    }

    private void copyFile(File source, DocumentFile destination, String[] filesExceptions) throws IOException {
        if(!source.exists()) {
            FBLog.eF(TAG, "copy err: source not found: "+source);
            return;
        }
        // The exclusion entries are compared as absolute path strings, after the existence check
        // has passed.
        if(filesExceptions != null && Arrays.asList(filesExceptions).contains(source.getAbsolutePath())) {
            FBLog.eF(TAG, "skipping copying : "+source);
            return;
        }

        FBLog.dF(TAG, "copy: "+source+" -> "+destination);
        // Creates a new entry in the target tree named after the source, with the MIME type taken
        // from its extension, and then writes the bytes through a descriptor opened in "w" mode.
        DocumentFile targetFile = destination.createFile(getMimeType(source), source.getName());

        //Open the write stream to write a file to destination
        try (ParcelFileDescriptor destFd = context.getContentResolver().openFileDescriptor(targetFile.getUri(), "w");
             FileOutputStream destinationOutputStream = new FileOutputStream(destFd.getFileDescriptor());
             InputStream sourceInputStream = new FileInputStream(source)) {

            byte[] buf = new byte[1024];
            int len;
            while ((len = sourceInputStream.read(buf)) > 0) {
                destinationOutputStream.write(buf, 0, len);
            }

            destinationOutputStream.flush();
        }
    }

    /**
     * Reuses an existing child with the same name when there is one, so repeating a copy merges
     * into that folder instead of creating another one.
     */
    private void copyDirectory(File source, DocumentFile destination, String[] filesExceptions) throws IOException {
        DocumentFile newDirectory = destination.findFile(source.getName());
        if(newDirectory == null)newDirectory = destination.createDirectory(source.getName());

        for (String f : source.list()) {
            copy(new File(source, f), newDirectory, filesExceptions);
        }
    }

    public void copy(File source, DocumentFile destination, String[] filesExceptions) throws IOException {
        if(source.isDirectory()){
            copyDirectory(source, destination, filesExceptions);
        }
        else
            copyFile(source, destination, filesExceptions);
    }

    /**
     * Deletes only the direct children, so the directory itself stays; it does nothing when the
     * entry is not an existing directory.
     */
    public void clearDirectory(DocumentFile fileOrDirectory){
        if(fileOrDirectory.isDirectory() && fileOrDirectory.exists()){
            for (DocumentFile d : fileOrDirectory.listFiles()) {
                d.delete();
            }
        }
    }

    public void threadCopy(File source, DocumentFile destination, String[] exceptions, OnFinishedListener onFinishedListener){
        threadCopy(new File[]{source}, destination, exceptions, onFinishedListener);
    }

    /**
     * Copies each source into the same parent in array order. The first failure stops the
     * remaining sources, and that exception is what the listener receives.
     */
    public void threadCopy(File[] sourceList, DocumentFile targetParentDir, String[] filesException, OnFinishedListener onFinishedListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for(File f:sourceList){
                        copy(f, targetParentDir, filesException);
                    }
                    onFinishedListener.onFinish(null);
                } catch (Exception e) {
                    onFinishedListener.onFinish(e);
                }
            }
        }).start();
    }
}
