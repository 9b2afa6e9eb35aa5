/*
 * Keeps the test results stored as Result records in Tests.xml under the app's info path in the
 * static list tests, with the last appended record first. Each constructor rereads the whole file
 * with a pull parser into that list. It keeps only records that reach uploaded_to_cloud, have QC
 * "true" and whose video file still exists. Every write goes through WriteToXMLFile, which queues
 * the request in two maps keyed by the result and lets one worker thread run them one at a time. A
 * non-null result is appended before the file's last line, while null rewrites the file from the
 * freshly reloaded list. Demo mode helpers build five made-up results instead of reading the file.
 */
package com.LORVETRO.YOtm2.GlobalData.tests_results;

import android.app.Activity;
import android.util.Xml;

import androidx.fragment.app.Fragment;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.AppTools.systemTools.FilesManager;
import com.LORVETRO.YOtm2.GlobalData.DBManager;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.GlobalData.results_item_data.ResultsArchiveItemData;
import com.LORVETRO.YOtm2.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * An instance holds the parser and the values of the record being parsed, but the list it fills is
 * static and shared, so constructing any instance refreshes what every caller of tests sees.
 */
public class TestsResults {

    private static final String TAG = "TestsResults";
    /**
     * Shared singleton that supplies paths, demo mode and the main activity to the static methods.
     */
    private static GlobalVarClass GVC = GlobalVarClass.getInstance();
    /**
     * Last item built by parse; being static, any instance's parse overwrites it.
     */
    private static TestResultItem test;
    /**
     * True from a Result start tag until its uploaded_to_cloud tag. A record is only completed
     * when this is false again at the Result end tag, so a Result without uploaded_to_cloud is
     * never added.
     */
    private boolean StartKeyParameter = false;
    //region Fields

    private String FileName = "",
            ROI = "",
            SCR = "",
            Velocity = "",
            VSCR = "",
            MSC = "",
            ROI_X = "",
            ROI_Y = "",
            QC = "",
            FullPath = "";
    /**
     * Values of the record being parsed, together with the private fields above. They are not
     * cleared between records, so a tag absent from one Result keeps the value read for the
     * previous one.
     */
    public String VERSION = "",
            SSID = "",
            R_sqr = "",
            SLOPE = "",
            whiteFull = "",
            whiteROI = "",
            blackROI = "";
    /**
     * Parsed YO_SCORE; stays null until a YO_SCORE tag has been read.
     */
    public Integer yoScore;
    /**
     * Filled with Boolean.parseBoolean, so any text other than "true" in any letter case gives
     * false.
     */
    public boolean
            isUploadedToCloud,
            isOutOfRange,
            isFocused,
            isFragUnabledToTest;
    /**
     * Shared result list in reverse file order. Each reload assigns a new list rather than
     * clearing this one, so a reference taken before a reload keeps pointing at the old list.
     */
    public static  ArrayList<TestResultItem> tests = new ArrayList<>(0);
    private XmlPullParser parser;
    /**
     * Built up by parse and published to tests only in read's finally block.
     */
    private ArrayList<TestResultItem> parsed;
    /**
     * Passed into every TestResultItem this instance builds.
     */
    private Activity activity;
    /**
     * Tag name at the end tag being checked by is_there_new_test.
     */
    private String name;
    private static String filePath;
    //endregion

    public TestsResults(Activity activity){
        this.activity = activity;
        init();
    }
    /**
     * getActivity returns null while the fragment is not attached; the file is read either way.
     */
    public TestsResults(Fragment fragment) {
        activity = fragment.getActivity();
        init();
    }

    private void init() {
        // Every construction rereads Tests.xml, so creating an instance is how the code refreshes
        // tests after a write.
        filePath = GlobalVarClass.getApp().infoPath + "/Tests.xml";
        // Waits while WriteToXMLFileJob rewrites the file, which it deletes first.
        synchronized (TestsResults.class) {
            read(filePath);
        }
        if (tests != null)
            FBLog.d(TAG, "Number of tests (): " + tests.size());
    }

    /**
     * A missing file or a parser setup error is only printed and leaves tests empty. A parse error
     * midway is caught inside parse, so the records added before it are kept.
     */
    public void read(String filePath) {

        // The list is replaced, once parsed, so a missing or unreadable file leaves it empty
        // rather than stale, and other threads never see it half filled.
        parsed =  new ArrayList<>(0);
        FileInputStream fis = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            File ReslutsFile1 = new File(filePath);
            fis = new FileInputStream(ReslutsFile1);

            // With namespaces off, getName returns the tag as written, such as "R-sqr" or
            // "Is-FragUnableToTest".
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // InputStreamReader without a charset uses the platform default, which is UTF-8 on
            // Android and matches what the writer produces.
            parser.setInput(new InputStreamReader(fis));

            parse();

        }catch (XmlPullParserException | FileNotFoundException e1) {
            e1.printStackTrace();
        } finally {
            // Runs even when the file could not be opened, which is what leaves tests as an empty
            // list in that case.
            tests = parsed;
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Walks events up to the end of the document. Start tags fill the field for the current
     * record, and at each end tag is_there_new_test decides whether a record has just closed and
     * should be kept.
     */
    private void parse() {

        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT){
                String name = null;
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // A Result start tag opens a record; tags outside one are ignored.
                        if (name.equals("Result")){
                            StartKeyParameter = true;
                        } else if (StartKeyParameter) {
                            if (name.equals("FileName")) {
                                FileName = parser.nextText();
                                // The full video path is videosPath plus "/" plus the name, e.g.
                                // "a.mp4" becomes videosPath + "/a.mp4".
                                FullPath = GlobalVarClass.getApp().videosPath + "/" + FileName;
                            } else if (name.equals("SCR"))
                                SCR = parser.nextText().replace(",",".");
                            else if (name.equals("Velocity"))
                                Velocity =parser.nextText().replace(",",".");
                            else if (name.equals("VSCR"))
                                VSCR = parser.nextText().replace(",",".");
                            else if (name.equals("MSC"))
                                MSC = parser.nextText().replace(",",".");
                            else if (name.equals("ROI_X"))
                                ROI_X = parser.nextText().replace(",",".");
                            else if (name.equals("ROI_Y"))
                                ROI_Y = parser.nextText().replace(",",".");
                            else if (name.equals("QC"))
                                QC = parser.nextText();
                            else if (name.equals("YO_SCORE")) {
                                // An empty YO_SCORE becomes 0; any other text goes through
                                // Integer.valueOf, so "42" gives 42.
                                String tempYoScore = parser.nextText();
                                if (tempYoScore.equals(""))
                                    yoScore = 0;
                                else
                                    yoScore = Integer.valueOf(tempYoScore);
                            }
                            else if (name.equals("VERSION"))
                                VERSION = parser.nextText().replace(",",".");
                            else if (name.equals("SSID"))
                                SSID = parser.nextText().replace(",",".");
                            else if (name.equals("R-sqr"))
                                R_sqr = parser.nextText().replace(",",".");
                            else if (name.equals("SLOPE"))
                                SLOPE = parser.nextText().replace(",",".");
                            else if (name.equals("White-Full"))
                                whiteFull = parser.nextText().replace(",",".");
                            else if (name.equals("White-ROI"))
                                whiteROI = parser.nextText().replace(",",".");
                            else if (name.equals("Black-ROI"))
                                blackROI = parser.nextText().replace(",",".");
                            else if (name.equals("Out_Of_Range"))
                                isOutOfRange = Boolean.parseBoolean(parser.nextText().replace(",","."));
                            else if (name.equals("Is_Focus"))
                                isFocused = Boolean.parseBoolean(parser.nextText().replace(",","."));
                            else if (name.equals("Is-FragUnableToTest"))
                                isFragUnabledToTest = Boolean.parseBoolean(parser.nextText().replace(",","."));
                            else if (name.equals("uploaded_to_cloud")) {
                                isUploadedToCloud = Boolean.parseBoolean(parser.nextText().replace(",", "."));
                                // Clearing the flag here treats uploaded_to_cloud as the record's
                                // last child: the following Result end tag completes it, and any
                                // later tags inside the same Result are ignored.
                                StartKeyParameter = false;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Also reached for the closing Results tag, which the name check in
                        // is_there_new_test filters out.
                        if (is_there_new_test()){
                            // Built from the current field values, including any carried over from
                            // the previous record.
                            test = new TestResultItem(
                                    activity,
                                    FileName,
                                    FullPath,
                                    SCR,
                                    Velocity,
                                    VSCR,
                                    MSC,
                                    ROI_X,
                                    ROI_Y,
                                    QC,
                                    yoScore,
                                    isUploadedToCloud,
                                    VERSION,
                                    SSID,
                                    R_sqr,
                                    SLOPE,
                                    whiteFull,
                                    whiteROI,
                                    blackROI,
                                    isOutOfRange,
                                    isFocused,
                                    isFragUnabledToTest);
                            FBLog.d(TAG, "YoScore: " + test.yoScore);
                            // Inserting at 0 reverses file order, so the record appended most
                            // recently becomes tests.get(0).
                            parsed.add(0, test);
                        }
                        break;
                }
                eventType = parser.next();
            }
        }catch (XmlPullParserException | IOException e1) {
            // Stops the walk; records already added stay in parsed.
            e1.printStackTrace();
        }

    }

    /**
     * True only at a Result end tag once uploaded_to_cloud has cleared the flag, the video named
     * by FileName exists, and QC is exactly "true". A record with QC "false", or whose video was
     * deleted, is skipped, which is how eraseResult drops a record from the list.
     */
    private boolean is_there_new_test(){
        boolean result = false;
        name = parser.getName();
        if (name.equalsIgnoreCase("Result")){
            if (!StartKeyParameter){
                File file = new File(GlobalVarClass.getApp().videosPath + "/" + FileName);
                if (file.exists()) {
                    result = true;
                    if (!QC.equals("true"))
                        result = false;
                }
            }
        }
        return result;
    }

    public Integer getYoScore() { return yoScore;}

    // for demo mode
    public static ArrayList<ResultsArchiveItemData> getDemoTests(MainActivity activity) {
        // Builds five fresh demo items on every call, with scores 0, 10, 20, 50 and 80; only the
        // score 0 uses the low demo video.
        ArrayList<ResultsArchiveItemData> demoTests = new ArrayList<>();

        // scores
        Integer[] scores = new Integer[5];
        scores[0] = 0;
        scores[1] = 10;
        scores[2] = 20;
        scores[3] = 50;
        scores[4] = 80;

        Date date = new Date(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();

        // fill in demo tests data
        int add_days = -5;
        ResultsArchiveItemData demoTest;
        for (int i = 0; i < scores.length; i++) {
            demoTest = new ResultsArchiveItemData(activity, scores[i], (scores[i] >= 10) ? "vid_demo_high.mp4" : "vid_demo_low.mp4");

            cal.setTime(date);
            // add_days runs -4, -3, -2, -1, 0, so the items are dated four days ago through today,
            // oldest first. cal is reset to the current time each pass, so the offsets do not
            // accumulate.
            add_days+=1;
            cal.add(Calendar.DATE, add_days);
            demoTest.setTimeStamp(cal.getTime());

            demoTests.add(demoTest);
        }

        return demoTests;
    }

    /**
     * Maps a position counted among results with a nonzero score to a position in the full list,
     * skipping zero scores. Demo mode counts from the end of the oldest-first demo list, so both
     * modes walk newest first. For scores [0, 30, 0, 40] and index 1: i=0 skips 0 and stops at 1
     * (score 30); i=1 starts at 2, skips it and stops at 3, so 3 is returned.
     */
    public static Integer getNoneLowIndex(MainActivity activity, int index, boolean isDemo){
        int sizeOfArray = getTestResultSize(activity, isDemo);
        int noneLowIndexAddition = 0;
        int testIndex = 0;

        // noneLowIndexAddition carries over between outer steps, so each step starts past all the
        // zeros skipped so far.
        for (int i = 0; i <= index; i++) {
            while (true) {
                if (isDemo)
                    testIndex = sizeOfArray - 1 - (i + noneLowIndexAddition);
                else
                    testIndex = i + noneLowIndexAddition;
                FBLog.d(TAG, "testIndex: " + testIndex);
                // Running off either end ends the inner search; an index outside the list can then
                // be returned.
                if (testIndex < 0 || testIndex >= sizeOfArray)
                    break;
                // In demo mode each of these lookups rebuilds the whole demo list.
                Integer testScore = getYoScore(activity, testIndex, isDemo);
                FBLog.d(TAG, "testScore: " + testScore);
                if (testScore == 0)
                    noneLowIndexAddition+=1;
                if (!(getYoScore(activity, testIndex, isDemo) == 0))
                    break;
            }
        }
        FBLog.d(TAG, "index: " + index);
        FBLog.d(TAG, "none_low_index_addition: " + noneLowIndexAddition);
        return testIndex;
    }

    /**
     * Reads from tests as currently loaded, or from a newly built demo list; an index outside the
     * list throws IndexOutOfBoundsException.
     */
    public static Integer getYoScore(MainActivity activity, int index, boolean isDemoMode) {
        if (isDemoMode) {
            ArrayList<ResultsArchiveItemData> Tests = getDemoTests(activity);
            return Tests.get(index).yoScore;
        }
        return tests.get(index).yoScore;
    }

    public static int getTestResultSize(MainActivity activity, boolean isDemoMode) {
        if (isDemoMode) {
            ArrayList<ResultsArchiveItemData> Tests = getDemoTests(activity);
            return Tests.size();
        }
        return tests.size();
    }
    /**
     * Erases by deleting the video and analysis files and then rewriting Tests.xml. The reload in
     * the start runnable no longer finds the video, so the record drops out of tests, and the null
     * item makes the worker rewrite the file from that list. Does nothing in demo mode.
     */
    public static void eraseResult(final TestResultItem testResultItem){
        if (GVC.getDemoMode())
            return;
        WriteToXMLFile(null, new Runnable() {
            @Override
            public void run() {
                // Checked again because the runnable runs later on the worker thread, when demo
                // mode may have been switched on.
                if (GVC.getDemoMode())
                    return;
                FBLog.d(TAG, "-> Erasing result");
                String vidFilePath = GVC.videosPath + "/" + testResultItem.FileName;
                String txtFilePath = GVC.analyzesPath + "/" + testResultItem.txtFileName;
                FBLog.d(TAG, "Video file path: " + vidFilePath);
                FBLog.d(TAG, "Video file path: " + txtFilePath);
                FilesManager fm = new FilesManager();
                fm.delete(vidFilePath);
                fm.delete(txtFilePath);
                // Reload after the deletes so the erased record is filtered out before the rewrite
                // job reads tests.
                new TestsResults(GVC.getMainActivity());
                int numberOfTests = tests.size();
                FBLog.d(TAG, "Number of tests: " + numberOfTests);
                // When nothing remains, the settings table stores IsArchiveEmpty as true and the
                // result type is set to -1.
                if (numberOfTests == 0) {
                    String[] names = {"IsArchiveEmpty"};
                    String[] values = {"true"};
                    new DBManager(GVC).updateSettingsTable(names, values);
                    GVC.setTestResultType(-1, GVC.getMainActivity());
                }
            }
        }, new OnFinishedListener() {
            @Override
            public void onFinished(boolean success) {
                FBLog.d(TAG, "<- Erasing result");
            }
        });
    }

    /**
     * Erases tests.get(0), the most recently appended result as currently loaded, without
     * reloading first; an empty list does nothing.
     */
    public static void eraseLastResult() {
        int numberOfTests = tests.size();
        if (numberOfTests > 0) {
            FBLog.d(TAG, "Erasing last test result");
            TestsResults.eraseResult(tests.get(0));
        }
    }

    /**
     * Adds an uploaded_to_cloud element with text "false" to each Result lacking a direct child of
     * that name, since parse needs that tag to complete a record. The file is saved only when
     * something was added, and any exception is caught with its message logged.
     */
    public static void optimizeTestsXMLFile() {
        FBLog.d(TAG, "-> optimizeTestsXMLFile");
        try {
            if (!new File(GVC.infoPath + "/Tests.xml").exists()) {
                FBLog.d(TAG, "no Tests.xml file found");
                return;
            }
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse (new FileInputStream(GVC.infoPath + "/Tests.xml"));

            // Returns every Result element at any depth, in document order.
            NodeList nodeList = doc.getElementsByTagName("Result");
            if (nodeList.getLength() == 0) {
                FBLog.d(TAG, "no test results found in xml");
                return;
            }

            // loop over the test results
            boolean changed = false;
            for(int testIndex = 0; testIndex < nodeList.getLength(); testIndex ++) {

                Node testNode = nodeList.item(testIndex);
                NodeList textNode = testNode.getChildNodes();

                // check if uploaded_to_cloud tag exists
                boolean uploaded_to_cloud_found = false;
                // Only direct children count; a nested uploaded_to_cloud does not.
                for (int i = 0; i < textNode.getLength(); i++) {
                    Node n = textNode.item(i);
                    if (n.getNodeName().equals("uploaded_to_cloud")) {
                        uploaded_to_cloud_found = true;
                        break;
                    }
                }

                if (!uploaded_to_cloud_found) {
                    FBLog.d(TAG, "uploaded_to_cloud not found for test result #" + (testIndex + 1) + ". creating new tag.");
                    changed = true;
                    Node newNode = doc.createElement("uploaded_to_cloud");
                    newNode.setTextContent("false");
                    // Appended after the existing children with no line break, so it is the last
                    // child, where parse expects it.
                    testNode.appendChild(newNode);
                }
            }

            if (changed) {
                FBLog.d(TAG, "saving / overriding xml");
                //write the content into xml file
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                DOMSource source = new DOMSource(doc);
                // Overwrites Tests.xml in place; this method does not go through the write queue
                // or take the TestsResults.class lock.
                StreamResult result = new StreamResult(new File(GVC.infoPath + "/Tests.xml"));
                transformer.transform(source, result);
            }
            else {
                FBLog.d(TAG, "all test were optimized");
            }
        } catch (Exception e){
            FBLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Reloads tests and returns the first item whose FileName occurs anywhere in filePath, so a
     * full path or a bare file name both match; returns null when none does. It also switches this
     * instance's activity to the main activity before reloading.
     */
    public TestResultItem getTestResultItem(String filePath){
        activity = GlobalVarClass.getInstance().getMainActivity();
        init();
        for (TestResultItem item : tests){
            if (filePath.contains(item.FileName)){
                return item;
            }
        }
        return null;
    }


    /**
     * Queues an append of one result. Before the write, the list is reloaded and the item put at
     * the front unless tests already contains it by TestResultItem's equals, so readers see it at
     * once. Afterwards the list is reloaded again and the item removed on failure. The caller's
     * listener then gets the job's result on the worker thread.
     */
    public static void addTestResult(final TestResultItem testResultItem, final OnFinishedListener onFinishedListener){
        WriteToXMLFile(testResultItem, new Runnable() {
            @Override
            public void run() {
                new TestsResults(GVC.getMainActivity());
                if (!tests.contains(testResultItem))
                    tests.add(0, testResultItem);
            }
        }, new OnFinishedListener() {
            @Override
            public void onFinished(boolean success) {
                new TestsResults(GVC.getMainActivity());
                if (!success)
                    if (tests.contains(testResultItem))
                        tests.remove(testResultItem);
                if (onFinishedListener != null)
                    onFinishedListener.onFinished(success);
            }
        });
    }

    //region WriteToXMLFile

    public interface OnFinishedListener {
        /**
         * Called on the worker thread; success is the write job's return value.
         */
        void onFinished(boolean success);
    }

    // this handles all writes to xml file
    private static Thread xmlFileThread;
    /**
     * Pending writes keyed by result, with the null key meaning a full rewrite. A second request
     * for the same key queued before the worker takes it replaces the first's listeners, so
     * pending rewrites collapse into one. This map is also the lock guarding both maps and
     * xmlFileThread.
     */
    private static final HashMap<TestResultItem, OnFinishedListener> xmlFileAccessOnFinishListenerMap = new HashMap<>();
    /**
     * Start runnables under the same keys, always changed together with the map above and under
     * its lock.
     */
    private static final HashMap<TestResultItem, Runnable> xmlFileAccessOnStartListenerMap = new HashMap<>();

    /**
     * Creates the worker, which takes one pending request at a time in HashMap iteration order
     * rather than call order. It runs the start runnable, the write job and the finish listener
     * outside the lock, so new requests can be queued while a write runs.
     */
    private static void initXmlFileThread () {
        xmlFileThread = new Thread(new Runnable() {
            @Override
            public void run() {
                TestResultItem item;
                OnFinishedListener onFinishedListener;
                Runnable onStartListener;

                while (true) {

                    synchronized (xmlFileAccessOnFinishListenerMap) {
                        if (xmlFileAccessOnFinishListenerMap.isEmpty()) {
                            // Clearing the field inside the lock before exiting means a caller of
                            // WriteToXMLFile either adds its entry before this emptiness check, so
                            // it gets taken, or finds the field null and starts a new thread.
                            xmlFileThread = null;
                            break;
                        }
                        Map.Entry<TestResultItem, OnFinishedListener> entry = xmlFileAccessOnFinishListenerMap.entrySet().iterator().next();
                        item = entry.getKey();
                        onFinishedListener = entry.getValue();
                        // The entry is removed from both maps before running, so a request for the
                        // same item made during the write is queued again rather than lost.
                        onStartListener = xmlFileAccessOnStartListenerMap.remove(item);
                        xmlFileAccessOnFinishListenerMap.remove(item);
                    }
                    FBLog.dF(TAG, "xml file write: testItem=" + (item != null) + " onStartListener=" + (onStartListener != null) + " onFinishListener=" + (onFinishedListener != null));

                    if (onStartListener != null)
                        onStartListener.run();

                    // Holds the TestsResults.class lock while it runs, so it never overlaps init's
                    // read or another write.
                    boolean success = WriteToXMLFileJob(item);

                    if (onFinishedListener != null)
                        onFinishedListener.onFinished(success);

                }
            }
        });
    }

    /**
     * Queues a request and starts the worker if none is running, returning at once. A null item
     * asks for a rewrite from the reloaded list; any other item is appended.
     */
    public static void WriteToXMLFile(TestResultItem item, Runnable onStartListener, OnFinishedListener onFinishedListener) {
        synchronized (xmlFileAccessOnFinishListenerMap) {
            xmlFileAccessOnFinishListenerMap.put(item, onFinishedListener);
            xmlFileAccessOnStartListenerMap.put(item, onStartListener);
            if (xmlFileThread == null) {
                initXmlFileThread();
                xmlFileThread.start();
            }
        }
    }

    /**
     * Same as above with no start runnable.
     */
    public static void WriteToXMLFile(TestResultItem item, OnFinishedListener onFinishedListener) {
        WriteToXMLFile(item, null, onFinishedListener);
    }

    /**
     * Being static synchronized, it holds the same TestsResults.class lock that init takes, and
     * the reload inside re-enters that lock. Returns false when the file cannot be opened or when
     * serializing or writing throws one of the caught exceptions.
     */
    private static synchronized boolean WriteToXMLFileJob(TestResultItem item){

        boolean rewrite = (item == null);

        FBLog.v(TAG, "-> WriteToXMLFile. Mode: " + ((rewrite) ? "rewrite Tests.xml" : "add result"));

        File file = new File(GVC.infoPath + "/Tests.xml");
        boolean append_to_file = file.exists();

        ArrayList<TestResultItem> tests_to_write = new ArrayList<>();
        // Reloads tests from the current file; in rewrite mode this is the list written out, so
        // records filtered by the reload are dropped from the file. Adding each at 0 turns the
        // reversed list back into file order, oldest first.
        new TestsResults(GVC.getMainActivity());

        // add the new result
        if (item != null)
            tests_to_write.add(item);

        // rewrite file
        else
            for (TestResultItem rec_ : tests)
                tests_to_write.add(0, rec_);

        // check if file already exists and need to be rewritten
        if (rewrite && append_to_file) {
            // A rewrite starts from an empty, newly created file.
            file.delete();
            append_to_file = false;
        }

        String last_xml_line = null;
        RandomAccessFile f = null;

        // file already exists - set position to the start of its last line
        if (append_to_file) {
            try {
                // Opened without truncating; the scan below finds the byte offset where the last
                // line starts.
                f = new RandomAccessFile(file, "rw");

                f.seek(0);
                Scanner s = new Scanner(file);
                int len = 0;
                int line_len = 0;
                while (s.hasNextLine()) {
                    last_xml_line = s.nextLine();
                    // Each line counts as its UTF-8 byte length plus one for the newline. The
                    // offset therefore matches the file only while lines end in a single \n.
                    line_len = (last_xml_line.getBytes(StandardCharsets.UTF_8).length + 1);
                    len += line_len;
                }
                s.close();

                // len minus the last line's length is the total of the earlier lines, so the
                // offset holds even without a trailing newline. For lines of 38, 9 and 10 bytes,
                // len is 39+10+11=60 and line_len is 11, so the seek lands at 49. The new records
                // overwrite that last line, which is appended again after them.
                f.seek(len - line_len); // this is the new position
            } catch (IOException e) {
                FBLog.v(TAG, "error -" + e.getMessage());
                e.printStackTrace();
            }
        }

        // file didn't exist yet - create a new one
        else
        {
            try {
                // Failures are only logged; whether the file can be opened below decides the
                // outcome.
                file.createNewFile();
            } catch (IOException e2) {
                e2.printStackTrace();
                FBLog.v(TAG, "error -" + e2.getMessage());
                FBLog.e("IOException", "exception in createNewFile() method");
            }

            try {
                f = new RandomAccessFile(file, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                FBLog.v(TAG, "error -" + e.getMessage());
                FBLog.e("FileNotFoundException", "can't create FileOutputStream");
            }
        }

        XmlSerializer serializer = Xml.newSerializer();


        // Nothing could be opened, so nothing is written.
        if (f == null) {
            return false;
        }

        try
        {
            // Output is built in memory and written once as UTF-8 bytes.
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);

            // Only a new file gets the declaration and opening Results tag; in append mode the
            // records follow the existing content directly.
            if (!append_to_file)
            {
                // start XML
                serializer.startDocument("UTF-8", true);
                serializer.text("\n");
                serializer.startTag(null, "Results");
            }

            // Each record gets one child per line, ending with uploaded_to_cloud so that parse
            // completes it.
            for (TestResultItem i : tests_to_write) {

                serializer.text("\n");
                serializer.startTag(null, "Result");
                serializer.text("\n");
                serializer.startTag(null, "VERSION");
                serializer.text(i.VERSION);
                serializer.endTag(null, "VERSION");
                serializer.text("\n");
                serializer.startTag(null, "SSID");
                serializer.text(i.SSID);
                serializer.endTag(null, "SSID");
                serializer.text("\n");
                serializer.startTag(null, "FileName");
                serializer.text(i.FileName);
                serializer.endTag(null, "FileName");
                serializer.text("\n");
                serializer.startTag(null, "SCR");
                serializer.text(i.SCR);
                serializer.endTag(null, "SCR");
                serializer.text("\n");
                serializer.startTag(null, "Velocity");
                serializer.text(i.Velocity);
                serializer.endTag(null, "Velocity");
                serializer.text("\n");
                serializer.startTag(null, "VSCR");
                serializer.text(i.VSCR);
                serializer.endTag(null, "VSCR");
                serializer.text("\n");
                serializer.startTag(null, "MSC");
                serializer.text(i.MSC);
                serializer.endTag(null, "MSC");
                serializer.text("\n");
                serializer.startTag(null, "YO_SCORE");
                serializer.text(i.yoScore.toString());
                serializer.endTag(null, "YO_SCORE");
                serializer.text("\n");
                serializer.startTag(null, "ROI_X");
                serializer.text(i.ROI_X);
                serializer.endTag(null, "ROI_X");
                serializer.text("\n");
                serializer.startTag(null, "ROI_Y");
                serializer.text(i.ROI_Y);
                serializer.endTag(null, "ROI_Y");
                serializer.text("\n");
                serializer.startTag(null, "Out_Of_Range");
                serializer.text(String.valueOf(i.isOutOfRange));
                serializer.endTag(null, "Out_Of_Range");
                serializer.text("\n");
                serializer.startTag(null, "Is_Focus");
                serializer.text(String.valueOf(i.isFocused));
                serializer.endTag(null, "Is_Focus");
                serializer.text("\n");
                serializer.startTag(null, "QC");
                serializer.text(i.QC);
                serializer.endTag(null, "QC");
                serializer.text("\n");
                serializer.startTag(null, "R-sqr");
                serializer.text(i.R_sqr);
                serializer.endTag(null, "R-sqr");
                serializer.text("\n");
                serializer.startTag(null, "SLOPE");
                serializer.text(i.SLOPE);
                serializer.endTag(null, "SLOPE");
                serializer.text("\n");
                serializer.startTag(null, "White-Full");
                serializer.text(i.whiteFull);
                serializer.endTag(null, "White-Full");
                serializer.text("\n");
                serializer.startTag(null, "White-ROI");
                serializer.text(i.whiteROI);
                serializer.endTag(null, "White-ROI");
                serializer.text("\n");
                serializer.startTag(null, "Black-ROI");
                serializer.text(i.blackROI);
                serializer.endTag(null, "Black-ROI");
                serializer.text("\n");
                serializer.startTag(null, "Is-FragUnableToTest");
                serializer.text(String.valueOf(i.isFragUnabledToTest));
                serializer.endTag(null, "Is-FragUnableToTest");
                serializer.text("\n");
                serializer.startTag(null, "uploaded_to_cloud");
                serializer.text(String.valueOf(i.isUploadedToCloud));
                serializer.endTag(null, "uploaded_to_cloud");
                serializer.text("\n");
                serializer.endTag(null, "Result");
                serializer.text("\n");
            }


            // in case that the file contains no tests, delete the file
            if (tests_to_write.size() == 0)
                file.delete();

            else {
                // end file if wer're creating it new
                if (!append_to_file)
                    serializer.endTag(null, "Results");
            }


            // Pushes the serializer's buffered output into writer before last_xml_line is appended
            // to writer directly.
            serializer.flush();

            // complete the end of file if we are adding a test result
            if (last_xml_line != null) {
                // Closes any open tags; in append mode none are, since each Result was already
                // closed.
                serializer.endDocument();
                // last_xml_line is set only in append mode, so the old last line, such as the
                // closing Results tag, ends the file again after the new records.
                writer.append(last_xml_line);
            }

            // Write the string into file
            f.write(writer.toString().getBytes(StandardCharsets.UTF_8));
            f.close();

            return true;

        } catch (IllegalArgumentException | IOException | IllegalStateException e)
        {
            FBLog.vF(TAG, "error -" + e.getMessage());
            return false;
        } finally {
            try {
                // Closing again after the close on success has no effect on a RandomAccessFile,
                // and this also closes it on failure.
                f.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //endregion
}
