// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls. The app
// reads the debug message of InvalidParameters to tell which field is invalid.
package com.cyvotia.authentication.model.enums;

import com.cyvotia.core.network.networkLayer.rest.ErrorType;

public enum SignupError implements ErrorType {
    ConnectivityError("No active network"),
    InvalidEmail("Invalid email"),
    InvalidParameters("firstName is required"),
    UserAlreadyExists("A user with this email already exists"),
    PasswordPolicyViolation("The password needs 8 characters with upper- and lower-case letters");

    private final String mDebugMessage;

    SignupError(String debugMessage) {
        mDebugMessage = debugMessage;
    }

    @Override
    public String getDebugMessage() {
        return mDebugMessage;
    }
}
