// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.user.analytics;

import com.cyvotia.user.model.UserMeModel;

public class CopilotUserGeneralParamsRepository extends UserGeneralParamsRepository {
    private UserMeModel mUserModel;

    public void setUserModel(UserMeModel userModel) {
        mUserModel = userModel;
    }

    @Override
    protected String getUserId() {
        return mUserModel != null && mUserModel.getUser() != null ? mUserModel.getUser().getID() : null;
    }
}
