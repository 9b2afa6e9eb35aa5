// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.user.communication.requests;

import com.cyvotia.user.model.UserInfo;
import com.google.gson.JsonObject;

public class UpdateUserDetailsRequest {
    private final JsonObject mCustomSettings;
    private final UserInfo mUserInfo;

    public UpdateUserDetailsRequest(JsonObject customSettings, UserInfo userInfo) {
        mCustomSettings = customSettings;
        mUserInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }
}
