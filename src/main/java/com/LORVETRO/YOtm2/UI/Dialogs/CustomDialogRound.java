/*
 * Shows a rounded, full-screen dialog with a transparent background and fills its content area
 * with a layout chosen by message type, or lets an AlertStyle build the design. onCreate inflates
 * the shared frame, looks up the common views and stretches the window, then setDialogDesign
 * resets the defaults (triangle, close button, wrap, back/next ratio) before the branch for the
 * message type overrides them. Back/next clicks go through the onClickListener field, and the
 * close button goes through the dialog's own onClick. A one-shot Runnable, stored for the next
 * focus change, lets the text sizing run after layout. The back and next hooks both dismiss by
 * default and are protected so they can be overridden.
 */
package com.LORVETRO.YOtm2.UI.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.LORVETRO.YOtm2.AppTools.Utils;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.AppTools.systemTools.Permissions;
import com.LORVETRO.YOtm2.GlobalData.DBManager;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomTextViewLink;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomViewPager;
import com.LORVETRO.YOtm2.UI.CustomViews.ViewLinkAction;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.WebViewScreens.ContactAnExpertViewPagerAdapter;
import com.LORVETRO.YOtm2.UI.Screens.WebViewScreens.FragContactAnExpert;

public class CustomDialogRound extends Dialog implements View.OnClickListener {

    /**
     * Log tag passed to FBLog.eF when auto-sizing or the focus-change action fails.
     */
    private static final String TAG = "CustomDialogRound";
    public Dialog dialog;
    /**
     * Set only by the AlertStyle constructor; the ALERT_STYLE branch of setDialogDesign hands it
     * this dialog and calls its setDesign.
     */
    public AlertStyle alertStyle;
    public FragmentActivity currentActivity;
    /**
     * Selects the branch in setDialogDesign; expected to be one of the int constants declared
     * below.
     */
    public int messageType; //Message type

    public String criticalPar[], unablePar[], RestorePar[], IsRestorePar[], criticalVar[],
            unableVar[], RestoreVar[], IsRestoreVar[];

    /**
     * The view fields below stay null until onCreate runs (show() triggers it), so the setters
     * that touch them can only be used after creation.
     */
    public LinearLayout layMain;
    public LinearLayout navBackNext;
    public LinearLayout layTriangle;
    public ImageView     imgTriangle;
    public FrameLayout   layDialog;
    public FrameLayout   fragContent;
    public Button        btnBack;
    public Button        btnNext;
    public TextView      title;
    public TextView      subTitle;
    public ImageView     cancel;
    public ImageView     close;
    public ImageView     ok;
    public TextView      txtBackAlert;
    public TextView      txtNextAlert;

    /**
     * Values for messageType; the AlertStyle constructor always stores ALERT_STYLE (0).
     */
    public static final int ALERT_STYLE                 = 0;
    public static final int MY_TEST_RESULT_TIME_TO_CLEAN  = 1;
    public static final int CONTACT_AN_EXPERT_WELCOME = 2;
    public static final int GRAPH_YO_SCORE = 3;

    // general objects and managers
    public GlobalVarClass GVC;

    //Permission
    public Permissions permissions;

    // database variables
    public DBManager Maindb;

    //layout design
    private float layoutWeight = 0.8F;
    /**
     * When false, onBackPressed does nothing and the dialog must be closed through its own
     * controls.
     */
    private boolean isAllowBack = true;

    /**
     * Casts the application context to GlobalVarClass, so this throws ClassCastException unless
     * the app's Application is that class; a new Permissions and DBManager are created for each
     * dialog instance.
     */
    public CustomDialogRound(FragmentActivity activity, int messageType) {
        super(activity);
        this.currentActivity = activity;
        this.messageType = messageType;

        permissions = new Permissions(currentActivity);
        GVC = (GlobalVarClass) currentActivity.getApplicationContext();
		Maindb = new DBManager(currentActivity);
    }

    /**
     * Same setup as the int constructor, but the design comes from rules rather than a built-in
     * layout.
     */
    public CustomDialogRound(FragmentActivity activity, AlertStyle rules)
    {
        super(activity);
        this.currentActivity = activity;
        this.messageType = ALERT_STYLE;

        permissions = new Permissions(currentActivity);
        GVC = (GlobalVarClass) currentActivity.getApplicationContext();
        Maindb = new DBManager(currentActivity);
        this.alertStyle = rules;
    }

    /**
     * Order matters: setContentView must come before findViewById, and addGlobalObjectViews must
     * run before setDialogDesign, which uses close, btnBack and btnNext.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_round);

        fragContent = (FrameLayout) findViewById(R.id.fragContent);
        layMain = (LinearLayout) findViewById(R.id.layMain);
        layDialog = (FrameLayout) findViewById(R.id.layDialog);
        layTriangle = (LinearLayout) findViewById(R.id.layTriangle);
        imgTriangle = (ImageView) findViewById(R.id.imgTriangle);

        addGlobalObjectViews();

        // A transparent window background leaves only the rounded layout visible instead of the
        // platform's default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Copying the current attributes and then overriding only width and height keeps the other
        // window settings while making the window fill the screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        setDialogDesign();
    }

    //setting the basic UI design for message types
    private void setDialogDesign() {
        // Defaults are reset on every call, so each branch below only states what differs from
        // this baseline.
        setTriangle(true);
        setCloseButton(true);
        setWrap(true);
        // Back/next buttons share the footer row 3:7 unless a branch changes it.
        resetNavRatio();

        switch (messageType) {

            case ALERT_STYLE:
                alertStyle.setDialog(this);
                alertStyle.setDesign();
                break;

            // Bottom-anchored content: setWrap(false) first applies the stored weight, then
            // setWeight(0.8f) replaces layDialog's params with fresh LinearLayout params of weight
            // 0.8 and height 0.
            case MY_TEST_RESULT_TIME_TO_CLEAN:
                setLayout(R.layout.dialog_time_to_clean);
                setWrap(false);
                setWeight(0.8f);
                setGravity(Gravity.BOTTOM);

                // Each of the five texts is auto-sized between 12 and 100 sp in 1 sp steps; a
                // missing view or wrong type throws, and that is logged and the dialog continues
                // without sizing.
                try
                {
                    View v = fragContent.getChildAt(0);
                    for (Integer resId : new Integer[]{R.id.txtTitle, R.id.txtSubTitle, R.id.txtMessage_1, R.id.txtMessage_2, R.id.txtMessage_3})
                    {
                        FragGeneralScreen.setAutoSizeText(((AppCompatTextView)v.findViewById(resId)), 12, 100, 1, TypedValue.COMPLEX_UNIT_SP);
                    }
                }
                catch (Exception e) {
                    FBLog.eF(TAG, "fail autosizing time-to-clean popup: " + e.getMessage());
                }

                // once laid out, give all message texts the smallest auto-sized text size
                onWindowFocusChangedListener = new Runnable() {
                    @Override
                    public void run() {
                        View v = fragContent.getChildAt(0);

                        Integer[] ids = { R.id.txtMessage_1, R.id.txtMessage_2, R.id.txtMessage_3 };

                        // getTextSize returns pixels, which is why the size is set back with
                        // COMPLEX_UNIT_PX; the loop starting at index 0 just compares the first
                        // size with itself.
                        float min_size = ((AppCompatTextView)v.findViewById(ids[0])).getTextSize();
                        for (int i=0; i<ids.length; i++)
                        {
                            min_size = Math.min(min_size, ((AppCompatTextView)v.findViewById(ids[i])).getTextSize());
                        }

                        for (int i=0; i<ids.length; i++)
                        {
                            AppCompatTextView view = ((AppCompatTextView)v.findViewById(ids[i]));
                            // Auto-size is cleared first; while auto-size is still on, setTextSize
                            // would not take effect.
                            FragGeneralScreen.clearAutoSizeText(view);
                            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, min_size);
                        }
                    }
                };

                break;

            // No triangle, no close button and back press disabled, so the dialog closes through
            // Continue or through the location link on the second page.
            case CONTACT_AN_EXPERT_WELCOME:
                setLayout(R.layout.dialog_contact_an_expert_welcome);

                setTriangle(false);
                setCloseButton(false);
                setGravity(Gravity.CENTER_VERTICAL);
                setAllowBack(false);
                setWrap(true);

                // The dialog's findViewById searches the whole content, including the layout just
                // inflated into fragContent.
                final TextView caeTitle = ((TextView) findViewById(R.id.txtTitle));
                final ImageView pagerSlider1 = (ImageView) findViewById(R.id.pager_slide1);
                final ImageView pagerSlider2 = (ImageView) findViewById(R.id.pager_slide2);

                CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.pager);
                viewPager.setPagesHeightMatchParent(true);
                // Each page is inflated by the base adapter, and its description is then filled
                // according to its position.
                viewPager.setAdapter(new ContactAnExpertViewPagerAdapter() {
                    @Override
                    public Object instantiateItem(ViewGroup collection, int position) {
                        ViewGroup page = (ViewGroup)super.instantiateItem(collection, position);

                        // Descriptions are capped at 2 sp below the title; e.g. if pxToSp returns
                        // 20.7, 18.7 is truncated to a cap of 18 sp.
                        int maxTextSize = (int)(FragGeneralScreen.pxToSp(caeTitle.getTextSize()) - 2);
                        CustomTextViewLink txtDescription = (CustomTextViewLink)page.findViewById(R.id.txtDescription);

                        switch (position)
                        {
                            case 0:
                                GVC.setViewHtmlText(txtDescription, "dlg_txt_contact_an_expert_welcome_description_page_1");
                                break;

                            case 1:
                                // loc_text is kept as its own string so that addLink can find the
                                // same text inside the rendered description and make it clickable.
                                final String loc_text = getResString(R.string.dlg_txt_contact_an_expert_allow_location);
                                final String rest_text = getResString(R.string.dlg_txt_contact_an_expert_description_page_2_part_2);

                                String welcome_text = GVC.getHtmlString("dlg_txt_contact_an_expert_description_page_2_part_1")
                                        + "<br />" + loc_text + "<br /><br />" + rest_text;

                                txtDescription.setText(Html.fromHtml(welcome_text));

                                txtDescription.setLinkTextColor(getResColor(R.color.light_blue_link));
                                // The link closes this welcome dialog first and then shows a blur
                                // dialog asking for location access.
                                txtDescription.addLink(loc_text, new ViewLinkAction() {
                                    @Override
                                    public void run() {
                                        dismiss();

                                        CustomBlurDialog dlg = new CustomBlurDialog()
                                                .setButtonsText(getResString(R.string.dont_allow), getResString(R.string.allow))
                                                .setDialogSizeRatio(0.62f, 1f)
                                                .disableBackgroundDim()
                                                .setMessageLayout(R.layout.dialog_body_content_an_expert_location_permission,
                                                        new ViewStub.OnInflateListener() {
                                                            @Override
                                                            public void onInflate(ViewStub stub, View inflated) {
                                                                // Once the permission layout inflates, its title and
                                                                // body are passed together to optimizeOversizeText.
                                                                TextView[] textViews = new TextView[]{
                                                                        (TextView) inflated.findViewById(R.id.title),
                                                                        (TextView) inflated.findViewById(R.id.body) };

                                                                FragGeneralScreen.optimizeOversizeText(textViews);
                                                            }
                                                        });

                                        // Button styling waits for onShow because the blur
                                        // dialog's buttons can only be looked up once it is shown;
                                        // both get the link colour, a fixed 16 sp size and a null
                                        // typeface.
                                        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                                            @Override
                                            public void onShow(DialogInterface dialog) {
                                                CustomBlurDialog dialogBlurDlg = (CustomBlurDialog)dialog;
                                                Button goBtn = (Button) dialogBlurDlg.findViewById(R.id.btn_ok_blur_dialog);
                                                Button cancelBtn = (Button) dialogBlurDlg.findViewById(R.id.btn_cancel_blur_dialog);
                                                goBtn.setBackground(getResDrawable(R.drawable.btn_right_blur_dialog_white));

                                                for (Button btn : new Button[]{goBtn, cancelBtn})
                                                {
                                                    btn.setTextColor(getResColor(R.color.light_blue_link));

                                                    FragGeneralScreen.clearAutoSizeText(btn);
                                                    btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                                    btn.setTypeface(null);
                                                }
                                            }
                                        });
                                        dlg.setOnClickListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Errors from refreshFragment are swallowed in every
                                                // branch, so a failed refresh never affects the
                                                // permission flow.
                                                switch (which)
                                                {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        // Requests location permission only, with a Runnable
                                                        // that refreshes the fragment when the request
                                                        // completes.
                                                        Utils.hasExternalMemoryAndCameraPermissions(GVC.getMainActivity(),
                                                                Utils.PermissionType.LOCATION_ONLY, false, new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        try {
                                                                            FragGeneralScreen.refreshFragment();
                                                                        } catch (Exception e) {}
                                                                    }
                                                                });
                                                        // If no system permission dialog is up after the
                                                        // request, the fragment is refreshed right away
                                                        // rather than waiting for the Runnable.
                                                        if (!GVC.getMainActivity().isPermissionDialogRaised())
                                                        {
                                                            try {
                                                                FragGeneralScreen.refreshFragment();
                                                            } catch (Exception e) {}
                                                        }
                                                        break;

                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // The negative button sends the user to the app's
                                                        // system settings instead of requesting permission
                                                        // in place.
                                                        Utils.raiseAppSettings(GVC.getMainActivity());
                                                        break;

                                                    // Any other button code refreshes the fragment only.
                                                    default:
                                                        try {
                                                            FragGeneralScreen.refreshFragment();
                                                        } catch (Exception e) {}
                                                        break;
                                                }
                                            }
                                        });
                                        dlg.show();
                                    }
                                });
                                break;

                            default:
                                break;
                        }

                        // Runs for every position after the text is set, so every page's
                        // description is limited to maxTextSize.
                        FragGeneralScreen.optimizeTextSizeToMax(txtDescription, maxTextSize);

                        return page;
                    }
                });
                // onPageScrolled reports the page on the left of the drag, so the first dot stays
                // active until the scroll fully settles on page 1; the code assumes exactly two
                // pages.
                viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                        pagerSlider1.setImageResource((position == 0) ? R.drawable.active_dot_2 : R.drawable.nonactive_dot_2);
                        pagerSlider2.setImageResource((position == 0) ? R.drawable.nonactive_dot_2 : R.drawable.active_dot_2);
                    }
                });

                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();

                        // Continue dismisses and then reruns the current fragment's onStart and
                        // onResume; if the current fragment is not a FragContactAnExpert, the
                        // failed cast is ignored.
                        if (id == R.id.btnContinue) {
                            dismiss();
                            try
                            {
                                ((FragContactAnExpert)GVC.getCurrentFragment()).onStart();
                            }
                            catch (Exception e) {}
                            try
                            {
                                ((FragContactAnExpert) GVC.getCurrentFragment()).onResume();
                            }
                            catch (Exception e) {}
                        }
                    }
                };
                Button continueBtn = (Button) findViewById(R.id.btnContinue);
                continueBtn.setOnClickListener(onClickListener);

                break;

            // The graph layout is centred vertically and keeps the triangle, but hides the close
            // button.
            case GRAPH_YO_SCORE:
                setLayout(R.layout.dialog_graph_yo_score);
                setCloseButton(false);
                setGravity(Gravity.CENTER_VERTICAL);

                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                    }
                };
                break;

            default:
                break;
        }

        // layDialog gets whichever listener the field now holds; the default one reacts only to
        // the btnBack and btnNext ids.
        setOnClickListener(onClickListener);
    }

    /**
     * Default listener that routes back/next clicks to the overridable hooks; it is attached to
     * the footer buttons before any branch reassigns this field.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btnBack:
                    onBackButtonClicked();
                    break;
                case R.id.btnNext:
                    onNextButtonClicked();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One-shot action, consumed by the next onWindowFocusChanged; null means nothing is pending.
     */
    private Runnable onWindowFocusChangedListener = null;

    /**
     * The base call is wrapped so that an exception from it cannot prevent the pending action from
     * running.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // exceptions from the base implementation are ignored
        try
        {
            super.onWindowFocusChanged(hasFocus);
        }
        catch (Exception e) {}

        if (onWindowFocusChangedListener != null)
        {
            // The field is cleared before running, so the action runs exactly once even if it
            // throws, and later focus changes (gain or loss) skip it.
            Runnable temp_action = onWindowFocusChangedListener;
            onWindowFocusChangedListener = null;

            try {
                temp_action.run();
            }
            catch (Exception e)
            {
                // The message type is logged so that failures from different layouts can be told
                // apart.
                FBLog.eF(TAG, "Error onWindowFocusChanged: mode=" + messageType + " err=" + e.getMessage());
            }
        }
    }

    /**
     * Attaches the listener to layDialog only, not to the footer buttons.
     */
    private void setOnClickListener(View.OnClickListener onClickListener) {
        layDialog.setOnClickListener(onClickListener);
    }

    /**
     * In this class only the close button registers this dialog as its listener; the back and next
     * cases lead to the same hooks as the default listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                dismiss();
                break;

            case R.id.btnBack:
                onBackButtonClicked();
                break;

            case R.id.btnNext:
                onNextButtonClicked();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back press dismisses only while isAllowBack is true; the CONTACT_AN_EXPERT_WELCOME
        // branch turns it off.
        if (isAllowBack) {
            dismiss();
        }
    }

    /**
     * Restores the 3:7 footer ratio on every dismiss, so a reused instance starts from the default
     * split.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        resetNavRatio();
    }

    public void setAllowBack(boolean allowBack) {
        this.isAllowBack = allowBack;
    }

    /**
     * Inflating with fragContent as parent gives the view the right layout params without
     * attaching it; clearing first keeps a single child, which the getChildAt(0) lookups rely on.
     */
    protected void setLayout(int layout) {
        View customLayout = getLayoutInflater().inflate(layout, fragContent, false);

        fragContent.removeAllViews();
        fragContent.addView(customLayout);
    }

    /**
     * Height 0 plus weight only sizes the view when its parent is a LinearLayout; the fresh params
     * replace any margins set on the view.
     */
    protected void setViewWeight(View view, float weight) {
        view.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0, weight));
    }

    protected void setTriangle(boolean flag) {
        if (flag) {
            layTriangle.setVisibility(View.VISIBLE);
        } else {
            layTriangle.setVisibility(View.GONE);
        }
    }

    protected void setCloseButton(boolean flag) {
        if (flag) {
            close.setVisibility(View.VISIBLE);
        } else {
            close.setVisibility(View.GONE);
        }
    }

    protected void setWeight(float weight) {
        this.layoutWeight = weight;
        setViewWeight(layDialog, weight);
    }

    public void setGravity(int gravity) {
        layMain.setGravity(gravity);
    }

    /**
     * Wrap mode sizes layDialog to its content with weight 0; otherwise height 0 and the stored
     * layoutWeight share the free space. The cast requires layDialog to sit inside a LinearLayout.
     */
    protected void setWrap(boolean isWrap) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layDialog.getLayoutParams();
        if (isWrap) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.weight = 0f;
        } else {
            params.height = 0;
            params.weight = this.layoutWeight;
        }

        layDialog.setLayoutParams(params);
    }

    private void addGlobalObjectViews() {
        // The view lookups search the shared custom_dialog_round layout set in onCreate.
        title = (TextView) findViewById(R.id.txtTitle);

        close = (ImageView) findViewById(R.id.btnClose);
        if (close != null) {
            close.setOnClickListener(this);
        }

        navBackNext = (LinearLayout) findViewById(R.id.navBackNext);

        // INVISIBLE keeps the footer's space in the layout while hiding it.
        setNavBackNext(View.INVISIBLE);

        btnBack = (Button) findViewById(R.id.btnBack);
        if (btnBack != null) {
            btnBack.setOnClickListener(onClickListener);
        }
        btnNext = (Button) findViewById(R.id.btnNext);
        if (btnNext != null) {
            btnNext.setOnClickListener(onClickListener);
        }

        txtBackAlert = (TextView) findViewById(R.id.txtBackAlert);
        txtNextAlert = (TextView) findViewById(R.id.txtNextAlert);

        // The back/next alert texts are visible only in the debug alerts mode.
        if (GVC.debug.alertsMode) {
            txtBackAlert.setVisibility(View.VISIBLE);
            txtNextAlert.setVisibility(View.VISIBLE);
        } else {
            txtBackAlert.setVisibility(View.GONE);
            txtNextAlert.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces frame_container in the host activity, not in this dialog, and records the fragment
     * as current; the cast means it must be a FragGeneralScreen. A null fragment does nothing.
     */
    public void callFragment(Fragment fragment) {
        if (fragment != null) {
            GVC.setCurrentFragment((FragGeneralScreen)fragment);
            FragmentManager fragmentManager = currentActivity.getSupportFragmentManager();

            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
        }
    }

    protected void setNavBackNext(int visibility) {
        if (navBackNext != null) {
            navBackNext.setVisibility(visibility);
        }
    }

    /**
     * Zero widths with weights split the footer row by proportion; e.g. (3f, 7f) gives back 30%
     * and next 70% of the width the two share. Nothing happens if either button is missing.
     */
    protected void setNavRatio(final float back, final float next) {
        if (btnBack != null && btnNext != null) {

            LinearLayout.LayoutParams backLayoutParams = new LinearLayout.LayoutParams(0,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, back);
            btnBack.setLayoutParams(backLayoutParams);

            LinearLayout.LayoutParams nextLayoutParams = new LinearLayout.LayoutParams(0,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, next);
            btnNext.setLayoutParams(nextLayoutParams);
        }
    }

    protected void resetNavRatio() {
        setNavRatio(3f,7f);
    }

    /**
     * The text and visibility change runs inside the Runnable given to
     * adjustFooterButtonsTextSize, with both buttons passed in so their text sizes are adjusted
     * together.
     */
    protected void setBackButton(final String text) {
        if (btnBack != null)
        {
            FragGeneralScreen.adjustFooterButtonsTextSize(new Button[]{btnNext, btnBack}, new Runnable() {
                @Override
                public void run() {
                    btnBack.setText(text);
                    btnBack.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    protected void setBackButton(final int visibility) {
        if (btnBack != null)
        {
            FragGeneralScreen.adjustFooterButtonsTextSize(new Button[]{btnNext, btnBack}, new Runnable() {
                @Override
                public void run() {
                    btnBack.setVisibility(visibility);
                }
            });
        }
    }

    /**
     * A disabled back button is drawn at 40% opacity; unlike the setters above, there is no null
     * check here.
     */
    protected void setBackButtonEnabled(boolean enabled) {
        btnBack.setEnabled(enabled);
        double alpha_value = enabled ? 1 : 0.4;
        btnBack.setAlpha((float)alpha_value);
    }

    protected void setNextButton(final String text) {
        if (btnNext != null)
        {
            FragGeneralScreen.adjustFooterButtonsTextSize(new Button[]{btnNext, btnBack}, new Runnable() {
                @Override
                public void run() {
                    btnNext.setText(text);
                    btnNext.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    protected void setNextButton(final int visibility) {
        if (btnNext != null)
        {
            FragGeneralScreen.adjustFooterButtonsTextSize(new Button[]{btnNext, btnBack}, new Runnable() {
                @Override
                public void run() {
                    btnNext.setVisibility(visibility);
                }
            });
        }
    }

    /**
     * Every call repaints next red with white text, whether enabling or disabling, and only the
     * enabled state and alpha (1 or 0.4) change.
     */
    protected void setNextButtonEnabled(boolean enabled) {
        btnNext.setBackgroundColor(getResColor(R.color.BUTTON_RED));
        btnNext.setTextColor(Color.WHITE);
        btnNext.setEnabled(enabled);
        double alpha_value = enabled ? 1 : 0.4;
        btnNext.setAlpha((float)alpha_value);
    }

    protected void setNextButtonDisabledGrey(boolean disabled) {
        if(disabled) {
            btnNext.setBackgroundColor(getResColor(R.color.BUTTON_DARK_GRAY));
            btnNext.setTextColor(Color.GRAY);
            setNextButtonEnabled(false);
        } else {
            setNextButtonEnabled(true);
        }
    }

    /**
     * The resource helpers read through the dialog's context, which comes from the activity passed
     * to the constructor.
     */
    protected String getResString(int id) {
        return getContext().getResources().getString(id);
    }

    protected String[] getResStringArray(int id) {
        return getContext().getResources().getStringArray(id);
    }

    protected int getResColor(int id) {
        return getContext().getResources().getColor(id);
    }

    protected Drawable getResDrawable(int id) {
        return getContext().getResources().getDrawable(id);
    }

    /**
     * Reads the main activity's private preferences file named after the package, and returns def
     * when the tag is absent.
     */
    public String getStringPref(String tag, String def) {
        SharedPreferences settings = GVC.getMainActivity().getSharedPreferences(GVC.getPackageName(), Context.MODE_PRIVATE);

        return settings.getString(tag, def);
    }


    /**
     * Both hooks only dismiss by default; they are called for clicks on btnBack and btnNext.
     */
    protected void onBackButtonClicked() {
        dismiss();
    }

    protected void onNextButtonClicked() {
        dismiss();
    }
}
