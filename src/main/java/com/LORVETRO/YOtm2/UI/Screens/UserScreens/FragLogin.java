/*
 * Login screen that validates the email, sends the credentials through CopilotManager and, once
 * login and the user fetch both return, opens nextFragment (FragHome). onCreateView binds the
 * views and then calls setupButtons before setupTexts, because setupButtons creates
 * btnSignupLinkAction and setupTexts attaches it to the sign-up link. The main layout stays
 * invisible until a runnable posted in onViewCreated shows it. Skipping login goes through a
 * confirmation dialog and may register an anonymous user first. The back/next navigation bar is
 * hidden on creation and shown again in onDestroy.
 */
package com.LORVETRO.YOtm2.UI.Screens.UserScreens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomTextViewLink;
import com.LORVETRO.YOtm2.UI.CustomViews.ViewLinkAction;
import com.LORVETRO.YOtm2.UI.Dialogs.CustomBlurDialog;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragHome;
import com.cyvotia.authentication.model.enums.LoginError;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.cyvotia.user.model.UserMeModel;
import com.cyvotia.user.model.enums.FetchMeError;
import com.google.android.material.textfield.TextInputEditText;

/****************************************************************
 * login screen.
 * Click: {@link #btnLogin} -> username and password validation, {@link FragHome}.
 * Click: {@link #txtNoAccount} ->  {@link FragSignUp}.
 * Click: {@link #btnSkipLogin} ->  {@link FragHome}.
 * Click: {@link #btnForgotPass} -> {@link FragRecoverPassword}.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class FragLogin extends FragGeneralUserActionScreen
{
    // <editor-fold defaultState="collapsed" desc=" Params ">
    private static final String TAG = FragLogin.class.getSimpleName();   // append this to log outputs
    static { FBLog.addTagsToFile(TAG); }
    
    // Set invisible in onCreateView and made visible only when the runnable posted on rootView in
    // onViewCreated runs, so the form is not shown before that point.
    private LinearLayout mainLayout;
    
    private TextInputEditText   inputEmail;
    private TextInputEditText   inputPassword;
    private CustomTextViewLink  txtNoAccount;
    // Shown by showErrorMessages when the server rejects the login for a reason other than
    // connectivity; setupTexts may break its text onto two lines.
    private TextView            txtIncorrectEmailOrPass; // email or password error text.
    // Shown when the typed email fails isEmailValid, before any request is sent.
    private LinearLayout        frameLoginEmailError;
    private Button              btnLogin;
    private Button              btnSkipLogin;
    private Button              btnForgotPass;  // forgot password button.
    
    private ImageButton imgPassEyeIcon; // Switch password visibility and eye/noneye icon. 
    // Written only by enablePasswordVisible; it starts false and setupButtons also forces the
    // hidden state, so the field and the eye icon always start masked.
    private boolean isPassVisible = false;
    
    // The same instance is used by the already-logged-in shortcut, by the skip dialog and by a
    // completed login.
    FragGeneralScreen nextFragment = new FragHome(); // To move to next fragment.
    // </editor-fold>
    
    // <editor-fold defaultState="collapsed" desc=" Overrides ">
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // When already logged in, navigation is requested here, but the rest of the view is still
        // built and returned.
        if (GVC.copilotData.isLoggedIn) callFragment(nextFragment);
        
        FBLog.d(TAG, "-> onCreateView");
        // The layout id is set before calling the base onCreateView, whose returned view is the
        // source of every findViewById below.
        setLayoutID(R.layout.fragment_login); // General setup (menus, default blur, ...).
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = v.findViewById(R.id.mainLayout);
        mainLayout.setVisibility(View.INVISIBLE);
        
        setTitle(getResString(R.string.login_title));
        enableMenu(false);
        // The shared back/next bar is hidden for this screen; onDestroy makes it visible again.
        GVC.getMainActivity().navBackNext.setVisibility(View.GONE);
        
        // <editor-fold defaultState="collapsed" desc=" Initialize UI ">
        inputEmail  = v.findViewById(R.id.input_login_email);
        frameLoginEmailError = v.findViewById(R.id.frame_login_email_error);
        imgPassEyeIcon = v.findViewById(R.id.img_pass_eye_icon);
        inputPassword = v.findViewById(R.id.input_login_password);
        txtIncorrectEmailOrPass = v.findViewById(R.id.loginlayout_txt_incorrect_email_or_pass);
        btnForgotPass = v.findViewById(R.id.btn_login_forgot_password);
        btnLogin =  v.findViewById(R.id.btn_login);
        btnSkipLogin =  v.findViewById(R.id.btn_login_skip_for_now);
        txtNoAccount = v.findViewById(R.id.txt_no_account);
        // progressBar is inherited from the base screen rather than declared in this class.
        progressBar = v.findViewById(R.id.loginlayout_progressbar);
        // </editor-fold>
        setupButtons();
        // Must follow setupButtons: addLink receives btnSignupLinkAction, which is still null
        // until setupButtons assigns it.
        setupTexts();
        
        // Hide error messages.
        showErrorMessages(false, false);
        
        // <editor-fold defaultState="collapsed" desc=" Default setup ">
        // Default blur setup (can be changed later).
        setupBlur(true, 6, false, true);
        
        // Disable widgets on every click.
        setWidgetsToDisableOnAction(inputEmail, inputPassword, imgPassEyeIcon, btnForgotPass, btnLogin, btnSkipLogin, txtNoAccount);
        
        // </editor-fold>
        enableInterface(true);
        FBLog.d(TAG, "<- onCreateView");
        return v;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Posting defers the visibility change until the UI thread runs the queued runnable, after
        // this method returns.
        rootView.post(new Runnable() { @Override public void run()
        {
            mainLayout.setVisibility(View.VISIBLE);
        }});
    }
    
    @Override
    public void onDestroy()
    {
        // Undoes the GONE set in onCreateView so later screens get the navigation bar back.
        GVC.getMainActivity().navBackNext.setVisibility(View.VISIBLE);
        super.onDestroy();
    }
    // </editor-fold desc=" Overrides ">
    
    // <editor-fold defaultState="collapsed" desc=" Password ">
    // Sets the password character visibility on {@link FragLogin#inputPassword} and eye icon on {@link FragLogin#imgPassEyeIcon}
    private void enablePasswordVisible(boolean enable)
    {
        isPassVisible = enable;
        if (enable)
        {
            imgPassEyeIcon.setImageResource(R.drawable.eye_gray);
            // HideReturnsTransformationMethod shows the characters as typed, while
            // PasswordTransformationMethod masks them.
            inputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            
        } else {
            imgPassEyeIcon.setImageResource(R.drawable.eye_black);
            inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
    
    /**
     * Toggles the password visibility in the {@link FragLogin#inputPassword}.
     */
    private void togglePasswordVisible()
    {
        enablePasswordVisible(!isPassVisible);
    }
    
    // </editor-fold desc=" Password ">
    
    // <editor-fold defaultState="collapsed" desc=" Setup ">
    private void setupTexts()
    {
        // Forgot password text and link.
        btnForgotPass.setText( Html.fromHtml("<u>" + btnForgotPass.getText() + "</u>"));
        
        // Email or password error text.
        optimizeOversizeText(txtIncorrectEmailOrPass);
        // The check is deferred with addPostViewEvent so it reads the size left by
        // optimizeOversizeText instead of the declared size.
        addPostViewEvent(new Runnable()
        {
            public void run() // Set to 2 lines if text too small.
            {
                // Below 10sp the message switches to two lines with auto-size from 15 to 17 in
                // steps of 1, and the first space at or after the middle becomes a line break. For
                // "Incorrect email or password" (27 chars), indexOf(" ", 13) is 15, giving
                // "Incorrect email" over "or password".
                if (txtIncorrectEmailOrPass.getTextSize() < spToPx(10))
                {
                    txtIncorrectEmailOrPass.setLines(2);
                    FragGeneralScreen.clearAutoSizeText(txtIncorrectEmailOrPass);
                    FragGeneralScreen.setAutoSizeText(txtIncorrectEmailOrPass, 15,17,1);
                    StringBuilder txt = new StringBuilder(txtIncorrectEmailOrPass.getText());
                    try
                    {
                        // With no space after the middle, indexOf returns -1, setCharAt throws and
                        // the exception is ignored, so the text stays unbroken.
                        txt.setCharAt(txt.indexOf(" ", txt.length() / 2), '\n');
                    } catch (Exception err) {}
                    
                    txtIncorrectEmailOrPass.setText(txt);
                } else {
                    // Otherwise the message stays on one line at a fixed 13sp and is then shrunk
                    // only if it overflows.
                    txtIncorrectEmailOrPass.setLines(1);
                    FragGeneralScreen.clearAutoSizeText(txtIncorrectEmailOrPass);
                    txtIncorrectEmailOrPass.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                    FragGeneralScreen.optimizeOversizeText(txtIncorrectEmailOrPass);
                }
            }
        });
        
        // Don't have an account -> sign up text and link.
        String msgNoAccount =
            getResString(R.string.dont_have_an_account)
            + " " +
            getResString(R.string.signup);
        
        txtNoAccount.setText(msgNoAccount);
        txtNoAccount.setLinkTextColor(getResColor(R.color.light_blue_link));
        // Only the sign-up substring becomes a link, and tapping it runs btnSignupLinkAction.
        txtNoAccount.addLink(getResString(R.string.signup), btnSignupLinkAction, false);
        
        optimizeOversizeText(txtNoAccount);
    }
    
    /**
     * Screen button listeners.
     */
    private void setupButtons()
    {
        // Password visible setup.
        enablePasswordVisible(false);
        imgPassEyeIcon.setOnClickListener(new View.OnClickListener() { public void onClick(View v)
        {
            FragLogin.this.togglePasswordVisible();
            // After toggling, the cursor is placed at the end of the password text.
            inputPassword.setSelection(inputPassword.getText().length());
        }});
        
        
        // Forgot password.
        btnForgotPass.setOnClickListener(new View.OnClickListener() { public void onClick(View v)
        {
            callFragmentWithBack(new FragRecoverPassword());
        }});
        
        // Login.
        btnLogin.setOnClickListener(new View.OnClickListener() { public void onClick(View v)
        {
            closeKeyboard();
            copilotLogin();
        }});
        
        // Skip for now.
        btnSkipLogin.setOnClickListener(new View.OnClickListener() { public void onClick(View v)
        {
            // Disabled while the dialog is open so repeated taps cannot stack dialogs; it is
            // enabled again after any dialog button click.
            btnSkipLogin.setEnabled(false);

            final CustomBlurDialog alert = new CustomBlurDialog()
            .setMessageHtmlText(getResString(R.string.dialog_msg_skip_login))
            .setButtonsText(getResString(R.string.skip_for_now), getResString(R.string.btn_back))
            .setOnClickListener(new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Only BUTTON_NEGATIVE proceeds to nextFragment; any other button just closes
                    // the choice and re-enables the skip button.
                    if (which == DialogInterface.BUTTON_NEGATIVE)
                    {
                        if (!GVC.copilotData.isAnonymousUser)
                        {
                            // Both listeners are null, so navigation happens at once without
                            // waiting for the anonymous sign-up result.
                            CopilotManager.signUpAnonymousUser(null,null);
                        }
                        callFragment(nextFragment);
                    }
                    btnSkipLogin.setEnabled(true);
                }
            });
            alert.show();
        }});
        
        // If no account signup.
        btnSignupLinkAction = new ViewLinkAction()
        {
            @Override
            public void run()
            {
                CopilotManager.Event.navigateToSignup();
                callFragment(new FragSignUp());
            }
        };
    }
    
    // Null until setupButtons runs, which is why setupTexts must come after it.
    private ViewLinkAction btnSignupLinkAction;
    // </editor-fold>
    
    // <editor-fold defaultState="collapsed" desc=" Copilot login ">
    private void showErrorMessages(boolean showEmailError, boolean showIncorrectEmailPass)
    {
        FBLog.d(TAG, "showErrorMessages: " +
            " invalidEmail: " + showEmailError +
            " incorrectEmailPass: " + showIncorrectEmailPass);
        
        // Show or hide email error.
        frameLoginEmailError.setVisibility(showEmailError ?  View.VISIBLE : View.INVISIBLE);
        
        // Show or hide incorrect email or password.
        txtIncorrectEmailOrPass.setVisibility(showIncorrectEmailPass ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * Sends the login command via Copilot API.
     * If error, shows error on the screen.
     * Once the user data is fetched (or fetching it fails), goes to the next fragment.
     *
     */
    private void copilotLogin()
    {
        // Check parameters.
        String email = inputEmail.getText().toString().trim();
        // An invalid email shows only the email error and returns before the interface is disabled
        // or any request is made.
        if (!isEmailValid(email))
        {
            showErrorMessages(true,false);
            return;
        }
        showErrorMessages(false,false);
        
        // Stays disabled until a callback re-enables it: the login error listener or the
        // user-fetch listener.
        enableInterface(false);
        
        CopilotManager.loginUser
        (
            email,
            inputPassword.getText().toString(),
            !GVC.isAppFirstLaunch(),
            new RequestListener<Void, LoginError>()
            {
                // A successful login needs no action here; navigation waits for the second
                // listener, which receives the fetched user.
                @Override
                public void success(Void object)
                {
                    // Nothing to do.
                }
                
                @Override public void error(LoginError error)
                {
                    enableInterface(true);
                    // A connectivity failure opens the no-connection dialog, and every other
                    // LoginError shows the incorrect email or password message.
                    if (error == LoginError.ConnectivityError)
                    {
                        FragLogin.this.showDialogNoConnection();
                    } else {
                        showErrorMessages(false,true);
                    }
                }
            },
            
            new RequestListener<UserMeModel, FetchMeError>()
            {
                @Override
                public void success(UserMeModel object)
                {
                    enableInterface(true);
                    callFragment(nextFragment);
                    
                }
                
                @Override public void error(FetchMeError error)
                {
                    // A failed user fetch is handled as a success with a null model, so the user
                    // still reaches nextFragment.
                    success(null);
                }
            }
        );
    }
    // </editor-fold desc=" Copilot login ">
}
