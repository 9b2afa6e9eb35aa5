// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.user.interfaces;

import com.cyvotia.core.network.interfaces.RequestListener;
import com.cyvotia.user.model.UserInfo;
import com.cyvotia.user.model.UserMeModel;
import com.cyvotia.user.model.enums.DeleteUserError;
import com.cyvotia.user.model.enums.FetchMeError;
import com.cyvotia.user.model.enums.UpdateDeviceDetailsError;
import com.cyvotia.user.model.enums.UpdateUserError;
import com.google.gson.JsonObject;

public interface UserAPI {
    void getUserDetails(RequestListener<UserMeModel, FetchMeError> listener);

    void deleteUser(RequestListener<Void, DeleteUserError> listener);

    void updateUserCustomSettings(JsonObject jsonCustomSettings, UserInfo userInfo, RequestListener<UserMeModel, UpdateUserError> listener);

    void updateDeviceDetails(String oneSignalPlayerId, boolean isOnAir, RequestListener<Void, UpdateDeviceDetailsError> listener);
}
