/*
 * Password recovery screen: the Next button calls onNextClicked, which validates the email and
 * asks CopilotManager to send a reset. On success a confirmation dialog appears, and its button
 * leads to a FragLogin instance. Errors either show an inline email message or open the
 * no-connection dialog. The inline message is auto-sized up to the text size it had at creation,
 * and the Next button is pink on this screen and set to red in onDestroyView.
 */
package com.LORVETRO.YOtm2.UI.Screens.UserScreens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Dialogs.CustomBlurDialog;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.cyvotia.authentication.model.enums.ResetPasswordError;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.google.android.material.textfield.TextInputEditText;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class FragRecoverPassword extends FragGeneralUserActionScreen
{
    // <editor-fold defaultState="collapsed" desc=" Params ">
    private TextInputEditText inputEmail;
    private LinearLayout layoutEmailError;
    private TextView txtEmailError;
    // Initial pixel size of the error text, truncated to int and captured before any auto-sizing;
    // setEmailErrorMessage uses it as the auto-size maximum.
    private int errorTextMaxSize;

    // Created with this fragment and opened by any button of the confirmation dialog.
    FragGeneralScreen nextFragment = new FragLogin(); // To move to next fragment.
    // </editor-fold desc=" Params ">
    
    // <editor-fold defaultState="collapsed" desc=" Overrides ">
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setLayoutID(R.layout.fragment_recover_password); // General setup (menus, default blur, ...).
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(getResString(R.string.recover_pass_title));
        enableMenu(false);
        setBackButton(getResString(R.string.btn_back));
        // Pink while this screen is shown; onDestroyView sets the shared button to red when the
        // view is torn down.
        btnNext.setBackgroundColor(getResColor(R.color.pink_button));
        setNextButton(getResString(R.string.recover_pass_upper));

        // <editor-fold defaultState="collapsed" desc=" Initialize UI ">
        inputEmail = v.findViewById(R.id.recoverpass_input_email);
        layoutEmailError = v.findViewById(R.id.recoverpass_layout_email_error);
        txtEmailError = v.findViewById(R.id.recoverpass_txt_email_error);
        progressBar = v.findViewById(R.id.recoverpass_progressbar);
        // Read before the first setEmailErrorMessage call, so no auto-sizing has changed it yet.
        errorTextMaxSize = (int)txtEmailError.getTextSize();
        setEmailErrorMessage(null);// hides the error message. 

        // </editor-fold desc=" Initialize UI ">
        
        // <editor-fold defaultState="collapsed" desc=" Default setup ">
        setupBlur(true, 6, false, true); // Default blur setup (can be changed later).
        
        // Disable widgets on every click.
        setWidgetsToDisableOnAction(inputEmail, txtEmailError, btnBack, btnNext);
        // </editor-fold desc=" Default setup ">
        enableInterface(true);
        return v;
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        btnNext.setBackgroundColor(getResColor(R.color.red));
    }
    // </editor-fold desc=" Overrides ">
    
    // <editor-fold defaultState="collapsed" desc=" Params ">
    private void setEmailErrorMessage(String htmlErrorText)
    {
        // null hides the error row; any other value is parsed as HTML, shown, and auto-sized
        // between 1 and errorTextMaxSize in steps of 1.
        if (htmlErrorText == null)
        {
            layoutEmailError.setVisibility(View.INVISIBLE);
        } else {
            layoutEmailError.setVisibility(View.VISIBLE);
            txtEmailError.setText(Html.fromHtml(htmlErrorText));
            setAutoSizeText(txtEmailError, 1,errorTextMaxSize,1,0);
        }
    }
    // </editor-fold desc=" Params ">
    
    // <editor-fold defaultState="collapsed" desc=" Copilot ">
    
    private void showRecoverPassConfirmationDialog()
    {
        // The first button text is null and the listener ignores which button was pressed, so the
        // dialog's only exit leads to nextFragment.
        CustomBlurDialog alert = new CustomBlurDialog()
            .setMessageHtmlText(Langs.getHtmlString("recover_pass_confirmation_dialog"))
            .setButtonsText(null,getResString(R.string.login_now))
            .setOnClickListener(new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int i)
            {
                callFragment(nextFragment);
            }});
        
        // After the dialog is built, the message's top padding plus 10dp is applied to both top
        // and bottom, keeping the left padding on both sides. With a top padding of 8px and
        // dpToPX(10) of 20px, both become 28px. The message text is then resized to fit.
        alert.addPostEvent(new CustomBlurDialog.CustomDialogListener()
        {
            @Override
            protected void onEvent(CustomBlurDialog dialog)
            {
                AppCompatTextView txtMsg = (AppCompatTextView) dialog.findViewById(R.id.txt_blur_dialog_message);
                int padd = txtMsg.getPaddingTop() + FragGeneralScreen.dpToPX(10);
                int paddL = txtMsg.getPaddingLeft();
                txtMsg.setPadding(paddL,padd,paddL,padd);
                dialog.adjustMessageTextSize();
            }
        });
        
        alert.show();
    }
    
    /**
     * User clicks next, copilot reset user password and move to login.
     */
    @Override
    public void onNextClicked()
    {
        copilotResetPassword();
    }
    
    /**
     * Sends the Reset Password command via Copilot API.
     * If error, shows error on the screen.
     * if success: shows the confirmation dialog.
     *
     */
    public void copilotResetPassword()
    {
        closeKeyboard();
        // Clears any earlier error first, so a stale message does not stay visible while a new
        // attempt runs.
        setEmailErrorMessage(null);
        
        // Check parameters.
        String email = inputEmail.getText().toString().trim();
        if (!isEmailValid(email))
        {
            setEmailErrorMessage(getResString(R.string.msg_invalid_email));
            return;
        }
        // Re-enabled by the success or error callback below, whichever arrives.
        enableInterface(false);
        
        CopilotManager.resetPassword
        (
            email,
            new RequestListener<Void, ResetPasswordError>()
            {
                @Override
                public void success(Void object)
                {
                    enableInterface(true);
                    FragRecoverPassword.this.showRecoverPassConfirmationDialog();
                }
                
                @Override
                public void error(ResetPasswordError error)
                {
                    enableInterface(true);
                    // InvalidParameters and EmailIsNotVerified both show the invalid-email
                    // message, and ConnectivityError opens the no-connection dialog. Any other
                    // error value only re-enables the interface, with no message.
                    switch (error)
                    {
                        case InvalidParameters:
                        case EmailIsNotVerified:
                            setEmailErrorMessage(getResString(R.string.msg_invalid_email));
                            break;
                        case ConnectivityError:
                            FragRecoverPassword.this.showDialogNoConnection();
                            break;
                    }
                }
            }
        );
    }
    
    // </editor-fold desc=" Copilot ">
    
}
