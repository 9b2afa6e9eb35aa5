/*
 * Restores or cancels an interrupted test, using flags kept as "true"/"false" strings in the
 * DBManager settings table together with the shared GlobalVarClass singleton. restoreTest cancels
 * the alarm, sends the user to FragStep5 when the critical-stage flag is set, and in restore mode
 * rebuilds the screen whose class name is stored under RestoreFragmentID and navigates to it.
 * cancelRestoreTest undoes a restore instead: it drops a result added since the stored count,
 * clears both flags, cancels the alarm and notification 0, zeroes the trivia counters and goes
 * home.
 */
package com.LORVETRO.YOtm2.GlobalData;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestResultItem;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestsResults;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragHome;
import com.LORVETRO.YOtm2.UI.Screens.ResultsScreens.FragMyTestResult;
import com.LORVETRO.YOtm2.UI.Screens.ResultsScreens.FragWatchVideo;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragStep4A;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragStep5;
import com.LORVETRO.YOtm2.UI.Screens.TriviaScreens.FragTriviaChallenge;
import com.LORVETRO.YOtm2.UI.Screens.TriviaScreens.FragTriviaGeneral;
import com.LORVETRO.YOtm2.UI.Screens.TriviaScreens.FragTriviaStart;

/* Handles the restore process that occurs after a test interrupt approved by the user */
public class TestRestore {
    static final String TAG="TestRestore";
    /**
     * Shared singleton both methods use for preferences, the alarm, the main activity and the
     * current fragment that performs navigation.
     */
    static GlobalVarClass GVC = GlobalVarClass.getInstance();

    public static void restoreTest(Context context,Activity activity)
    {
        // Done before any settings check, so the alarm is cancelled even when neither flag is set
        // or the restore later fails.
        GVC.cancelAlarm(context);
        FBLog.d("restore","Dialog");
        DBManager db=new DBManager(activity);
        // This check is independent of the restore-mode block below, so when both flags are "true"
        // two navigations are requested: FragStep5 first, then the restored screen.
        if(db.getSingleSetting("IsCriticalStage").equals("true"))
            GVC.getCurrentFragment().callFragmentWithBack(new FragStep5(), GVC.getCurrentFragment());
        if(db.getSingleSetting("IsRestoreMode").equals("true"))
        {
             /* If the trivia was interrupted, a) return The user to the trivia and then b) resume the test from critical point(step4a or step5). */

            if(!db.getSingleSetting("RestoreFragmentID").equals("-1"))
            {
                try {
                    if(GVC.getBooleanPref("isTriviaFinished",false)){
                        FBLog.d(TAG, "RestoreFragmentID: " + db.getSingleSetting("RestoreFragmentID"));
                        if(db.getSingleSetting("RestoreFragmentID").equals(FragTriviaStart.class.getCanonicalName())) {
                            db.updateSettingsTable(new String[]{"RestoreFragmentID"}, new String[]{FragTriviaStart.class.getCanonicalName()});
                        }
                    }
                    FragGeneralScreen fragment;
                    // The stored value is compared with canonical class names; screens that need
                    // constructor arguments are built here, and any other name falls through to
                    // reflection below.
                    if(db.getSingleSetting("RestoreFragmentID").equals(FragWatchVideo.class.getCanonicalName())) {
                        fragment = new FragWatchVideo(null, 0, GVC.getStringPref("fileName", ""));
                        Bundle data = new Bundle();
                        // isAfterTest is the inverse of the app's after-clean state.
                        data.putBoolean("isAfterTest", !GlobalVarClass.getApp().isAfterClean());
                        fragment.setArguments(data);
                    }
                    else if((db.getSingleSetting("RestoreFragmentID").equals(FragTriviaStart.class.getCanonicalName())
                            || db.getSingleSetting("RestoreFragmentID").equals(FragTriviaChallenge.class.getCanonicalName()))) {
                        // A trivia that had already finished resumes at FragStep4A and clears the
                        // finished flag; an unfinished one is restarted with
                        // FragTriviaStart(true).
                        if(GVC.getBooleanPref("isTriviaFinished", false)) {
                            fragment= new FragStep4A();
                            GVC.putPref("isTriviaFinished", false);
                        }
                        else {
                            fragment = new FragTriviaStart(true);
                        }
                    }
                    else if(db.getSingleSetting("RestoreFragmentID").equals(FragMyTestResult.class.getCanonicalName())){
                        // The new instance is discarded; only the static TestsResults.tests list
                        // is read afterwards.
                        new TestsResults(GVC.getMainActivity());                     // Get the test information
                        if(GVC.getBooleanPref("isDemoMode",false)){
                            String demoFile = GVC.getStringPref("fileForPreview","");
                            if (demoFile.contains("demo")) {
                                demoFile = GVC.getVideoAssetUri(GVC.getVideoAssetDescriptor(demoFile)).getPath(); // Resolve the demo video's asset path
                            }
                            // For example "/videos/demo.mp4" becomes "demo.mp4"; with no "/",
                            // lastIndexOf gives -1, so +1 yields 0 and the whole string is kept.
                            demoFile = demoFile.substring(demoFile.lastIndexOf("/") + 1); // Keep only video name
                            GVC.setSelectedResultIndex(0);
                            // The demo result is shown with a fixed score of 60 and selected index
                            // 0.
                            fragment = new FragMyTestResult(60, demoFile);
                            GVC.setDemoMode(true); // Set the user state to demo mode
                            GVC.getMainActivity().setLogo(true);
                        }
                        else if(TestsResults.tests.size()>0) {
                            GVC.setSelectedResultIndex(0);
                            TestResultItem tempTest = TestsResults.tests.get(0);
                            fragment = new FragMyTestResult(tempTest.yoScore, tempTest.FileName);
                        }
                        else
                            fragment = new FragHome();
                    }
                    else{
                        // Needs a no-argument constructor; a name that is not a class, has no such
                        // constructor or is not a FragGeneralScreen throws and ends in the catch
                        // below.
                        Class classob = Class.forName(db.getSingleSetting("RestoreFragmentID"));
                        fragment = (FragGeneralScreen) classob.newInstance(); // Create an object from the FragmentID recorded by the calling fragment
                    }
                    // The trivia service is stopped and the trivia marked finished unless the
                    // restored screen is a trivia screen and the trivia is still unfinished, so
                    // only a resumed, unfinished trivia keeps the service running.
                    if(!(fragment instanceof FragTriviaGeneral) || GVC.getBooleanPref("isTriviaFinished", false)) {
                        GVC.getMainActivity().cancelTriviaService();
                        GVC.putPref("isTriviaFinished",true);
                    }
                    GVC.getCurrentFragment().callFragment(fragment); // Return the user to the interrupted screen
                } catch (Exception e) {
                    // Any exception while rebuilding the screen is logged, the trivia service is
                    // stopped and the user is sent to FragHome.
                    FBLog.i("TestRestore", "Could not restore the fragment \"" + db.getSingleSetting("RestoreFragmentID") + "\":" + e.getMessage());
                    GVC.getMainActivity().cancelTriviaService();
                    GVC.getCurrentFragment().callFragment(new FragHome());
                }
            }
        }
    }
     /**
      * A stored count of -1 means no count was recorded. When the result list has grown past the
      * stored count (for example stored 3, now 4), the newest result is erased; demo mode skips
      * this.
      */
     static public void cancelRestoreTest(Context context,Activity activity)
    {
        if(!GVC.getDemoMode()&&GVC.getStoredNumResults()>-1)
        {
            new TestsResults(GVC.getMainActivity());
            if(GVC.getStoredNumResults()<TestsResults.tests.size())   //If a new test result was added
                TestsResults.eraseLastResult();
        }
        // Resets the count to the -1 marker so a later cancel erases nothing.
        GVC.setStoredNumResults(-1);
        GVC.isRestoreDialogShown=false;
        GVC.setIsAfterTest(false);
        GVC.setBackClean(false);
        GVC.cancelAlarm(context);  // Cancel the restore alarm
        DBManager db=new DBManager(activity);
        // With both flags cleared, a later restoreTest neither jumps to FragStep5 nor enters
        // restore mode.
        db.updateSettingsTable(new String[]{"IsRestoreMode"},new String[]{"false"});  //Reset the restore mode
        db.updateSettingsTable(new String[]{"IsCriticalStage"},new String[]{"false"});
        NotificationManager contextNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        contextNotificationManager.cancel(0);  // Cancel the notification
        // apply() writes in the background, so the counters are reset in
        // memory at once and on disk later.
        SharedPreferences pref = activity.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Reset the trivia counters
        editor.putInt("CorrectAnswersCounter",0);
        editor.putInt("triv_ca",0);
        editor.putInt("triv_laqps",0);
        editor.apply();
        GVC.getCurrentFragment().callFragment(new FragHome());
    }
}
