/*
 * Shows the outcome of one test: the score picks a title, message, description, colour and score
 * image, and the screen wires up share, watch, erase and clean-reminder actions plus six cards
 * that open other screens. Each constructor stores a TestResultItem and copies its timestamp into
 * a static field that every instance shares, and the subtitle is shown from that field on resume
 * and cleared on stop. onCreateView builds the views, hides header and body, and queues size
 * adjustments that run once layout is known. onStart then updates a per-video first-time flag and,
 * on the first showing after a test, starts the cloud upload and may raise the clean popup.
 * Leaving the screen leads home or to the results archive, and after an erase it goes to whichever
 * of the two fits the number of tests left.
 */
package com.LORVETRO.YOtm2.UI.Screens.ResultsScreens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.LORVETRO.YOtm2.AppTools.YODataCenter.YODataCenter;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestResultItem;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestsResults;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Dialogs.AlertStyle1;
import com.LORVETRO.YOtm2.UI.Dialogs.CustomDialogRound;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragMoreOnResult;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragSexualWellness;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragFertilityTools;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragHome;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragAnalyzing;
import com.LORVETRO.YOtm2.UI.Screens.TriviaScreens.FragTriviaStart;
import com.LORVETRO.YOtm2.UI.Screens.WebViewScreens.FragContactAnExpert;
import com.LORVETRO.YOtm2.UI.Screens.WebViewScreens.FragPathToPregnancy;

public class FragMyTestResult extends FragGeneralScreen {
    /**
     * Card frames found in onCreateView, clicked through onClickListenerFertility and given
     * clipped corners by setCardsCorners.
     */
    private FrameLayout cardItem_0, cardItem_1, cardItem_2, cardItem_3, cardItem_4, cardItem_5;
    /**
     * Six card titles; optimizeCardsHeight gives each pair the same height: 0 with 1, 2 with 3, 4
     * with 5.
     */
    private TextView[] txtCarTitle;
    /**
     * Static, so it survives across instances. In restore mode the first onCreateView sets it to
     * true and replaces itself with a fresh instance. The fresh instance sees true, resets it to
     * false and does not replace itself again, which stops the loop.
     */
    private static boolean isRestorationOptimized = false;
    /**
     * Static and shared by all instances, so the most recently constructed screen decides the
     * subtitle that each one shows.
     */
    private static String timeStamp;
    /**
     * Handlers read the item's yoScore, FileName, FullPath and timeStamp; the erase and upload
     * paths pass it on to TestsResults.
     */
    private TestResultItem testData;
    // Variable YoScore can be null
    private Integer yoScore;
    /**
     * Cleared once onStart has run the after-test steps, so a later onStart on the same instance
     * skips them.
     */
    private  boolean isAfterTestFirstTime = true;
    /**
     * Static guard that allows only one clean popup at a time across instances; the popup's
     * dismiss listener resets it.
     */
    public static boolean isCleanDialogShown = false;

    // Fertility Scroll onClick Listener
    private View.OnClickListener onClickListenerFertility = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cardItem_0:
                    // Path to Pregnancy Screen
                    callFragmentWithBack(new FragPathToPregnancy());
                    break;
                case R.id.cardItem_1:
                    // Fertility Tools Screen
                    callFragmentWithBack(new FragFertilityTools());
                    break;
                case R.id.cardItem_2:
                    // Sexual Wellness Screen
                    callFragmentWithBack(new FragSexualWellness());
                    break;
                case R.id.cardItem_3:
                    // Contact an Expert Screen
                    callFragmentWithBack(new FragContactAnExpert());
                    break;
                case R.id.cardItem_4:
                    // Trivia Screen, started right away
                    callFragmentWithBack(new FragTriviaStart(FragMyTestResult.this).autoStart());
                    break;
                case R.id.cardItem_5:
                    // Buy Now Browser Screen
                    openLinkInBrowser(GVC.getLinkBuyProducts());
                    break;
            }
        }
    };

    /**
     * Handles the action row and the clean reminder. It is given to super.setOnClickListener and
     * is also set directly on each of those views in onCreateView.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnReadMore:
                    FBLog.d(TAG, "btnReadMore clicked");
                    callFragmentWithBack(new FragMoreOnResult(), new FragMyTestResult(testData));
                    break;
                case R.id.layShare: {
                    AlertStyle1 alert = new AlertStyle1(AlertStyle1.SHARE_VIDEO_CONFIRM, TAG);
                    // The view stays disabled until the dialog is dismissed, so repeated taps
                    // cannot open a second share dialog.
                    v.setEnabled(false);
                    showCustomDialogRound(alert).setOnDismissListener((dismissedDialog) -> v.setEnabled(true));
                    FBLog.d(TAG,  "SHARING YO VIDEO");
                    // The item's own score is used, falling back to GVC.yoScore. The demo check
                    // further down runs last, so in demo mode it overrides both the score and the
                    // file name set here.
                    if (testData.yoScore != null) {
                        GVC.setCurrentYoScore(testData.yoScore);
                    } else {
                        GVC.setCurrentYoScore(GVC.yoScore);
                    }
                    // Without a file name the pref gets a demo video chosen by GVC.yoScore,
                    // through updateDemoFileName.
                    if (testData.FileName != null) {
                        putPref("fileName", testData.FileName);
                    } else {
                        updateDemoFileName();
                    }
                    if (GVC.getDemoMode()) {
                        updateDemoFileName();
                        GVC.setCurrentYoScore(GVC.yoScore);
                    }
                    break;
                }
                case R.id.layWatch: {
                    // Written only when present; otherwise the pref keeps whatever value it held
                    // before.
                    if (testData.FullPath != null) {
                        putPref("fileForPreview", testData.FullPath);
                    }
                    // TestResultType is a static field of TestResultItem, so it holds the value
                    // last set by any constructor; -1 leaves GVC's value unchanged.
                    if (TestResultItem.TestResultType != -1) {
                        GVC.setTestResultType(TestResultItem.TestResultType);
                    }  if (testData.yoScore != null) {
                        GVC.setYoScore(testData.yoScore);
                    }

                    // The bundle always carries isAfterTest as false.
                    boolean isAfterTest = false;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAfterTest", isAfterTest);

                    // Get if Previous Fragment in Watch Video (After or Before Test)
                    int watchMode = prevFragment instanceof FragAnalyzing ? 1 : 2;

                    // watchMode is 1 when the previous screen was FragAnalyzing, otherwise 2, and
                    // it goes to FragWatchVideo together with this screen and the file name.
                    FragGeneralScreen fragWatchVideo = new FragWatchVideo(FragMyTestResult.this, watchMode, testData.FileName);
                    fragWatchVideo.setArguments(bundle);

                    // Not opened right after a test: keep this screen to come back to
                    if (watchMode == 2) {
                        GVC.lastTestResult = FragMyTestResult.this;
                        callFragmentWithBack(fragWatchVideo, FragMyTestResult.this);
                    } else {
                        // Mode 1 uses callFragment and passes no screen to return to, unlike the
                        // branch above.
                        callFragment(fragWatchVideo);
                    }

                    break;
                }
                case R.id.layErase:
                    v.setEnabled(false);
                    // The erase dialog's dismiss listener re-enables the view.
                    raiseEraseTestResultDialog(dismissedDialog -> v.setEnabled(true));
                    break;
                case R.id.txtCleanReminder:
                    v.setEnabled(false);
                    showCleanPopup(dismissedDialog -> v.setEnabled(true));

                    // Debug switch: tapping the reminder also triggers the same upload that
                    // onStart runs.
                    if (GVC.debug.testToYODataCenterUploading) {
                        uploadTestToCloud();
                    }
                    break;
                default:
                    FBLog.d(TAG, "Clicked id: " + v.getId());
            }
        }
    };

    //----------------------------------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------------------------------
    public FragMyTestResult(int intYoScore, String videoName) {
        // Builds a new item from the score. A positive score sets the shared TestResultType to 0,
        // and zero or below sets it to 1, e.g. 25 gives 0 and 0 gives 1.
        super();
        this.testData = new TestResultItem(locale, videoName);
        testData.yoScore = intYoScore;
        yoScore = testData.yoScore;
        testData.FileName = videoName;
        testData.setTimeStamp();
        this.setTimeStamp();
        if (intYoScore > 0) {
            TestResultItem.TestResultType = 0;
        } else {
            TestResultItem.TestResultType = 1;
        }
    }

    /**
     * Uses the given item as is; the shared timeStamp takes whatever timestamp the item already
     * carries.
     */
    public FragMyTestResult(TestResultItem testData) {
        super();
        this.testData = testData;
        yoScore = testData.yoScore;
        this.setTimeStamp();
    }

    /**
     * Overwrites the passed item's timestamp before copying it, so the caller's object is changed
     * too.
     */
    public FragMyTestResult(TestResultItem testData, String timeStamp) {
        super();
        this.testData = testData;
        yoScore = testData.yoScore;
        testData.timeStamp = timeStamp;
        this.setTimeStamp();
    }
    //----------------------------------------------------------------------------------------------

    private void init() {
        // Init TimeStamp
        if (timeStamp == null) {
            // Runs only while the shared timestamp is still null; demo mode stamps the item with
            // setTimeStampDemo instead of setTimeStamp.
            if (GVC.getDemoMode()) {
                this.testData.setTimeStampDemo();
            } else {
                this.testData.setTimeStamp();
            }
            this.setTimeStamp();
        }
    }

    private void setTimeStamp() {
        // Copies into the static field, so every instance's subtitle reflects this item.
        timeStamp = testData.timeStamp;
    }

    //----------------------------------------------------------------------------------------------
    // Overrides
    //----------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FBLog.d(TAG, "-> onCreateView");

        // Set before super.onCreateView, which returns the rootView that every findViewById below
        // searches.
        setLayoutID(R.layout.fragment_my_test_result);
        super.setOnClickListener(onClickListener);
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (GVC.isRestoreMode() && !isRestorationOptimized) {
            isRestorationOptimized = true;
            rawCallFragment(new FragMyTestResult(yoScore, testData.FileName));
        } else {
            isRestorationOptimized = false;
        }

        setTitle(getResString(R.string.scrn_my_test_result));
        setSubTitle(timeStamp);

        // After a test: hide Back and point Next to the results flow
        if (GVC.getIsAfterTest()){
            // Marks restore mode in the main DB and registers this screen as the restored one;
            // onNextClicked writes IsRestoreMode back to false.
            putMainDB("IsCriticalStage", "false");
            putMainDB("IsRestoreMode", "true");
            setRestoredFragment();
            setNextButton(getResString(R.string.btn_my_test_result_after_test));
            btnBack.setVisibility(View.GONE);
        } else {
            setBackButton(getResString(R.string.btn_home));
            setNextButton(getResString(R.string.btn_results_archive));
        }

        // Button Read More opens the More On Result screen
        Button btnReadMore = rootView.findViewById(R.id.btnReadMore);
        btnReadMore.setOnClickListener(onClickListener);

        LinearLayout layShare = rootView.findViewById(R.id.layShare);
        layShare.setOnClickListener(onClickListener);

        LinearLayout layWatch = rootView.findViewById(R.id.layWatch);
        layWatch.setOnClickListener(onClickListener);

        LinearLayout layErase = rootView.findViewById(R.id.layErase);
        layErase.setOnClickListener(onClickListener);

        TextView clean_reminder = rootView.findViewById(R.id.txtCleanReminder);
        clean_reminder.setOnClickListener(onClickListener);

        // TextView Title
        TextView txtCardTitle = rootView.findViewById(R.id.txtCardTitle);

        // TextView Message_1
        TextView txtMessage1 = rootView.findViewById(R.id.txtMessage1);

        // TextView Description
        TextView txtDescription = rootView.findViewById(R.id.txtDescription);

        // ImageView - img Score
        ImageView img_score = rootView.findViewById(R.id.imgScore);

        // Add On Click listener for Fertility Cards
        cardItem_0 = rootView.findViewById(R.id.cardItem_0);
        cardItem_0.setOnClickListener(onClickListenerFertility);

        cardItem_1 = rootView.findViewById(R.id.cardItem_1);
        cardItem_1.setOnClickListener(onClickListenerFertility);

        cardItem_2 = rootView.findViewById(R.id.cardItem_2);
        cardItem_2.setOnClickListener(onClickListenerFertility);

        cardItem_3 = rootView.findViewById(R.id.cardItem_3);
        cardItem_3.setOnClickListener(onClickListenerFertility);

        cardItem_4 = rootView.findViewById(R.id.cardItem_4);
        cardItem_4.setOnClickListener(onClickListenerFertility);

        cardItem_5 = rootView.findViewById(R.id.cardItem_5);
        cardItem_5.setOnClickListener(onClickListenerFertility);

        // Card Titles
        txtCarTitle = new TextView[] {
                rootView.findViewById(R.id.txtCarTitle_0),
                rootView.findViewById(R.id.txtCarTitle_1),
                rootView.findViewById(R.id.txtCarTitle_2),
                rootView.findViewById(R.id.txtCarTitle_3),
                rootView.findViewById(R.id.txtCarTitle_4),
                rootView.findViewById(R.id.txtCarTitle_5)
        };

        // Needs txtCarTitle filled just above. Both calls work on the card views, and the height
        // matching runs after layout.
        optimizeCardsHeight();
        setCardsCorners();

        // Default Variables
        String title, message, description;

        // Score image drawable
        int img_scoreID = 0;

        // Defaults TextColors
        int textColor;


        // Score bands: under 10 fails in red, 10 to 30 is orange, 31 to 60 is yellow and above 60
        // is green. For example, 45 takes the pass texts with yellow. yoScore is an Integer and is
        // unboxed here.
        if (yoScore >= 10) {
            // Passed
            title = getResString(R.string.txt_analyzing_alert_pass_title_one_line);
            message = getResString(R.string.txt_analyzing_alert_pass_message1);
            description = getResString(R.string.txt_my_test_result_description_pass);

            // Passed with Moderate Level
            if (yoScore <= 30) {
                textColor = R.color.score_tag_orange;
                img_scoreID = R.drawable.img_score_orange;
                // Passed with High Level
            } else if (yoScore <= 60) {
                textColor = R.color.score_tag_yellow;
                img_scoreID = R.drawable.img_score_yellow;
                // Passed with Very High Level
            } else {
                textColor = R.color.score_tag_green;
                img_scoreID = R.drawable.img_score_green;
            }
        } else {
            // Failed
            title = getResString(R.string.txt_analyzing_alert_low_title);
            message = getResString(R.string.txt_analyzing_alert_low_message1);
            description = getResString(R.string.txt_my_test_result_description_low);
            textColor = R.color.score_tag_red;
            img_scoreID = R.drawable.img_score_red;
        }
        // Failing scores show as "< 10" instead of the number, e.g. 7 shows "< 10" and 42 shows
        // "42".
        String yoScoreStr = yoScore.toString();
        if (yoScore < 10) {
            yoScoreStr = "< 10";
        }
        // Adds a bracket only on a side that lacks one, so "Text" becomes "(Text)" and "(Text)"
        // stays as it is.
        if (!message.startsWith("(")) {
            message = "(" + message;
        }
        if (!message.endsWith(")")) {
            message = message + ")";
        }
        txtCardTitle.setText(title);
        txtMessage1.setText(message);
        txtDescription.setText(description);
        final AppCompatTextView[] txtButtonsTitles = new AppCompatTextView[] {
                rootView.findViewById(R.id.txt_yo_score_title),
                rootView.findViewById(R.id.txt_share),
                rootView.findViewById(R.id.txt_watch),
                rootView.findViewById(R.id.txt_erase)
        };
        img_score.setImageResource(img_scoreID);

        // The colour resource is read as a string and only its last six characters are kept as RGB
        // hex, so any alpha prefix is dropped; a value ending in FF9800 becomes #FF9800.
        String colorString = getString(textColor);
        colorString = "#" + colorString.substring(colorString.length() - 6);
        String yoScoreTitle = txtButtonsTitles[0].getText().toString();
        // Appends the score, coloured with an HTML font tag, to the title text already in the
        // layout.
        String newYoScoreTitle = yoScoreTitle + " " + "<font color=\"" + colorString + "\">" + yoScoreStr + "</font>";
        txtButtonsTitles[0].setText(Html.fromHtml(newYoScoreTitle));

        txtCardTitle.setTextColor(getResColor(textColor));

        final TextView txt_my_test_result_tool_title = rootView.findViewById(R.id.txt_tools_title);
        optimizeOversizeText(txt_my_test_result_tool_title);
        optimizeOversizeText(txtButtonsTitles);
        optimizeOversizeText(txtCardTitle);
        optimizeOversizeText(txtMessage1);
        optimizeOversizeText(clean_reminder, 10f);

        // Runs after layout, when the shrunk text sizes and view heights are known.
        this.addPostViewEvent(new Runnable() {
            @Override
            public void run() {
                adjustAllToSmallestTextSize(txtButtonsTitles);

                final float minTextSize = 10;
                // The reminder was shrunk with a 10sp floor above; if it reached that floor, it is
                // given two lines.
                if (pxToSp(clean_reminder.getTextSize()) == minTextSize) {
                    clean_reminder.setLines(2);
                    try {
                        // Break the text at the first space after its middle
                        StringBuilder newText = new StringBuilder(clean_reminder.getText());
                        // Splits at the first space at or after the middle: a 30-character text
                        // starts searching at 15. If no space is found, indexOf gives -1,
                        // setCharAt throws, and the catch leaves the text unchanged.
                        int splitIndex = (int) (newText.length() * 0.5f);
                        splitIndex = newText.indexOf(" ", splitIndex);
                        newText.setCharAt(splitIndex, '\n');
                        clean_reminder.setText(newText);
                    } catch (Exception ignored) {}
                }

                // Optimize Watches Height
                ImageView[] watches = new ImageView[] {
                        rootView.findViewById(R.id.imgWatch),
                        rootView.findViewById(R.id.imgWatch),
                        rootView.findViewById(R.id.imgErase)

                };

                // Starts from 10000 as an upper bound and keeps the smallest height among the
                // images.
                int min_size = 10000;
                for (int i = 0; i < watches.length; i++) {
                    min_size = Math.min(min_size, watches[i].getHeight());
                }

                // One LayoutParams object, taken from the first image, is set on every image, so
                // all of them end up with the minimum height.
                ViewGroup.LayoutParams layoutParams =  watches[0].getLayoutParams();
                layoutParams.height = min_size;
                for (int i = 0; i < watches.length; i++) {
                    watches[i].setLayoutParams(layoutParams);
                }
            }
        });

        // Header and body stay invisible until 20 ms after the post-layout event, so the size
        // changes above are done before anything is seen.
        final View[] mainChildren = new View[] {
                rootView.findViewById(R.id.cl_header),
                rootView.findViewById(R.id.cl_body)
        };

        for (int i = 0; i < mainChildren.length; i++) {
            mainChildren[i].setVisibility(View.INVISIBLE);
        }

        this.addPostViewEvent(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (View view : mainChildren) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }, 20);
            }
        });


        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FBLog.d(TAG, "cardItem_0 height: " + cardItem_0.getHeight());

        // Flips this video's first-time pref; see updateAfterTestFlagInPref.
        updateAfterTestFlagInPref();

        // A pending clean popup is reported as the end of onboarding. The flag is cleared below
        // whether or not the after-test steps run.
        if (GVC.expectingCleanPopup) {
            CopilotManager.Event.OnBoardingEnded(CopilotManager.Event.OnBoardingFlowID.fromPush);
        }

        // One-time after-test step, gated by a persistent pref and by the per-instance flag. Next
        // stays disabled until the clean popup's dismiss re-enables it.
        if (!GVC.getBooleanPref("isFinalStepOpened", false) && isAfterTestFirstTime && (GVC.expectingCleanPopup || GVC.getIsAfterTest())) {
            GVC.putPref("isFinalStepOpened", true);
            isAfterTestFirstTime = false;
            GVC.putPref("isDemoMode", GVC.getDemoMode());
            CopilotManager.Event.yoScore(testData.yoScore);

            // Disable NextButton
            setNextButtonEnabled(false);

            // Upload Test To Cloud
            uploadTestToCloud();
        }
        GVC.expectingCleanPopup = false;

        // The popup shows while the pref is true; dismissing it clears the pref and re-enables
        // Next.
        if (getBooleanPref("showCleanPopup", false)) {
            showCleanPopup(dismissedDialog -> {
                putPref("showCleanPopup", false);
                setNextButtonEnabled(true);
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the shared subtitle each time the screen resumes, because onStop clears it.
        setSubTitle(timeStamp);
    }

    @Override
    public void onStop() {
        super.onStop();
        setSubTitle(null);
    }

    private void setCardsCorners() {
        // Clipping to the outline makes the card content follow the card's outline shape.
        cardItem_0.setClipToOutline(true);
        cardItem_1.setClipToOutline(true);
        cardItem_2.setClipToOutline(true);
        cardItem_3.setClipToOutline(true);
        cardItem_4.setClipToOutline(true);
        cardItem_5.setClipToOutline(true);
    }

    /**
     * Per-video flag: a missing key becomes true, and true becomes false, while false stays false.
     * The flag is therefore true only after the first start for that file.
     */
    private void updateAfterTestFlagInPref() {
        String videoFlag = getVideoFlag();
        if (!isPrefExist(videoFlag)) {
            putPref(videoFlag, true);
        } else if (getBooleanPref(videoFlag, true)){
            putPref(videoFlag, false);
        }
    }

    private String getVideoFlag() {
        // The key comes from FileName, so a null name gives "is_first_time__null".
        return "is_first_time__" + testData.FileName;
    }

    //----------------------------------------------------------------------------------------------
    // Optimize Cards Height.
    //----------------------------------------------------------------------------------------------
    private void optimizeCardsHeight() {
        optimizeOversizeText(txtCarTitle);
        this.addPostViewEvent(new Runnable() {
            @Override
            public void run() {
                adjustAllToSmallestTextSize(txtCarTitle);
                // The bound length - 1 stops before a lone last title; with six titles i takes 0,
                // 2 and 4, and both titles of a pair get the taller height.
                for (int i = 0; i < txtCarTitle.length - 1; i += 2) {
                    int height_1 = txtCarTitle[i].getHeight();
                    int height_2 = txtCarTitle[i + 1].getHeight();
                    int maxHeight = Math.max(height_1, height_2);
                    txtCarTitle[i].setHeight(maxHeight);
                    txtCarTitle[i + 1].setHeight(maxHeight);
                }
            }
        });
    }

    private void showCleanPopup(final DialogInterface.OnDismissListener onDismissListener) {
        // When a popup is already open, this returns without showing another one or registering
        // the given listener.
        if (isCleanDialogShown) {
            return;
        }
        isCleanDialogShown = true;
        // Get Alert instance
        CustomDialogRound customDialog = showCustomDialogRound(1);
        customDialog.setOnDismissListener(dialog -> {
            isCleanDialogShown = false;
            if (onDismissListener != null) {
                onDismissListener.onDismiss(dialog);
            }
        });
    }

    private void updateDemoFileName() {
        String filename;
        // Uses the same threshold of 10 as the pass or fail split in onCreateView.
        if (GVC.yoScore >= 10) {
            filename = "vid_demo_high.mp4";
        } else {
            filename = "vid_demo_low.mp4";
        }
        putPref("fileName", filename);
    }

    //----------------------------------------------------------------------------------------------
    // OnClick Listeners.
    //----------------------------------------------------------------------------------------------
    @Override
    public void onBackClicked() {
        // Back always leads home, whatever screen came before.
        callFragment(new FragHome());
    }

    @Override
    public void onNextClicked() {
        // Clears both stage flags and the after-test flag before opening the archive.
        putMainDB("IsCriticalStage", "false");
        putMainDB("IsRestoreMode", "false");
        String previousFragmentName = GVC.getCurrentFragment().getClass().getName();
        if (previousFragmentName == null) previousFragmentName = "null";
        FBLog.d(TAG,"Previous Fragment: " + previousFragmentName);
        GVC.setIsAfterTest(false);
        callFragment(new FragYOResultsArchive());
    }

    public void raiseEraseTestResultDialog(DialogInterface.OnDismissListener onDismissListener) {
        FBLog.d(TAG, "-> raiseEraseTestResultDialog");
        // On confirm, the result is erased unless the app is in demo mode, and a TestsResults is
        // built before TestsResults.tests is read. If no tests remain, it goes home; otherwise to
        // the archive. In demo mode the dialog closes with nothing erased and no navigation.
        CustomDialogRound alert = showCustomDialogRound(new AlertStyle1(AlertStyle1.DELETE_VIDEO) {
            @Override
            public void onNextButtonClicked() {
                super.onNextButtonClicked();
                // Do not erase Demo Video
                if (!GVC.getDemoMode()){
                    TestsResults.eraseResult(FragMyTestResult.this.testData);
                    new TestsResults(GVC.getMainActivity());
                    FragGeneralScreen nextFragment = (TestsResults.tests.size() == 0) ? new FragHome() : new FragYOResultsArchive();
                    FragMyTestResult.this.callFragment(nextFragment);
                }
            }
        });

        // A null listener leaves the dialog's dismiss handling as showCustomDialogRound set it.
        if (onDismissListener != null) {
            alert.setOnDismissListener(onDismissListener);
        }
    }

    private void uploadTestToCloud() {
        // The item is looked up by file name in a freshly built TestsResults. The upload needs
        // that item, no demo mode, local usage data enabled, no earlier upload, and a logged-in or
        // anonymous user.
        TestsResults testsResults = new TestsResults(GVC.getMainActivity());
        TestResultItem testResultItem = testsResults.getTestResultItem(testData.FileName);
        if (testResultItem != null && !GVC.getDemoMode() && GVC.copilotData.getLocalUsageDataEnabled()) {
            // Upload to Cloud if and only if not uploaded already.
            if (!testResultItem.isUploadedToCloud) {
                FBLog.dF(TAG, "Uploading test result: " + testData.FileName);
                if (GVC.copilotData.isLoggedIn || GVC.copilotData.isAnonymousUser) {
                    YODataCenter.uploadTestResult(testResultItem, GVC.copilotData,
                            false, new YODataCenter.OnUploadListener() {
                                @Override
                                public void onUploadSuccess() {
                                    FBLog.dF(TAG, "uploading test result success");
                                    // Success marks the fragment's testData as uploaded, not the
                                    // item that was looked up above.
                                    testData.setUploadedToCloud(true);
                                }

                                @Override
                                public void onUploadFail(YODataCenter.UploadFailType type) {
                                    FBLog.dF(TAG, "Uploading test result fail: " + type);
                                }
                            });
                } else {
                    FBLog.dF(TAG, "Uploading test result fail: user is not logged-in");
                }
            }
        }
    }


}
