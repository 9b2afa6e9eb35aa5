/*
 * Application subclass that holds process-wide state shared by the app's screens. This state
 * includes a static instance set in onCreate, the current and previous screen, test timings,
 * scores, storage paths and many flags, all read and written through plain getters and setters.
 * Persistent values go through one lazily opened private SharedPreferences file named after the
 * package, and several methods open that same file directly, so both paths see the same keys. The
 * class also gathers device facts: model families from Build.MODEL substrings, a supported-device
 * check against a bundled JSON asset with a download fallback, CPU info, free space and battery
 * level. It builds language-dependent links and serves bundled videos. onCreate must run before
 * getApp, getInstance or the alarm methods are used, and setup must run before any video asset
 * method.
 */
package com.LORVETRO.YOtm2.GlobalData;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDex;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.AppTools.ServiceManager.AlarmReminder;
import com.LORVETRO.YOtm2.AppTools.ServiceManager.TriviaCountDownService;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotData;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.AppTools.fonts.FontsOverride;
import com.LORVETRO.YOtm2.AppTools.systemTools.FilesManager;
import com.LORVETRO.YOtm2.GlobalData.media.Mp4Video;
import com.LORVETRO.YOtm2.MainActivity;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Dialogs.AlertStyle;
import com.LORVETRO.YOtm2.UI.Dialogs.AlertStyle1;
import com.LORVETRO.YOtm2.UI.Dialogs.CustomDialog;
import com.LORVETRO.YOtm2.UI.Dialogs.CustomDialogRound;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragFertilityFocusedDiet;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragPregnancyFocusedLifestyle;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragSexFriendlyExercise;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragSexualWellness;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralWebView;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragFertilityTools;
import com.LORVETRO.YOtm2.UI.Screens.ResultsScreens.FragMyTestResult;
import com.LORVETRO.YOtm2.UI.Screens.WebViewScreens.FragContactAnExpert;
import com.LORVETRO.YOtm2.UI.Screens.WebViewScreens.FragPathToPregnancy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yariksoffice.lingver.Lingver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalVarClass extends Application {
    /**
     * Timeouts in milliseconds: 60 s for the silent login and 40 s for the splash progress bar.
     */
    public static final int COPILOT_SILENTLOGIN_TIMEOUT_MS = 60000;
    public static final int COPILOT_SILENTLOGIN_SPLASH_PROGRESSBAR_TIMEOUT_MS = 40000;

    // region Types definition

    public final String initialSSID = "Yo2";
    /**
     * debug must stay declared above userSSID because Java runs field initializers in declaration
     * order, and userSSID reads debug.userSSID while the object is being constructed.
     */
    public GlobalVariableDebugClass debug = new GlobalVariableDebugClass();
    public String userSSID = debug.userSSID;
    /**
     * Both start null and change only through the setters below; getCurrentFragmentName falls back
     * to PreviousFragment when CurrentFragment is null.
     */
    private FragGeneralScreen PreviousFragment = null;
    private FragGeneralScreen CurrentFragment = null;
    private String currentTitle;

    private boolean fromActWatch = false;
    private boolean fromMyTestResult = false;
    private boolean fromTimeToCleanGlobal = false;
    private boolean fromMenu = false;
    private boolean timerinprocess = false, DemoMode = false;
    public boolean deviceExists = false;

    /**
     * TestResultType only mirrors the last value passed to a setTestResultType overload;
     * getTestResultType reads the stored preference instead of this field.
     */
    private int Zoom = 0, TestResultType;
    private boolean IsFocus;
    /**
     * Boxed so that null can mean no selection; it is set together with resultIndexReverse by
     * setSelectedResultIndex.
     */
    private Integer selectedResultIndex;
    private boolean resultIndexReverse = false; //if true, the list is in reverse mode

    public boolean isArchiveEmpty = true;
    public boolean isExternalTrivia = false;

    private boolean isRecordStopped = false;
    private boolean isIncomingCall = false;
    private boolean IsRightAfterTest = false, CommunicationIssue = false, CommunicationIssue2 = false, CommunicationIssue3 = false, isDeviceConnected = false, OpenMenuOnce = false;
    private boolean isBackPressedEnabled;
    private AlarmReminder alarm;

    //Get Archive Results
    private Integer SelectedRecordIndex = null;

    private Langs langs;
    /**
     * Three separate score slots, each with its own getter and setter below; nothing in this class
     * links them.
     */
    public int currentYOScore = 0, prevYOScore = 0, yoScore = 0;

    // endregion

    // region Variables

    private int TotalTriviaTime = 600000, TotalTriviaTimeDemo = 90000;
    /**
     * Millisecond defaults (9 s delay, 60 s recording, 10 s analysis); setDemoMode overwrites the
     * delay and the recording time for either mode.
     */
    int DelayBeforeRecord = 9000, RecordTime = 60000, analyzingTime = 10000;

    /**
     * Starts equal to the default 60 s recording time and changes only through
     * setRemainRecordTime.
     */
    long remainRecordTime = 60000;
    public TriviaCountDownService triviaCountDownService = null;

    /**
     * Fixed 640x480 preview size; getPreviewWidth and getPreviewHeight return these for every
     * model, giving getVideoOffset a height/width ratio of 0.75.
     */
    private final int PREVIEW_WIDTH = 640;
    private final int PREVIEW_HEIGHT = 480;

    /**
     * Set to 1.0 in onCreate and changed afterwards only through SetAspectRation.
     */
    private double aspectRatio;

    // endregion

    // region System & Phone info

    private static GlobalVarClass instance;
    /**
     * Read by isSupportAPI; it keeps its default of 0 until something assigns it.
     */
    public int apiLevel;
    public boolean isWebViewActive = false;
    public boolean expectingCleanPopup = false;
    public boolean isAppInBackground = false;

    // endregion

    private MainActivity mainActivity;
    /**
     * getVideoAssetUri appends "video.mp4" directly to this value, so it is expected to end with a
     * path separator.
     */
    public String tempPath;
    public String appDataPath; // internal app path (mnt/internal/data/data/com.LORVETRO.YOtm2)
    public String videosPath; // provide a persistent path for videos
    public DocumentFile exportingDirAccess; // allow access to external storage for exporting purpose
    public String absolutePath; // External storage
    public String snapshotPath;
    public String analyzesPath;
    public String crashReportsPath;
    public String logsPath;
    public String infoPath; // Json data about the device
    public boolean isRestoreDialogShown = false;
    public boolean isTestRestoreAlertShown = false;
    /**
     * Cache filled on the first call to getPrefs; always read it through that method.
     */
    private SharedPreferences prefs;

    public String lastActionBarTxtHelloUser = null;
    public FragMyTestResult lastTestResult = null;

    private int ScreenWidth;
    private int ScreenHeight;

    public String xmlFullName;
    public String currentTestName;
    public FragGeneralWebView webViewFragment;
    public CopilotData copilotData = new CopilotData();
    public FirebaseAnalytics mFirebaseAnalytics;
    public boolean firstAppLaunch = true;
    public ConnectivityManager.NetworkCallback networkCallback;
    public boolean isLabModeAndroid10Set = false;
    public boolean isLabModeDataCenterUploadingEnabled = false;
    public boolean isFragmentOptimized = false;
    public String currentLinkPathToPregnancy = null;
    private AssetManager assetManager;

    public void setup()
    {
        // Opens the preferences file eagerly so that later preference reads find it already
        // cached.
        getPrefs();

        //region Load assets

        try {
            // assetManager is assigned before the listing call, so it stays usable for the video
            // methods even if listing the folder throws.
            assetManager = getResources().getAssets();

            // The listing only goes to the log; an IOException here is logged and does not stop
            // setup.
            FBLog.d(TAG, "list: " + Arrays.toString(assetManager.list("videos")));

            FBLog.d(TAG, "asset_media has been loaded.");
        } catch (IOException e) {
            FBLog.e(TAG, "Could not load asset_media.");
            FBLog.printStackTrace(TAG, e);
        }

        //endregion
    }

    public static GlobalVarClass getApp() {
        // Returns the same static instance as getInstance; it is null until onCreate has run.
        return instance;
    }

    public Integer getSelectedResultIndex() {
        return selectedResultIndex;
    }

    public void setSelectedResultIndex(Integer selectedResultIndex, boolean reverse) {
        // The flag and the index are always set together, so a caller reading the index can trust
        // the direction flag that came with it.
        resultIndexReverse = reverse;
        this.selectedResultIndex = selectedResultIndex;
    }

    public void setSelectedResultIndex(Integer selectedResultIndex) {
        // The single-argument form always resets the direction to non-reverse.
        setSelectedResultIndex(selectedResultIndex, false);
    }

    public boolean getResultIndexReverse() {
        return resultIndexReverse;
    }

    public MainActivity getMainActivity() {
        return getActivity();
    }

    public boolean isPrefExist(String key) {
        // Only checks that the key exists; the stored value may be of any type.
        return getPrefs().contains(key);
    }

    public void putPref(String key, Object obj) {
        // Dispatches on the runtime type of obj. Primitives autobox, so putPref(k, 5) is stored
        // through putInt and putPref(k, 5L) through putLong. A double such as 1.5 boxes to Double,
        // matches no branch and is only logged, so 1.5f is needed for a float.
        SharedPreferences.Editor editor = getPrefs().edit();
        if (obj instanceof Boolean) {
            editor.putBoolean(key, (boolean) obj);
        } else if (obj instanceof Float) {
            editor.putFloat(key, (float) obj);
        } else if (obj instanceof Integer) {
            editor.putInt(key, (int) obj);
        } else if (obj instanceof Long) {
            editor.putLong(key, (long) obj);
        } else if (obj instanceof String) {
            editor.putString(key, (String) obj);
        } else {
            FBLog.e(TAG, "It is not possible to add a " + obj.getClass() +
                    " type to the shared preferences.\n" +
                    "Here is the list of objects types that can be added to the shared preferences: " +
                    "boolean, float, int, long, String");
        }
        // apply updates the in-memory preferences at once and writes to disk in the background;
        // after an unsupported type the edit is empty and nothing changes.
        editor.apply();
    }

    public void removePref(String key) {
        SharedPreferences.Editor editor = getPrefs().edit();
        try {
            // Removing a key that is absent is not an error; the edit simply has nothing to
            // remove.
            editor.remove(key);
        } catch (Exception e) {
            FBLog.printStackTrace(TAG, e);
        }
        editor.apply();
    }

    public void putPrefSet(String key, Set<String> values) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // Replaces the whole stored set with the given one.
        editor.putStringSet(key, values);
        editor.apply();
    }


    public void putPrefSet(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();

        // The stored set is copied into a new HashSet before it is changed, because Android
        // requires that the set returned by getStringSet is never modified in place.
        Set<String> strings = getPrefs().getStringSet(key, null);
        strings = (strings == null) ? new HashSet<>() : new HashSet<>(strings);

        // Set semantics make this idempotent: adding a value already present leaves the stored set
        // unchanged.
        strings.add(value);

        editor.putStringSet(key, strings);
        editor.apply();
    }

    public void removePrefSet(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();

        // A missing key becomes an empty set, so removing from an absent key stores an empty set
        // under that key.
        Set<String> strings = getPrefs().getStringSet(key, null);
        strings = (strings == null) ? new HashSet<>() : new HashSet<>(strings);

        strings.remove(value);

        editor.putStringSet(key, strings);
        editor.apply();
    }

    public boolean getBooleanPref(String key, boolean defaultValue) {
        // The typed getters below return the default when the key is missing; SharedPreferences
        // throws ClassCastException if the key holds a value of another type.
        return getPrefs().getBoolean(key, defaultValue);
    }

    public int getIntPref(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public long getLongPref(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public float getFloatPref(String key, float defaultValue) {
        return getPrefs().getFloat(key, defaultValue);
    }

    public String getStringPref(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public Set<String> getStringSetPref(String key) {
        // A missing key yields a fresh empty set instead of null, so callers can iterate without a
        // null check.
        return getPrefs().getStringSet(key, new HashSet<>());
    }

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            // The file name is PACKAGE_NAME in private mode, the same file that isAfterClean,
            // getIsAfterTest, getTestResultType and the other direct getSharedPreferences calls
            // open.
            prefs = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public enum PhoneModel {
        GalaxyS6, GalaxyS7, GalaxyS7Edge, GalaxyS8, GalaxyS8Plus, LGG6, LGG5, Honor6x, RedmiNote4, Mate9, ELSE
    }

    public enum UsbDeviceId {
        TWO, UNKNOWN, ONE,
    }

    /**
     * Opens a given link in a browser.
     * If no browser is found, a corresponding info toast message is shown.
     *
     * @param link the given link to open.
     */
    public void openLinkInBrowser(String link)
    {
        // Logs under the current screen name, which is empty when no screen has been recorded.
        FBLog.dF(getCurrentFragmentName(), "openLinkInBrowser: " + link);
        // Stays 0 only on the success path, so the toast below always receives a real string id.
        int toast_string_id = 0;

        boolean success = false;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // NEW_TASK is required because this starts an activity from the Application context
            // and not from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);

            success = true;
        } catch (android.content.ActivityNotFoundException ex) {
            // Couldn't find a browser to open the given link.
            FBLog.printStackTrace(TAG, ex);
            // ActivityNotFoundException means no installed app handles ACTION_VIEW for this URI.
            toast_string_id = R.string.toast_general_no_browser;
        } catch (Exception ex) {
            // Some other error happened.
            FBLog.printStackTrace(TAG, ex);
            toast_string_id = R.string.toast_general_open_link_error;
        }

        // Show a toast if an error occurred
        if (!success) {
            // Copied into a final local so the anonymous Runnable can capture it.
            final int finalToast_string_id = toast_string_id;
            // Toasts must be shown on the UI thread, so the work is posted through the main
            // activity; no toast appears when no current screen is set.
            getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getCurrentFragment() != null)
                        getCurrentFragment().showLongToast(finalToast_string_id);
                }
            });
        }
    }

    public String getLinkTermsOfService() {
        // Langs.getLangLink turns this base address into the link for the current language.
        return Langs.getLangLink("https://product-site.example/terms-of-use");
    }

    public String getLinkDataPrivacyPolicy() {
        return Langs.getLangLink("https://product-site.example/data-privacy-policy");
    }

    public String getLinkBuyProducts() {
        // Only the vi language has its own shop address; every other language falls through to
        // default.
        switch(Langs.getLang()) {
            case vi:
                return "https://vn.product-site.example/2-sample-kit/";
            default:
                return "https://www.product-site.example/shop/";
        }
    }

    public String getLinkBuyYoDevice() {
        switch(Langs.getLang()) {
            case vi:
                return "https://vn.product-site.example/2-sample-kit/";
            default:
                return "https://product-site.example/product-category/sperm-test-kits/";
        }
    }

    /**
     * Double-brace initialization: an anonymous HashMap subclass fills itself in an instance
     * initializer when the Application object is built.
     */
    private final HashMap<String, String> referenceLinkMap = new HashMap<String, String>() {{
        put("femaleFactorFertility", "https://www.product-site.example/female-factor-fertility/");
        // "yoHomeSpermTest" has no link; it is redirected to the "buy product" link, see getReferenceLink.
        put("yoHomeSpermTest", null);
        put("yo1App", "https://play.google.com/store/apps/details?id=com.LORVETRO.YOtm"); // android
        put("yo2App", "https://play.google.com/store/apps/details?id=com.LORVETRO.YOtm2"); // android
        put("faq", "https://product-site.example/faq/");
        put("femaleFactorReference1", "https://proovtest.com/blogs/blog/how-accurate-are-ovulation-tests");
        put("femaleFactorReference2", "https://www.youtube.com/watch?v=S3sAsOQSE40&feature=emb_logo");
        put("femaleFactorReference3", "https://pubmed.ncbi.nlm.nih.gov/29390148/");
        put("femaleFactorReference4", "https://pubmed.ncbi.nlm.nih.gov/19279491/");
        put("femaleFactorReference5", "https://pubmed.ncbi.nlm.nih.gov/19279491/");
        put("femaleFactorReference6", "https://www.acog.org/womens-health/faqs/fertility-awareness-based-methods-of-family-planning");
        put("fertilityFocusedDietReference1", "https://www.ncbi.nlm.nih.gov/pmc/articles/PMC5826784/");
        put("fertilityFocusedDietReference2", "https://www.ncbi.nlm.nih.gov/pmc/articles/PMC6399329/");
        put("fertilityFocusedDietReference3", "https://www.ncbi.nlm.nih.gov/pmc/articles/PMC5826784/");
        put("fertilityFocusedDietReference4", "https://www.hsph.harvard.edu/news/hsph-in-the-news/healthy-eating-can-boost-fertility/");
        put("fertilityFocusedDietReference5", "https://www.ncbi.nlm.nih.gov/pmc/articles/PMC3521747/");
        put("fertilityFocusedDietReference6", "https://www.ncbi.nlm.nih.gov/pmc/articles/PMC5845358/");
        put("fertilityFocusedLifestyleReference1", "https://resolve.org/infertility-101/what-is-infertility/risk-factors/");
        put("fertilityFocusedLifestyleReference2", "https://rbej.biomedcentral.com/articles/10.1186/s12958-018-0320-7");
        put("fertilityFocusedLifestyleReference3", "https://www.mayoclinic.org/healthy-lifestyle/getting-pregnant/in-depth/female-fertility/art-20045887");
        put("preparingDoctor1", "https://www.nhs.uk/conditions/infertility/diagnosis/");
        put("preparingDoctor2", "https://www.nhs.uk/conditions/infertility/treatment/");
        put("settingTheMood1", "https://www.youtube.com/watch?v=S3sAsOQSE40&feature=emb_logo");
        put("settingTheMood2", "https://www.britishfertilitysociety.org.uk/fei/when-are-women-men-most-fertile/");
        put("settingTheMood3", "https://www.mayoclinic.org/healthy-lifestyle/getting-pregnant/in-depth/how-to-get-pregnant/art-20047611#:~:targetText=If%20having%20sex%20every%20day,increased%20risk%20of%20ovulation%20disorders.");
        put("settingTheMood4", "https://www.verywellfamily.com/ways-to-cope-when-trying-to-get-pregnant-1959974");
        put("sexExercises1", "https://www.ncbi.nlm.nih.gov/pmc/articles/PMC3340509/");
        put("sexExercises2", "https://www.health.harvard.edu/bladder-and-bowel/step-by-step-guide-to-performing-kegel-exercises");
        put("sexExercises3", "https://www.ncbi.nlm.nih.gov/pmc/articles/PMC5675222/");
        put("sexExercises4", "https://pubmed.ncbi.nlm.nih.gov/28820950/");
        put("sexExercises5", "https://www.healthline.com/health/fitness-exercises/better-sex-workout");
        put("sexualWellness1", "https://www.fertilityassociates.co.nz/media/1152/ii-05informationforpartnersandsupportpeople.pdf");
        put("sexualWellness2", "https://www.mayoclinic.org/diseases-conditions/low-sperm-count/symptoms-causes/syc-20374585");
        put("sexualWellness3", "https://www.ncbi.nlm.nih.gov/pmc/articles/PMC6709164/");
        put("sexualWellness4", "https://www.ucsfhealth.org/education/conception-how-it-works");
    }};

    /**
     * Keys are the simple class names of the screens, so a screen name stored as text can be
     * turned back into its class.
     */
    public final HashMap<String, Class<?>> referenceScreensMap = new HashMap<String, Class<?>>() {{
        put("FragFertilityFocusedDiet", FragFertilityFocusedDiet.class);
        put("FragSexualWellness", FragSexualWellness.class);
        put("FragPathToPregnancy", FragPathToPregnancy.class);
        put("FragContactAnExpert", FragContactAnExpert.class);
        put("FragFertilityTools", FragFertilityTools.class);
        put("FragSexFriendlyExercise", FragSexFriendlyExercise.class);
        put("FragPregnancyFocusedLifestyle", FragPregnancyFocusedLifestyle.class);
    }};

    /**
     * Get the right reference link from a reference name.
     *
     * @param name the reference name
     * @return the reference link
     */
    public String getReferenceLink(String name) {
        // "yoHomeSpermTest" redirects to the "buy product" link
        switch (name) {
            case "yoHomeSpermTest":
                // Intercepted before the map lookup because the map stores null for this key.
                return getLinkBuyProducts();
        }

        // Any name not in the map also returns null, so callers must handle a missing link.
        return referenceLinkMap.get(name);
    }

    private static final String TAG = "GlobalVarClass";
    /**
     * Also used as the SharedPreferences file name throughout this class.
     */
    public static final String PACKAGE_NAME = "com.LORVETRO.YOtm2";

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must run here, before onCreate, so that classes in secondary dex files
        // can be loaded when onCreate first touches them.
        super.attachBaseContext(base);

        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getApp and getInstance already work inside the initialization calls
        // below.
        instance = this;

        // Lingver is initialized with the enum constant's name as the language, taken from
        // Langs.getLang.
        Lingver.init(this, Langs.getLang().name());

        FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/roboto_light.ttf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/gotham_medium.ttf");

        // The alarm exists only after onCreate, and startAlarm and cancelAlarm dereference it.
        alarm = new AlarmReminder();

        aspectRatio = 1.0;

        CopilotManager.setupCopilot(this);
    }

    //----------------------------------------------------------------------------------------------
    public static GlobalVarClass getInstance() {
        return instance;
    }

    // Check if cam2 is used at the different devices
    public boolean IsCamera2Used(GlobalVarClass.PhoneModel appDevice) {
        // Returns false when appDevice is one of the four listed families or when Build.MODEL
        // contains any listed token, and true otherwise, including for ELSE. The Build.MODEL
        // checks do not depend on the argument.
        return !(appDevice == GlobalVarClass.PhoneModel.GalaxyS6 || appDevice == GlobalVarClass.PhoneModel.GalaxyS7 ||
                appDevice == GlobalVarClass.PhoneModel.GalaxyS7Edge || appDevice == GlobalVarClass.PhoneModel.RedmiNote4 ||
                Build.MODEL.toString().contains("MI 6") || Build.MODEL.toString().contains("MI 5C") ||
                Build.MODEL.toString().contains("MI 5s") || Build.MODEL.toString().contains("MI 5") ||
                Build.MODEL.toString().contains("J701"));
    }

    // Check if camera stabilization is supported in the different devices
    public boolean IsCameraStabilized(PhoneModel appDevice) {
        // True for four listed families, or for any device whose Build.MODEL contains the listed
        // token, whatever family was passed in.
        return (appDevice == PhoneModel.GalaxyS8 || appDevice == PhoneModel.GalaxyS8Plus ||
                appDevice == PhoneModel.LGG5 || appDevice == PhoneModel.LGG6 || Build.MODEL.toString().contains("J701"));
    }

    /**
     * Parses "key : value" lines of /proc/cpuinfo into a map. For a line like "model name : X  Y",
     * the key becomes "model_name", is renamed to "cpu_model", and the value's runs of whitespace
     * collapse to give "X Y". The file repeats keys once per core and put overwrites, so each key
     * ends up holding the value from the last core listed.
     */
    public Map<String, String> getCPUInfo() throws IOException {
        Map<String, String> cpuInfo = new HashMap<String, String>();
        BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"));
        String line;
        while ((line = br.readLine()) != null) {
            // Splits on every colon, so a value that itself contains a colon keeps only the text
            // up to its first colon.
            String[] info = line.split(":");
            // A line such as "flags :" with nothing after the colon splits to a single element,
            // because split drops trailing empty strings, so it is skipped.
            if (info.length > 1) {
                String key = info[0].trim().replace(" ", "_"), value = info[1].trim();
                if (key.equals("model_name")) key = "cpu_model";
                if (key.equals("cpu_model"))
                    value = value.replaceAll("\\s+", " ");
                cpuInfo.put(key, value);
            }
        }
        br.close();
        return cpuInfo;
    }

    public UsbDeviceId getDeviceId(String id) {
        UsbDeviceId result;

        // Maps two exact id strings to enum values; any other string, including a differently
        // padded form of the same number, gives UNKNOWN.
        switch (id) {
            case "312":
                result = UsbDeviceId.ONE;
                break;

            case "119":
                result = UsbDeviceId.TWO;
                break;

            default:
                result = UsbDeviceId.UNKNOWN;
                break;
        }

        return result;
    }

    // Get device Model
    public PhoneModel GetDeviceModel() {
        // Supported Galaxy devices
        if (Build.MODEL.toString().contains("G920") || Build.MODEL.toString().contains("S907"))
            return PhoneModel.GalaxyS6;
        else if (Build.MODEL.toString().contains("G930")) return PhoneModel.GalaxyS7;
        else if (Build.MODEL.toString().contains("G935")) return PhoneModel.GalaxyS7Edge;
        else if (Build.MODEL.toString().contains("G950") || Build.MODEL.toString().contains("02J") ||
                Build.MODEL.toString().contains("N171")) return PhoneModel.GalaxyS8;
        else if (Build.MODEL.toString().contains("G955")) return PhoneModel.GalaxyS8Plus;

            // Supported Lg devices
        else if (Build.MODEL.toString().contains("H850") || Build.MODEL.toString().contains("H858") ||
                Build.MODEL.toString().contains("VS987") || Build.MODEL.toString().contains("H820") ||
                Build.MODEL.toString().contains("LS992") || Build.MODEL.toString().contains("H830") ||
                Build.MODEL.toString().contains("US992") || Build.MODEL.toString().contains("H860N") ||
                Build.MODEL.toString().contains("RS988")) return PhoneModel.LGG5;
        else if (Build.MODEL.toString().contains("H870") || Build.MODEL.toString().contains("H871") ||
                Build.MODEL.toString().contains("H872") || Build.MODEL.toString().contains("H873") ||
                Build.MODEL.toString().contains("H870K") || Build.MODEL.toString().contains("LS993") ||
                Build.MODEL.toString().contains("US997") || Build.MODEL.toString().contains("VS988") ||
                Build.MODEL.toString().contains("VS998")) return PhoneModel.LGG6;

            // Honor devices
        else if (Build.MODEL.toString().contains("L24") || Build.MODEL.toString().contains("AL24") ||
                Build.MODEL.toString().contains("AL10") || Build.MODEL.toString().contains("BLN-TL00") ||
                Build.MODEL.toString().contains("TL10") || Build.MODEL.toString().contains("L22") ||
                Build.MODEL.toString().contains("L21")) return PhoneModel.Honor6x;

            // Xiaomi devices
        else if (Build.MODEL.toString().contains("Note 4")) return PhoneModel.RedmiNote4;

            // Huawei devices
        else if (Build.MODEL.toString().contains("L09") || Build.MODEL.toString().contains("L29") ||
                Build.MODEL.toString().contains("AL00") || Build.MODEL.toString().contains("MHA-TL00"))
            return PhoneModel.Mate9;
        else return PhoneModel.ELSE;
    }

    //----------------------------------------------------------------------------------------------
    // Load the Json file to check the Android model
    public void CheckDeviceModel() {
        // Checks the bundled asset list first and starts the download only when that lookup
        // returns the "NULL" sentinel. The download sets deviceExists later on the main thread, so
        // the flag is not final when this method returns.
        if (getDeviceFromJSON(getJSONFromAsset(), Build.MODEL.toString()) == "NULL") {
            JsonTask task = new JsonTask();
            task.execute("https://www.product-site.example/Android_Phones/Supported_Android_Devices.json");
        } else {
            deviceExists = true;
        }
    }

    // Class for downloading the device Json webpage and check the Android model
    private class JsonTask extends AsyncTask<String, String, String> {
        /**
         * Runs on a background thread, as AsyncTask requires for doInBackground; params[0] is the
         * address to fetch.
         */
        protected String doInBackground(String... params) {
            HttpsURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                connection.connect();

                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";
                // readLine strips line endings, so a newline is added back to each line to keep
                // the text intact for the JSON parser.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                return buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block also runs after the return above, so the connection is
                // disconnected and the reader closed on success as well.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after an exception; onPostExecute then receives null.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so deviceExists is written from there.
            super.onPostExecute(result);

            if (getDeviceFromJSON(result, Build.MODEL.toString()) == "NULL") {
                deviceExists = false;
            } else {
                deviceExists = true;
            }
        }
    }

    // Check the Android model from the Json
    // The Json contains for every device the model ID and name
    // The model of the device has ID and we check if the name is part of the ID
    private String getDeviceFromJSON(String PhoneModels, String ID) {
        // Expects {"PhoneModels":{"Model":[{"ID":...,"Name":...}]}}. It returns the Name of the
        // first entry whose ID is a substring of the given model, the string "NULL" when no entry
        // matches, and null for null input or a JSONException such as a missing key.
        if (PhoneModels == null) return null;
        try {
            JSONObject jsonObject = new JSONObject(PhoneModels);
            JSONArray Items = jsonObject.getJSONObject("PhoneModels").getJSONArray("Model");
            for (int i = 0; i < Items.length(); i++) {
                String FromWeb = Items.getJSONObject(i).get("ID").toString(), DeviceID = ID;
                // The device model contains the listed ID, not the reverse: a model "XY-A100F"
                // matches an entry with ID "A100", and an earlier entry that also matches wins.
                if (DeviceID.contains(FromWeb)) {
                    return Items.getJSONObject(i).get("Name").toString();
                }
            }
            return "NULL";

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Load the Json file from assets
    private String getJSONFromAsset() {
        String json = null;
        try {
            // Reads supported_devices.json from the app's assets into a single byte array sized by
            // available(), then decodes it as UTF-8.
            InputStream is = getBaseContext().getAssets().open("supported_devices.json");
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    //----------------------------------------------------------------------------------------------

    // Check for airplane mode
    public static boolean isAirplaneModeOn(Context context) {
        // Defaults to 0, meaning off, when the setting is absent.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public void startAlarm(Context context) {
        // The persisted flag keeps the alarm from being started twice, even across app restarts.
        if (!getBooleanPref("isTriviaAlarmActive", false)) {
            putPref("isTriviaAlarmActive", true);
            alarm.startAlarm(context);
        }
    }

    public void cancelAlarm(Context context) {
        // Clears the flag unconditionally, so the next startAlarm call always starts the alarm
        // again.
        putPref("isTriviaAlarmActive", false);
        alarm.cancelAlarm();
    }

    // Check if device is password protected
    public static boolean isPasswordProtected(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // isKeyguardSecure is true when a PIN, pattern or password lock is set.
        if (km.isKeyguardSecure()) {
            return true;
        }
        return false;
    }


    // Return: 0 - Continue; 1 - Postpone
    public int CheckBatteryLevel(Activity activity) {
        // The debug flag bypasses the check entirely and always returns 0, meaning continue.
        if (debug.dismissBatteryAlert) return 0;

        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
        // last battery intent without subscribing to updates.
        Intent batteryStatus = activity.getBaseContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        // Demo mode never blocks on battery; otherwise a level of 29 shows dialog style 0 and
        // returns 1, while 30 continues.
        if (level < 30 && !getDemoMode()) { // Battery Level is Less than 30%
            showCustomDialogRound(activity, new AlertStyle1(0));
            return 1;
        }
        return 0;
    }

    // Return: 0 - Continue; 1 - Postpone
    public int CheckDeviceFreeSpace(Activity activity) {
        if (debug.dismissSpaceAlert) return 0;

        // Returns 1 and shows dialog style 1 when less than 500 MB is free in the app's files
        // directory.
        if (getDeviceAvailableSpaceMB() < 500) { // Free Space is less than 500MB
            showCustomDialogRound(activity, new AlertStyle1(1));
            return 1;
        }
        return 0;
    }

    public long getDeviceAvailableSpaceMB() {
        StatFs fileStats = new StatFs(getFilesDir().getPath());
        // Multiplied as long, so large volumes do not overflow int. Example: 250000 free blocks of
        // 4096 bytes is 1024000000 bytes, which integer division turns into 976 MB.
        long blocks = (long) fileStats.getAvailableBlocks(), blockSizeBytes = (long) fileStats.getBlockSize(), AvailableDeviceSpace = blockSizeBytes * blocks;
        return AvailableDeviceSpace / (1024 * 1024);
    }

    // Disable the show/hide animation of the action bar
    public static void disableShowHideAnimation(ActionBar actionBar) {
        try {
            // First tries the setShowHideAnimationEnabled method declared on the runtime ActionBar
            // class, called with false.
            Method method = actionBar.getClass().getDeclaredMethod("setShowHideAnimationEnabled", Boolean.TYPE);
            method.invoke(actionBar, false);
        } catch (Exception e) {
            try {
                // Fallback: reads the wrapped action bar from the superclass field mActionBar,
                // turns off its mShowHideAnimationEnabled flag and clears mCurrentShowAnim.
                // Exceptions in either attempt are caught, so a failure only leaves the animation
                // setting unchanged.
                Field tabField = actionBar.getClass().getSuperclass().getDeclaredField("mActionBar");
                tabField.setAccessible(true);
                Object icsActionBar = tabField.get(actionBar);
                Field mActionModeField = icsActionBar.getClass().getDeclaredField("mShowHideAnimationEnabled");
                mActionModeField.setAccessible(true);
                mActionModeField.set(icsActionBar, false);

                Field mCurrentShowAnimField = icsActionBar.getClass().getDeclaredField("mCurrentShowAnim");
                mCurrentShowAnimField.setAccessible(true);
                mCurrentShowAnimField.set(icsActionBar, null);
            } catch (Exception e2) {
            }
        }
    }

    public void setYoScore(int yoScore) {
        this.yoScore = yoScore;
    }

    public int getYoScore() {
        return yoScore;
    }

    public void setCurrentYoScore(int currentYOScore) {
        this.currentYOScore = currentYOScore;
    }

    public int getCurrentYoScore() {
        return currentYOScore;
    }

    public void SetAspectRation(double aspect) {
        aspectRatio = aspect;
    }

    public double GetAspectRation() {
        return aspectRatio;
    }

    public void setPrevYoScore(int prevYOScore) {
        this.prevYOScore = prevYOScore;
    }

    public int getPrevYoScore() {
        // Logs the value on every read.
        FBLog.d(getClass().getSimpleName(), prevYOScore + "");
        return prevYOScore;
    }


    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive. Example: manufacturer "acme" and model "acme 5" give
        // "Acme 5", while model "X1" gives "Acme X1" with the model left as it is.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    private static String capitalize(String s) {
        // Empty or null input is returned unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            // Uppercases the first letter after the start or after any whitespace; characters that
            // are not letters keep the flag set. Example: "abc 9x" becomes "Abc 9X", since the 9
            // passes through and the x is the first letter after the space.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    //-------------------------------- Setters and Getters -----------------------------------------

    public int getAnalyzingTime() {
        return analyzingTime;
    }

    public void setAnalyzingTime(int analyzingTime) {
        this.analyzingTime = analyzingTime;
    }

    public int getDelayBeforeRecord() {
        return DelayBeforeRecord;
    }

    public void setDelayBeforeRecord(int DelayBeforeRecord) {
        this.DelayBeforeRecord = DelayBeforeRecord;
    }

    public int getRecordTime() {
        return RecordTime;
    }

    public void setRecordTime(int RecordTime) {
        this.RecordTime = RecordTime;
    }

    public long getRemainRecordTime() {
        return remainRecordTime;
    }

    public void setRemainRecordTime(long remainRecordTime) {
        this.remainRecordTime = remainRecordTime;
    }

    public int getTotalTriviaTime() {
        // Priority order: a debug override wins, then demo mode uses 90 s unless the trivia is
        // external, and otherwise the full 600 s (10 min) applies.
        if (debug.triviaTotalTime != null)
            return debug.triviaTotalTime;
        else if (getDemoMode() && !isExternalTrivia) { // shorter trivia in demo, except for external trivia
            return TotalTriviaTimeDemo;
        }
        else
            return TotalTriviaTime;
    }

    public void setTotalTriviaTime(int TotalTriviaTime) {
        // Changes only the non-demo total; a debug override or demo mode still takes precedence in
        // getTotalTriviaTime.
        this.TotalTriviaTime = TotalTriviaTime;
    }

    public void setCurrentFragment(FragGeneralScreen currentFragment) {
        CurrentFragment = currentFragment;
    }

    public void setCurrentFragment(FragGeneralScreen CurrFragmet, String currTitle) {
        CurrentFragment = CurrFragmet;
        // Same as the single-argument form, but also records the title that getCurrentTitle
        // returns.
        setCurrentTitle(currTitle);
    }

    public FragGeneralScreen getCurrentFragment() {
        return CurrentFragment;
    }

    public void setPreviousFragment(FragGeneralScreen prevFragmet) {
        PreviousFragment = prevFragmet;
    }

    public boolean cmpFragments(FragGeneralScreen fragment1, FragGeneralScreen fragment2) {
        // Compares screens by simple class name, so two separate instances of the same screen
        // class count as equal; a null on either side gives false.
        if (fragment1 == null || fragment2 == null)
            return false;
        return fragment1.getClass().getSimpleName().equals(fragment2.getClass().getSimpleName());
    }

    public boolean isCurrentFragment(FragGeneralScreen fragment) {
        return cmpFragments(CurrentFragment, fragment);
    }

    public void setCurrentTitle(String currTitle) {
        currentTitle = currTitle;
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    private int currentSubTitleVisibility;

    public void setCurrentSubTitleVisibility(int visibility) {
        currentSubTitleVisibility = visibility;
    }

    public int getCurrentSubTitleVisibility() {
        return currentSubTitleVisibility;
    }

    public void setfromActWatch(boolean newfromActWatch) {
        fromActWatch = newfromActWatch;
    }

    public boolean getfromActWatch() {
        return fromActWatch;
    }

    public FragGeneralScreen getPreviousFragment() {
        return PreviousFragment;
    }

    public void setfromMenu(boolean newfromMenu) {
        fromMenu = newfromMenu;
    }

    public boolean getfromMenu() {
        return fromMenu;
    }

    public void setfromMyTestResult(boolean newfromMyTestResult) {
        fromMyTestResult = newfromMyTestResult;
    }

    public boolean getfromMyTestResult() {
        return fromMyTestResult;
    }

    public void setfromTimeToCleanGlobal(boolean newfromTimeToCleanGlobal) {
        fromTimeToCleanGlobal = newfromTimeToCleanGlobal;
    }

    public boolean getfromTimeToCleanGlobal() {
        return fromTimeToCleanGlobal;
    }

    public void setTimerInProcess(boolean timerinprocess) {
        this.timerinprocess = timerinprocess;
    }

    public boolean getTimerInProcess() {
        return timerinprocess;
    }

    public int getZoom() {
        return Zoom;
    }

    public void setZoom(int newZoom) {
        Zoom = newZoom;
    }

    public boolean getIsFocus() {
        return IsFocus;
    }

    public void setIsFocus(Boolean tmpIsFocus) {
        IsFocus = tmpIsFocus;
    }

    public boolean getDemoMode() {
        return DemoMode;
    }

    public void setDemoMode(Boolean tmpDemoMode) {
        this.DemoMode = tmpDemoMode;
        // Demo: no delay before recording and a 10 s recording. Otherwise: 10 s delay and a 35 s
        // recording, which replaces the field defaults of 9 s and 60 s. The non-demo trivia total
        // is left untouched.
        if (tmpDemoMode) {
            TotalTriviaTimeDemo = 90000; // ms
            DelayBeforeRecord = 0;
            RecordTime = 10000;
        } else {
            DelayBeforeRecord = 10000;
            RecordTime = 35000;
        }
    }

    public int getTestResultType(Activity activity) {
        // Reads the stored value, defaulting to 0; this opens the same package-named file as
        // getPrefs, since named preferences are shared across the app's contexts.
        return activity.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE).getInt("TestResultType", 0);
    }

    public void setTestResultType(int NewTestResultType, Activity activity) {
        // Writes the same key as the single-argument setTestResultType, so either overload can be
        // read back by getTestResultType.
        SharedPreferences.Editor editor = activity.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt("TestResultType", NewTestResultType);
        editor.apply();
        TestResultType = NewTestResultType;
    }

    public int getSelectedRecordIndex() {
        return SelectedRecordIndex;
    }

    public void setSelectedRecordIndex(int mSelectedRecordIndex) {
        SelectedRecordIndex = mSelectedRecordIndex;
    }

    public int getScreenWidth() {
        return ScreenWidth;
    }

    public void setScreenWidth(int NewScreenWidth) {
        ScreenWidth = NewScreenWidth;
    }

    public int getScreenHeight() {
        return ScreenHeight;
    }

    public void setScreenHeight(int NewScreenHeight) {
        ScreenHeight = NewScreenHeight;
    }

    public boolean getIsRecordUVCStopped() {
        return isRecordStopped;
    }

    public void setIsRecordUVCStopped(boolean isStopped) {
        isRecordStopped = isStopped;
    }

    public boolean getIncomingCall() {
        return isIncomingCall;
    }

    public void setIncomingCall(boolean isIncoming) {
        isIncomingCall = isIncoming;
    }

    public boolean getCommunicationIssue() {
        return CommunicationIssue;
    }

    public void setCommunicationIssue(boolean NewCommunicationIssue) {
        CommunicationIssue = NewCommunicationIssue;
    }

    public boolean getCommunicationIssue2() {
        return CommunicationIssue2;
    }

    public void setCommunicationIssue2(boolean NewCommunicationIssue2) {
        CommunicationIssue2 = NewCommunicationIssue2;
    }

    public boolean getisDeviceConnected() {
        return isDeviceConnected;
    }

    public void setisDeviceConnected(boolean newState) {
        isDeviceConnected = newState;
    }

    public boolean getCommunicationIssue3() {
        return CommunicationIssue3;
    }

    public void setCommunicationIssue3(boolean NewCommunicationIssue3) {
        CommunicationIssue3 = NewCommunicationIssue3;
    }

    public boolean getOpenMenuOnce() {
        return OpenMenuOnce;
    }

    public void setOpenMenuOnce(boolean NewOpenMenuOnce) {
        OpenMenuOnce = NewOpenMenuOnce;
    }

    public boolean isAfterClean() {
        // These after-clean, after-test and back-clean flags live in the same preferences file as
        // putPref and getBooleanPref, so both styles of access see the same values.
        return getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE).getBoolean("isAfterClean", false);
    }

    public boolean getIsAfterTest() {
        return getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE).getBoolean("isAfterTest", false);
    }

    public void setIsAfterTest(boolean isTest) {
        SharedPreferences.Editor edAfter = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE).edit();
        edAfter.putBoolean("isAfterTest", isTest);
        edAfter.apply();
    }

    public boolean getBackClean() {
        return getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE).getBoolean("isBackClean", false);
    }

    public void setBackClean(boolean isBack) {
        SharedPreferences.Editor edAfter = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE).edit();
        edAfter.putBoolean("isBackClean", isBack);
        edAfter.apply();
    }

    public void setAfterClean(boolean isAfter) {
        SharedPreferences.Editor edAfter = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE).edit();
        edAfter.putBoolean("isAfterClean", isAfter);
        edAfter.apply();
    }

    public int getStoredNumResults() {
        // -1 means no count has been stored yet.
        return getIntPref("storedNumResults", -1);
    }

    public void setStoredNumResults(int number) {
        putPref("storedNumResults", number);
    }


    public void saveDeviceId(String id) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE).edit();
            // Stored under "device_id", which getDeviceId_2 reads back with an empty-string
            // default.
            editor.putString("device_id", id);

            editor.apply();
            FBLog.d("device_id", "save " + id);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public String getDeviceId_2() {
        String temp = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE).getString("device_id", "");
        FBLog.d("device_id", "readg " + temp);
        return temp;
    }

    public void setSSID(String newSSID) {
        FBLog.iF("GlobalVarClass", "setSSID(\"" + newSSID + "\")");
        // Replaces the value copied from debug.userSSID at construction.
        userSSID = newSSID;
    }

    public int getPreviewWidth() {
        //flip if needed.
        switch (GetDeviceModel()) {
            default:
                // The switch has only a default branch, so every model gets 640.
                return PREVIEW_WIDTH;
        }
    }

    public int getVideoOffset(Activity Act) {
        DisplayMetrics metrics = new DisplayMetrics();
        Act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // This local ScreenWidth shadows the field of the same name and holds the current display
        // width.
        int ScreenHeightOffset = metrics.heightPixels, ScreenWidth = metrics.widthPixels;
        GlobalVarClass tmpApp = getApp();

        // Scales the screen height by preview height/width. Example: 1920 * 480/640 = 1440, and
        // with a 1080 px width the offset is (1440 - 1080)/2 = 180, returned as -180.
        float tempVideoHeight = ScreenHeightOffset * ((float) tmpApp.getPreviewHeight() / tmpApp.getPreviewWidth());
        int tempVideoOffset = (int) ((tempVideoHeight - ScreenWidth) / 2.0F);
        return tempVideoOffset * -1;
    }

    public int getPreviewHeight() {
        //flip if needed.
        switch (GetDeviceModel()) {
            default:
                // The switch has only a default branch, so every model gets 480.
                return PREVIEW_HEIGHT;
        }
    }

    public int getAppVersionCode() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Returns 0 if the package lookup fails.
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public String getAppVersion() {
        try {
            // Any exception, including a main activity not yet set, returns an empty string.
            PackageInfo pInfo = getMainActivity().getPackageManager().getPackageInfo(getMainActivity().getPackageName(), 0);
            return pInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public boolean StoreAnalyticData(Activity Act) {
        // "IsLabMode" is read from the package-named preferences file through the given activity.
        boolean isLabMode = Act.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE).getBoolean("IsLabMode", false);
        // Data is stored only when debug mode, demo mode and lab mode are all off.
        return (!debug.DEBUG_MODE && !getDemoMode() && !isLabMode); //Don't record in debug, demo or lab mode
    }

    public String TimeDiff(long StartTime, long EndTime) {
        long diffInMs = EndTime - StartTime;
        // Minutes are truncated: 59999 ms gives "<1 min", 125000 ms gives "2 min", and a negative
        // difference also gives "<1 min".
        if (TimeUnit.MILLISECONDS.toMinutes(diffInMs) <= 0)
            return "<1 min";

        return String.format("%d min", TimeUnit.MILLISECONDS.toMinutes(diffInMs));
    }

    /**
     * Gets a descriptor of an asset video file.
     *
     * @param fileName the name of the video file to get descriptor to
     * @return descriptor of the video file
     */
    public AssetFileDescriptor getVideoAssetDescriptor(String fileName) {
        try {
            // Uses assetManager, which setup assigns; the file is looked up under the assets
            // "videos" folder.
            return assetManager.openFd("videos/" + fileName);
        } catch (IOException exception) {
            FBLog.printStackTrace(TAG, exception);
        }

        return null;
    }

    /**
     * Gets a descriptor of an asset video file.
     *
     * @param video the video to get descriptor to
     * @return descriptor of the video file
     */
    public AssetFileDescriptor getVideoAssetDescriptor(Mp4Video video) {
        // The enum constant's name plus ".mp4" is the asset file name.
        return getVideoAssetDescriptor(video.name() + ".mp4");
    }

    /**
     * Copies the given asset input stream to a temporary file and returns its uri.
     *
     * @param inputStream the input stream of the asset to load
     * @return uri of the copied video file
     * @throws IOException if the copy fails
     */
    private Uri getVideoAssetUri(InputStream inputStream) throws IOException {
        // Every call writes the same file, so a Uri returned earlier now points to the most
        // recently copied video.
        String path = tempPath + "video.mp4";
        File file = new File(path);

        FilesManager.copyInputStreamToFile(inputStream, file);

        // Builds a Uri from the plain file path, so it has no scheme.
        return Uri.parse(file.getPath());
    }

    /**
     * Gets a uri of an asset video file.
     *
     * @param fileName the name of the video file to get uri to
     * @return uri of the video file
     */
    public Uri getVideoAssetUri(String fileName) {
        try {
            // Opens the asset under "videos/" and copies it out; on an IOException this returns
            // null.
            return getVideoAssetUri(assetManager.open("videos/" + fileName));
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Gets a uri of an asset video file.
     *
     * @param descriptor the descriptor of the video to get uri to
     * @return uri of the video file
     */
    public Uri getVideoAssetUri(AssetFileDescriptor descriptor) {
        try {
            // Copies from the descriptor's input stream to the same temporary file; on an
            // IOException this returns null.
            return getVideoAssetUri(descriptor.createInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Gets a uri of an asset video file.
     *
     * @param video the video to get uri to
     * @return uri of the video file
     */
    public Uri getVideoAssetUri(Mp4Video video) {
        return getVideoAssetUri(video.name() + ".mp4");
    }


    public boolean isSupportAPI(int apiVersion) {
        // Compares against the apiLevel field, not Build.VERSION; while the field holds its
        // default 0, only versions of 0 or lower count as supported.
        return apiLevel >= apiVersion;
    }

    /**
     * Show the relevant alert
     */
    public CustomDialog showCustomDialog(Activity activity, int AlertStyle) {
        // The activity is cast to FragmentActivity, so passing any other kind of Activity throws
        // ClassCastException; the same holds for both showCustomDialogRound overloads.
        CustomDialog cdd = new CustomDialog((FragmentActivity) activity, AlertStyle);
        cdd.show(); //custom alert Dialog
        return cdd;
    }

    public CustomDialogRound showCustomDialogRound(Activity activity, int AlertStyle) {
        CustomDialogRound cdd = new CustomDialogRound((FragmentActivity) activity, AlertStyle);
        cdd.show(); //custom alert Dialog
        return cdd;
    }

    public CustomDialogRound showCustomDialogRound(Activity activity, AlertStyle style) {
        CustomDialogRound cdd = new CustomDialogRound((FragmentActivity) activity, style);
        cdd.show(); //custom alert Dialog
        return cdd;
    }

    public void setActivity(MainActivity activity) {
        // getActivity and getMainActivity both return this reference, so it is null until this
        // setter runs.
        mainActivity = activity;
    }

    public MainActivity getActivity() {
        return mainActivity;
    }

    public String getCurrentFragmentName() {
        // Falls back to the previous screen when no current screen is set, and to an empty string
        // when neither is set.
        FragGeneralScreen currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            currentFragment = getPreviousFragment();
            if (currentFragment == null)
                return "";
        }
        return currentFragment.getName();
    }

    public boolean isAppFirstLaunch() {
        // Defaults to true, so the very first launch is reported before the flag has ever been
        // written.
        return getBooleanPref("isFirstTime", true);
    }

    public void setIsAppFirstLaunch(boolean b) {
        putPref("isFirstTime", b);
    }

    public boolean isRestoreMode() {
        // True when the current screen's "IsCriticalStage" or "IsRestoreMode" entry equals "true";
        // with no current screen the answer is false.
        if (CurrentFragment == null) return false;
        return (CurrentFragment.getMainDB("IsCriticalStage").equals("true") || CurrentFragment.getMainDB("IsRestoreMode").equals("true"));
    }

    public void setViewHtmlText(TextView textView, String strTag) {
        // Looks up the HTML for the tag in the current language, bolds it through
        // getOptimizedHtml, then renders it with Html.fromHtml.
        textView.setText(Html.fromHtml(getHtmlString(strTag)));
    }

    private static String getOptimizedHtml(String str) {
        // Skip the regex when the tag is absent.
        String tag = "font-weight:bold";
        // Example: <p style="font-weight:bold">Hi</p> becomes <p  style=" "><b>Hi</b></p>. The CSS
        // declaration is dropped and the element content is wrapped in <b>, and the \1
        // back-reference makes the closing tag match the opening one.
        if (str.contains(tag)) {
            // Apply the regex to replace:
            // <p dir="rtl" style="text-align: right” style="…">{text}</p>
            // by
            // <p dir="rtl" style="text-align: right” style="…">{<b>text</b>}</p>
            str = str.replaceAll("<(.+?)( .*?)" + tag + "(.+?>)(.+?)(</\\1>)", "<$1 $2 $3<b>$4</b>$5");
        }

        return str;
    }

    /**
     * Gets the str-code html version of a text that is compatible to the current language.
     *
     * @param strTag The text in the index language.
     * @return The text of compatible current language.
     */
    public String getHtmlString(String strTag) {
        // Looks up the tag in Langs.stringsHtml, then passes the text through getOptimizedHtml.
        String originalString = Langs.stringsHtml.get(strTag);
        return getOptimizedHtml(originalString);
    }

    public static boolean IsSupportedVersion(Context context) {
        // allow all versions
        return true;
    }

    public void setTestResultType(int NewTestResultType) {
        // Stores the value through putPref, which uses the same file and key as the Activity
        // overload.
        putPref("TestResultType", NewTestResultType);
        TestResultType = NewTestResultType;
    }
}
