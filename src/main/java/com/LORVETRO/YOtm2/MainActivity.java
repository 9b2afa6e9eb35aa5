/*
 * Hosts the app's screens in a single activity. Fragments are swapped into one container through
 * callFragment, which records the current and previous screen in the shared GlobalVarClass
 * singleton that other code reads back. onCreate builds the storage folders, logging, language,
 * crash handler and sliding drawer, then shows the splash screen. onResume starts a silent account
 * login that retries on connectivity errors and then steers the splash or login screen. Drawer
 * rows open screens or a browser link, and a long press on the drawer footer asks for a numeric
 * code that writes demo results into Tests.xml, clears data or opens internal screens. Lifecycle,
 * permission and activity-result callbacks are passed on to listener lists that other classes
 * register here.
 */
package com.LORVETRO.YOtm2;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.LORVETRO.YOtm2.AppTools.ExceptionHandler.CustomizedExceptionHandler;
import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.AppTools.ServiceManager.TriviaCountDownService;
import com.LORVETRO.YOtm2.AppTools.Utils;
import com.LORVETRO.YOtm2.AppTools.camera.CameraWifi;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.AppTools.systemTools.FilesManager;
import com.LORVETRO.YOtm2.AppTools.user_report.Report;
import com.LORVETRO.YOtm2.GlobalData.DBManager;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestsResults;
import com.LORVETRO.YOtm2.UI.AdaptersAndModels.slidingmenuadapter.MenuListAdapter;
import com.LORVETRO.YOtm2.UI.AdaptersAndModels.slidingmenuadapter.MenuListDrawer;
import com.LORVETRO.YOtm2.UI.Dialogs.AlertStyle1;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragMoreOnResult;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragSexualWellness;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.InfoScreens.FragHowYoWorks;
import com.LORVETRO.YOtm2.UI.Screens.InternalScreens.FragLabMode;
import com.LORVETRO.YOtm2.UI.Screens.IntroAndExitScreens.FragExit;
import com.LORVETRO.YOtm2.UI.Screens.IntroAndExitScreens.FragSplash;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragFertilityTools;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragHome;
import com.LORVETRO.YOtm2.UI.Screens.ProblemScreens.FragReportingAProblem;
import com.LORVETRO.YOtm2.UI.Screens.ResultsScreens.FragYOResultsArchive;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragAnalyzing;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragStep5;
import com.LORVETRO.YOtm2.UI.Screens.TriviaScreens.FragTriviaStart;
import com.LORVETRO.YOtm2.UI.Screens.UserScreens.FragLogin;
import com.LORVETRO.YOtm2.UI.Screens.UserScreens.FragSettings;
import com.LORVETRO.YOtm2.UI.Screens.WebViewScreens.FragContactAnExpert;
import com.LORVETRO.YOtm2.UI.Screens.WebViewScreens.FragPathToPregnancy;
import com.cyvotia.authentication.model.enums.LoginSilentlyError;
import com.cyvotia.authentication.model.enums.LogoutError;
import com.cyvotia.authentication.model.enums.SignupAnonymouslyError;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.cyvotia.user.model.UserMeModel;
import com.cyvotia.user.model.enums.FetchMeError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlSerializer;

public class MainActivity extends FragmentActivity
{
    /**
     * Log tag used by most FBLog calls in this class; onCreate also hands it to
     * FBLog.addTagsToFile.
     */
    private static final String TAG = "mMainActivity";
    public static final String TRIVIA_CHANNEL_ID = "TRIVIA_NOTIFICATION_CHANNEL";
    public static final int TRIVIA_NOTIFICATION_ID = 1;
    /**
     * Shared singleton for app-wide state. onCreate registers this activity in it, and the rest of
     * the class reads the current fragment, storage paths, preferences and login data through it.
     */
    public GlobalVarClass GVC = GlobalVarClass.getInstance();
    public BlurView blurViewFullscreen, blurViewHeaderless;
    public Camera camera;
    /**
     * Created in updateGVCPaths, so it is null until onCreate has reached that step. The code
     * dialog uses it to clear folders, and it is replaced on every restart.
     */
    public FilesManager fm;
    /**
     * Language part of the device locale, set in onCreate by splitting the locale string at the
     * underscore; for example en_US becomes en.
     */
    public String mLocale;
    public FrameLayout layActionBar;
    // Views
    public Space spcActionBar, spcDrawerActionBar;
    public Button btnNext, btnBack;
    public LinearLayout navBackNext;
    public MenuListDrawer menuListDrawer;
    public ImageButton btnACMenu;
    int res = 0;
    private ImageView btnLogo;
    private TextView txtHelloUser, txtTitle, txtSubTitle;
    public DrawerLayout mDrawerLayout;
    private LinearLayout laySlidermenu;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private String[] navMenuTitles;
    private MenuListAdapter adapter;
    private boolean itemlongpress = false;// used to prevent the short click after the long click is met
    public boolean isApplicationSentToBackground = false;// true while the application is sent to the background
    /**
     * Set when a drawer row opens a screen or link. While it is true, closing the drawer leaves
     * the title bar alone instead of restoring the current screen's title. Cleared at the start of
     * each row click and in onDrawerClosed.
     */
    private boolean menu_item_selected = false;
    /**
     * Error from the last failed silent login. The failure handler retries only while this is a
     * connectivity error, and a fetched anonymous account clears it so that no retry follows.
     */
    private LoginSilentlyError lastLoginSilentlyError;
    /**
     * Set from outside through setIsPermissionDialogRaised. While true, onPause records the time
     * so that onRequestPermissionsResult can measure how long the system dialog stayed up; every
     * permission result resets it to false.
     */
    private boolean isPermissionDialogRaised = false;
    private boolean isPermanentlyDeniedPermissionAlertRaised = false;
    /**
     * Passed to Utils.raisePermissionPermanentlyDeniedAlert when a denial is treated as permanent;
     * stays ALL until setPermissionType changes it.
     */
    private Utils.PermissionType permissionType = Utils.PermissionType.ALL;
    /**
     * Wall-clock time of the last onPause that happened while a permission dialog was marked
     * raised. It stays 0 until then, which makes the measured dialog time very large.
     */
    private long permissionCheckStartTime;
    /**
     * One-shot callback: run after the next permission result and then set back to null.
     */
    private Runnable permissionDialogClosedListener;
    /**
     * Runnables run on every onPause and onResume in the order they were added. add does not check
     * for duplicates, and remove drops only the first equal entry.
     */
    private final ArrayList<Runnable> onPauseListenerList = new ArrayList<>();
    private final ArrayList<Runnable> onResumeListenerList = new ArrayList<>();
    /**
     * Every result that reaches onActivityResult goes to each listener here; the wrappers added by
     * startActivity filter by their own request code.
     */
    private final ArrayList<OnActivityResultsListener> onActivityResultsListeners = new ArrayList<>();
    /**
     * Request codes held by launches from startActivity that have not returned yet. A code is
     * freed when its result arrives or when the launch cannot start.
     */
    private final ArrayList<Integer> activeActivityRequestCodes = new ArrayList<>();
    /**
     * Read at the end of onCreate; stays null if the package lookup fails.
     */
    String versionName;
    private DBManager Maindb;// create DB object

    /**
     * Read from the IsLabMode preference right after onCreate writes GVC.debug.labMode into it, so
     * it mirrors that debug flag at creation time.
     */
    boolean isDebugMode;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseCrashlytics crashlytics;
    /**
     * Set true by updateOpenMenu and false by updateCloseMenu. refreshHelloUserTxt reads it to
     * hide the greeting while the menu is open.
     */
    public AtomicBoolean isMenuOpen = new AtomicBoolean(false);
    /**
     * Long press on the drawer footer: closes the menu, clears the list's checked row and asks for
     * a numeric code in a dialog whose buttons do all the later work.
     */
    View.OnLongClickListener onMenuFooterLongClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View view)
        {
            toggleMenu();
            //Clear choices for list view , refresh adapter and set to true (long click pressed)
            mDrawerList.clearChoices();
            adapter.notifyDataSetChanged();
            // Set before the dialog opens. The footer's click listener returns early while it is
            // true, and only the dialog's buttons clear it, through postAction or the cancel
            // handler.
            itemlongpress = true;
            // Internal password dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(getResources().getString(R.string.dlg_txt_internal_password_title));
            builder.setMessage(getResources().getString(R.string.dlg_txt_internal_password_message));
            // Not cancelable, so the dialog ends only through one of its two buttons, each of
            // which closes the drawer, hides the keyboard and clears itemlongpress.
            builder.setCancelable(false);
            final EditText input = new EditText(MainActivity.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setLayoutParams(lp);
            builder.setView(input);
            // Shared cleanup after the password dialog: hides the keyboard, closes the drawer,
            // clears the long-press flag, reloads test results, recomputes whether the archive
            // counts as empty (demo mode never does) and shows that on home's archive button.
            Runnable postAction = new Runnable()
            {
                @Override
                public void run()
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    mDrawerLayout.closeDrawer(laySlidermenu);
                    itemlongpress = false;
                    closeKeyboard();
                    new TestsResults(MainActivity.this);
                    GVC.isArchiveEmpty = TestsResults.tests.size() == 0 && !GVC.getDemoMode();
                    if (GVC.getCurrentFragment() instanceof FragHome)
                    {
                        ((FragHome) GVC.getCurrentFragment()).refreshResultsArchiveState();
                    }
                }
            };
            // Codes are matched in this order, some exactly and some by prefix, and the first
            // match wins. Anything else shows a wrong-code toast. postAction runs after every
            // branch except the one that throws.
            builder.setPositiveButton(getResources().getString(R.string.dlg_btn_internal_password_yes), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Prefix match. The six digits alone write one normal result with a random
                    // score from 0 to 90 in steps of ten, since nextInt(10) gives 0 to 9. Longer
                    // input uses its last two characters as the score, so a seven-digit entry
                    // ending in 75 gives score 75.
                    if (input.getText().toString().startsWith("993317"))
                    {
                        String lowOrNormalScore = "" + new Random().nextInt(10) * 10;
                        FBLog.d(getClass().getSimpleName(), lowOrNormalScore);
                        if (input.getText().toString().length() > 6)
                        {
                            lowOrNormalScore = input.getText().toString().substring(input.getText().toString().length() - 2);
                        }
                        writeDummyNormalResult(lowOrNormalScore);
                    }
                    else if (input.getText().toString().equals("637398"))
                    {
                        callLabMode();
                    }
                    else if (input.getText().toString().equals("993315"))
                    {
                        // Opens the step screen directly; callFragment clears the
                        // previous-fragment link, so there is no back target to the screen that
                        // was showing.
                        callFragment(new FragStep5());
                    }
                    else if (input.getText().toString().equals("993319"))
                    {
                        // Bulk fill on a worker thread. Ten outer rounds each post a progress
                        // toast and then write twenty results, two per inner step, for 200 results
                        // in all. UI work is posted back with runOnUiThread.
                        new Thread()
                        {
                            public void run()
                            {
                                for (int i = 9; i >= 0; i--)
                                {
                                    // Progress is the share of rounds already done: i = 9 gives 0%
                                    // and i = 0 gives 90%. The 100% toast comes only after both
                                    // loops end.
                                    final int progress = (9 - i) * 10;
                                    runOnUiThread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            try
                                            {
                                                // Exceptions here, such as one from a null current
                                                // fragment, are swallowed so that the worker keeps
                                                // writing.
                                                GVC.getCurrentFragment().showLongToast("Adding tests (" + progress + "%)");
                                            }
                                            catch (Exception e)
                                            {

                                            }
                                        }
                                    });

                                    for (int j = 9; j >= 0; j--)
                                    {
                                        // Free space is checked before each of the two writes.
                                        // Below 500 MB the worker posts postAction, an AlertStyle1
                                        // dialog and a home refresh, then stops, keeping the
                                        // results already written.
                                        if (GVC.getDeviceAvailableSpaceMB() < 500)
                                        {
                                            runOnUiThread(new Runnable()
                                            {
                                                public void run()
                                                {
                                                    postAction.run();
                                                    GVC.showCustomDialogRound(MainActivity.this, new AlertStyle1(1));
                                                    if (GVC.getCurrentFragment() instanceof FragHome)
                                                    {
                                                        ((FragHome) GVC.getCurrentFragment()).refreshResultsArchiveState();
                                                    }
                                                }
                                            });
                                            return;
                                        }
                                        // A counter of 0 writes a low result; any other value
                                        // writes a normal result scored ten times the counter, so
                                        // i = 4 gives score 40.
                                        if (i == 0)
                                        {
                                            writeDummyLowResult();
                                        }
                                        else
                                        {
                                            writeDummyNormalResult("" + 10 * i);
                                        }
                                        if (GVC.getDeviceAvailableSpaceMB() < 500)
                                        {
                                            runOnUiThread(new Runnable()
                                            {
                                                public void run()
                                                {
                                                    postAction.run();
                                                    GVC.showCustomDialogRound(MainActivity.this, new AlertStyle1(1));
                                                    if (GVC.getCurrentFragment() instanceof FragHome)
                                                    {
                                                        ((FragHome) GVC.getCurrentFragment()).refreshResultsArchiveState();
                                                    }
                                                }
                                            });
                                            return;
                                        }
                                        // Same rule with the inner counter, so each inner loop
                                        // covers the scores 90 down to 0 once.
                                        if (j == 0)
                                        {
                                            writeDummyLowResult();
                                        }
                                        else
                                        {
                                            writeDummyNormalResult("" + 10 * j);
                                        }
                                    }
                                }
                                // Reached only when all 200 results were written; postAction
                                // reloads them before the home archive button is refreshed.
                                runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        postAction.run();
                                        try
                                        {
                                            if (GVC.getCurrentFragment() instanceof FragHome)
                                            {
                                                ((FragHome) GVC.getCurrentFragment()).refreshResultsArchiveState();
                                            }
                                            GVC.getCurrentFragment().showLongToast("Tests added successfully (100%)");
                                        }
                                        catch (Exception e)
                                        {

                                        }
                                    }
                                });
                            }
                        }.start();
                    }
                    else if (input.getText().toString().startsWith("993320"))
                    {
                        // Everything after the six-digit prefix is parsed as the number of tests.
                        // An empty suffix such as plain "993320", or a number beyond int range,
                        // makes Integer.valueOf throw, and then no tests are written.
                        Integer numberOfTests;
                        try
                        {
                            numberOfTests = Integer.valueOf(input.getText().toString().substring(6));
                        }
                        catch (NumberFormatException e)
                        {
                            numberOfTests = 0;
                        }
                        // At most 100 results per entry. A zero or negative count writes nothing,
                        // because the loop never runs.
                        if (numberOfTests > 100)
                        {
                            numberOfTests = 100;
                        }
                        Random rand = new Random();
                        for (int i = 0; i < numberOfTests; i++)
                        {
                            // A roll of 0, one chance in ten, writes a low result. Rolls 1 to 9
                            // write a normal result scored 10 to 90.
                            int lowOrNormal = rand.nextInt(10);
                            String yoScore = "" + lowOrNormal * 10;
                            if (lowOrNormal == 0)
                            {
                                writeDummyLowResult();
                            }
                            else
                            {
                                writeDummyNormalResult(yoScore);

                            }

                        }
                    }
                    else if (input.getText().toString().equals("993318"))
                    {
                        // Writes one low result. The home refresh here runs before postAction
                        // reloads the results and refreshes again.
                        writeDummyLowResult();
                        try
                        {
                            if (GVC.getCurrentFragment() instanceof FragHome)
                            {
                                ((FragHome) GVC.getCurrentFragment()).refreshResultsArchiveState();
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }
                    else if (input.getText().toString().equals("9933181"))
                    {
                        // Writes one normal result with a fixed score of 60.
                        writeDummyNormalResult("60");
                        try
                        {
                            if (GVC.getCurrentFragment() instanceof FragHome)
                            {
                                ((FragHome) GVC.getCurrentFragment()).refreshResultsArchiveState();
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }
                    else if (input.getText().toString().equals("993333"))
                    {
                        GVC.showCustomDialog(MainActivity.this, 17);
                    }
                    else if (input.getText().toString().equals("993321"))
                    {
                        // Clears the videos and analyses folders and deletes the results file
                        // before postAction reloads the results.
                        fm.clearDirectory(GVC.videosPath);
                        fm.clearDirectory(GVC.analyzesPath);
                        fm.delete(GVC.infoPath + "/Tests.xml");
                    }
                    else if (input.getText().toString().equals("993322") || input.getText().toString().equals("993316"))
                    {
                        // Two codes share the export path, which runs the Report scan, collect and
                        // pull steps.
                        exportData();
                    }
                    else if (input.getText().toString().equals("666666"))
                    {
                        // Goes back first, logs an error, then throws on the UI thread. Nothing
                        // here catches it, so it reaches the default handler installed in
                        // onCreate, and postAction does not run.
                        onBackPressed();
                        FBLog.e(TAG, "Someone entered the forbidden zone by parsing \"666666\".");
                        throw new RuntimeException("Someone entered the forbidden zone by parsing \"666666\".");
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.dlg_toast_internal_password_wrong_password), Toast.LENGTH_SHORT).show();
                    }

                    // Runs as soon as the chosen branch returns. For the bulk-fill code that is
                    // before the worker finishes, and the worker runs it again when it ends or
                    // stops.
                    postAction.run();
                }
            });

            // Cancel closes the drawer, hides the keyboard and clears the long-press flag without
            // reloading results.
            builder.setNegativeButton(getResources().getString(R.string.dlg_btn_internal_password_no), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    mDrawerLayout.closeDrawer(laySlidermenu);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    dialog.cancel();
                    itemlongpress = false;
                }
            });
            builder.show();
            // Auto show keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Forces the soft keyboard up at once; showKeyboard then focuses the field and
            // requests the keyboard again after 300 ms.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            showKeyboard(input);

            // Returning false leaves the long click unconsumed, so the footer's click listener
            // also fires; itemlongpress makes that click return early.
            return false;
        }
    };
    /**
     * @click listener when user pressed on navigation items (slider menu)
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Cleared first, so a row that returns early does not keep the value from an earlier
            // click.
            menu_item_selected = false;
            FragGeneralScreen fragment = null;
            boolean nextCheck = false;
            CopilotManager.Event.MenuItem menuItem = null;
            String link = null;
            // Rows map to screens by position. Row 5, and row 3 while the archive is empty, return
            // before anything changes and leave the drawer open. Rows 6 to 11 lower position by
            // one before it is used to check a row and pick a title, so row 7 checks row 6 and
            // shows title 6.
            switch (position)
            {
                case 0:
                    GVC.setfromMenu(true);
                    menu_item_selected = true;
                    menuItem = CopilotManager.Event.MenuItem.Support;
                    fragment = new FragReportingAProblem();
                    break;
                case 1:
                    GVC.setfromMenu(true);
                    menu_item_selected = true;
                    menuItem = CopilotManager.Event.MenuItem.Setting;
                    fragment = new FragSettings();
                    break;
                case 2:
                    GVC.setfromMenu(true);
                    menu_item_selected = true;
                    menuItem = CopilotManager.Event.MenuItem.Instructions;
                    fragment = new FragHowYoWorks();
                    break;
                case 3:
                    if (GVC.isArchiveEmpty)
                    {
                        nextCheck = true;
                        break;
                    }
                    GVC.setfromMenu(true);
                    menu_item_selected = true;
                    menuItem = CopilotManager.Event.MenuItem.ResultsArchive;
                    fragment = new FragYOResultsArchive();
                    break;
                case 4:
                    GVC.setfromMenu(true);
                    menu_item_selected = true;
                    menuItem = CopilotManager.Event.MenuItem.MoreAboutYOResults;
                    fragment = new FragMoreOnResult("general");
                    break;
                case 5:
                    nextCheck = true;
                    break;
                case 6:
                    position--;
                    GVC.setfromMenu(true);
                    menu_item_selected = true;
                    menuItem = CopilotManager.Event.MenuItem.APathToPregnancy;
                    fragment = new FragPathToPregnancy();
                    break;
                case 7:
                    position--;
                    GVC.setfromMenu(true);
                    menu_item_selected = true;
                    menuItem = CopilotManager.Event.MenuItem.FertilityTipsAndTools;
                    fragment = new FragFertilityTools();
                    break;
                case 8:
                    position--;
                    GVC.setfromMenu(true);
                    menu_item_selected = true;
                    menuItem = CopilotManager.Event.MenuItem.ContactAnExpert;
                    fragment = new FragContactAnExpert();
                    break;
                case 9:
                    position--;
                    GVC.setfromMenu(true);
                    menu_item_selected = true;
                    menuItem = CopilotManager.Event.MenuItem.SexualWellness;
                    fragment = new FragSexualWellness();
                    break;
                case 10:
                    position--;
                    GVC.setfromMenu(true);
                    menu_item_selected = true;
                    menuItem = CopilotManager.Event.MenuItem.SpermTriviaChallenge;
                    fragment = new FragTriviaStart(GVC.getCurrentFragment());
                    break;
                case 11:
                    GVC.setfromMenu(true);
                    menu_item_selected = true;
                    menuItem = CopilotManager.Event.MenuItem.YOStore;
                    // The store row opens a browser link instead of a fragment, so showFragment
                    // and navMenuTitles are not used for it.
                    link = GVC.getLinkBuyProducts();
                    position--;
                    break;
                // Any other row gets no fragment and no link: the drawer is still toggled, the
                // current title restored and the choices cleared.
                default:
                    nextCheck = false;
                    fragment = null;
                    break;

            }
            if (nextCheck)
            {
                return;
            }
            btnACMenu.setBackgroundResource(R.drawable.icn_hamburger);
            toggleMenu();
            if (fragment == null)
            {
                // Only when no screen is opened, as for the store link or an unknown row, is the
                // bar title set back to the current screen's title.
                setActionBarTitle(GVC.getCurrentTitle());
            }
            mDrawerList.clearChoices();
            if (menuItem != null)
            {
                CopilotManager.Event.tapMenuItem(menuItem);
            }
            if (fragment != null)
            {
                showFragment(fragment, position);
            }
            else if (link != null)
            {
                openLinkInBrowser(link);
            }
            // Rows 6 to 11 have been lowered by one, so position is 12 here only for a row of 12
            // or more that went through the default branch.
            if (position == 12)
            {
                //long press on logout must be set to false
                itemlongpress = false;
            }
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Short click on the drawer footer. It is ignored right after a long press. Otherwise it
     * toggles the drawer and either logs out, disabling the footer until the request answers, or
     * opens the login screen.
     */
    private final View.OnClickListener onMenuFooterClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (itemlongpress)
            {
                return;
            }
            toggleMenu();
            if (GVC.copilotData.isLoggedIn)
            {
                adapter.btnMenuFooter.setEnabled(false);
                CopilotManager.Event.tapMenuItem(CopilotManager.Event.MenuItem.Logout);
                CopilotManager.logoutUser(new RequestListener<Void, LogoutError>()
                {
                    @Override
                    public void success(Void ignored)
                    {
                        // On logout the menu rows and footer label are rebuilt from the new login
                        // state before the footer is enabled again.
                        updateMenuItemsState();
                        adapter.btnMenuFooter.setEnabled(true);
                    }

                    @Override
                    public void error(LogoutError logoutError)
                    {
                        adapter.btnMenuFooter.setEnabled(true);
                    }
                });
            }
            else
            {
                CopilotManager.Event.tapMenuItem(CopilotManager.Event.MenuItem.Login);
                callFragment(new FragLogin());
            }
        }
    };
    /**
     * Logo tap counter used by the home screen; every tenth tap toggles demo mode.
     */
    long LastClickTime = 0;
    int ClickCount = 0;

    /**
     * @Click listener for imgLogo,imgHamburger
     */
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            switch (v.getId())
            {
                case R.id.imgLogo:
                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
                    if (currentFragment instanceof FragHome)
                    {
                        ClickCount++;
                        // Starting from 0, the tenth tap on home makes 10 and toggles demo mode. A
                        // tap on any other screen sets the count to 1, so after that nine taps on
                        // home toggle it.
                        if (ClickCount % 10 == 0)
                        {
                            GVC.setDemoMode(!GVC.getDemoMode());
                            setLogo(GVC.getDemoMode());
                            // Detaching and attaching the same fragment rebuilds its view while
                            // keeping the instance.
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.detach(currentFragment);
                            ft.attach(currentFragment);
                            ft.commit();
                        }
                    }
                    else
                    {
                        ClickCount = 1;
                    }
                    break;
                case R.id.imgHamburger:
                    toggleMenu();
                    break;
            }
        }
    };
    /**
     * True after either onSaveInstanceState variant runs, false again in onResume.
     */
    boolean saveInstanceState = false;
    private InputMethodManager inputMethodManager;
    private static int lastSubTitleVisibility;

    // region *** Activity cycle ***

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FBLog.i(TAG, "-> onCreate");
        FBLog.addTagsToFile(TAG);
        // Force light mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        crashlytics = FirebaseCrashlytics.getInstance();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        // Standing listeners: whenever a user fetch succeeds, or an anonymous signup ends either
        // way, the greeting text is refreshed.
        CopilotManager.setFetchUserConstantListener(new RequestListener<UserMeModel, FetchMeError>()
        {
            @Override
            public void success(UserMeModel result)
            {
                refreshHelloUserTxt();
            }

            @Override
            public void error(FetchMeError error)
            {

            }
        });
        CopilotManager.setSignupAnonymouslyConstantListener(new RequestListener<Void, SignupAnonymouslyError>()
        {
            @Override
            public void success(Void result)
            {
                refreshHelloUserTxt();
            }

            @Override
            public void error(SignupAnonymouslyError error)
            {
                refreshHelloUserTxt();
            }
        });
        // Installs the app's crash handler for every thread, given the files folder and version
        // name. If the package lookup fails, the previous default handler stays.
        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            CustomizedExceptionHandler appCustomizedExceptionHandler = new CustomizedExceptionHandler(getFilesDir().getAbsolutePath(), packageInfo.versionName);
            Thread.setDefaultUncaughtExceptionHandler(appCustomizedExceptionHandler);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTheme(android.R.style.Theme_Holo_Light);
        setContentView(R.layout.activity_main);
        mLocale = getResources().getConfiguration().locale.toString().split("_")[0];
        Maindb = new DBManager(this);
        FragGeneralScreen.updateLocale(this);
        // Hide title bar
        getActionBar().hide();
        // Registered before GVC.setup runs and before the language callback below, which reaches
        // this activity through GVC.getMainActivity.
        GVC.setActivity(MainActivity.this);
        GVC.setup();
        GVC.setDemoMode(GVC.debug.demoMode);
        crashlytics.setUserId("User");
        // Paths are set and folders created here, before the results file is optimized and loaded
        // below and before onStart points the log folder at logsPath.
        updateGVCPaths();
        Langs.setupLanguage();

        // Upon language changed callback
        Runnable refreshMenuText = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The lock mode is taken from the hamburger's visibility, visible meaning
                    // unlocked, and reapplied after the drawer is rebuilt in the new language. Any
                    // exception during the rebuild is swallowed.
                    int previousLockMode = GVC.getMainActivity().btnACMenu.getVisibility() == View.VISIBLE
                            ? DrawerLayout.LOCK_MODE_UNLOCKED
                            : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
                    GVC.getMainActivity().CreateDrawerLayoutMenu();
                    GVC.getMainActivity().mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    GVC.getMainActivity().mDrawerLayout.setDrawerLockMode(previousLockMode);
                }
                catch (Exception e)
                {
                }
            }
        };
        Langs.onLanguageChangedListener = new Runnable()
        {
            @Override
            public void run()
            {
                // Posted to the main looper so the rebuild runs on the UI thread whichever thread
                // calls the listener.
                new Handler(Looper.getMainLooper()).post(refreshMenuText);
            }
        };

        // Hardware acceleration is forced only for device models that GVC reports as using
        // Camera2.
        if (GVC.IsCamera2Used(GVC.GetDeviceModel()))
        {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String label = "YO " + packageInfo.versionName;
            Bitmap ic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            // Opaque task color built from fixed RGB components for the recent-apps entry,
            // labelled with the app version.
            int colorPrimary = Color.argb(0xff, 0xDC, 0x19, 0x21);
            setTaskDescription(new ActivityManager.TaskDescription(label, ic, colorPrimary));
        }
        catch (PackageManager.NameNotFoundException | NoClassDefFoundError e)
        {
            e.printStackTrace();
        }
        // The results file is optimized before the constructor on the next line loads it, so the
        // load reads the optimized file.
        TestsResults.optimizeTestsXMLFile();
        new TestsResults(MainActivity.this);
        spcActionBar = findViewById(R.id.spcActionBar);

        layActionBar = findViewById(R.id.layActionBar);
        // The bar starts hidden; showActionBar makes it visible again.
        layActionBar.setVisibility(View.GONE);
        // Header views are looked up from the window's root view rather than from the bar alone.
        txtHelloUser = layActionBar.getRootView().findViewById(R.id.txtHelloUser);
        txtTitle = layActionBar.getRootView().findViewById(R.id.txtTitle);
        if (!GVC.isSupportAPI(Build.VERSION_CODES.O))
        {
            txtTitle.setTextSize(20);
        }
        txtSubTitle = layActionBar.getRootView().findViewById(R.id.txtSubTitle);
        btnACMenu = layActionBar.getRootView().findViewById(R.id.imgHamburger);
        btnACMenu.setOnClickListener(onClickListener);
        btnLogo = layActionBar.getRootView().findViewById(R.id.imgLogo);
        btnLogo.setOnClickListener(onClickListener);
        // Uses the debug demo flag, which matches the demo mode set from it earlier in this
        // method.
        setLogo(GVC.debug.demoMode);

        navBackNext = findViewById(R.id.navBackNext);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(onClickListener);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(onClickListener);
        // Stores the standard button text size in a static field of FragGeneralScreen.
        FragGeneralScreen.buttonsTextSize = btnNext.getTextSize();
        blurViewFullscreen = findViewById(R.id.blurview_main_fullscreen);
        blurViewHeaderless = findViewById(R.id.blurview_main_headerless);
        GVC.saveDeviceId("119");
        // mark the application as open
        GVC.putPref("ApplicationClosed", false);
        GVC.putPref("IsLabMode", GVC.debug.labMode);
        // check if in debug mode
        isDebugMode = GVC.getBooleanPref("IsLabMode", false);
        // The drawer is built before the splash screen is shown, since the click listeners,
        // toggleMenu and closeKeyboard all use the fields it fills.
        CreateDrawerLayoutMenu();
        callFragment(new FragSplash());
        try
        {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Derives every storage path from the app's private files folder, so the results file is
     * files/AppData/Info/Tests.xml, and creates each folder. Runs in onCreate and again in
     * onRestart, replacing fm each time.
     */
    private void updateGVCPaths()
    {
        GVC.apiLevel = android.os.Build.VERSION.SDK_INT;
        GVC.absolutePath = getFilesDir().getAbsolutePath();
        GVC.appDataPath = GVC.absolutePath + "/" + "AppData";
        GVC.videosPath = GVC.appDataPath + "/" + "Videos";
        GVC.snapshotPath = GVC.appDataPath + "/Snapshots";
        GVC.analyzesPath = GVC.appDataPath + "/Analyzes";
        GVC.infoPath = GVC.appDataPath + "/Info";
        GVC.crashReportsPath = GVC.appDataPath + "/CrashReports";
        GVC.logsPath = GVC.appDataPath + "/Logs";
        GVC.tempPath = GVC.appDataPath + "/Temp";
        GVC.xmlFullName = GVC.infoPath + "/Tests.xml";
        fm = new FilesManager();
        fm.createDirectory(GVC.appDataPath);
        fm.createDirectory(GVC.videosPath);
        fm.createDirectory(GVC.snapshotPath);
        fm.createDirectory(GVC.analyzesPath);
        fm.createDirectory(GVC.infoPath);
        fm.createDirectory(GVC.crashReportsPath);
        fm.createDirectory(GVC.logsPath);
        fm.createDirectory(GVC.tempPath);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Logging is set up on every start: logs go to logsPath with a lifetime of 90 given to
        // FBLog, and onResume later deletes files past that lifetime.
        FBLog.setActivity(this);
        FBLog.disableFireBaseCrashlytics(GVC.debug.disableFireBaseCrashlytics);
        FBLog.setDirectory(GVC.logsPath);
        FBLog.setLogFileLifeTime(90);
        FBLog.i(TAG, "-> onStart");
        FBLog.iF(TAG, "Language: " + Langs.getLang().name());

        GlobalVarClass.getInstance().putPref("purchase_dialog_app_relaunched", true);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Marks a return from the background; onResume runs its listeners while this is still true
        // and clears it afterward.
        isApplicationSentToBackground = true;
        updateGVCPaths();
        FBLog.i(TAG, "-> onRestart");

        GVC.putPref("ApplicationClosed", false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        FBLog.iF(TAG, "Device Info: Manufacturer:" + android.os.Build.MANUFACTURER + ", Brand=" + android.os.Build.BRAND + ", Model=" + android.os.Build.MODEL + ", API=" + android.os.Build.VERSION.SDK_INT + ", Res=" + getResources().getDisplayMetrics().widthPixels + "X" + getResources().getDisplayMetrics().heightPixels + " APPVersion: " + GVC.getAppVersion());
        // Silent login runs on resume only after the first launch, and only when the user is
        // neither logged in nor anonymous.
        if (!GVC.isAppFirstLaunch() && !GVC.copilotData.isLoggedIn && !GVC.copilotData.isAnonymousUser)
        {
            copilotSilentLogin();
        }
        GVC.isAppInBackground = false;
        FBLog.i(TAG, "-> onResume");
        // create a new log file if not exists with the current date as a name
        if (!FBLog.isFileExist())
        {
            FBLog.createFile();
        }
        // start a thread to scan log files and delete old files if it is passed its life time.
        new Thread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        FBLog.deleteOldFiles();
                    }
                }
        ).start();

        // Pause and resume listeners run in the order they were added, from a copy, since a
        // listener may remove itself.
        for (Runnable onResumeListener : new ArrayList<>(onResumeListenerList))
        {
            onResumeListener.run();
        }
        isApplicationSentToBackground = false;
        saveInstanceState = false;
        // A debug intro fragment replaces the normal flow and returns early, so firstAppLaunch is
        // not cleared in that case.
        if (GVC.debug.introFragment != null){
            callFragment(GVC.debug.introFragment);
            return;
        }
        // A non-empty videoPath extra on the activity's intent opens the analysis screen for that
        // file, but only while GVC reports the recording stopped.
        if (GVC.getIsRecordUVCStopped() && this.getIntent() != null) {
            //for USB-C camera, if has just recorded test when return back to app, open fragAnalysing
            if (this.getIntent().hasExtra("videoPath")) {
                String filePath = this.getIntent().getStringExtra("videoPath");
                if (!filePath.equals("")) {
                    int start = filePath.lastIndexOf("/");
                    String videoName = filePath.substring(start+1);
                    callFragment(new FragAnalyzing(filePath));
                }
            }
        }
        GVC.firstAppLaunch = false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FBLog.i(TAG, "-> onStop");
        GVC.putPref("ApplicationClosed", true);
        // The shared fragment toast is cancelled from the main looper; both the post and the
        // cancel swallow exceptions.
        if (FragGeneralScreen.toast != null)
        {
            try
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            FragGeneralScreen.toast.cancel();
                        }
                        catch (Exception e)
                        {

                        }
                    }
                });
            }
            catch (Exception e)
            {

            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        FBLog.i(TAG, "-> onDestroy");
        GVC.putPref("ApplicationClosed", true);
        // Lab mode does not carry over to the next launch. A trivia countdown marked running is
        // cancelled, and the GVC alarm is cancelled in every case.
        GVC.putPref("IsLabMode", false);
        if (GVC.getBooleanPref("isTriviaServiceRunning", false))
        {

            cancelTriviaService();
        }
        GVC.cancelAlarm(GVC);
    }

    @Override
    public void onBackPressed()
    {
        FBLog.i(TAG, "-> onBackPressed");
        // Order of handling: an active web view takes back first, then an open drawer is closed,
        // then the home screen asks to exit, and any other screen goes back only if it allows it
        // and the back button is enabled.
        if (GVC.isWebViewActive)
        {
            GVC.webViewFragment.onBackPressed();
        }
        else
        {
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
            else
            {
                FragGeneralScreen currentFragmentt = GVC.getCurrentFragment();
                if (currentFragmentt instanceof FragHome)
                {
                    AlertStyle1 alert = new AlertStyle1(AlertStyle1.EXIT_APP)
                    {
                        @Override
                        public void onNextButtonClicked()
                        {
                            super.onNextButtonClicked();
                            MainActivity.this.callFragment(new FragExit());
                            dismiss();
                        }
                    };
                    GVC.showCustomDialogRound(MainActivity.this, alert);

                }
                else
                {
                    if (GVC.getfromMenu())
                    {
                        GVC.setfromMenu(false);
                    }
                    if (currentFragmentt.getBackPressedEnabled() && btnBack.isEnabled())
                    {
                        currentFragmentt.onBackClicked();
                    }
                }
            }
            // Runs after every non-web-view branch, so the drawer is finally opened or closed by
            // the openMenuOnce setting, even just after being closed above.
            if (GVC.getOpenMenuOnce())
            {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
            else
            {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        }
        FBLog.i(TAG, "<- onBackPressed");
    }

    public void startTriviaService(boolean newTrivia)
    {
        // An existing countdown is cancelled when one is held, and also when the prefs say it is
        // neither running nor finished. Cancelling resets the stored remaining time to the total.
        if ((!GVC.getBooleanPref("isTriviaServiceRunning", false) && !GVC.getBooleanPref("isTriviaFinished", false)) || GVC.triviaCountDownService != null)
        {
            cancelTriviaService();
        }
        // Only a new trivia gets a fresh start timestamp; a resumed one keeps the stored start.
        if (newTrivia)
        {
            GVC.putPref("triviaStartTimeStamp", System.currentTimeMillis());
        }
        GVC.triviaCountDownService = new TriviaCountDownService();
        GVC.triviaCountDownService.start();
        // Prefs are written after the service starts: running true, remaining time set to the
        // total, and both completed and finished cleared.
        GVC.putPref("isTriviaServiceRunning", true);
        GVC.putPref("remainedTriviaTime", (long) GVC.getTotalTriviaTime());
        GVC.putPref("isTriviaCompleted", false);
        GVC.putPref("isTriviaFinished", false);
    }

    public void cancelTriviaService()
    {
        // Also works when no service is held: the prefs are still reset to stopped with the full
        // time remaining. isTriviaFinished is left unchanged.
        if (GVC.triviaCountDownService != null)
        {
            GVC.triviaCountDownService.cancel();
            GVC.triviaCountDownService = null;
        }
        GVC.putPref("isTriviaServiceRunning", false);
        GVC.putPref("remainedTriviaTime", (long) GVC.getTotalTriviaTime());
        GVC.putPref("isTriviaCompleted", false);
    }

    public void resetTriviaScoreRefs()
    {
        GVC.putPref("triv_laqps", 0);
        GVC.putPref("triv_ca", 0);
    }


    /**
     * Builds a new MenuListDrawer and copies its layout, list, titles and adapter into fields.
     * Called in onCreate and again after a language change, so every field set here is replaced on
     * each call.
     */
    private void CreateDrawerLayoutMenu()
    {
        menuListDrawer = new MenuListDrawer(this);
        mDrawerLayout = menuListDrawer.mDrawerLayout;
        laySlidermenu = menuListDrawer.laySlidermenu;
        mDrawerList = menuListDrawer.mDrawerList;
        navMenuTitles = menuListDrawer.navMenuTitles;
        adapter = menuListDrawer.adapter;
        // Set onClick on menu item
        mDrawerList.setOnItemClickListener(onItemClickListener);
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.drawable.ic_launcher, /* nav drawer image to replace 'Up' caret */
                R.string.app_name, /*  "open drawer" description for accessibility */
                R.string.app_name /*  "close drawer" description for accessibility */)
        {
            public void onDrawerClosed(View view)
            {
                updateCloseMenu();
                menu_item_selected = false;
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView)
            {
                updateOpenMenu();
                CopilotManager.Event.tapMenu();
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                // Footer listeners are set each time the drawer opens, so the footer of a rebuilt
                // adapter gets them too.
                adapter.btnMenuFooter.setOnClickListener(onMenuFooterClickListener);
                adapter.btnMenuFooter.setOnLongClickListener(onMenuFooterLongClickListener);
            }

            @Override
            public void onDrawerStateChanged(int newState)
            {
                // Refreshing on drag lets a swipe-opened menu show the current login state, as
                // toggleMenu does for the button.
                if (newState == DrawerLayout.STATE_DRAGGING)
                {
                    updateMenuItemsState();
                }
                super.onDrawerStateChanged(newState);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // closeKeyboard uses this, so it works only after this method has run once.
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Copies the whole source in one transferTo call from offset 0; the output stream creates or
     * truncates the target first. Both channels are closed in finally, even when the transfer
     * throws.
     */
    public static void copyFile(File sourceLocation, File targetLocation) throws IOException
    {
        FileChannel source = null;
        FileChannel destination = null;
        source = new FileInputStream(sourceLocation).getChannel();
        destination = new FileOutputStream(targetLocation).getChannel();
        try
        {
            source.transferTo(0, source.size(), destination);
        }
        finally
        {
            if (source != null)
            {
                source.close();
            }
            if (destination != null)
            {
                destination.close();
            }
        }
    }

    // endregion

    // region *** Interface functions ***

    /**
     * Display fragment view for selected nav drawer list item
     */
    private void showFragment(FragGeneralScreen fragment, int position)
    {

        FBLog.d(TAG, " " + position);
        if (fragment != null)
        {
            // Needs a current fragment, since its name is logged and it becomes the back target of
            // the new screen.
            FBLog.d(TAG, "showFragment: " + GVC.getCurrentFragment().getName());
            callFragmentWithBack(fragment, GVC.getCurrentFragment());

            // Checks the row and takes the title from navMenuTitles at the same position, which
            // the click handler may already have lowered by one.
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            // update selected item and title, then close the drawer
            setTitle(navMenuTitles[position]);
            mDrawerLayout.closeDrawer(laySlidermenu);
        }
        else
        {// error in creating fragment
            FBLog.e(TAG, "Error in creating fragment");
        }
    }

    /**
     * Toggle menu open / close
     */
    private void toggleMenu()
    {
        // Unlocked first so that the drawer can open even when a screen had locked it closed.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
        {

            mDrawerLayout.closeDrawer(GravityCompat.START);

        }
        else
        {
            closeKeyboard();
            try
            {
                updateMenuItemsState();
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            catch (ArrayIndexOutOfBoundsException thrown)
            {
                FBLog.printStackTrace(TAG, thrown);
                // When refreshing menu items throws, a worker thread waits 400 ms and the UI thread
                // then opens the menu only if the current fragment still allows it.
                new Thread(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Retry opening the menu after a short delay
                                SystemClock.sleep(400);
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            if (GVC.getCurrentFragment() != null)
                                            {
                                                if (GVC.getCurrentFragment().isMenuEnabled())
                                                {
                                                    updateMenuItemsState();
                                                    mDrawerLayout.openDrawer(GravityCompat.START);
                                                }
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                        }
                                    }
                                });
                            }
                        }
                ).start();
            }
        }
    }


    private void updateOpenMenu()
    {
        // While open, the bar shows the menu title and exit icon, with no subtitle or greeting.
        txtSubTitle.setVisibility(View.GONE);
        setActionBarTitle(getResources().getString(R.string.scrn_menu));
        btnACMenu.setBackgroundResource(R.drawable.icn_exit_menu);

        isMenuOpen.set(true);
        setActionBarTxtHelloUser(null);
    }

    private void updateCloseMenu()
    {
        // Title and subtitle are restored only when the drawer closed without a row being chosen.
        if (!menu_item_selected)
        {
            txtSubTitle.setVisibility(GVC.getCurrentSubTitleVisibility());
            setActionBarTitle(GVC.getCurrentTitle());
        }

        btnACMenu.setBackgroundResource(R.drawable.icn_hamburger);

        isMenuOpen.set(false);
        // The greeting comes back only on the home screen.
        if (GVC.getCurrentFragment() instanceof FragHome)
        {
            refreshHelloUserTxt();
        }
    }

    public void closeKeyboard()
    {
        // Hides the keyboard for the focused view and does nothing when nothing has focus.
        View currentFocus = this.getCurrentFocus();

        if (currentFocus != null)
        {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    private void updateMenuItemsState()
    {
        // Rebuilds the menu rows and labels the footer Logout or Login by the current login state.
        menuListDrawer.updateList();

        adapter.btnMenuFooter.setText(getResString(GVC.copilotData.isLoggedIn ? R.string.logout_upper : R.string.login));
    }

    @Override
    protected void onUserLeaveHint()
    {
        FBLog.i(TAG, "-> onUserLeaveHint");
        isApplicationSentToBackground = true;
        if (GVC.getCurrentFragment() != null)
        {
            // The fragment's onUserLeave answer is passed back to it as whether to skip its next
            // onPause handling.
            boolean skipOnPause = GVC.getCurrentFragment().onUserLeave();
            GVC.getCurrentFragment().skipOnPause(skipOnPause);
        }
        super.onUserLeaveHint();
    }

    @Override
    protected void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        saveInstanceState = true;
    }

    /**
     * This persistable-state variant only sets the flag and does not call super.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
    {
        saveInstanceState = true;
    }

    public void setActionBarTxtHelloUser(String helloUser)
    {
        // Log only on change
        if ((helloUser == null && GVC.lastActionBarTxtHelloUser != null) || (helloUser != null && !helloUser.equals(GVC.lastActionBarTxtHelloUser)))
        {
            FBLog.d(TAG, "ActionBarTxt: " + helloUser);
        }
        GVC.lastActionBarTxtHelloUser = helloUser;
        // Null or empty hides the greeting. A non-empty greeting also hides the title and subtitle
        // before it is shown.
        if (helloUser == null || helloUser.isEmpty())
        {
            txtHelloUser.setVisibility(View.GONE);
        }
        else
        {
            setActionBarTitle(null);
            txtSubTitle.setVisibility(View.GONE);
            txtHelloUser.setText(helloUser);
            txtHelloUser.setVisibility(View.VISIBLE);
        }

    }

    public void setActionBarTitle(String title)
    {
        // Null or empty hides the title view instead of showing empty text.
        if (title == null || title.isEmpty())
        {
            txtTitle.setVisibility(View.GONE);
        }
        else
        {
            txtTitle.setText(title);
            txtTitle.setVisibility(View.VISIBLE);
        }

    }

    public void hideMenuButton()
    {
        btnACMenu.setVisibility(View.GONE);
    }

    public void showMenuButton()
    {
        btnACMenu.setVisibility(View.VISIBLE);
    }

    public void hideActionBar()
    {
        layActionBar.setVisibility(View.GONE);
    }

    public void showActionBar()
    {
        layActionBar.setVisibility(View.VISIBLE);
    }
    // endregion

    // region *** Helper functions ***

    private void writeDummyNormalResult(String yoScore)
    {
        // Copies the high demo video into the videos folder and adds one Result with fixed
        // measurements and the given score to Tests.xml, creating the file when it is missing.
        FBLog.d(TAG, "-> writeDummyNormalResult");
        // add Copy  video
        String videoAsset = "vid_demo_high.mp4";
        Uri demoVideoPath = GVC.getVideoAssetUri(videoAsset);
        File sourceLocation = new File(demoVideoPath.getPath());
        // Names are timestamps down to the millisecond, so two calls within the same millisecond
        // produce the same name and the second copy overwrites the first.
        SimpleDateFormat sdfProcess = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        Date now = new Date();
        String strTheDate = sdfProcess.format(now);
        final String videoName = strTheDate + ".mp4";
        String targetLocationStr = GVC.videosPath + "/" + videoName;
        File targetLocation = new File(targetLocationStr);
        FBLog.v(this.getClass().getSimpleName(), "sourceLocation: " + sourceLocation);
        FBLog.v(this.getClass().getSimpleName(), "targetLocation: " + targetLocation);
        try
        {
            copyFile(sourceLocation, targetLocation);
        }
        catch (IOException e)
        {

            // A failed copy is only printed; the Result is still written with this file name.
            e.printStackTrace();
        }
        // Get last index "Result" and "</Results>"
        // The same results file that updateGVCPaths points xmlFullName at.
        File myFile = new File(GVC.infoPath + "/" + "Tests.xml");
        boolean fileExisted = true;
        RandomAccessFile raf = null;
        String lastLine = null;
        if (myFile.exists())
        {// read last result in file
            fileExisted = true;
            try
            {
                // Opened for read and write before the scan. The Scanner reads the same file
                // separately, and raf moves only with the seek below.
                raf = new RandomAccessFile(myFile, "rw");

                int currPosition = 0;
                int lastLineLength = 0;
                raf.seek(0);
                Scanner scanner = new Scanner(myFile);
                while (scanner.hasNextLine())
                {// read file until get the last Result
                    String line = scanner.nextLine();
                    lastLine = line;
                    // Counts the line's UTF-8 bytes and one byte for the newline that Scanner
                    // strips. A "\r\n" ending would put every later offset out of step with the
                    // bytes on disk.
                    lastLineLength = line.getBytes(StandardCharsets.UTF_8).length + 1;
                    currPosition += lastLineLength;
                }
                scanner.close();
                // Moves the write position back to the start of the last line, so the new Result
                // overwrites it and the saved line is written again after it. For example, lines
                // of 40, 9 and 10 characters give currPosition 41 + 10 + 11 = 62 and
                // lastLineLength 11, so the seek goes to 51, the first byte of the closing line.
                // The +1 on the last line cancels out even when that line has no trailing newline.
                // The earlier lines must each end with exactly one newline byte.
                raf.seek(currPosition - lastLineLength);// go to last line position in the file
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {// create the file
            fileExisted = false;
            try
            {
                myFile.createNewFile();
            }
            catch (IOException e)
            {
                FBLog.e("IOException", "exception in createNewFile() method");
            }
            try
            {
                raf = new RandomAccessFile(myFile, "rw");

            }
            catch (FileNotFoundException e)
            {
                FBLog.e("FileNotFoundException", "can't create FileOutputStream");
            }
        }
        XmlSerializer serializer = Xml.newSerializer();
        // If the file could not be opened, nothing is written, though the copied video stays.
        if (raf == null)
        {// Write to the file failed, finish the method here
            return;
        }
        StringWriter writerStr;
        try
        {
            writerStr = new StringWriter();
            serializer.setOutput(writerStr);
            // A new file gets the XML declaration and the opening Results tag first; an existing
            // file gets only a newline before the new Result.
            if (!fileExisted)
            {
                serializer.startDocument("UTF-8", true);
                serializer.text("\n");
                serializer.startTag(null, "Results");
                serializer.text("\n");
            }
            else
            {// next line
                serializer.text("\n");
            }
            serializer.startTag(null, "Result");// write XML
            serializer.text("\n");
            serializer.startTag(null, "VERSION");
            try
            {
                // When the version lookup fails, VERSION is written as an empty element.
                serializer.text(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            serializer.endTag(null, "VERSION");

            serializer.text("\n");
            serializer.startTag(null, "SSID");
            serializer.text(GVC.userSSID);
            serializer.endTag(null, "SSID");

            serializer.text("\n");
            serializer.startTag(null, "FileName");
            serializer.text(videoName);
            serializer.endTag(null, "FileName");

            serializer.text("\n");
            serializer.startTag(null, "SCR");
            serializer.text("1847055.356");
            serializer.endTag(null, "SCR");

            serializer.text("\n");
            serializer.startTag(null, "Velocity");
            serializer.text("0.393");
            serializer.endTag(null, "Velocity");

            serializer.text("\n");
            serializer.startTag(null, "VSCR");
            serializer.text("0.726");
            serializer.endTag(null, "VSCR");

            serializer.text("\n");
            serializer.startTag(null, "MSC");
            serializer.text("36.853");
            serializer.endTag(null, "MSC");

            serializer.text("\n");
            serializer.startTag(null, "YO_SCORE");
            serializer.text(yoScore);
            serializer.endTag(null, "YO_SCORE");

            serializer.text("\n");
            serializer.startTag(null, "ROI_X");
            serializer.text("320");
            serializer.endTag(null, "ROI_X");

            serializer.text("\n");
            serializer.startTag(null, "ROI_Y");
            serializer.text("240");
            serializer.endTag(null, "ROI_Y");

            serializer.text("\n");
            serializer.startTag(null, "Out_Of_Range");
            serializer.text("false");
            serializer.endTag(null, "Out_Of_Range");

            serializer.text("\n");
            serializer.startTag(null, "Is_Focus");
            // Is_Focus follows GVC.getIsFocus. VERSION, SSID, FileName and YO_SCORE are also live
            // values; the other fields are fixed strings.
            if (GVC.getIsFocus())
            {
                serializer.text("true");
            }
            else
            {
                serializer.text("false");
            }
            serializer.endTag(null, "Is_Focus");

            serializer.text("\n");
            serializer.startTag(null, "QC");
            serializer.text("true");
            serializer.endTag(null, "QC");

            serializer.text("\n");
            serializer.startTag(null, "R-sqr");
            serializer.text("0.992");
            serializer.endTag(null, "R-sqr");

            serializer.text("\n");
            serializer.startTag(null, "SLOPE");
            serializer.text("173.596");
            serializer.endTag(null, "SLOPE");

            serializer.text("\n");
            serializer.startTag(null, "White-Full");
            serializer.text("0.000");
            serializer.endTag(null, "White-Full");

            serializer.text("\n");
            serializer.startTag(null, "White-ROI");
            serializer.text("0.000");
            serializer.endTag(null, "White-ROI");

            serializer.text("\n");
            serializer.startTag(null, "Black-ROI");
            serializer.text("0.002");
            serializer.endTag(null, "Black-ROI");

            serializer.text("\n");
            serializer.startTag(null, "Is-FragUnableToTest");
            serializer.text("false");
            serializer.endTag(null, "Is-FragUnableToTest");

            serializer.text("\n");
            serializer.startTag(null, "uploaded_to_cloud");
            serializer.text("false");
            serializer.endTag(null, "uploaded_to_cloud");

            serializer.text("\n");

            serializer.endTag(null, "Result");
            serializer.text("\n");

            // write the closing tag if the file didn't exist
            if (!fileExisted)
            {
                serializer.endTag(null, "Results");
            }

            serializer.flush();
            // lastLine is set only when an existing file had at least one line. The appended
            // line is normally the closing Results tag, so it ends up after the new Result again.
            if (lastLine != null) {

                serializer.endDocument();
                writerStr.append(lastLine);
            }
            // The text is written as UTF-8, the encoding of the byte offsets used to find the
            // last line. The new text always contains the old last line plus a whole Result block,
            // so it is longer than what it overwrites and no old bytes remain at the end.
            raf.write(writerStr.toString().getBytes(StandardCharsets.UTF_8));
            raf.close();

        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                raf.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void writeDummyLowResult()
    {
        // Same steps as writeDummyNormalResult, using the low demo video, a YO_SCORE of 0,
        // Is_Focus false and its own fixed measurements.
        FBLog.d(TAG, "-> writeDummyLowResult");
        // add Copy  video
        String videoAsset = "vid_demo_low.mp4";
        Uri demoVideoPath = GVC.getVideoAssetUri(videoAsset);
        File sourceLocation = new File(demoVideoPath.getPath());
        SimpleDateFormat sdfProcess = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        Date now = new Date();
        String strTheDate = sdfProcess.format(now);
        final String videoName = strTheDate + ".mp4";
        String targetLocationStr = GVC.videosPath + "/" + videoName;
        File targetLocation = new File(targetLocationStr);
        FBLog.v(TAG, "sourceLocation: " + sourceLocation);
        FBLog.v(TAG, "targetLocation: " + targetLocation);
        try
        {
            copyFile(sourceLocation, targetLocation);
        }
        catch (IOException e)
        {

            e.printStackTrace();
        }
        // Get last index "Result" and "</Results>"
        // Try find Tests file
        File myFile = new File(GVC.infoPath + "/" + "Tests.xml");
        boolean fileExisted = true;
        RandomAccessFile raf = null;
        String lastLine = null;
        if (myFile.exists())
        {// read last result in file
            fileExisted = true;
            try
            {
                raf = new RandomAccessFile(myFile, "rw");

                int currPosition = 0;
                int lastLineLength = 0;
                raf.seek(0);
                Scanner scanner = new Scanner(myFile);
                while (scanner.hasNextLine())
                {// read file until get the last Result
                    String line = scanner.nextLine();
                    lastLine = line;
                    lastLineLength = line.getBytes(StandardCharsets.UTF_8).length + 1;
                    currPosition += lastLineLength;
                }
                scanner.close();
                // Same offset rule as in writeDummyNormalResult: every line before the last must
                // end with one newline byte.
                raf.seek(currPosition - lastLineLength);// go to last line position in the file
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {// create the file
            fileExisted = false;
            try
            {
                myFile.createNewFile();
            }
            catch (IOException e)
            {
                FBLog.e("IOException", "exception in createNewFile() method");
            }
            try
            {
                raf = new RandomAccessFile(myFile, "rw");

            }
            catch (FileNotFoundException e)
            {
                FBLog.e("FileNotFoundException", "can't create FileOutputStream");
            }
        }
        XmlSerializer serializer = Xml.newSerializer();
        if (raf == null)
        {// Write to the file failed, finish the method here
            return;
        }
        StringWriter writerStr;
        try
        {
            writerStr = new StringWriter();
            serializer.setOutput(writerStr);
            if (!fileExisted)
            {
                serializer.startDocument("UTF-8", true);
                serializer.text("\n");
                serializer.startTag(null, "Results");
                serializer.text("\n");
            }
            else
            {// next line
                serializer.text("\n");
            }
            // write XML
            serializer.startTag(null, "Result");
            serializer.text("\n");
            serializer.startTag(null, "VERSION");
            try
            {
                serializer.text(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            serializer.endTag(null, "VERSION");

            serializer.text("\n");
            serializer.startTag(null, "SSID");
            serializer.text(GVC.userSSID);
            serializer.endTag(null, "SSID");

            serializer.text("\n");
            serializer.startTag(null, "FileName");
            serializer.text(videoName);
            serializer.endTag(null, "FileName");

            serializer.text("\n");
            serializer.startTag(null, "SCR");
            serializer.text("646047.365");
            serializer.endTag(null, "SCR");

            serializer.text("\n");
            serializer.startTag(null, "Velocity");
            serializer.text("0.070");
            serializer.endTag(null, "Velocity");

            serializer.text("\n");
            serializer.startTag(null, "VSCR");
            serializer.text("0.045");
            serializer.endTag(null, "VSCR");

            serializer.text("\n");
            serializer.startTag(null, "MSC");
            serializer.text("3.446");
            serializer.endTag(null, "MSC");

            serializer.text("\n");
            serializer.startTag(null, "YO_SCORE");
            serializer.text("0");
            serializer.endTag(null, "YO_SCORE");

            serializer.text("\n");
            serializer.startTag(null, "ROI_X");
            serializer.text("320");
            serializer.endTag(null, "ROI_X");

            serializer.text("\n");
            serializer.startTag(null, "ROI_Y");
            serializer.text("240");
            serializer.endTag(null, "ROI_Y");

            serializer.text("\n");
            serializer.startTag(null, "Out_Of_Range");
            serializer.text("false");
            serializer.endTag(null, "Out_Of_Range");

            serializer.text("\n");
            serializer.startTag(null, "Is_Focus");
            serializer.text("false");
            serializer.endTag(null, "Is_Focus");

            serializer.text("\n");
            serializer.startTag(null, "QC");
            serializer.text("true");
            serializer.endTag(null, "QC");

            serializer.text("\n");
            serializer.startTag(null, "R-sqr");
            serializer.text("0.986");
            serializer.endTag(null, "R-sqr");

            serializer.text("\n");
            serializer.startTag(null, "SLOPE");
            serializer.text("-157.632");
            serializer.endTag(null, "SLOPE");

            serializer.text("\n");
            serializer.startTag(null, "White-Full");
            serializer.text("0.000");
            serializer.endTag(null, "White-Full");

            serializer.text("\n");
            serializer.startTag(null, "White-ROI");
            serializer.text("0.000");
            serializer.endTag(null, "White-ROI");

            serializer.text("\n");
            serializer.startTag(null, "Black-ROI");
            serializer.text("0.002");
            serializer.endTag(null, "Black-ROI");

            serializer.text("\n");
            serializer.startTag(null, "Is-FragUnableToTest");
            serializer.text("false");
            serializer.endTag(null, "Is-FragUnableToTest");
            serializer.text("\n");
            serializer.startTag(null, "uploaded_to_cloud");
            serializer.text("false");
            serializer.endTag(null, "uploaded_to_cloud");
            serializer.text("\n");
            serializer.endTag(null, "Result");
            serializer.text("\n");

            // write the closing tag if the file didn't exist
            if (!fileExisted)
            {
                serializer.endTag(null, "Results");
            }

            serializer.flush();
            if (lastLine != null) {

                serializer.endDocument();
                writerStr.append(lastLine);
            }
            // The text is written as UTF-8, matching the byte offsets computed above. The
            // written text is always longer than the line it replaces.
            raf.write(writerStr.toString().getBytes(StandardCharsets.UTF_8));
            raf.close();

        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                raf.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void callLabMode() //ask the user for permission to enter the lab mode
    {
        // Blocked in demo mode. Otherwise either button enters lab mode after storing IsLabMode in
        // the package-named preferences, and only Yes enables uploading.
        if (GVC.getDemoMode())
        {
            Toast.makeText(getApplicationContext(), "Please exit demo mode before changing to lab mode", Toast.LENGTH_LONG).show();
        }
        else
        {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    GVC.isLabModeDataCenterUploadingEnabled = which == DialogInterface.BUTTON_POSITIVE;
                    FBLog.i("FragLabMode", "Labmode: uploading to YODataCenter: " + GVC.isLabModeDataCenterUploadingEnabled);
                    SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("IsLabMode", true);
                    editor.apply();
                    callFragment(new FragLabMode());
                }
            };
            new AlertDialog.Builder(MainActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Lab Mode | YO Database Center")
                    .setMessage("Lab Mode:\nEnable tests uploading to YO Database Center?")
                    .setPositiveButton("Yes", listener)
                    .setNegativeButton("No", listener)
                    .show();
        }
    }


    public String getResString(int id)
    {
        return getResources().getString(id);
    }

    public String[] getResStringArray(int id)
    {
        return getResources().getStringArray(id);
    }

    public int getResColor(int id)
    {
        return getResources().getColor(id);
    }

    /**
     * Parses a color string such as #FF0000; Color.parseColor throws IllegalArgumentException for
     * text it cannot parse.
     */
    public int getResColor(String colorId)
    {
        return Color.parseColor(colorId);
    }

    public Drawable getResDrawable(int id)
    {
        return getResources().getDrawable(id);
    }

    /**
     * Change fragment, keeping the given fragment as the previous one
     */
    public void callFragmentWithBack(FragGeneralScreen frag, FragGeneralScreen backFrag)
    {
        // callFragment clears the previous fragment, so it has to run before setPreviousFragment,
        // or the back target would be lost.
        callFragment(frag);
        GVC.setPreviousFragment(backFrag);
    }

    /**
     * Change fragment
     */
    public void callFragment(FragGeneralScreen frag)
    {
        // The new screen is recorded before the transaction, so GVC already reports it while the
        // replace is still pending, since commit is asynchronous.
        GVC.setPreviousFragment(null);
        GVC.setCurrentFragment(frag);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, frag).commit();
    }

    /**
     * Open link in Web Browser
     */
    protected void openLinkInBrowser(String link)
    {
        GVC.openLinkInBrowser(link);
    }


    // endregion

    public String getCurrentProcessName()
    {
        // Looks this process up among the running ones by pid and returns an empty string if it is
        // not listed.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses())
        {
            if (processInfo.pid == pid)
            {
                return processInfo.processName;
            }
        }
        return "";
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        GVC.isAppInBackground = true;
        FBLog.d(TAG, "onPause");

        // Records the time only when a permission dialog is marked raised; the result handler
        // measures from this stamp.
        if (isPermissionDialogRaised)
        {
            FBLog.d(TAG, "permission dialog raised");
            permissionCheckStartTime = System.currentTimeMillis();
        }
        for (Runnable onPauseListener : new ArrayList<>(onPauseListenerList))
        {
            onPauseListener.run();
        }
    }

    public void setIsPermissionDialogRaised(boolean isPermissionDialogRaised)
    {
        this.isPermissionDialogRaised = isPermissionDialogRaised;
    }

    public boolean isPermissionDialogRaised()
    {
        return isPermissionDialogRaised;
    }

    public boolean isPermanentlyDeniedPermissionAlertRaised()
    {
        return isPermanentlyDeniedPermissionAlertRaised;
    }

    public void setIsPermanentlyDeniedPermissionAlertRaised(boolean enable)
    {
        isPermanentlyDeniedPermissionAlertRaised = enable;
    }

    public void setPermissionType(Utils.PermissionType permissionType)
    {
        this.permissionType = permissionType;
    }

    public void setPermissionDialogClosedListener(Runnable permissionDialogClosedListener)
    {
        this.permissionDialogClosedListener = permissionDialogClosedListener;
    }

    public OnActivityResultsListener addOnActivityResultsListener(final OnActivityResultsListener onActivityResultsListener, boolean popAfterResult)
    {
        // A pop-after-result listener is wrapped so that it removes itself after its first call.
        // Returns the listener that was added to the list.
        OnActivityResultsListener added = onActivityResultsListener;
        if (popAfterResult)
        {
            added = new OnActivityResultsListener()
                    {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data)
                        {
                            onActivityResultsListener.onActivityResult(requestCode, resultCode, data);
                            onActivityResultsListeners.remove(this);
                        }
                    };
        }
        onActivityResultsListeners.add(added);
        return added;
    }

    public void startActivity(Intent intent, final OnActivityResultsListener onActivityResultsListener)
    {
        // Request codes start at 400. Each launch takes the lowest code no waiting request holds.
        // A first launch gets 400, a second while the first is pending gets 401.
        int requestCode = 400;
        while (activeActivityRequestCodes.contains(requestCode))
        {
            requestCode++;
        }
        // The code is reserved before launch, so a launch started in the meantime picks the next
        // free code.
        activeActivityRequestCodes.add(requestCode);
        final int ownRequestCode = requestCode;

        OnActivityResultsListener outerOnActivityResultsListener = new OnActivityResultsListener()
        {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data)
            {
                // Results for other codes are ignored. Its own result removes this wrapper, frees
                // the code and then calls the caller's listener.
                if (requestCode != ownRequestCode)
                {
                    return;
                }
                onActivityResultsListeners.remove(this);
                activeActivityRequestCodes.remove(Integer.valueOf(requestCode));
                onActivityResultsListener.onActivityResult(requestCode, resultCode, data);
            }
        };
        OnActivityResultsListener added = addOnActivityResultsListener(outerOnActivityResultsListener, false);
        // If no activity can handle the intent, the listener is removed and called at once with
        // RESULT_CANCELED and null data.
        if (!startActivityIfNeeded(intent, requestCode))
        {
            onActivityResultsListeners.remove(added);
            // On this early path the wrapper also frees the request code before calling the
            // caller's listener.
            outerOnActivityResultsListener.onActivityResult(requestCode, RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Every registered listener receives every result, whatever its request code. A copy is
        // walked, since pop-after-result listeners remove themselves.
        for (OnActivityResultsListener onActivityResultsListener : new ArrayList<>(onActivityResultsListeners))
        {
            onActivityResultsListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Measured from the onPause stamp. A pause at time t and a result at t + 300 ms gives 300,
        // below the 500 ms limit, so the denial is treated as permanent. Without a stamp the time
        // since 0 is huge and the branch is skipped.
        long dialogRunTime = System.currentTimeMillis() - permissionCheckStartTime;
        FBLog.d(TAG, "-> onRequestPermissionsResult: dialogRunTime: " + dialogRunTime);
        FBLog.d(TAG, "\tPermissions: " + Arrays.toString(permissions));
        FBLog.d(TAG, "\tPermission granted results: " + Arrays.toString(grantResults));
        isPermissionDialogRaised = false;
        if (dialogRunTime < 500)
        {// The system dialog closed almost immediately, treated as permanently denied
            FBLog.d(TAG, "Permission system dialog cancelled since the user permanently denied: " + permissions);
            // Needs a current fragment. It is told first, and the alert then sends OK and cancel
            // to whichever fragment is current when the user answers.
            GVC.getCurrentFragment().onSystemPermissionsRequestFailedSincePermanentlyDenied(permissions, grantResults);
            DialogInterface.OnClickListener onOKClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    GVC.getCurrentFragment().onPermissionsDeniedPopupClickOK();
                }
            };
            DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    GVC.getCurrentFragment().onPermissionsDeniedPopupClickCancel();
                }
            };
            Utils.raisePermissionPermanentlyDeniedAlert(MainActivity.this, permissionType, true, onCancelListener, onOKClickListener);
        }
        // Runs at most once per registration, because it is cleared right after use.
        if (permissionDialogClosedListener != null)
        {
            permissionDialogClosedListener.run();
            permissionDialogClosedListener = null;
        }
    }


    public void setLogo(boolean isDemoMode)
    {
        // Picks one of four logos from demo mode and whether CopilotManager reports the DEV setup.
        boolean isDev = CopilotManager.isCopilotDEV();
        if (isDemoMode)
        {
            btnLogo.setImageResource(isDev ? R.drawable.ic_launcher_actionbar_demo_dev : R.drawable.ic_launcher_actionbar_demo);
        }
        else
        {
            btnLogo.setImageResource(isDev ? R.drawable.ic_launcher_actionbar_dev : R.drawable.ic_launcher_actionbar);
        }
    }

    public void enableHelloUserText(final boolean enable)
    {
        // Disabling clears the greeting. Enabling greets by first name when logged in with a
        // loaded profile that has one, and otherwise with the Guest string.
        if (!enable)
        {
            setActionBarTxtHelloUser(null);
            return;
        }
        String name = GVC.copilotData.isLoggedIn
                && GVC.copilotData.userMeModel != null
                && (GVC.copilotData.userMeModel.getUser().getUserInfo().getFirstName() != null)
                ? GVC.copilotData.userMeModel.getUser().getUserInfo().getFirstName()
                : getResString(R.string.Guest);
        try
        {
            // Any exception while building or setting the greeting is swallowed.
            setActionBarTxtHelloUser(getResString(R.string.hello) + ", " + name);
        }
        catch (Exception e)
        {

        }
    }

    public void refreshHelloUserTxt()
    {
        // Greets only on the home screen with the menu closed; every other case clears the
        // greeting.
        if (GVC.getCurrentFragment() instanceof FragHome)
        {
            enableHelloUserText(!isMenuOpen.get());
        }
        else
        {
            enableHelloUserText(false);
        }
    }

    private void copilotSilentLogin()
    {
        // Starts with the full retry budget from GlobalVarClass.
        copilotSilentLogin(GlobalVarClass.COPILOT_SILENTLOGIN_TIMEOUT_MS);
    }

    private void copilotSilentLogin(final int timeoutMillSec)
    {
        // Each attempt creates its own CameraWifi and clears isSilentLoginCompleted until an
        // outcome sets it.
        final CameraWifi cameraWifi = new CameraWifi(this);
        GVC.copilotData.isSilentLoginCompleted = false;
        Runnable onSilentLoginFailure = new Runnable()
        {
            @Override
            public void run()
            {
                // Retries every 500 ms while the error was a connectivity error, budget remains,
                // Wi-Fi is on and the YO device is not connected. From a 2000 ms budget, retries
                // follow at 1500, 1000, 500 and 0, and whole seconds left are logged at 2000 and
                // 1000.
                if ((lastLoginSilentlyError == LoginSilentlyError.ConnectivityError) && (timeoutMillSec > 0) && (cameraWifi.isWifiOn()) && (!cameraWifi.isYOConnected()))
                {
                    if ((timeoutMillSec % 1000) == 0)
                    {
                        FBLog.d(TAG, "copilot silentlogin failed. timeout sec left: " + (timeoutMillSec / 1000));
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            copilotSilentLogin(timeoutMillSec - 500);
                        }
                    }, 500);
                    return;
                }

                // When retrying ends, restore mode signs up anonymously. On the splash screen,
                // login is marked complete, and the next step waits if the intro video has not
                // finished.
                if (GVC.isRestoreMode())
                {
                    CopilotManager.signUpAnonymousUser(new RequestListener<Void, SignupAnonymouslyError>()
                    {
                        @Override
                        public void success(Void result)
                        {
                            GVC.copilotData.isSilentLoginCompleted = true;
                        }

                        @Override
                        public void error(SignupAnonymouslyError error)
                        {
                            // The signup error reuses success and then refreshes the greeting, and
                            // a fetch error reuses the greeting refresh, so both outcomes end the
                            // same way.
                            success(null);
                            refreshHelloUserTxt();
                        }
                    }, new RequestListener<UserMeModel, FetchMeError>()
                    {
                        @Override
                        public void success(UserMeModel result)
                        {
                            refreshHelloUserTxt();
                        }

                        @Override
                        public void error(FetchMeError error)
                        {
                            success(null);
                        }
                    });
                }
                else if (GVC.getCurrentFragment() instanceof FragSplash)
                {
                    FragSplash fragment = ((FragSplash) GVC.getCurrentFragment());
                    GVC.copilotData.isSilentLoginCompleted = true;
                    if (fragment.isVideoFinished)
                    {
                        // isFirstTime defaults to true, so without a stored value the splash goes
                        // to its next screen rather than to the login screen.
                        if (!GVC.getBooleanPref("isFirstTime", true))
                        {
                            callFragment(new FragLogin());
                        }
                        else
                        {
                            fragment.callNextFragment();
                        }
                    }
                    else
                    {
                        // Sets isLoginRequired on the splash screen instead of navigating now.
                        fragment.isLoginRequired = true;
                    }
                }
            }
        };
        // While the phone is connected to the YO device's Wi-Fi, login is not tried and the
        // failure path runs at once.
        if (cameraWifi.isWifiOn() && cameraWifi.isYOConnected())
        {
            FBLog.d(TAG, "copilot silent login failed: YO is connected");
            onSilentLoginFailure.run();
            return;
        }

        CopilotManager.silentLogin(new RequestListener<Void, LoginSilentlyError>()
        {
            @Override
            public void success(Void result)
            {
                // A login success is followed by a forced user fetch. A fetch error reuses the
                // success handler with null, which does not read its argument.
                CopilotManager.fetchUser(true, new RequestListener<UserMeModel, FetchMeError>()
                {
                    @Override
                    public void success(UserMeModel result)
                    {
                        // An anonymous account counts as a failed login; clearing the error stops
                        // the retry loop and leads to the restore or splash path.
                        if (GVC.copilotData.isAnonymousUser)
                        {
                            lastLoginSilentlyError = null;
                            onSilentLoginFailure.run();
                            return;
                        }
                        GVC.copilotData.isSilentLoginCompleted = true;
                        // Restore mode only marks completion. Otherwise the splash continues if
                        // its video ended, the login screen goes to home, and any other screen
                        // refreshes the greeting.
                        if (GVC.isRestoreMode())
                        {
                        }
                        else if (GVC.getCurrentFragment() instanceof FragSplash)
                        {
                            FragSplash fragment = ((FragSplash) GVC.getCurrentFragment());
                            if (fragment.isVideoFinished)
                            {
                                fragment.callNextFragment();
                            }
                        }
                        else if (GVC.getCurrentFragment() instanceof FragLogin)
                        {
                            callFragment(new FragHome());
                        }
                        else
                        {
                            refreshHelloUserTxt();
                        }
                    }

                    @Override
                    public void error(FetchMeError error)
                    {
                        success(null);
                    }
                });

            }

            @Override
            public void error(LoginSilentlyError error)
            {
                lastLoginSilentlyError = error;
                onSilentLoginFailure.run();
            }
        });
    }

    private void exportData()
    {
        // Runs the Report steps in order, scan, collect, then pull, and shows the returned status
        // as a short toast on the current screen, swallowing any error.
        Report report = new Report(MainActivity.this);
        report.scanFiles();
        report.collectData();
        report.pullData(new Report.PullDataFinishListener()
        {
            @Override
            public void onFinished(String status)
            {
                try
                {

                    GVC.getCurrentFragment().showShortToast(status);
                }
                catch (Exception e)
                {

                }
            }
        });
    }

    public void addOnPauseListener(Runnable onPauseListener)
    {
        this.onPauseListenerList.add(onPauseListener);
    }

    public void addOnResumeListener(Runnable onResumeListener)
    {
        this.onResumeListenerList.add(onResumeListener);
    }

    /**
     * Removal compares by equality, so the same Runnable instance that was added must be passed.
     */
    public void removeOnPauseListener(Runnable onPauseListener)
    {
        this.onPauseListenerList.remove(onPauseListener);
    }

    public void removeOnResumeListener(Runnable onResumeListener)
    {
        this.onResumeListenerList.remove(onResumeListener);
    }

    public static void showKeyboard(final EditText editText)
    {
        // Focuses now and again after 300 ms, then requests the keyboard. new Handler() binds to
        // the calling thread's looper, so the caller needs one, as the UI thread has.
        editText.requestFocus();
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    editText.requestFocus();
                    InputMethodManager mgr = (InputMethodManager) GlobalVarClass.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
                catch (Exception e)
                {

                }
            }
        }, 300);
    }

    /**
     * Callback for activity results. startActivity wraps one per launch and filters by request
     * code, while listeners added directly receive every result.
     */
    public interface OnActivityResultsListener
    {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
