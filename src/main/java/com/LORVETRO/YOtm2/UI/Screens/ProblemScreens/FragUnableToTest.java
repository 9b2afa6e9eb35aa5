/*
 * Shows the screen for a test that could not be run, and uses a counter kept in preferences to
 * decide how firm the message is and where the user goes next. Each constructor sets the attempt
 * number and the screen to open on continue; when no number is given, it is the stored counter
 * plus one. onCreate stores the number, reports it, and turns it into a page: pages 1 and 2 keep
 * the flow going, and page 3 sends the user home. onCreateView uses that page to pick a layout.
 * onCreate therefore has to run before onCreateView.
 */
package com.LORVETRO.YOtm2.UI.Screens.ProblemScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragHome;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragAnalyzing;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragRecord;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragStep5;

public class FragUnableToTest extends FragGeneralScreen {
    /**
     * Preference key for the attempt counter that FragUnableToTest instances share; the static
     * helpers at the end of the class read and write it.
     */
    private final static String GLOBAL_PREF_NUM_UNABLE_TO_TEST = "UnableToTestCounter";
    private final static String STATE_COUNT = "state_count";
    private final static String STATE_NEXT_FRAGMENT = "state_next_fragment";

    private FrameLayout layContentFirst;
    private LinearLayout layContentLast, layReport;
    private Button btnReport, btnReportLast;

    /**
     * Screen opened by Next on pages 1 and 2; onResume replaces it with FragRecord in lab mode.
     */
    private FragGeneralScreen nextFragment;
    /**
     * count is the attempt number; page (1 to 3) is derived from it in onCreate and drives both
     * the layout and the Next target.
     */
    private int count, page;

    public FragUnableToTest(int count, FragGeneralScreen nextFragment) {
        this.nextFragment = nextFragment;
        this.count = count;
    }

    public FragUnableToTest(FragGeneralScreen nextFragment) {
        this.nextFragment = nextFragment;
        // With a stored counter of 2 this gives count 3, which onCreate maps to page 2.
        this.count = getGlobalCurrentNumUnableToTest() + 1;
    }

    public FragUnableToTest(int count) {
        this.nextFragment = new FragStep5();
        this.count = count;
    }

    public FragUnableToTest() {
        this.nextFragment = new FragStep5();
        this.count = getGlobalCurrentNumUnableToTest() + 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.count = savedInstanceState.getInt(STATE_COUNT, this.count);
            // The next screen is built again from its class, through its no-argument constructor.
            this.nextFragment = (FragGeneralScreen) instantiate(getContext(), savedInstanceState.getString(STATE_NEXT_FRAGMENT));
        }
        // A count of 0, such as a counter read back as 0, is treated as the first attempt.
        if (this.count == 0)
            this.count = 1;
        // The stored counter moves to this attempt, so the next default-constructed screen starts
        // at count + 1.
        setGlobalCurrentNumUnableToTest(count);
        CopilotManager.Event.numUnableToTest(count);
        // Counts 1 and 2 give page 1 and count 3 gives page 2. Any other value, including counts
        // above 3 and negative ones, falls to page 3 and is reported as a test failure instead of
        // unable-to-test.
        switch (count) {
            case 1:
                page = 1;
                CopilotManager.Event.errorReport(CopilotManager.Event.ErrorType.errorUnableToTest);
                break;
            case 2:
                page = 1;
                CopilotManager.Event.errorReport(CopilotManager.Event.ErrorType.errorUnableToTest);
                break;
            case 3:
                page = 2;
                CopilotManager.Event.errorReport(CopilotManager.Event.ErrorType.errorUnableToTest);
                break;
            default:
                page = 3;
                CopilotManager.Event.errorReport(CopilotManager.Event.ErrorType.errorTestFail);
        }
        FBLog.i(TAG, "count: " + count + " page: " + page);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_COUNT, this.count);
        // Only the class name is saved, so state held inside the next screen's instance is not
        // kept across recreation.
        outState.putString(STATE_NEXT_FRAGMENT, this.nextFragment.getClass().getName());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setLayoutID(R.layout.fragment_unable_to_test);
        setOnClickListener(onClickListener);
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        setTitle(getResString(R.string.scrn_unable_to_test));
        enableMenu(false);
        setBackButton(View.GONE);
        setBackPressedEnabled(false);

        layContentFirst = (FrameLayout) rootView.findViewById(R.id.layContentFirst);
        layContentLast = (LinearLayout) rootView.findViewById(R.id.layContentLast);
        layReport = (LinearLayout) rootView.findViewById(R.id.layReport);

        btnReport = (Button) rootView.findViewById(R.id.btnReport);
        btnReport.setOnClickListener(onClickListener);
        btnReportLast = (Button) rootView.findViewById(R.id.btnReportLast);
        btnReportLast.setOnClickListener(onClickListener);

        // Page 1 shows the first layout without the report row. Page 2 adds the report row. Page 3
        // shows the last layout and a Home label on Next.
        switch (page) {
            case 1:
                enableFirstLayout(true, false, false);
                break;
            case 2:
                enableFirstLayout(true, true, false);
                break;
            default:
                enableFirstLayout(false, true, true);
        }

        TextView txtHeaderLast = (TextView) rootView.findViewById(R.id.txtHeaderLast);
        TextView txtBodyLast = (TextView) rootView.findViewById(R.id.txtBodyLast);
        optimizeOversizeText(new TextView[]{txtHeaderLast, txtBodyLast});

        FBLog.i(TAG, "<- onCreateView");
        return rootView;
    }

    /**
     * layReport's visibility is updated only while the first layout is shown, because when it is
     * hidden the report row cannot be seen anyway. exit only changes the Next button label;
     * onNextClicked makes the matching choice from page.
     */
    private void enableFirstLayout(boolean enable, boolean showReport, boolean exit) {
        layContentFirst.setVisibility(getVisibility(enable));
        layContentLast.setVisibility(getVisibility(!enable));
        if (enable) {
            layReport.setVisibility(getVisibility(showReport));
        }
        setNextButton(getResString(exit ? R.string.btn_home : R.string.btn_unable_to_test_next));
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnReport:
                case R.id.btnReportLast:
                    // Both report buttons lead to the same problem-report screen.
                    callFragmentWithBack(new FragReportingAProblem());
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Running this on every resume makes a lab-mode preference turned on while the screen was
        // in the background also redirect Next.
        initVariables();
    }

    private void initVariables() {
        boolean isLabMode = getBooleanPref("IsLabMode", false);
        if (isLabMode) {
            nextFragment = new FragRecord();
        }
    }

    @Override
    public void onNextClicked() {
        // The debug analyzing mode is checked first and bypasses the page logic completely.
        if (GVC.debug.analyzingMode) {
            callFragment(new FragAnalyzing(GVC.debug.analyzingVideo));
            return;
        }
        // This has to agree with enableFirstLayout's exit flag: only page 3 shows the Home label
        // and goes to FragHome.
        if (page < 3)
            callFragment(nextFragment);
        else
            callFragment(new FragHome());
    }

    public static int getGlobalCurrentNumUnableToTest() {
        return FragGeneralScreen.getIntPref(GLOBAL_PREF_NUM_UNABLE_TO_TEST, 0);
    }

    public static void setGlobalCurrentNumUnableToTest(int num) {
        FragGeneralScreen.putPref(GLOBAL_PREF_NUM_UNABLE_TO_TEST, num);
    }

    /**
     * After a reset, the next default-constructed screen gets count 1 and so page 1.
     */
    public static void resetGlobalCurrentNumUnableToTest() {
        setGlobalCurrentNumUnableToTest(0);
    }

}
