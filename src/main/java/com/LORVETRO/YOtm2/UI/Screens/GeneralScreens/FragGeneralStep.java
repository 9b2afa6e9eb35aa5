/*
 * Drives a checklist screen for one numbered step, or one page of step 4, of a guided test flow.
 * The step and page fixed in the constructor pick the title, header, indicator image, looping
 * video and up to four checkbox texts. A row is shown only when its text is non-null, and rows
 * must be ticked in order. Each tick calls initWidgets again, which rebuilds the whole screen on
 * the UI thread from checkboxTexts and isChecked. Once every shown row is ticked, the nav bar
 * switches to its completed state. Subclasses then move on through callNextFragmentIfDone or
 * showCustomDialogIfDone.
 */
package com.LORVETRO.YOtm2.UI.Screens.GeneralScreens;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.LORVETRO.YOtm2.AppTools.GPS.GPSUtils;
import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomTextView;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomTextViewLink;
import com.LORVETRO.YOtm2.UI.Dialogs.AlertStyle;
import com.LORVETRO.YOtm2.UI.Dialogs.CustomDialogRound;

public abstract class FragGeneralStep extends FragGeneralScreen {

    /**
     * The four row arrays are indexed the same way, 0 to MAX_COUNT-1. A null entry in
     * checkboxTexts hides that row and excludes it from the completion check.
     */
    protected LinearLayout[] checkboxLayouts = new LinearLayout[MAX_COUNT];
    private ImageView[] IMGCheckboxs = new ImageView[MAX_COUNT];
    protected CustomTextViewLink[] checkboxTextViews = new CustomTextViewLink[MAX_COUNT];
    protected String[] checkboxTexts = new String[MAX_COUNT];
    protected boolean[] isChecked = {false, false, false, false};;
    protected final int step;
    protected final int page;
    protected static final int MAX_COUNT = 4;
    /**
     * Only header2HtmlKey is given a value in this class, and only for step 5. When either
     * second-header field is non-null, the second header is filled and shown.
     */
    private Integer headerID1;
    private Integer headerID2;
    private String header2HtmlKey;
    private TextView TVHeader1;
    private TextView TVHeader2;
    private ImageView IMGPageIndicator;
    private VideoView Vidanimation;
    private int titleID;
    private String vidName;
    private Integer IMGPageIndicatorID;
    protected WifiManager wifiManager;
    protected LinearLayout connectionTestPassed;
    protected Space spacer;

    /**
     * step selects the content branch in _initWidgets. page is only read when step is 4, where 1
     * and 2 are the handled values.
     */
    protected FragGeneralStep(int step, int page) {
        this.step = step;
        this.page = page;
    }

    private enum CheckboxState{
        UNCHECKED_DISABLED,
        UNCHECKED_FOCUSED,
        CHECKED
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setLayoutID(R.layout.fragment_general_step);
        setOnClickListener(onClickListener);

        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Used by step 1 to decide whether the Wi-Fi row is shown and whether it counts as ticked.
        wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        enableMenu(false);
        mDrawerLayout = (DrawerLayout) getMainActivity().findViewById(R.id.drawer_layout);

        TVHeader1 = (TextView) rootView.findViewById(R.id.txtHeader_1);
        TVHeader2 = (TextView) rootView.findViewById(R.id.txtHeader_2);
        IMGPageIndicator = (ImageView) rootView.findViewById(R.id.imgStep);
        Vidanimation = (VideoView) rootView.findViewById(R.id.vidAnimation);
        connectionTestPassed = (LinearLayout) rootView.findViewById(R.id.connectionTestPassed);
        connectionTestPassed.setVisibility(View.GONE);
        optimizeOversizeText((CustomTextView) rootView.findViewById(R.id.txt_connection_pass_msg));
        spacer = (Space) rootView.findViewById(R.id.spacer);
        spacer.setVisibility(View.GONE);

        final int checkboxLayoutIDs[] = {R.id.llAgree1, R.id.llAgree2, R.id.llAgree3, R.id.llAgree4};
        final int checkboxIDs[] = {R.id.imgAgree1, R.id.imgAgree2, R.id.imgAgree3, R.id.imgAgree4};
        final int checkboxTextViewIDs[] = {R.id.txtAgree1, R.id.txtAgree2, R.id.txtAgree3, R.id.txtAgree4};

        // set ids of checkbox fields and add onClickListeners
        for(int i = 0; i < MAX_COUNT; ++i) {
            final int finalI = i;
            this.checkboxLayouts[i] = (LinearLayout) rootView.findViewById(checkboxLayoutIDs[i]);
            this.checkboxLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCheckboxClickHandler(finalI);
                }
            });

            this.IMGCheckboxs[i] = (ImageView) rootView.findViewById(checkboxIDs[i]);
            this.checkboxTextViews[i] = (CustomTextViewLink) rootView.findViewById(checkboxTextViewIDs[i]);
        }

        // initialize navBar
        setNextButton(getResString(R.string.btn_next1));
        setBackButton(getResString(R.string.btn_back1));
        setNextButtonDisabledGrey(true);
        // The next button is drawn grey but stays enabled here. setNavBarCompleted, called at the
        // end of each _initWidgets, then sets its real enabled state.
        getMainActivity().btnNext.setEnabled(true);
        setBackButtonEnabled(true);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // initialize general views
        IMGPageIndicator.setImageDrawable(getResDrawable(R.drawable.img_testing_step1));

        // initialize non-widget fields
        isChecked = new boolean[]{false, false, false, false};
        // initialize content
        initWidgets();
        startAnimationVideoSetting();
        // The placeholder covers the video area until the player has prepared the clip.
        Vidanimation.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                rootView.findViewById(R.id.placeholder).setVisibility(View.GONE);
            }
        });

        // For Vietnamese, the first header switches to the bundled medium font and is scaled up by
        // 14 percent, for example 20px becomes 22.8px.
        if (Langs.getLang() == Langs.LangCode.vi) {
            TVHeader1.setTypeface(Typeface.createFromAsset(getMainActivity().getAssets(), "fonts/roboto_medium.ttf"));
            TVHeader1.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVHeader1.getTextSize() * 1.14f);
        }
        return rootView;
    }

    /**
     * returns the index of the first shown checkbox that is not checked yet, or MAX_COUNT if there is none
     */
    protected int getFocusedCheckboxIndex() {
        // Counting to 4 matches MAX_COUNT. Example: texts {a, b, null, null} with isChecked {true,
        // false, false, false} gives 1. With both ticked it gives 4, which means complete.
        int count = 4;
        for(int i = 0; i < count; ++i)
            if(checkboxTexts[i] != null && !isChecked[i])
                return i;

        return count;
    }

    @Override
    public void onResume() {
        // The video is restarted with the vidName kept from the last pass, and only then are the
        // widgets rebuilt.
        super.onResume();

        startAnimationVideoSetting();
        initWidgets();
    }

    /**
     * initialize the widgets
     */
    protected void initWidgets() {
        // Posts to the UI thread. When called from the UI thread the rebuild runs immediately,
        // otherwise it is queued.
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _initWidgets();
            }
        });
    }
    private void _initWidgets() {

        // Each branch updates vidName only while the first row is unticked. A name set through
        // startAnimationVideoSetting(String) after that is therefore kept across rebuilds.
        switch(step) { // set title, texts, indicator and video depending on the step
            case 1: {
                titleID = R.string.scrn_test_step1;
                headerID1 = R.string.txt_step1_title;
                if (!isChecked[0])
                    vidName = "step1_1";
                IMGPageIndicatorID = R.drawable.img_testing_step1;
                checkboxTexts[0] = getResString(R.string.txt_step1_message1);
                checkboxTexts[1] = getResString(R.string.txt_step1_message2);
                // In demo mode, rows 2 and 3 are not set here, so with untouched arrays only the
                // first two rows appear.
                if(!GVC.getDemoMode()) {
                    boolean gpsOn = GPSUtils.isGPSOn();
                    boolean wifiEnabled = wifiManager.isWifiEnabled();
                    // The GPS row is hidden only if GPS is on and the row was never shown. Once
                    // shown, it stays in the list and tracks the live state. Example: GPS off on
                    // the first pass shows the row unticked, and turning GPS on later ticks it on
                    // the next rebuild.
                    checkboxTexts[2] = gpsOn && checkboxTexts[2] == null ? null : GVC.getHtmlString("txt_step1_message3");
                    // The Wi-Fi row follows the same rule as the GPS row, using
                    // wifiManager.isWifiEnabled().
                    checkboxTexts[3] = wifiEnabled && checkboxTexts[3] == null ? null : GVC.getHtmlString("txt_step1_message4");

                    if (checkboxTexts[2] != null)
                        isChecked[2] = gpsOn;
                    if (checkboxTexts[3] != null)
                        isChecked[3] = wifiEnabled;
                }

                break;
            }
            case 2: {
                titleID = R.string.scrn_test_step2;
                headerID1 = R.string.txt_step2_title;
                if (!isChecked[0])
                    vidName = "step0";
                IMGPageIndicatorID = R.drawable.img_testing_step2;
                checkboxTexts[0] = getResString(R.string.txt_step2_message1);
                checkboxTexts[1] = GVC.getHtmlString("txt_step2_message2");
                break;
            }
            case  3: {
                titleID = R.string.scrn_test_step3;
                headerID1 = R.string.txt_step3_title;
                if (!isChecked[0])
                    vidName = "step1";
                IMGPageIndicatorID = R.drawable.img_testing_step3;
                checkboxTexts[0] = getResString(R.string.txt_step3_message1);
                checkboxTexts[1] = getResString(R.string.txt_step3_message2);
                break;
            }
            case 4: {
                IMGPageIndicatorID = R.drawable.img_testing_step4;
                // Pages other than 1 and 2 change only the indicator image, leaving title, header
                // and texts as they were.
                switch(page){
                    default:
                        break;
                    case 1:
                        titleID = R.string.scrn_test_step4a;
                        headerID1 = R.string.txt_step4a_title;
                        if (!isChecked[0])
                            vidName = "step3a";
                        checkboxTexts[0] = getResString(R.string.txt_step4a_message1);
                        checkboxTexts[1] = getResString(R.string.txt_step4a_message2);
                        break;
                    case 2:
                        titleID = R.string.scrn_test_step4b;
                        headerID1 = R.string.txt_step4b_title;
                        if (!isChecked[0])
                            vidName = "step3b";
                        checkboxTexts[0] = getResString(R.string.txt_step4b_message1);
                        checkboxTexts[1] = getResString(R.string.txt_step4b_message2);
                        checkboxTexts[2] = getResString(R.string.txt_step4b_message3);
                        break;
                }
                break;
            }
            case 5: {
                titleID = R.string.scrn_test_step5;
                headerID1 = R.string.txt_step5_title;
                if (!isChecked[0])
                    vidName = "step_5";
                header2HtmlKey = "txt_step5_header2";
                IMGPageIndicatorID = R.drawable.img_testing_step5;
                checkboxTexts[0] = getResString(R.string.txt_step5_message1);
                checkboxTexts[1] = getResString(R.string.txt_step5_message2);
                checkboxTexts[2] = getResString(R.string.txt_step5_message3);
                break;
            }
            default:
                break;
        }
        setTitle(getResString(titleID));
        TVHeader1.setText(getResString(headerID1));
        if(headerID2 != null || header2HtmlKey != null) {
            // The second header stays invisible while its text is set and sized, then is made
            // visible in one step.
            TVHeader2.setVisibility(View.INVISIBLE);
            if (headerID2 != null) {
                TVHeader2.setText(getResString(headerID2));
            } else {
                GVC.setViewHtmlText(TVHeader2, header2HtmlKey);

            }
            optimizeOversizeText(TVHeader2);
            TVHeader2.setVisibility(View.VISIBLE);
        }
        if(IMGPageIndicatorID != null) {
            IMGPageIndicator.setImageDrawable(getResDrawable(IMGPageIndicatorID));
            IMGPageIndicator.setVisibility(View.VISIBLE);
        } else {
            IMGPageIndicator.setVisibility(View.GONE);
        }

        // The focus index is computed once, before the loop, from the current texts and ticks.
        int currentCount = getFocusedCheckboxIndex();
        for(int i = 0; i < MAX_COUNT; ++i) {
            // checkboxes will be shown if they are not null
            setVisibleMessage(i, checkboxTexts[i] != null);
            // set messages if checkboxes are not null and their text views are set
            if(checkboxTexts[i] != null && checkboxTextViews[i] != null)
                setTextHtml(checkboxTextViews[i], checkboxTexts[i]);

            // set as current if i is current, as checked if i is before current or already checked, otherwise as unchecked and disabled
            setCheckboxState(i, i == currentCount ? CheckboxState.UNCHECKED_FOCUSED
                    : i >= currentCount && !isChecked[i] ? CheckboxState.UNCHECKED_DISABLED : CheckboxState.CHECKED);

        }

        // Completion means getFocusedCheckboxIndex reached MAX_COUNT, so every non-null row is
        // ticked.
        setNavBarCompleted(areMessagesCompleted());
    }

    /**
     * Replaces the clip name and restarts playback. Later rebuilds keep this name once the first
     * row is ticked.
     */
    protected void startAnimationVideoSetting(String vidName) {
        this.vidName = vidName;
        startAnimationVideoSetting();
    }

    protected void startAnimationVideoSetting() {
        // Passing null removes the playback controls, so the clip shows as a plain animation.
        Vidanimation.setMediaController(null);
        try {
            Uri video = GVC.getVideoAssetUri(vidName + ".mp4");
            Vidanimation.setVideoURI(video);
            Vidanimation.start();
        }
        catch (Exception e) {
            FBLog.printStackTrace(TAG, e);
        }
        Vidanimation.requestFocus();
        // Starting again on completion makes the clip loop.
        Vidanimation.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Vidanimation.start();
            }
        });
    }

    private void setCheckboxState(int checkBoxNumber, CheckboxState state) {
        if(checkBoxNumber > (MAX_COUNT-1)) return;
            TextView tv = checkboxTextViews[checkBoxNumber];
            ImageView img = IMGCheckboxs[checkBoxNumber];
            if (img == null || tv == null) return;
            // Only the focused row has full-opacity text. Disabled and checked rows are both
            // dimmed to 0.3 and differ only in their icon.
            switch (state) {
                case UNCHECKED_DISABLED: {
                    tv.setAlpha(0.3f);
                    img.setImageResource(R.drawable.img_done_disabled);
                    break;
                }
                case UNCHECKED_FOCUSED: {
                    tv.setAlpha(1.0f);
                    img.setImageResource(R.drawable.img_done_not_selected);
                    break;
                }
                case CHECKED: {
                    tv.setAlpha(0.3f);
                    img.setImageResource(R.drawable.img_done_selected);
                    break;
                }
            }
    }

    /**
     * Hidden rows are made INVISIBLE rather than GONE, so they keep their place in the layout.
     * Their text is also forced to a single line.
     */
    private void setVisibleMessage(int num, boolean visible) {
        if(num > (MAX_COUNT - 1))
            return;
        LinearLayout layout = checkboxLayouts[num];
        CustomTextViewLink textView = checkboxTextViews[num];
        if(layout == null)
            return;
        // When row 3 is shown while row 2 is not, row 2 is collapsed to GONE and the spacer is
        // shown in its place. Otherwise the spacer is hidden.
        if(visible && (num == 3)) {
            if(checkboxLayouts[2].getVisibility() != View.VISIBLE) {
                checkboxLayouts[2].setVisibility(View.GONE);
                spacer.setVisibility(View.VISIBLE);
            } else {
                spacer.setVisibility(View.GONE);
            }
        }

        layout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        textView.setSingleLine(!visible);
    }

    /**
     * When completed, next is enabled and no longer dark, and back is disabled. When not
     * completed, the reverse applies.
     */
    protected void setNavBarCompleted(boolean completed) {
        setNextButtonDark(!completed);
        setNextButtonEnabled(completed);
        setBackButtonEnabled(!completed);
    }

    /**
     * A click on the focused row ticks it. A click on a later row shows a toast. A click on an
     * earlier, already ticked row is ignored.
     */
    private void onCheckboxClickHandler(int index) {
        if(index == getFocusedCheckboxIndex())
            onCheckboxClick(index);
        else if(index > getFocusedCheckboxIndex())
            showShortToast(R.string.toast_general_step_previous_step);
    }

    /**
     * Ticking triggers a full rebuild, which moves focus to the next shown row and may complete
     * the nav bar.
     */
    protected void onCheckboxClick(int num) {
        isChecked[num] = true;
        initWidgets();
    }

    protected boolean areMessagesCompleted() {
        return getFocusedCheckboxIndex() >= MAX_COUNT;
    }

    /**
     * The next fragment is opened with back navigation only when every shown row is ticked.
     * Otherwise the user gets a toast.
     */
    protected void callNextFragmentIfDone(FragGeneralScreen nextFragment) {
        if(areMessagesCompleted())
            callFragmentWithBack(nextFragment);
        else
            showShortToast(R.string.toast_general_step_each_step);
    }

    /**
     * Returns null when the checklist is incomplete, after showing the toast. Callers must handle
     * a null result.
     */
    protected CustomDialogRound showCustomDialogIfDone(AlertStyle alertStyle) {
        if(areMessagesCompleted())
            return showCustomDialogRound(alertStyle);
        else
            showShortToast(R.string.toast_general_step_each_step);

        return null;
    }



}
