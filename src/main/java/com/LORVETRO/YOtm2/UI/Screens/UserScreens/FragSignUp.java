/*
 * Runs a sign-up screen with name, email and password fields. It checks the entries locally, then
 * either elevates an anonymous user or signs up a new one through CopilotManager, and opens an
 * email verification dialog when that finishes. onCreateView binds the views and wires the buttons
 * and the focus and text listeners. It then builds the form by filling mainLinLayout. The skip
 * button swaps that same layout's children to a confirmation view and back. setErrorMessages
 * colors the fields, shows the error rows and records which fields count as focused;
 * SignUpErrorListener also calls it for errors from the server. isSignupSent and the per-field
 * edited flags decide when the focus listener may recolor a field.
 */
package com.LORVETRO.YOtm2.UI.Screens.UserScreens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.legacy.widget.Space;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomTextViewLink;
import com.LORVETRO.YOtm2.UI.CustomViews.ViewLinkAction;
import com.LORVETRO.YOtm2.UI.Dialogs.CustomBlurDialog;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragHome;
import com.cyvotia.authentication.model.enums.ElevateAnonymousUserError;
import com.cyvotia.authentication.model.enums.SignupError;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.cyvotia.user.model.UserMeModel;
import com.cyvotia.user.model.enums.FetchMeError;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.XMLReader;

public class FragSignUp extends FragGeneralUserActionScreen
{
    /**
     * The static block runs once, when the class loads, so TAG is registered with FBLog before any
     * FBLog.d call in this class uses it.
     */
    private final static String TAG = FragSignUp.class.getSimpleName();
    static { FBLog.addTagsToFile(TAG); }

    private TextInputEditText   inputName, inputEmail, inputPassword;
    private View.OnClickListener btnSignUpListener;
    private TextView            txtSkippingMsg, txtTtlName, txtNameError, txtTtlEmail,
                                txtEmailError, txtTtlPassword, txtPasswordError, txtPasswordErrorBullets,
                                txtSkipTtl, txtBenefit1, txtBenefit2, txtBenefit3, txtBenefit4;
    private CustomTextViewLink  txtLogin;
    private LinearLayout        layoutInputs, layoutNameError, layoutEmailError, layoutPasswordError,
                                mainLinLayout, layoutBenefits;
    private Button              btnSkip;
    private ViewLinkAction      loginLinkAction;
    private ImageButton         imgbtnPassEye;
    private Space[]             spacers;
    /**
     * Holds txtNameError's text size in pixels, read at creation. It is the upper bound whenever
     * the three error texts are autosized.
     */
    private int                 errorTextsMaxSize;

    /**
     * isLeavingScreenEnabled is true while the skip confirmation layout is shown. isSignupSent is
     * set on submit and never cleared here, and from then on the focus listener can gray fields.
     * isPassVisibilityInProgress is true only while the password transformation is being swapped.
     */
    private boolean             isPassVisible = false,
                                isLeavingScreenEnabled = false,
                                isNameErrorShown, isEmailErrorShown, isPassErrorShown,
                                isSignupSent = false, isPassVisibilityInProgress = false;
    /**
     * Indexes are 0 name, 1 email, 2 password. A false entry means that field is drawn gray. The
     * eye button ignores taps while entry 2 is false.
     */
    private boolean[]           inputsFocusStatus = { true, true, true };
    /**
     * Set by the text watchers when the user types and cleared at each submit. Once a field's flag
     * is set, the focus listener leaves that field's colors alone. They are AtomicBoolean so the
     * anonymous listeners, and the map in setupEffects, share one mutable holder per field.
     */
    private AtomicBoolean       isEmailEdited = new AtomicBoolean(false),
                                isNameEdited = new AtomicBoolean(false),
                                isPassEdited = new AtomicBoolean(false);

    public FragSignUp() { CopilotCustomScreenName = "Signup"; }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout ID is set before super.onCreateView, which returns the view searched below.
        setLayoutID(R.layout.fragment_signup);
        final View fragView = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(getResString(R.string.create_account_title));
        enableMenu(false); setBackButton(View.GONE);
        btnNext.setBackgroundColor(getResColor(R.color.pink_button));
        setNextButton(getResString(R.string.create_new_account_upper));

        spacers = new Space[] { (Space) fragView.findViewById(R.id.spacer0), (Space) fragView.findViewById(R.id.spacer1),
                (Space) fragView.findViewById(R.id.spacer2), (Space) fragView.findViewById(R.id.spacer3),
                (Space) fragView.findViewById(R.id.spacer4), (Space) fragView.findViewById(R.id.spacer5) };
        txtSkipTtl = (TextView) fragView.findViewById(R.id.txt_are_you_sure);
        layoutInputs = (LinearLayout) fragView.findViewById(R.id.signuplayout_layout_inputs);
        txtTtlName = (TextView) fragView.findViewById(R.id.signuplayout_txt_ttl_name);
        inputName = (TextInputEditText) fragView.findViewById(R.id.signuplayout_input_name);
        layoutNameError = (LinearLayout) fragView.findViewById(R.id.signuplayout_layout_name_error);
        txtNameError = (TextView) fragView.findViewById(R.id.signuplayout_txt_name_error);
        txtTtlEmail = (TextView) fragView.findViewById(R.id.signuplayout_txt_ttl_email);
        inputEmail = (TextInputEditText) fragView.findViewById(R.id.signuplayout_input_email);
        layoutEmailError = (LinearLayout) fragView.findViewById(R.id.signuplayout_layout_email_error);
        txtEmailError = (TextView) fragView.findViewById(R.id.signuplayout_txt_email_error);
        imgbtnPassEye = (ImageButton) fragView.findViewById(R.id.signuplayout_imgbtn_pass_eye);
        txtTtlPassword = (TextView) fragView.findViewById(R.id.signuplayout_txt_ttl_password);
        inputPassword = (TextInputEditText) fragView.findViewById(R.id.signuplayout_input_password);
        layoutPasswordError = (LinearLayout) fragView.findViewById(R.id.signuplayout_layout_password_error);
        txtPasswordError = (TextView) fragView.findViewById(R.id.signuplayout_txt_password_error);
        txtPasswordErrorBullets = (TextView) fragView.findViewById(R.id.signuplayout_txt_password_error_bullets);
        txtSkippingMsg = (TextView) fragView.findViewById(R.id.signuplayout_txt_skipping_msg);
        mainLinLayout = (LinearLayout) fragView.findViewById(R.id.signuplayout_layout);
        txtLogin = (CustomTextViewLink) fragView.findViewById(R.id.txt_login);
        txtBenefit1 = (TextView) fragView.findViewById(R.id.signuplayout_txt_benefit_1);
        txtBenefit2 = (TextView) fragView.findViewById(R.id.signuplayout_txt_benefit_2);
        txtBenefit3 = (TextView) fragView.findViewById(R.id.signuplayout_txt_benefit_3);
        txtBenefit4 = (TextView) fragView.findViewById(R.id.signuplayout_txt_benefit_4);
        layoutBenefits = (LinearLayout) fragView.findViewById(R.id.signuplayout_layout_benefits);
        btnSkip = (Button) fragView.findViewById(R.id.signuplayout_btn_skip);
        progressBar = (ProgressBar) fragView.findViewById(R.id.signuplayout_progressbar);


        // This is read before setupTexts and setErrorMessages, because both use it as the autosize
        // maximum.
        errorTextsMaxSize = (int) txtNameError.getTextSize();
        // setupButtons has to run before setupTexts, because setupTexts attaches loginLinkAction
        // to the login link and setupButtons is where that action is created.
        setupButtons();
        setupTexts(true);
        // This resets all three fields to black with no error rows. enableLeavingScreen(false)
        // then fills mainLinLayout with the form layout.
        setErrorMessages(null, null, null);
        enableLeavingScreen(false);
        setupEffects();
        setupBlur(true, 6, false, true);
        // These widgets are switched off together whenever enableInterface(false) is called, for
        // example while a request is in flight.
        setWidgetsToDisableOnAction(btnNext, inputName, inputEmail, imgbtnPassEye, inputPassword, txtLogin, btnSkip);
        enableInterface(true);
        return fragView;
    }


    /**
     * With isSetup true, the three error texts autosize from 1 px up to errorTextsMaxSize in 1 px
     * steps, and the other texts go through optimizeOversizeText. With false, autosizing is
     * cleared on all eight. onActivityCreated calls it with false after onCreateView has set it
     * up.
     */
    private void setupTexts(boolean isSetup) {
        ArrayList<TextView> errorTextViews = new ArrayList<>(Arrays.asList(txtNameError, txtEmailError, txtPasswordError));

        TextView[] textViews = { txtNameError, txtEmailError, txtPasswordError, txtSkippingMsg,
                txtBenefit1, txtBenefit2, txtBenefit3, txtBenefit4 };
        for (TextView txt : textViews)
            if (isSetup)
                if (errorTextViews.contains(txt)) setAutoSizeText(txt, 1, errorTextsMaxSize, 1, TypedValue.COMPLEX_UNIT_PX);
                else optimizeOversizeText(txt);
            else clearAutoSizeText(txt);

        if (isSetup) {
            // The login word is appended to the sentence so that addLink can find the same string
            // inside the text and make it clickable.
            String txtLoginLink = getString(R.string.already_have_account) + " " + getResString(R.string.login);
            txtLogin.setText(txtLoginLink);
            txtLogin.setLinkTextColor(getResColor(R.color.light_blue_link));
            txtLogin.addLink(getResString(R.string.login), loginLinkAction, false);
            optimizeOversizeText(txtLogin);
        }
    }


    private void setupButtons() {
        // The password starts masked, with the black eye icon.
        enablePasswordVisible(false);
        imgbtnPassEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the password field is grayed out because another field
                // has an error.
                if (!inputsFocusStatus[2]) return;
                togglePasswordVisible();
                inputPassword.requestFocus();
                // Focus returns to the password field and the cursor is placed after the last
                // character.
                inputPassword.setSelection(inputPassword.getText().length());
            }
        });

        loginLinkAction = new ViewLinkAction() {
            @Override
            public void run() {
                CopilotManager.Event.navigateToLogin();
                callFragment(new FragLogin());
            }
        };

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping takes two taps: the first shows the confirmation layout, and only a tap
                // while it is shown goes to FragHome.
                if (isLeavingScreenEnabled) callFragment(new FragHome());
                else enableLeavingScreen(true);
            }
        });

        btnSignUpListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In leaving mode the next button is labelled "back to signup", so it restores the
                // form instead of submitting.
                if (isLeavingScreenEnabled) enableLeavingScreen(false);
                else {
                    // The flag is set before copilotSignUp, so the focus listener's graying logic
                    // is already active for this attempt.
                    isSignupSent = true;
                    closeKeyboard();
                    copilotSignUp();
                }
            }
        };
    }


    @Override
    public void onNextClicked() { btnSignUpListener.onClick(btnNext); }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the pink background given to btnNext in onCreateView.
        btnNext.setBackgroundColor(getResColor(R.color.red));
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupTexts(false);
    }


    /**
     * A null argument means that field has no error, and a non-null one is shown as HTML. If at
     * least one message is non-null, every field without an error is grayed and marked unfocused;
     * if all are null, all three are black and focused. For example, (null, msg, null) leaves the
     * email field black with its error row visible, while name and password turn gray with
     * inputsFocusStatus false.
     */
    final void setErrorMessages(String errorName, String errorEmail, String errorPass) {
        FBLog.d(TAG, "setErrorMessages: " + " name: " + errorName + " email: " + errorEmail + "pass: " + errorPass);
        isNameErrorShown = (errorName != null);
        isEmailErrorShown = (errorEmail != null);
        isPassErrorShown = (errorPass != null);
        final String[] errorMessages = { errorName, errorEmail, errorPass };
        final View[] errorLayouts = { layoutNameError, layoutEmailError, layoutPasswordError };
        final TextView[] errorTextViews = { txtNameError, txtEmailError, txtPasswordError };
        final TextView[] titleTextViews = { txtTtlName, txtTtlEmail, txtTtlPassword };
        final TextInputEditText[] inputTextViews = { inputName, inputEmail, inputPassword };

        boolean isErrorShown = false;
        for (String errorMes : errorMessages)
            if (errorMes != null) {
                isErrorShown = true;
                break;
            }

        for (int i = 0; i < 3; i++)
            if (errorMessages[i] == null) {
                // INVISIBLE keeps the empty row's height, so the layout doesn't jump. The password
                // row is set to GONE further down instead.
                errorLayouts[i].setVisibility(View.INVISIBLE);
                if (isErrorShown) {
                    titleTextViews[i].setTextColor(getResColor(R.color.LIGHTGRAY));
                    inputTextViews[i].setTextColor(getResColor(R.color.LIGHTGRAY));
                    inputTextViews[i].setBackground(getResDrawable(R.drawable.input_line_gray));
                    inputsFocusStatus[i] = false;
                }
                else {
                    titleTextViews[i].setTextColor(getResColor(R.color.BLACK));
                    inputTextViews[i].setTextColor(getResColor(R.color.BLACK));
                    inputTextViews[i].setBackground(getResDrawable(R.drawable.input_line_black));
                    inputsFocusStatus[i] = true;
                }
            }
            else {
                errorLayouts[i].setVisibility(View.VISIBLE);
                titleTextViews[i].setTextColor(getResColor(R.color.BLACK));
                inputTextViews[i].setTextColor(getResColor(R.color.BLACK));
                inputTextViews[i].setBackground(getResDrawable(R.drawable.input_line_black));
                errorTextViews[i].setText(Html.fromHtml(errorMessages[i]));
                setAutoSizeText(errorTextViews[i], 1, errorTextsMaxSize, 1, TypedValue.COMPLEX_UNIT_PX);
                inputsFocusStatus[i] = true;
            }

        // Without a password error, spacer 2 takes weight 1. With one it shrinks to weight 0.1,
        // leaving room for the bullet list.
        if (errorPass == null) {
            layoutPasswordError.setVisibility(View.GONE);
            spacers[2].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        else {
            spacers[2].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, .1f));

            // The tag handler acts when the closing body tag is reached. It splits the converted
            // text on newlines, clears the output, which also drops any spans, and rebuilds it as
            // one bullet line per non-empty line.
            txtPasswordErrorBullets.setText(Html.fromHtml(Langs.getHtmlString("valid_pass_bullets"), null, new Html.TagHandler() {
                public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                    if (tag.equals("body") && !opening) {
                        String[] bullets = output.toString().split("\n");
                        String splitBullet;
                        output.clear();
                        // Bullets of 40 characters or more are wrapped once. The loop keeps the
                        // last blank found before index 40 and stops at the first blank at or past
                        // 40. For example, with blanks at 10, 25, 38 and 45 it splits at 38, and
                        // the rest goes on a new line indented by two spaces. If no blank exists
                        // at or past 40, the bullet is left whole. The search starts at index 1,
                        // so a blank at index 0 is skipped.
                        final int midLocation = 40;
                        for (String bullet : bullets)
                            if (!bullet.isEmpty()) {
                                if (bullet.length() >= midLocation) {
                                    // break the line at the last blank before the first blank past midLocation
                                    int indexBlank = 0;
                                    int temp = 0;
                                    while (true) {
                                        temp = bullet.indexOf(" ", temp + 1);
                                        if (temp == -1) break;
                                        else if (temp >= midLocation) break;
                                        indexBlank = temp;
                                    }
                                    if (temp == -1) splitBullet = bullet;
                                    else splitBullet = bullet.substring(0, indexBlank) + "\n  " + bullet.substring(indexBlank);
                                }
                                else splitBullet = bullet;

                                // Each kept line is prefixed with a bullet character and ends with
                                // a newline.
                                output.append("\u2022 " + splitBullet + "\n");
                            }

                    }
                }
            }));

            layoutPasswordError.setVisibility(View.VISIBLE);
        }

        int currentGrayEyeRes = R.drawable.eye_gray;
        // When only the name or email is wrong, the password field is gray, so the eye is gray
        // too. Otherwise the eye is black while the password is masked and gray while it is
        // visible.
        if (errorPass == null && (errorName != null || errorEmail != null)) imgbtnPassEye.setImageResource(R.drawable.eye_gray);
        else imgbtnPassEye.setImageResource(!isPassVisible ? R.drawable.eye_black : currentGrayEyeRes);
    }


    /**
     * Clears all error state and then rebuilds mainLinLayout from the same view objects, in a
     * fixed order for each mode.
     */
    private void enableLeavingScreen(boolean enable) {
        FBLog.d(TAG, "enableLeavingScreen: " + enable);
        closeKeyboard();
        setErrorMessages(null, null, null);
        isLeavingScreenEnabled = enable;
        // A view can only have one parent, so every child has to be detached here before the
        // arrays below are added back.
        mainLinLayout.removeAllViews();

        View[] mainChildren;
        if (enable) {
            layoutInputs.setVisibility(View.GONE);
            txtSkipTtl.setVisibility(View.VISIBLE);
            txtSkippingMsg.setVisibility(View.VISIBLE);
            layoutBenefits.setGravity(Gravity.CENTER_VERTICAL);
            setNextButton(getResString(R.string.back_to_signup_upper));
            // spacers[1] is used only in leaving mode; in form mode it is left out and hidden.
            // spacers[2]'s weight is also changed by setErrorMessages.
            mainChildren = new View[]{ spacers[0], txtSkipTtl, spacers[1], txtSkippingMsg, spacers[2],
                    layoutBenefits, spacers[3], txtLogin, spacers[4], spacers[5] };
            spacers[1].setVisibility(View.VISIBLE);
        }
        else {
            layoutInputs.setVisibility(View.VISIBLE);
            txtSkipTtl.setVisibility(View.GONE);
            txtSkippingMsg.setVisibility(View.GONE);
            layoutBenefits.setGravity(Gravity.TOP);
            setNextButton(getResString(R.string.create_new_account_upper));
            mainChildren = new View[]{ spacers[0], layoutInputs, spacers[2], txtLogin, spacers[3],
                    layoutBenefits, spacers[4], spacers[5] };
            spacers[1].setVisibility(View.GONE);
        }

        for (View currentView : mainChildren) mainLinLayout.addView(currentView);
    }


    /**
     * Maps each input to its edited flag, so one text-watcher loop and one focus listener can
     * serve all three fields.
     */
    private void setupEffects() {
        final HashMap<View, AtomicBoolean> keyPressed = new HashMap<View, AtomicBoolean>(){{
            put(inputName, isNameEdited);
            put(inputEmail, isEmailEdited);
            put(inputPassword, isPassEdited);
        }};

        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This map is rebuilt on every focus change because put copies the boolean values,
                // and a map built once would keep stale error states.
                final HashMap<View, Boolean> isErrorShown = new HashMap<View, Boolean>(){{
                    put(inputName, isNameErrorShown);
                    put(inputEmail, isEmailErrorShown);
                    put(inputPassword, isPassErrorShown);
                }};

                if (isSignupSent) {
                    // The listener recolors only after a submit, and only fields that show no
                    // error and haven't been typed in since then. Focused fields turn black and
                    // unfocused ones gray, and inputsFocusStatus follows the same state.
                    if (!isErrorShown.get(v) && !keyPressed.get(v).get()) {
                        int colorId = hasFocus ? R.color.BLACK : R.color.LIGHTGRAY;
                        int lineId = hasFocus ? R.drawable.input_line_black : R.drawable.input_line_gray;
                        // The list order matches inputsFocusStatus: name 0, email 1, password 2.
                        int inputIndex = Arrays.asList(inputName, inputEmail, inputPassword).indexOf(v);

                        inputsFocusStatus[inputIndex] = hasFocus;
                        ((TextInputEditText) v).setTextColor(getResColor(colorId));
                        ((TextInputEditText) v).setBackground(getResDrawable(lineId));

                        final HashMap<View, TextView> ttlTextViews = new HashMap<View, TextView>(){{
                            put(inputName, txtTtlName);
                            put(inputEmail, txtTtlEmail);
                            put(inputPassword, txtTtlPassword);
                        }};

                        ttlTextViews.get(v).setTextColor(getResColor(colorId));
                        // The password eye is black only when the field has focus and is masked;
                        // otherwise it is gray.
                        if (v == inputPassword) imgbtnPassEye.setImageResource((hasFocus && !isPassVisible) ? R.drawable.eye_black : R.drawable.eye_gray);
                    }
                }
            }
        };

        inputName.setOnFocusChangeListener(focusChangeListener);
        inputEmail.setOnFocusChangeListener(focusChangeListener);
        inputPassword.setOnFocusChangeListener(focusChangeListener);


        for (View editedView : keyPressed.keySet()) {
            ((TextInputEditText) editedView).addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {}
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Text changes during a password visibility swap are not counted as user
                    // edits.
                    if (editedView != inputPassword || !isPassVisibilityInProgress) keyPressed.get(editedView).set(true);
                }
            });
        }
    }


    /**
     * HideReturnsTransformationMethod shows the password as plain text with a gray eye.
     * PasswordTransformationMethod masks it and shows a black eye.
     */
    private void enablePasswordVisible(boolean enable) {
        isPassVisible = enable;
        // The flag stays raised only while the transformation is being replaced. During that time
        // the password text watcher does not mark the field as edited.
        isPassVisibilityInProgress = true;

        if (enable) {
            imgbtnPassEye.setImageResource(R.drawable.eye_gray);
            inputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        else {
            imgbtnPassEye.setImageResource(R.drawable.eye_black);
            inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        isPassVisibilityInProgress = false;
    }


    private void togglePasswordVisible() { enablePasswordVisible(!isPassVisible); }


    /**
     * Shows the verification dialog with a "send again" button (negative) and a "login now" button
     * (positive), with auto close turned off. "Login now" dismisses the dialog and goes to
     * FragHome. "Send again" requests a new link, cancels the dialog and keeps the blur shown.
     */
    private void openEmailVerificationPopup() {
        enableInterface(false);
        btnNext.setEnabled(false);
        progressBar.setVisibility(View.GONE);
        // The dialog is kept in a one-element final array, so the anonymous listeners defined in
        // its own builder chain can reach it once it has been assigned.
        final CustomBlurDialog[] dialog = new CustomBlurDialog[1];
        dialog[0] = new CustomBlurDialog().setDialogSizeRatio(.65f, 1).setButtonsText(getResString(R.string.send_again), getResString(R.string.login_now))
                .setEnableAutoCloseDialog(false)
                .setOnCreateListener(new CustomBlurDialog.CustomDialogListener() {
                    protected void onEvent(CustomBlurDialog dialog) {
                        // The cancel button gets a gray background and white text. Its existing
                        // left padding is reused on both sides, with zero vertical padding.
                        int btnPadding = dialog.btnCancel.getPaddingLeft();
                        dialog.btnCancel.setBackgroundDrawable(getResDrawable(R.drawable.btn_left_blur_dialog_gray));
                        dialog.btnCancel.setTextColor(getResColor(R.color.WHITE));
                        dialog.btnCancel.setPadding(btnPadding, 0, btnPadding, 0);
                    }
                })
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialogInterface.dismiss();
                                callFragment(new FragHome());
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                CopilotManager.sendVerificationLink(null);
                                dialogInterface.cancel();
                                enableInterface(false);
                                progressBar.setVisibility(View.GONE);
                                blurView.setVisibility(View.VISIBLE);
                                // After 500 ms the same dialog is shown again if FragSignUp is
                                // still the current fragment; otherwise the blur is hidden. Any
                                // exception along the way also hides the blur.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    public void run() {
                                        try {
                                            if (GVC.getCurrentFragment() instanceof FragSignUp) dialog[0].show();
                                            else try { blurView.setVisibility(View.GONE); }
                                                catch (Exception e) {}
                                        }
                                        catch (Exception e) {
                                            try { blurView.setVisibility(View.GONE); }
                                            catch (Exception ex) {}
                                        }
                                    }
                                }, 500);
                        }
                    }
                });

        // The body layout shows the user's email. After the dialog is built, all four texts are
        // brought to the smallest of their sizes. If the smaller button text is larger than that
        // size, both buttons drop to 80% of it: for example, texts at 30 px and buttons at 36 px
        // give buttons at 24 px.
        dialog[0].setMessageLayout(R.layout.layout_dilaog_email_varification_body, new ViewStub.OnInflateListener() {
            public void onInflate(ViewStub viewStub, View inflated) {
                ((AppCompatTextView) inflated.findViewById(R.id.email)).setText(GVC.copilotData.userEmail);
                dialog[0].addPostEvent(new CustomBlurDialog.CustomDialogListener() {
                    protected void onEvent(CustomBlurDialog dialog) {
                        final AppCompatTextView[] texts = { inflated.findViewById(R.id.title), inflated.findViewById(R.id.body1),
                                inflated.findViewById(R.id.email), inflated.findViewById(R.id.body2) };

                        optimizeOversizeText(texts);

                        float allTextsSize = adjustAllToSmallestTextSize(texts);
                        float btnsSize = Math.min(dialog.btnOk.getTextSize(), dialog.btnCancel.getTextSize());

                        if (btnsSize > allTextsSize) {
                            for (final Button btn : new Button[] { dialog.btnOk, dialog.btnCancel }) {
                                clearAutoSizeText(btn);
                                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, allTextsSize * .8f);
                            }
                        }
                    }
                });
            }
        });

        dialog[0].show();
    }


    private void copilotSignUp() {
        // Clearing the edited flags lets the focus listener gray untouched fields again after this
        // submit. Clearing focus removes the cursor from each field.
        isNameEdited.set(false);
        isEmailEdited.set(false);
        isPassEdited.set(false);
        for (final TextInputEditText view : new TextInputEditText[] { inputEmail, inputName, inputPassword })
            try { view.clearFocus(); }
            catch (Exception e) {}

        // The name is trimmed and runs of spaces collapse to one, so "  Ann   Lee " becomes "Ann
        // Lee". The email is only trimmed, and the password is used exactly as typed.
        final String name = inputName.getText().toString().trim().replaceAll("  +", " ");
        final String email = inputEmail.getText().toString().trim();
        final String pass = inputPassword.getText().toString();

        final String msgInvalidEmail = getResString(R.string.msg_invalid_email);
        final String msgInvalidPass = getResString(R.string.msg_invalid_pass);
        final String msgInvalidName = getResString(R.string.msg_enter_3_letters);

        final boolean isValidName = isNameValid(name);
        final boolean isValidEmail = isEmailValid(email);
        final boolean isValidPass = isPassValid(pass);

        // If any local check fails, only the failing fields get messages and no request is sent.
        if (!isValidName || !isValidEmail || !isValidPass) setErrorMessages(isValidName ? null : msgInvalidName, isValidEmail ? null : msgInvalidEmail, isValidPass ? null : msgInvalidPass);
        else {
            // The interface stays disabled while the request runs. SignUpErrorListener enables it
            // again on an error.
            enableInterface(false);
            // Both callbacks open the verification popup, because error calls success(null).
            final RequestListener<UserMeModel, FetchMeError> fetchUserListener = new RequestListener<UserMeModel, FetchMeError>() {
                @Override
                public void success(UserMeModel result) {
                    openEmailVerificationPopup();
                }

                @Override
                public void error(FetchMeError error) {
                    success(null);
                }
            };

            final Runnable signUpUser = new Runnable() {
                @Override
                public void run() {
                    // The success callback is empty here; the popup is opened only from
                    // fetchUserListener, which is passed as the last argument.
                    CopilotManager.signUpUser(email, pass, name, null, new RequestListener<Void, SignupError>() {
                        @Override
                        public void success(Void result) {}

                        @Override
                        public void error(SignupError error) {
                            new SignUpErrorListener(FragSignUp.this, msgInvalidName, msgInvalidEmail, msgInvalidPass).onSignUpError(error.name(), error.getDebugMessage());
                        }
                    }, fetchUserListener);
                }
            };

            // An anonymous user is elevated first. If the elevation fails with
            // CannotElevateANonAnonymousUser, a normal sign-up runs instead, and every other error
            // goes to SignUpErrorListener.
            if (GVC.copilotData.isAnonymousUser) CopilotManager.elevateAnonymousUser(
                    email, pass, name, null, new RequestListener<Void, ElevateAnonymousUserError>() {
                        public void success(Void result) {}

                        public void error(ElevateAnonymousUserError error) {
                            if (error == ElevateAnonymousUserError.CannotElevateANonAnonymousUser) signUpUser.run();
                            else new SignUpErrorListener(FragSignUp.this, msgInvalidName, msgInvalidEmail, msgInvalidPass).onSignUpError(error.name(), error.getDebugMessage());
                        }
                    }, fetchUserListener
            );
            else signUpUser.run();
        }
    }
}
