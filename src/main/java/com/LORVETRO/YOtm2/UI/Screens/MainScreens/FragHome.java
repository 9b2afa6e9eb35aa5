/*
 * Builds the home screen fragment: a six-cell shortcut grid, a start-testing button and three
 * buttons below it, all wired to one click listener that opens other fragments or browser links.
 * Lifecycle callbacks reset flow state: onCreate zeroes the problem screens' failure counters,
 * onCreateView clears first-launch and popup flags, and onStart and onResume clear the test,
 * restore and demo flags. onResume also works out whether the results archive is empty and
 * switches one button between archive and why-test content. When two preference flags are set, a
 * blurred purchase dialog can appear on resume, and isDialogShown keeps it to one at a time.
 */
package com.LORVETRO.YOtm2.UI.Screens.MainScreens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.AppTools.camera.CameraWifiServices;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestsResults;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Dialogs.AlertStyle1;
import com.LORVETRO.YOtm2.UI.Dialogs.CustomBlurDialog;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragMoreOnResult;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragSexualWellness;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.InfoScreens.FragHowYoWorks;
import com.LORVETRO.YOtm2.UI.Screens.InternalScreens.FragLabMode;
import com.LORVETRO.YOtm2.UI.Screens.ProblemScreens.FragConnectionIssues;
import com.LORVETRO.YOtm2.UI.Screens.ProblemScreens.FragUnableToTest;
import com.LORVETRO.YOtm2.UI.Screens.ProblemScreens.FragUnableToTestSlideQC;
import com.LORVETRO.YOtm2.UI.Screens.ResultsScreens.FragMyTestResult;
import com.LORVETRO.YOtm2.UI.Screens.ResultsScreens.FragWatchVideo;
import com.LORVETRO.YOtm2.UI.Screens.ResultsScreens.FragYOResultsArchive;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragAnalyzing;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragYoTestSupplies;
import com.LORVETRO.YOtm2.UI.Screens.TriviaScreens.FragTriviaStart;
import com.LORVETRO.YOtm2.UI.Screens.WebViewScreens.FragContactAnExpert;
import com.LORVETRO.YOtm2.UI.Screens.WebViewScreens.FragPathToPregnancy;

public class FragHome extends FragGeneralScreen
{
    /**
     * Holds the result of the battery and free-space checks from the latest start-testing click.
     * The first check assigns and only the second adds, so results never carry over between
     * clicks.
     */
    int res=0;
    private LinearLayout layGrid, layCenterButtons;
    private GridView gridView;
    private FrameLayout btnStartTesting;
    private LinearLayout layWhyYOAndArchive, layHowYO, layBuyYO;
    private ImageView imgWhyYoAndArchive;
    private AppCompatTextView txtWhyYoAndArchive,txtHowYoWorks,txtBuyYo;
    /**
     * Grid icons by cell position. getCount uses this length, so labels and lable_colors need
     * matching entries in the same order, and the click switch in getView maps positions 0 to 5 to
     * these same cells.
     */
    int[] icons = { R.drawable.icn_home_grid_path_to_pregnancy,
            R.drawable.icn_home_grid_fertility_tools,
            R.drawable.icn_home_grid_sexual_wellness,
            R.drawable.icn_home_grid_contact_an_expert,
            R.drawable.icn_home_grid_trivia_challenge,
            R.drawable.icn_home_grid_more_yo_products
    };
    /**
     * Label string resources, indexed by the same grid position as icons.
     */
    int[] labels = { R.string.txt_home_grid_label_path_to_pregnancy,
            R.string.txt_home_grid_label_fertility_tools,
            R.string.txt_home_grid_label_sexual_wellness,
            R.string.txt_home_grid_label_contact_an_expert,
            R.string.txt_home_grid_label_trivia_challenge,
            R.string.txt_home_grid_label_more_yo_products
    };
    /**
     * Label text colours as hex strings, one per grid position, passed to getResColor in getView.
     */
    String[] lable_colors = { "#37c7eb", "#47e2e2",
            "#7aefa5", "#f4d949",
            "#f7bc75", "#faa2a7"
    };

    /**
     * Only stopped in onPause, and only when non-null.
     */
    private CameraWifiServices cameraWifiServices;

    /**
     * True from showPurchaseDialog until the dialog's dismiss listener runs. onResume checks it,
     * so a resume while the dialog is open does not stack a second one.
     */
    private boolean isDialogShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Each new home fragment resets the connection-issue, unable-to-test and slide QC failure
        // counters, so counts from an earlier attempt do not carry into the next test.
        super.onCreate(savedInstanceState);

        FragConnectionIssues.resetGlobalCurrentNumConnectionIssues();
        FragUnableToTest.resetGlobalCurrentNumUnableToTest();
        FragUnableToTestSlideQC.resetGlobalCurrentNumFailures();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout id and click listener go to the base class before its onCreateView runs and
        // returns rootView. initUI reads views from rootView, so it must follow that call.
        setLayoutID(R.layout.fragment_home);
        setOnClickListener(onClickListener);
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        enableMenu(true);
        setTitle("");
        setActionBarFloat(true);
        setNavBackNext(View.GONE);

        initUI();

        // Send device info event on first launch
        if (getBooleanPref("isFirstTime", true)) { CopilotManager.Event.getDeviceInfo(); }

        // isFirstTime is read above with default true and only then written false. The device info
        // event therefore fires once, on the first view creation where the preference is unset;
        // swapping these steps would mean it is never sent.
        putMainDB("isFirstTime", false);

        // Set no first time flag
        putPref("isFirstTime", false);

        // The consumable event flag and both clean popup flags are cleared each time home is
        // shown, so the next test flow starts with them unset.
        putPref("isInnerTestCopilotConsumableEventSent", false);

        putPref("showCleanPopup", false);
        FragMyTestResult.isCleanDialogShown = false;

        return rootView;
    }

    private void initUI()
    {
        layCenterButtons = rootView.findViewById(R.id.layCenterButtons);

        layGrid = rootView.findViewById(R.id.layGrid);
        // Raised above its siblings in drawing order.
        layGrid.bringToFront();
        gridView = rootView.findViewById(R.id.gridView);
        // Height is wrap_content so the grid sizes to its rows; scrolling is turned off below.
        setViewHeight(gridView, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridView.setAdapter(customAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view,int pos, long l){  }
        });
        gridView.setVerticalScrollBarEnabled(false);
        FBLog.d(TAG, "getPhysicalScreenHeight() = " + getPhysicalScreenHeight());
        // height_factor is the square of (physical height / 5.31) times (pixel height / 256), e.g.
        // 5.31 and 2048 give 1.0 * 8 = 8. Each cast binds before the multiply, so the factor is
        // truncated first: 8 gives spacing 64, top margin 112 and bottom 48, while 7.9 gives 56,
        // 98 and 42. setViewTopMargin and setViewBottomMargin cast to LinearLayout.LayoutParams,
        // so the grid and layCenterButtons must sit in a LinearLayout.
        double height_2_screen_unit = Math.pow( ((double) getPhysicalScreenHeight())/5.31, 2);
        double height_relative_screen_unit = (double) getScreenHeight() / 256;
        double height_factor = height_2_screen_unit * height_relative_screen_unit;
        FBLog.d(TAG, "height_factor = " + height_factor);
        // Add vertical spacing
        gridView.setVerticalSpacing((int) height_factor * 8);
        // Add Top margin
        setViewTopMargin(gridView, (int) height_factor * 14);
        // Add Bottom margin
        setViewBottomMargin(gridView, (int) height_factor * 6);

        // Add Top margin
        setViewTopMargin(layCenterButtons, (int) height_factor * 12);
        // Add Bottom margin
        setViewBottomMargin(layCenterButtons, (int) height_factor * 12);


        // START TESTING button
        btnStartTesting = rootView.findViewById(R.id.btnStartTesting);
        btnStartTesting.setOnClickListener(onClickListener);

        layWhyYOAndArchive = rootView.findViewById(R.id.layWhyYOAndArchive);
        layWhyYOAndArchive.setOnClickListener(onClickListener);

        layHowYO = rootView.findViewById(R.id.layHowYO);
        layHowYO.setOnClickListener(onClickListener);

        layBuyYO = rootView.findViewById(R.id.layBuyYO);
        layBuyYO.setOnClickListener(onClickListener);

        imgWhyYoAndArchive = rootView.findViewById(R.id.imgWhyYoAndArchive);
        txtWhyYoAndArchive = rootView.findViewById(R.id.txtWhyYoAndArchive);
        txtHowYoWorks = rootView.findViewById(R.id.txt_how_yo_works);
        txtBuyYo = rootView.findViewById(R.id.txt_buy_yo);
        // For non-English languages, the three labels have their line breaks replaced by spaces
        // before sizing.
        adjustTextLines(txtWhyYoAndArchive, txtHowYoWorks, txtBuyYo);
        // Sizing is deferred through addPostViewEvent rather than run now. optimizeOversizeText
        // measures against the space the text views have, and views are not yet laid out while
        // onCreateView runs.
        addPostViewEvent(new Runnable()
        {
            @Override
            public void run()
            {
                optimizeTextSize();
            }
        });

        // Debug purchase method/dialog
        if ( GVC.debug.showPurchaseDialogOnStartTestLongPress ) {
            // Only when the debug flag is set, a long press opens the purchase dialog. Returning
            // false leaves the long press unconsumed, so the button's click handling can still run
            // when the finger lifts.
            btnStartTesting.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showPurchaseDialog();
                    return false;
                }
            });
        }
    }

    private void optimizeTextSize() {
        // Called after first layout and again from refreshResultsArchiveState whenever the archive
        // label changes, since new text can need a different size.
        TextView[] textItems = {txtWhyYoAndArchive,txtHowYoWorks,txtBuyYo};
        // To optimize the text we first remove it, to be able to optimize it manually.
        clearAutoSizeText(textItems);
        // Optimize the size in case it's bigger than the available width.
        optimizeOversizeText(textItems);
        // Adjust all the sizes according to the smallest one.
        adjustAllToSmallestTextSize(textItems);
    }

    private void adjustTextLines(TextView... textViews) {
        // If current language is ENGLISH, no need to remove the newline ('\n').
        if (Langs.getLang()==Langs.LangCode.en){
            return;
        }
        // Example: "Line one\nLine two" stays on two lines in English and becomes "Line one Line
        // two" in any other language.
        for (TextView tv : textViews) {
            tv.setText(tv.getText().toString().replace("\n"," "));
        }
    }

    public void onDestroyView()
    {
        // Hides the activity's hello-user text when home's view goes away; onResume calls
        // refreshHelloUserTxt on the way back.
        getMainActivity().enableHelloUserText(false);
        super.onDestroyView();
    }

    private void setViewWidth(View view, int newWidth) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = newWidth;
        view.setLayoutParams(params);
    }

    private void setViewHeight(View view, int newHeight) {
        // Works with any layout params type, unlike the margin setters below, which need a
        // LinearLayout parent.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = newHeight;
        view.setLayoutParams(params);
    }

    private void setViewTopMargin(View view, int newTopMargin) {
        // Throws ClassCastException if the view's parent is not a LinearLayout, since the params
        // are cast to LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = newTopMargin;
        view.setLayoutParams(params);
    }

    private void setViewBottomMargin(View view, int newBottomMargin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin = newBottomMargin;
        view.setLayoutParams(params);
    }

    @Override
    public void onStart()
    {
        FBLog.i(TAG, "-> onStart");

        // Check if SSID already set, and remove it
        if(GVC.getStringPref("user_ssid", null) != null) { GVC.removePref("user_ssid"); }

        // Each start of home clears a stored SSID, marks that no test has just finished and stops
        // expecting the clean popup.
        GVC.setIsAfterTest(false);
        GVC.expectingCleanPopup = false;

        // Reset stored results count unless the restore dialog is shown
        if ( !GVC.isRestoreDialogShown ) GVC.setStoredNumResults(-1);

        // The stored results count is set to -1 on every start except while the restore dialog is
        // showing, so that dialog keeps its count.
        super.onStart();
    }


    @Override
    public void onResume()
    {
        FBLog.i(TAG, "-> onResume");

        super.onResume();
        // On every resume the trivia service is cancelled, its score references are reset and
        // isTriviaFinished is cleared, so no trivia state from an earlier game survives a return
        // to home.
        getMainActivity().refreshHelloUserTxt();
        getMainActivity().cancelTriviaService();
        getMainActivity().resetTriviaScoreRefs();
        GVC.putPref("isTriviaFinished", false);
        // Check archive state
        FBLog.d(TAG,"Number of tests: " + TestsResults.tests.size());
        // Demo mode counts as a non-empty archive. Zero stored tests with demo mode on still shows
        // the archive button, while zero tests outside demo mode shows the why-test button.
        GVC.isArchiveEmpty = TestsResults.tests.size()==0 && !GVC.getDemoMode();
        refreshResultsArchiveState();

        // The debug branches are exclusive and checked in order, so alertsMode wins over
        // videoMode, which wins over analyzingMode.
        if ( GVC.debug.alertsMode )
        {
            showCustomDialogRound(new AlertStyle1()
            {
            });
        }
        else if ( GVC.debug.videoMode )
        {
            // Video mode forces demo mode, a score of 80 and the high demo video, and passes a new
            // FragHome as the screen to return to.
            GVC.setDemoMode(true);
            GVC.setYoScore(80);
            putPref("fileName", "vid_demo_high.mp4");
            callFragment(new FragWatchVideo(new FragHome(), 0, "vid_demo_high.mp4"));
        }
        else if ( GVC.debug.analyzingMode )
        {
            callFragment(new FragAnalyzing(GVC.debug.analyzingVideo));
        }

        boolean debugMode = GVC.debug.DEBUG_MODE;

        // Unset critical stage, restore mode and demo mode
        putMainDB("IsCriticalStage", "false");
        // These run after the debug branches, so every resume ends with the critical stage,
        // restore and demo preferences written as off.
        putMainDB("IsRestoreMode", "false");
        GVC.putPref("isDemoMode", false);

        // Needs both show_purchase_dialog and purchase_dialog_app_relaunched to be true. Each
        // dialog button clears purchase_dialog_app_relaunched, so later resumes skip the dialog
        // until that flag is written true again.
        if ( getBooleanPref("show_purchase_dialog", false)
             && !isDialogShown && getBooleanPref("purchase_dialog_app_relaunched", false))
        {
            showPurchaseDialog();
        }
    }

    public void refreshResultsArchiveState (){
        // Reads the isArchiveEmpty value computed in onResume. It touches views found in initUI,
        // so it must not run before onCreateView.
        if (GVC.isArchiveEmpty) {
            imgWhyYoAndArchive.setImageResource(R.drawable.icn_home_why_test_with_yo);
            txtWhyYoAndArchive.setText(getResString(R.string.txt_home_why_test_with_yo));
        } else {
            imgWhyYoAndArchive.setImageResource(R.drawable.icn_home_archive);
            txtWhyYoAndArchive.setText(getResString(R.string.txt_home_archive));
        }
        // The new text goes through adjustTextLines and is resized, because the archive and
        // why-test labels differ and a size fitted to one may not fit the other.
        adjustTextLines(txtWhyYoAndArchive);
        optimizeTextSize();
    }


    @Override
    public void onPause()
    {
        FBLog.i(TAG, "-> onPause");

        // Stop Camera Wifi services
        if(cameraWifiServices != null) { cameraWifiServices.stopServices(false); }

        // Camera Wifi services are stopped with false before the base pause; the null check covers
        // the case where no services object exists.
        super.onPause();
    }


    @Override
    public void onStop()
    {
        FBLog.i(TAG, "-> onStop");

        super.onStop();
    }




    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Each case matches a view that initUI registered with this listener; any other id
            // falls through and does nothing.
            switch (v.getId())
            {
                case R.id.btnStartTesting:
                    // The default is false, so lab mode is used only when the pref has been
                    // written as true.
                    if ( getBooleanPref("IsLabMode", false) )
                        callFragmentWithBack(new FragLabMode());
                    else
                    if ( !GVC.getDemoMode() ) // Check system if not in demo mode
                    {
                        // Testing starts only when both checks pass on this click.
                        res=GVC.CheckBatteryLevel(getMainActivity());
                        // When IsLabMode is true, both checks are skipped. Otherwise, outside demo
                        // mode, the battery result is assigned and the free-space result added,
                        // and the supplies screen opens only if the sum is below 1: 0 + 0 = 0
                        // proceeds, while 0 + 1 = 1 does not. In demo mode the checks are skipped
                        // and the supplies screen opens directly.
                        res+=GVC.CheckDeviceFreeSpace(getMainActivity());
                        if (res < 1)
                            callFragmentWithBack(new FragYoTestSupplies());
                    }
                    else
                        callFragmentWithBack(new FragYoTestSupplies());
                    break;
                case R.id.layBuyYO:
                    openLinkInBrowser(GVC.getLinkBuyYoDevice());
                    break;
                case R.id.layHowYO:
                    callFragmentWithBack(new FragHowYoWorks());
                    break;
                case R.id.layWhyYOAndArchive:
                    // With an empty archive, the result type is set to -1 and the general
                    // more-on-result page opens instead of the archive list.
                    if (GVC.isArchiveEmpty) {
                        GVC.setTestResultType(-1, getMainActivity());
                        callFragmentWithBack(new FragMoreOnResult("general"));
                    } else {
                        callFragmentWithBack(new FragYOResultsArchive());
                    }
                    break;
            }
        }
    };


    /**
     * Supplies the six grid cells from icons, labels and lable_colors. getItem returns null and
     * getItemId returns 0, so only the position identifies a cell, as the per-cell click listeners
     * rely on.
     */
    private BaseAdapter customAdapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            return icons.length;
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent)
        {
            View grid;

            // The GridView hands back a previously built cell for recycling when one exists; a new
            // cell is inflated, with no parent, only when none is given.
            if (view == null)
            {
                // get layout from home_grid_view_item_content.xml
                grid = LayoutInflater.from(getContext()).inflate(R.layout.home_grid_view_item_content, null);
            }
            else
            {
                grid = view;
            }

            ImageView imageView = grid.findViewById(R.id.imgIcon);
            imageView.setImageResource(icons[i]);

            TextView txtLabel = grid.findViewById(R.id.txtLabel);
            txtLabel.setText(getResString(labels[i]));
            // Icon, label and colour are rebound on every call, so a recycled cell shows its new
            // position's values rather than its old ones.
            txtLabel.setTextColor(getResColor(lable_colors[i]));

            // A fresh listener is set on each bind, replacing any left from the cell's previous
            // position. It captures i, so the switch goes by the current position. Clicks are
            // handled here; the GridView item listener has an empty body.
            grid.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switch (i)
                    {
                        case 0: // Path to Pregnancy
                            callFragmentWithBack(new FragPathToPregnancy());
                            break;
                        case 1: // Fertility Tools
                            callFragmentWithBack(new FragFertilityTools());
                            break;
                        case 2: // Sexual Wellness
                            callFragmentWithBack(new FragSexualWellness());
                            break;
                        case 3: // Contact An Expert
                            callFragmentWithBack(new FragContactAnExpert());
                            break;
                        case 4: // Trivia Challenge
                            // Trivia opens via callFragment, not callFragmentWithBack like the
                            // other cells, and receives this fragment, with autoStart applied.
                            // Case 5 opens a browser link instead of a fragment.
                            callFragment(new FragTriviaStart(FragHome.this).autoStart());
                            break;
                        case 5: // More Yo Products
                            openLinkInBrowser(GVC.getLinkBuyProducts());
                            break;
                    }
                }
            });

            return grid;
        }
    };
    private void showPurchaseDialog() {
        // Set before the dialog is built, so onResume sees it as shown; the dismiss listener sets
        // it back to false.
        isDialogShown = true;

        setupBlur(false /*isFullScreen*/, 4.5f/*radius*/, false /*autoUpdate*/, true/*hasFixedTransformationMatrix*/);
        // The dialog starts at size ratio 0.73 by 0.8, with an X button and remind-me-later and
        // purchase-now texts. The post event below later switches its height to wrap_content.
        CustomBlurDialog customBlurDialog = new CustomBlurDialog().setDialogSizeRatio(0.73f, 0.8f)
                .enableXbutton().setButtonsText(getResString(R.string.remind_me_later_upper),getResString(R.string.purchase_one_now_upper))
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Neutral and positive both stop the dialog from being offered again,
                        // while negative leaves show_purchase_dialog as it is. All three then
                        // clear purchase_dialog_app_relaunched; any other which value returns
                        // before that.
                        switch (which) {
                            case DialogInterface.BUTTON_NEUTRAL:
                                FragHome.putPref("show_purchase_dialog", false /*val*/);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                                //- Purchase kit callback -//
                            case DialogInterface.BUTTON_POSITIVE:
                                GVC.openLinkInBrowser(GVC.getLinkBuyProducts());
                                FragHome.putPref("show_purchase_dialog", false /*val*/);
                                break;
                            default:
                                return;
                        }
                        FragHome.putPref("purchase_dialog_app_relaunched" /*id*/,false /*value*/);
                    }
                })
                .setOnDismissListener1(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the flag on any dismissal lets a later resume show the dialog
                        // again if both preferences still allow it.
                        isDialogShown = false;
                    }
                });
        customBlurDialog.setMessageLayout(R.layout.dialog_purchase_yo_body, new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                AppCompatTextView txtBody; AppCompatTextView txtFooter;
                txtBody = inflated.findViewById(R.id.dialog_purchase_txt_body);
                txtFooter = inflated.findViewById(R.id.dialog_purchase_txt_footer);
                // The body is filled from the HTML text purchase_dialog_body, then body and footer
                // are shrunk if they overflow.
                GVC.setViewHtmlText(txtBody,"purchase_dialog_body");

                optimizeOversizeText(new TextView[] {txtBody, txtFooter});

                // Find the right layout design
                customBlurDialog.addPostEvent(new CustomBlurDialog.CustomDialogListener(){
                    @Override
                    protected void onEvent(CustomBlurDialog customBlurDialog) {
                        // If the footer ended up under 10sp in pixels, it gets two lines at 14sp
                        // and the body is rebuilt without line breaks. Otherwise both take the
                        // smaller of their current sizes, e.g. body 42px and footer 36px gives
                        // 36px for both.
                        final double MIN_FOOTER_SIZE_PX = FragHome.spToPx(10);
                        final double ALT_FOOTER_SIZE_PX= FragHome.spToPx(14);
                        float size;

                        if (txtFooter.getTextSize() < MIN_FOOTER_SIZE_PX) {
                            txtFooter.setLines(2);
                            size = (float) ALT_FOOTER_SIZE_PX;
                            String fixedBody = GVC.getHtmlString("purchase_dialog_body");
                            // Newlines and break tags such as <br> or <br/> become spaces, and
                            // runs of two or more spaces collapse to one. For example, "Line
                            // one<br/>Line two" becomes "Line one Line two".
                            fixedBody = fixedBody.replaceAll("(\n|<[ /]?br[ /]?>)", " ").replaceAll(" {2,}"," ");
                            txtBody.setText(Html.fromHtml(fixedBody));
                        }
                        else {
                            size = (float) Math.min(txtBody.getTextSize(), txtFooter.getTextSize());
                        }
                        // Autosize is cleared before the pixel size is set on each view, so the
                        // chosen size is not overridden.
                        for (TextView text : new AppCompatTextView[] {txtBody, txtFooter}) {
                            FragHome.clearAutoSizeText(text);
                            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                        }

                        LinearLayout footer = (LinearLayout) customBlurDialog.findViewById(R.id.linear_layout_footer);
                        LinearLayout.MarginLayoutParams params = ((LinearLayout.MarginLayoutParams) footer.getLayoutParams());
                        int top = params.topMargin, left = params.leftMargin, right = params.rightMargin, bottom = params.bottomMargin;
                        // The footer's top margin shrinks by a fifth of the body height, then
                        // grows by 20 px. A body 300 px tall with a 10 px margin gives 10 - 60 +
                        // 20 = -30.
                        params.setMargins(left, top-(txtBody.getHeight()/5)+20, right, bottom);
                        footer.setLayoutParams(params);
                        LinearLayout buttons = (LinearLayout) customBlurDialog.findViewById(R.id.buttons_layer);
                        LinearLayout.LayoutParams buttonsParams = (LinearLayout.LayoutParams) buttons.getLayoutParams();
                        // Zeroing the weights stops the button and message rows from splitting
                        // height by weight. The button row keeps its measured height, and the
                        // message row and the whole dialog switch to wrap_content, so the dialog
                        // fits its content.
                        buttonsParams.weight = 0;
                        buttonsParams.height = buttons.getHeight();
                        RelativeLayout message = (RelativeLayout) customBlurDialog.findViewById(R.id.message_layer);
                        LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) message.getLayoutParams();
                        messageParams.weight = 0;
                        messageParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        View customDialog = customBlurDialog.findViewById(R.id.blur_dialog);
                        ViewGroup.LayoutParams layoutParams = customDialog.getLayoutParams();
                        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        // The new params are applied only after all three have been changed.
                        buttons.setLayoutParams(buttonsParams);
                        message.setLayoutParams(messageParams);
                        customDialog.setLayoutParams(layoutParams);
                    }
                });
            }
        });
        // Shown last, after the message layout and its inflate listener are attached.
        customBlurDialog.show();
    }
}
