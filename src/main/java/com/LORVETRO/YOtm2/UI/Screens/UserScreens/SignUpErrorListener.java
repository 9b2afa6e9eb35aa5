/*
 * Turns a failed sign-up or elevation, given as the error constant's name plus its debug message,
 * into field errors on FragSignUp. It enables the screen again before choosing which fields get
 * which message. Names it doesn't list leave the error display as it was.
 */
package com.LORVETRO.YOtm2.UI.Screens.UserScreens;

import com.LORVETRO.YOtm2.R;

final class SignUpErrorListener {

    final FragSignUp screen;
    final String msgInvalidName, msgInvalidEmail, msgInvalidPass;


    SignUpErrorListener(final FragSignUp screen, final String msgInvalidName, final String msgInvalidEmail, final String msgInvalidPass) {
        this.screen = screen;
        this.msgInvalidName = msgInvalidName;
        this.msgInvalidEmail = msgInvalidEmail;
        this.msgInvalidPass = msgInvalidPass;
    }


    // error handlers
    public void onSignUpError(final String errorName, final String errorMsg) {
        // This runs before the switch, so the screen is usable again even when the error name
        // matches no case.
        screen.enableInterface(true);

        switch (errorName) {
            case "ConnectivityError":
                screen.showDialogNoConnection();
                break;

            case "InvalidEmail":
                screen.setErrorMessages(null, screen.getResString(R.string.msg_invalid_email), null);
                break;

            case "InvalidParameters":
                // The lowercased debug message is searched for keywords. For example, a message
                // that mentions email and password flags just those two fields, and a message that
                // names none of the three flags all of them.
                boolean isNameError = errorMsg.toLowerCase().contains("firstname");
                boolean isEmailError = errorMsg.toLowerCase().contains("email");
                boolean isPassError = errorMsg.toLowerCase().contains("password");
                if (isNameError || isEmailError || isPassError) screen.setErrorMessages(
                        isNameError ? msgInvalidName : null,
                        isEmailError ? msgInvalidEmail : null,
                        isPassError ? msgInvalidPass : null
                );
                else screen.setErrorMessages(msgInvalidName, msgInvalidEmail, msgInvalidPass);
                break;

            case "UserAlreadyExists":
                screen.setErrorMessages(null, screen.getResString(R.string.msg_account_exists), null);
                break;

            case "PasswordPolicyViolation":
                screen.setErrorMessages(null, null, msgInvalidPass);
                break;
        }
    }
}
