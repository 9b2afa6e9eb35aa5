/*
 * Shows a full-screen dialog with a transparent window whose content and buttons onCreate builds
 * from an integer message type: 4 for a test result with a timer, 12 for a passed QC, 13 for a
 * test restore prompt, 15 for a score graph and 17 for device id entry. The constructor keeps the
 * host activity and the application-wide GlobalVarClass, from which the dialog reads the score and
 * SSID and into which it writes flags, the chosen SSID and the current and previous fragments.
 * Every button tap goes through one onClick, which branches first on the view id and then on the
 * message type, and then calls TestRestore or replaces the fragment in frame_container. SetTime
 * touches the title view, so it must run after onCreate has bound the views.
 */
package com.LORVETRO.YOtm2.UI.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.DBManager;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.GlobalData.TestRestore;
import com.LORVETRO.YOtm2.MainActivity;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragMoreOnResult;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.InternalScreens.FragLabMode;
import com.LORVETRO.YOtm2.UI.Screens.InternalScreens.FragLabModeStream;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragStep4A;

import java.util.Objects;

public class CustomDialog extends Dialog implements View.OnClickListener {

    public static final int FROM_GRAPH = 1;
    private static final int FROM_TEST_RESULT = 0;
    private final String TAG = "CustomDialog";
    private LinearLayout mainLL;
    /**
     * Chooses both the design built in SetDialogDesign and what the yes button does in onClick; a
     * value with no case there gets no type-specific design and no yes action.
     */
    private int messageType;

    private String[] criticalVar;
    private String[] criticalPar;
    private String[] unableVar;
    private String[] unablePar;
    private String[] IsRestoreVar;
    private String[] IsRestorePar;
    private DBManager Maindb;
    private EditText edSSID;

    private TextView title, message, message2, message3;
    private ImageView image, background, ivProductNumber;
    private Button yes, no, btnMoreInfo;
    private FragmentActivity currentActivity;
    private int CurrentPosition = -1;
    /**
     * Application object shared with other screens; this dialog reads the score and SSID from it
     * and writes flags, the SSID and fragment navigation state into it.
     */
    private GlobalVarClass GVC;
    private int prevFragment;

    public CustomDialog(FragmentActivity act, int messageType) {
        super(act);
        this.currentActivity = act;
        this.messageType = messageType;
        // Requires the application object to be a GlobalVarClass; any other application class
        // makes this cast throw ClassCastException.
        GVC = ((GlobalVarClass) act.getApplicationContext());
    }

    @Override
    public void show() {
        super.show();
        // The logged code tells which of the designs in SetDialogDesign was shown.
        FBLog.d(TAG, "show CustomDialog message code: " + messageType);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // test restore dialog
        if (messageType == 13) {
            // Runs each time the dialog starts, so the flag is set whenever the restore prompt
            // becomes visible, separately from isTestRestoreAlertShown, which is set while the
            // design is built.
            GVC.isRestoreDialogShown = true;
        }
    }

    /**
     * Inflates the layout, binds the views and listeners and designs the dialog for its message type.
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflate the layout(XML) file
        setContentView(R.layout.custom_dialog);
        // to get access to the current instance of the database
        Maindb = new DBManager(currentActivity);
        title = findViewById(R.id.txtTitle);
        // Set the text to Empty
        title.setText(null);
        message = findViewById(R.id.txtMessage);
        message2 = findViewById(R.id.txtMessage2);
        message3 = findViewById(R.id.txtMessage3);
        edSSID = findViewById(R.id.enterSSID);
        // Clearing all four texts means a type that never sets one of them shows it empty rather
        // than with whatever text the layout holds.
        TextView[] textViews = new TextView[]{title, message, message2, message3};
        for (TextView txt : textViews) {
            txt.setText(null);

        }

        image = findViewById(R.id.imgImage);
        background = findViewById(R.id.background);
        ivProductNumber = findViewById(R.id.product_number);

        // Reference buttons from the layout(XML) file and set their listeners
        yes = findViewById(R.id.btnYes);
        no = findViewById(R.id.btnNo);
        btnMoreInfo = findViewById(R.id.btn_more_info);
        btnMoreInfo.setOnClickListener(this);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        mainLL = findViewById(R.id.llBalloonmax);
        // A transparent window background lets the layout's own balloon drawable show without the
        // default dialog frame around it.
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
        Window window = this.getWindow();
        // Copying the current attributes first keeps every other window setting and changes only
        // the size to fill the screen.
        wlmp.copyFrom(window.getAttributes());
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlmp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The views are all bound above, so the type-specific design that follows can safely
        // reference any of them.
        window.setAttributes(wlmp);
        // to make the window fit the screen
        SetDialogDesign();
        // Design the layout based on the message type
    }

    /**
     * This method is to Design the dialog according to the message type passed.
     **/
    private void SetDialogDesign() {
        // Hidden by default; only the test restore type (13) shows it again.
        background.setVisibility(View.GONE);
        switch (messageType) {


            case 12: // QC passed
                mainLL.setBackgroundResource(R.drawable.background_message_small);
                // An alpha of 64 out of 255 makes the balloon about one quarter opaque, so the
                // screen behind stays visible.
                mainLL.getBackground().setAlpha(64);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins of 200 px on the left and right narrow the small balloon for the
                // QC-passed notice.
                lp2.setMargins(200, 0, 200, 0);
                mainLL.setLayoutParams(lp2);
                title.setTextSize(18);
                title.setTextColor(Color.WHITE);
                title.setText(currentActivity.getResources().getString(R.string.txt_analyzing_alert_qcpassed));
                image.setImageResource(R.drawable.img_alert_ok_white);
                image.setVisibility(View.VISIBLE);
                message.setVisibility(View.GONE);
                message2.setVisibility(View.GONE);
                message3.setVisibility(View.GONE);
                yes.setVisibility(View.GONE);
                no.setVisibility(View.GONE);
                break;

            case 4: // test result
                mainLL.setBackgroundResource(R.drawable.background_message);
                mainLL.getBackground().setAlpha(64);
                title.setPadding(0, 10, 0, 0);
                // The large title holds the countdown text that SetTime writes in later.
                title.setTextSize(100);
                title.setTextColor(Color.WHITE);
                title.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                image.setVisibility(View.GONE);
                message.setText(Html.fromHtml(currentActivity.getResources().getString(R.string.txt_analyzing_alert_message1)));

                // The last character of this short string, the dot, is what the image span below
                // replaces, so the OK icon appears after the leading spaces.
                Spanned s = Html.fromHtml("   .");
                SpannableStringBuilder builder = new SpannableStringBuilder(s);
                Drawable d = currentActivity.getResources().getDrawable(R.drawable.img_alert_ok_white);
                // ImageSpan draws the drawable at its bounds, so setting them to the intrinsic
                // size shows the icon at its natural size instead of as an empty area.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(d);
                builder.setSpan(span, s.length() - 1, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                message2.setText(builder, TextView.BufferType.SPANNABLE);
                message2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                message2.setPadding(0, 20, 0, 20);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);
                message2.setLayoutParams(lp);

                // Touching the icon line closes the dialog; returning false leaves the event
                // unconsumed so the view's normal touch handling still runs.
                message2.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        dismiss();
                        return false;
                    }
                });

                message3.setText(Html.fromHtml(currentActivity.getResources().getString(R.string.txt_analyzing_alert_message2)));
                message3.setPadding(0, 0, 0, 200);

                // --- Text colors
                message.setTextColor(Color.WHITE);
                message2.setTextColor(Color.WHITE);
                message3.setTextColor(Color.WHITE);
                no.setVisibility(View.GONE);
                yes.setVisibility(View.GONE);
                break;

            case 13: // test restore
                // The restore prompt is fully opaque (alpha 255) and shows the extra background
                // view, unlike the translucent result and QC designs.
                background.setVisibility(View.VISIBLE);
                mainLL.setBackgroundResource(R.drawable.background_message);
                mainLL.getBackground().setAlpha(255);
                title.setVisibility(View.GONE);
                image.setImageResource(R.drawable.icn_alert_bell);
                image.setVisibility(View.VISIBLE);
                message.setText(currentActivity.getResources().getString(R.string.txt_yo_closed_title2));
                message.setTypeface(null, Typeface.BOLD);
                message.setTextColor(Color.parseColor("#047BBF"));
                message.setTextSize(24);
                message2.setPadding(0, 15, 0, 0);
                message2.setVisibility(View.VISIBLE);
                message2.setText(Html.fromHtml(currentActivity.getResources().getString(R.string.txt_yo_closed_message)));
                message2.setPadding(20, 15, 0, 20);
                message3.setVisibility(View.GONE);

                no.setText(currentActivity.getResources().getString(R.string.btn_no));
                yes.setText(currentActivity.getResources().getString(R.string.btn_yes));
                setCancelable(false);// Cannot click on outside to close the dialog
                setCanceledOnTouchOutside(false);

                try {
                    // Puts an empty Fragment into frame_container so no screen content sits behind
                    // the prompt; if this throws, the exception is dropped and the dialog is still
                    // built.
                    GVC.getMainActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new Fragment()).commit();
                } catch (Exception ignored) {
                }

                // The restore alert flag and the screen-load event are recorded while the design
                // is built, before the user answers.
                GVC.isTestRestoreAlertShown = true;
                CopilotManager.Event.screenLoad("TestRestoreDialog");

                break;
            case 17: // device id entry
                // resize the window when the keyboard appears
                Objects.requireNonNull(getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                mainLL.setBackgroundResource(R.drawable.background_message);
                mainLL.getBackground().setAlpha(255);
                title.setText(getContext().getResources().getString(R.string.dlg_btn_device_id_title));
                title.setPadding(dpToPx(15), 15, dpToPx(15), 0);
                title.setTextSize(16);
                FragGeneralScreen.optimizeOversizeText(title);
                message.setVisibility(View.GONE);
                message2.setVisibility(View.GONE);
                message3.setVisibility(View.GONE);
                edSSID.setVisibility(View.VISIBLE);
                // With no stored SSID the field starts as "Yo2", which checkText accepts on its
                // own.
                String SSID = GVC.userSSID;
                if (SSID == null) {
                    SSID = "Yo2";
                }
                edSSID.setText(SSID);
                // A 6-character cap means an accepted value is either "Yo2" or "Yo2_" followed by
                // one or two characters.
                edSSID.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                edSSID.bringToFront();
                // Asks for the soft keyboard to stay visible whenever the field gains focus.
                edSSID.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                });
                edSSID.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Validation works on the trimmed text, the same form that is saved when
                        // yes is tapped.
                        String value = s.toString().trim();
                        updateUI(value);
                    }

                    {
                        // Instance initializer of the watcher; it runs once when the watcher is
                        // created, and because setText above ran before the watcher was attached,
                        // this call sets the starting state of the check mark and yes button.
                        updateUI("Yo2");
                    }

                    private boolean checkText(String value) {
                        // Examples: "Yo2" and "Yo2_A" pass; "Yo2_" fails because it has only 4
                        // characters; "Yo2A" fails because it lacks the underscore.
                        return (value.length() >= 5 && value.startsWith("Yo2" + "_")) || value.equals("Yo2");
                    }

                    private void updateUI(String value) {
                        if (checkText(value)) {
                            // A valid value shows the view with id v, colours the text green and
                            // enables yes with a red background; an invalid value colours the text
                            // red and disables yes with a gray background, while the error text
                            // stays hidden either way.
                            findViewById(R.id.v).setVisibility(View.VISIBLE);
                            findViewById(R.id.x).setVisibility(View.GONE);
                            edSSID.setTextColor(GVC.getResources().getColor(R.color.greeni));
                            yes.setEnabled(true);
                            yes.setBackgroundColor(GVC.getResources().getColor(R.color.red));
                            findViewById(R.id.tv_device_id_error).setVisibility(View.GONE);
                        } else {
                            edSSID.setTextColor(GVC.getResources().getColor(R.color.red));
                            findViewById(R.id.v).setVisibility(View.GONE);
                            findViewById(R.id.x).setVisibility(View.GONE);
                            yes.setEnabled(false);
                            yes.setBackgroundColor(GVC.getResources().getColor(R.color.gray));
                            findViewById(R.id.tv_device_id_error).setVisibility(View.GONE);
                        }
                    }
                });
                // Opens the keyboard straight away so the id can be typed without tapping the
                // field first.
                MainActivity.showKeyboard(edSSID);
                image.setVisibility(View.GONE);
                ivProductNumber.setVisibility(View.VISIBLE);
                ivProductNumber.setPadding(0, 0, 5, 0);
                no.setVisibility(View.VISIBLE);
                no.setText(getContext().getResources().getString(R.string.btn_back));
                yes.setVisibility(View.VISIBLE);
                yes.setText(getContext().getResources().getString(R.string.btn_next));

                dismiss();
                break;
            case 15: // score graph
                // Picks the score picture from the current score; see setupScoreImage for which
                // scores have one.
                setupScoreImage();
                image.setVisibility(View.VISIBLE);
                mainLL.setBackgroundResource(R.drawable.background_message);
                mainLL.getBackground().setAlpha(255);
                setupScoreImage();
                // Fills the "@score@" placeholder with the current score, so a score of 70 puts
                // "70" where the placeholder stood.
                message.setText(getContext().getResources().getString(R.string.dlg_txt_graph_message).replace("@score@", "" + GVC.getCurrentYoScore()));
                message.setTextSize(16);
                message.setPadding(80, 0, 80, 0);
                message.setGravity(Gravity.CENTER);
                message.setGravity(Gravity.CENTER_HORIZONTAL);
                message2.setVisibility(View.GONE);
                message3.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                // The more-info button is shown only for the score graph type, and onClick acts on
                // it only for that type.
                btnMoreInfo.setVisibility(View.VISIBLE);
                FragGeneralScreen.optimizeOversizeText(btnMoreInfo);
                yes.setVisibility(View.VISIBLE);
                no.setVisibility(View.VISIBLE);
                // Unlike the restore prompt, the score dialog can be closed by touching outside
                // it.
                setCanceledOnTouchOutside(true);
                no.setText(getContext().getResources().getString(R.string.btn_back));
                yes.setText(getContext().getResources().getString(R.string.btn_yo_score_graph_next));

                dismiss();
                break;
        }
        // let the dialog commit suicide
        dismiss();
    }

    private void setupScoreImage() {
        // Only exact multiples of 10 from 10 to 100 have an image; any other score, such as 75 or
        // 0, leaves the image view as it was before this call.
        final int score = GVC.getCurrentYoScore();
        switch (score) {
            case 10:
                image.setImageResource(R.drawable.ten);
                break;
            case 20:
                image.setImageResource(R.drawable.twenty);
                break;
            case 30:
                image.setImageResource(R.drawable.thirty);
                break;
            case 40:
                image.setImageResource(R.drawable.forty);
                break;
            case 50:
                image.setImageResource(R.drawable.fifty);
                break;
            case 60:
                image.setImageResource(R.drawable.sixty);
                break;
            case 70:
                image.setImageResource(R.drawable.sevethy);
                break;
            case 80:
                image.setImageResource(R.drawable.eighty);
                break;
            case 90:
                image.setImageResource(R.drawable.ninety);
                break;
            case 100:
                image.setImageResource(R.drawable.onehundred);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Requires the host activity to be a MainActivity; any other activity makes this cast
        // throw ClassCastException.
        MainActivity delegate = (MainActivity) currentActivity;
        // On every tap, a saved "user_ssid" preference overwrites the SSID held in memory; when
        // the preference is absent, the in-memory value stays.
        String restoredText = getStringPref("user_ssid", null);
        if (restoredText != null) {
            GVC.userSSID = restoredText;
        }
        switch (v.getId()) {
            // No always closes the dialog; only for the restore prompt does it also cancel the
            // pending restore first.
            case R.id.btnNo:
                if (messageType == 13) {
                    testRestoreNo();
                }
                dismiss();
                break;
            case R.id.btnYes:
                switch (messageType) {
                    case 13:
                        testRestoreYes();
                        break;
                    case 12:
                        openNextScreen();
                        break;
                    case 17:
                        // Stores the field text without surrounding spaces, as validated.
                        GVC.setSSID(edSSID.getText().toString().trim());
                        // After saving the id, only the lab mode screens are sent back to a fresh
                        // FragLabMode; from any other screen the dialog simply closes.
                        if (GVC.getCurrentFragment() instanceof FragLabMode || GVC.getCurrentFragment() instanceof FragLabModeStream) {
                            // The current fragment's prevFragment is read before callFragment
                            // replaces the current fragment, so the new screen's back target is
                            // the screen that came before lab mode.
                            callFragmentWithBack(new FragLabMode(), GVC.getCurrentFragment().prevFragment);
                        }
                        break;
                    case 15:
                        // For the score graph, yes and more info lead to the same explanation
                        // screen.
                        openAboutScoreFragment();
                        break;
                }
                dismiss();
                break;
            case R.id.btn_more_info:
                switch (messageType) {
                    case 15:
                        openAboutScoreFragment();
                        dismiss();
                        break;
                }
                break;
        }
    }

    public void setPosition(int pos) {
        CurrentPosition = pos;
    }

    private void testRestoreNo() {
        // Cancelling is handed to TestRestore with both the dialog context and the host activity.
        TestRestore.cancelRestoreTest(getContext(), currentActivity);
    }

    private void openNextScreen() {


        // After a passed QC, yes moves the flow on to the FragStep4A screen.
        callFragment(new FragStep4A());
    }

    private void openAboutScoreFragment() {

        // The argument is evaluated before callFragment changes the current fragment, so the
        // screen shown before navigation is the one recorded as previous.
        callFragmentWithBack(new FragMoreOnResult(), GVC.getCurrentFragment());

    }

    public void SetTime(String timer) {
        // Only the test result type shows a timer in its title; for every other type this call
        // does nothing.
        if (messageType == 4) {
            title.setText(timer);
        }
    }

    public void setPrevFragment(int prevFragment) {
        this.prevFragment = prevFragment;
    }

    private void testRestoreYes() {
        // Disabling the button before starting the restore stops further taps from calling
        // restoreTest again while the dialog stays open.
        yes.setEnabled(false);
        yes.setTextColor(Color.GRAY);
        TestRestore.restoreTest(getContext(), currentActivity);
    }

    private void callFragment(FragGeneralScreen fragment) {
        if (fragment != null) {
            // The shared current fragment is updated before the transaction is committed, so code
            // that reads it sees the new screen even before the commit has run.
            GVC.setCurrentFragment(fragment);
            // Navigation from the restore prompt also marks the restore alert as shown and logs a
            // screen-load event.
            if (messageType == 13) {
                GVC.isTestRestoreAlertShown = true;
                CopilotManager.Event.screenLoad();
            }
            // The fragment manager comes from the activity held in GlobalVarClass, not from the
            // activity passed to this dialog.
            FragmentManager f = GVC.getActivity().getSupportFragmentManager();
            FragmentTransaction ft = f.beginTransaction();
            ft.replace(R.id.frame_container, fragment).commit();
        }
    }

    private void callFragmentWithBack(final FragGeneralScreen newFragment, final FragGeneralScreen currentFragment) {
        // Order matters: callFragment sets the new current fragment, and only then is the given
        // fragment stored as the previous one for back navigation.
        callFragment(newFragment);
        GVC.setPreviousFragment(currentFragment);
    }

    public String getStringPref(String prefname, String defVal) {
        // Reads from the private preferences file named after the package; defVal comes back when
        // the key is missing.
        SharedPreferences mPrefs = GVC.getMainActivity().getSharedPreferences(GVC.getPackageName(), Context.MODE_PRIVATE);
        return mPrefs.getString(prefname, defVal);
    }

    public static int dpToPx(float dp) {
        // Delegates to FragGeneralScreen so this dialog converts dp the same way the screens do.
        return FragGeneralScreen.dpToPX(dp);
    }

}
