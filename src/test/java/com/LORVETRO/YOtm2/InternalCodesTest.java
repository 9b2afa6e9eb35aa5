/*
 * Exercises the numeric codes entered through the drawer footer's password dialog: codes that
 * write or clear stored results, one that opens a test step, two that export app data to a folder
 * chosen in the system's document picker, and one that throws to produce a crash report. home and
 * enterCode are shared helpers that other test classes also call. PickedFolderProvider stands in
 * for the documents provider behind the chosen folder and serves files from a temp directory.
 */
package com.LORVETRO.YOtm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.LORVETRO.YOtm2.GlobalData.tests_results.TestsResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The internal codes: long-press the drawer's footer and enter a numeric password. */
@RunWith(AppTestRunner.class)
public class InternalCodesTest {

    /**
     * Starts the app as one launched before and skips login, returning the host ready for the
     * drawer.
     */
    public static AppHost home() {
        AppHost.launchedBefore();
        AppHost host = AppHost.start();
        host.skipLogin();
        return host;
    }

    /** Opens the drawer, long-presses its footer and enters the code in the password dialog. */
    public static AppHost enterCode(AppHost host, String code) {
        host.openMenu();
        host.find(R.id.btn_menu_footer).performLongClick();
        // The half-second settle lets the dialog appear before the code is typed; the half-second
        // of animation after confirming lets the dialog close, so callers can chain taps or check
        // the screen.
        host.settle(Duration.ofMillis(500)).type(code).tap(AppHost.app().getString(R.string.dlg_btn_internal_password_yes));
        return host.animate(Duration.ofMillis(500));
    }

    @Test
    public void resultCodesWriteAndClearResults() throws Exception {
        AppHost.setFreeSpaceMB(1900);
        AppHost host = home();
        String archive = AppHost.app().getString(R.string.txt_home_archive);
        enterCode(host, "993318");
        // One result is written, and home now lists the archive entry.
        assertEquals(1, TestsResults.tests.size());
        assertTrue(host.texts().contains(archive));
        enterCode(host, "9933181");
        enterCode(host, "99331745");
        enterCode(host, "9933203");
        // Going by the asserts, these three codes add five results between them, and the fourth
        // and fifth score 45 and 60.
        assertEquals(6, TestsResults.tests.size());
        // The prefix with no count writes nothing.
        enterCode(host, "993320");
        assertEquals(6, TestsResults.tests.size());
        assertEquals(Integer.valueOf(45), TestsResults.tests.get(3).yoScore);
        assertEquals(Integer.valueOf(60), TestsResults.tests.get(4).yoScore);

        enterCode(host, "993319");
        // The bulk code reports through a toast, so the test waits for its 100% message before
        // counting 206, that is 200 more.
        host.settleUntil(() -> "Tests added successfully (100%)".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(15));
        assertEquals(206, TestsResults.tests.size());

        enterCode(host, "993321");
        // With no results left, home shows the why-test prompt instead of the archive.
        assertEquals(0, TestsResults.tests.size());
        assertTrue(host.texts().contains(AppHost.app().getString(R.string.txt_home_why_test_with_yo)));

        // An unknown code only shows the wrong-password toast.
        enterCode(host, "123");
        assertEquals(AppHost.app().getString(R.string.dlg_toast_internal_password_wrong_password),
                ShadowToast.getTextOfLatestToast());
        enterCode(host, "993315");
        assertEquals("FragStep5", host.screenName());
    }

    @Test
    public void exportCodesCopyAppDataToThePickedFolder() throws Exception {
        File picked = Files.createTempDirectory("picked").toFile();
        // A temp folder plays the user's folder; serve registers the provider and returns the
        // folder's tree URI.
        Uri tree = PickedFolderProvider.serve(picked);
        AppHost host = home();
        enterCode(host, "993322").tap("Ok");
        // The user picks a folder in the system's picker: the first request MainActivity.startActivity makes.
        host.deliverResult(400, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        host.settleUntil(() -> "exporting finished".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(15));
        // A non-empty Logs folder shows the export created and wrote files through the provider's
        // call and openFile.
        assertTrue(new File(picked, "Logs").list().length > 0);

        // The picked folder is kept: the other code exports again without asking.
        ShadowToast.reset();
        enterCode(host, "993316");
        // No "Ok" prompt appears this time, so the folder is not asked for again.
        assertNull(host.findText("Ok"));
        host.settleUntil(() -> "exporting finished".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(15));
        assertTrue(new File(picked, "Info").isDirectory());
    }

    @Test
    public void crashCodeWritesACrashReport() throws Exception {
        // The default handler is JVM-wide, not per sandbox, so it is saved here and restored in
        // the finally block for the tests that follow.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> runtimeGot = new ArrayList<>();
        // The runtime's own handler, which on a device ends the process.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> runtimeGot.add(e));
        try {
            AppHost host = home();
            // The app installs its own default handler when it starts; the last assert shows that
            // handler passes the same throwable on to the one set here after writing its report.
            RuntimeException crash = assertThrows(RuntimeException.class, () -> enterCode(host, "666666"));
            // Nothing catches it, so the runtime hands it to the installed default handler.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            File[] reports = new File(AppHost.app().crashReportsPath).listFiles();
            // Exactly one report is written for the one crash.
            assertEquals(1, reports.length);
            assertTrue(new String(Files.readAllBytes(reports[0].toPath())).contains("forbidden zone"));
            assertEquals(List.of(crash), runtimeGot);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * The system's documents provider behind the folder the user picks, its documents the folder's
     * files; a plain provider answering the documents contract (queries, create and delete calls,
     * opening), since Robolectric's ContentResolver queries providers in the pre-O form that
     * DocumentsProvider refuses.
     */
    public static class PickedFolderProvider extends ContentProvider {
        /**
         * The authority of the system's external-storage documents provider, so the tree URIs
         * built here have the form the picker returns.
         */
        static final String AUTHORITY = "com.android.externalstorage.documents";
        /**
         * Static because Robolectric creates the provider itself; serve sets it before
         * registering, and every instance reads it.
         */
        static File root;

        static Uri serve(File folder) {
            root = folder;
            Robolectric.setupContentProvider(PickedFolderProvider.class, AUTHORITY);
            // The document id "root" names the chosen folder itself.
            return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
        }

        private static File file(Uri uri) {
            String id = DocumentsContract.getDocumentId(uri);
            // Any other id is a path under the folder, e.g. "Logs/a.txt" resolves to
            // root/Logs/a.txt; id reverses this.
            return id.equals("root") ? root : new File(root, id);
        }

        private static String id(File f) {
            return f.equals(root) ? "root" : root.toPath().relativize(f.toPath()).toString();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Document.COLUMN_DOCUMENT_ID,
                    Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS});
            File f = file(uri);
            // A URI ending in "/children" lists the document's direct entries, and any other URI
            // gives one row for the document itself; every row offers delete and create.
            for (File row : uri.getPath().endsWith("/children") ? f.listFiles() : new File[]{f}) {
                cursor.addRow(new Object[]{id(row), row.getName(), row.isDirectory() ? Document.MIME_TYPE_DIR
                        : "application/octet-stream", Document.FLAG_SUPPORTS_DELETE | Document.FLAG_DIR_SUPPORTS_CREATE});
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The documents contract passes the target URI in the extras rather than as the call's
            // argument.
            Uri uri = extras.getParcelable("uri");   // DocumentsContract.EXTRA_URI
            Bundle out = new Bundle();
            if (method.equals("android:createDocument")) {
                // The new entry is named by its display name inside the parent document and is
                // made a folder or an empty file by its MIME type.
                File created = new File(file(uri), extras.getString(Document.COLUMN_DISPLAY_NAME));
                try {
                    if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))) {
                        created.mkdir();
                    } else {
                        created.createNewFile();
                    }
                } catch (IOException e) {
                    // call cannot throw checked exceptions, so the IOException is wrapped.
                    throw new IllegalStateException(e);
                }
                // The created document's URI is built under the same tree from its relative id;
                // the caller uses it for its next create or open.
                out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, id(created)));
            } else if (method.equals("android:deleteDocument")) {
                delete(file(uri));
            }
            return out;
        }

        private static void delete(File f) {
            File[] children = f.listFiles();
            // listFiles gives null for a plain file, which ends the recursion there; children go
            // first because File.delete fails on a non-empty folder.
            for (File child : children == null ? new File[0] : children) {
                delete(child);
            }
            f.delete();
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode string is turned into ParcelFileDescriptor flags, and the export writes
            // file contents through the returned descriptor.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Beyond query, call and openFile, the export uses none of these members, so each
            // returns null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
