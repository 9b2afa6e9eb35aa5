/*
 * Holds the signed-in user's session in public fields and keeps one boolean preference in the
 * shared GlobalVarClass store. setUserMeModel copies the email and ID out of a user model and
 * marks the session as logged in and not anonymous. isUserVerefied reads that same model, so it
 * returns false until setUserMeModel has run.
 */
package com.LORVETRO.YOtm2.AppTools.copilot;

import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.cyvotia.user.model.AccountStatus;
import com.cyvotia.user.model.UserMeModel;

public class CopilotData
{
    public boolean isLoggedIn = false;
    public String userID;
    public String userEmail;
    public boolean isAnonymousUser = false;
    public UserMeModel userMeModel;
    /**
     * Preference key for the usage-data flag; the getter defaults to false when nothing is stored.
     */
    private final String usageDataLocalVar = "sendUsageData";
    public boolean isSilentLoginCompleted = false;

    public boolean getLocalUsageDataEnabled()
    {
        return GlobalVarClass.getInstance().getBooleanPref(usageDataLocalVar, false);
    }

    public void setLocalUsageDataEnabled(boolean state)
    {
        GlobalVarClass.getInstance().putPref(usageDataLocalVar, state);
    }

    public void setUserMeModel(UserMeModel model)
    {
        userMeModel = model;
        // A null model or user throws here, after userMeModel is already replaced but before the
        // login flags change.
        userEmail = userMeModel.getUser().getEmail();
        userID = userMeModel.getUser().getID();

        isLoggedIn = true;
        isAnonymousUser = false;
    }

    public boolean isUserVerefied()
    {
        if (userMeModel == null)
            return false;
        else
            return userMeModel.getAccountStatus().getEmailVerificationStatus() ==
                    AccountStatus.EmailVerificationStatus.Verified;
    }
}
