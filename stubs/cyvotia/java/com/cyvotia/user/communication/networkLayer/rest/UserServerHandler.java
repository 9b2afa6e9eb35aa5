// Stand-in for the account/analytics SDK (com.cyvotia): the four calls UserManager makes, answered
// by LocalServer on the main looper (ConnectivityError with no active network).
package com.cyvotia.user.communication.networkLayer.rest;

import com.cyvotia.authentication.communication.requests.DeviceDetailsRequestObject;
import com.cyvotia.core.TokenProviderContainer;
import com.cyvotia.core.network.LocalServer;
import com.cyvotia.core.network.networkLayer.rest.ApiCallback;
import com.cyvotia.core.network.networkLayer.rest.SpecificError;
import com.cyvotia.core.network.responses.errors.ServerError;
import com.cyvotia.user.communication.requests.UpdateUserDetailsRequest;
import com.cyvotia.user.communication.responses.UserResponse;
import com.cyvotia.user.model.UserInfo;

public class UserServerHandler {
    private final TokenProviderContainer mTokens;

    /** The local server needs no app key. */
    public UserServerHandler(String appKey, TokenProviderContainer tokenProviderContainer) {
        mTokens = tokenProviderContainer;
    }

    public void getUserDetails(ApiCallback<UserResponse, ServerError> callback) {
        call(callback, () -> LocalServer.getUser(mTokens.getToken()));
    }

    public void deleteUser(ApiCallback<Void, ServerError> callback) {
        call(callback, () -> {
            LocalServer.deleteUser(mTokens.getToken());
            return null;
        });
    }

    /** Only the names are kept; custom settings are not stored. */
    public void updateUserSettings(String id, UpdateUserDetailsRequest request, ApiCallback<UserResponse, ServerError> callback) {
        UserInfo info = request.getUserInfo();
        call(callback, () -> LocalServer.updateNames(id, info == null ? null : info.getFirstName(), info == null ? null : info.getLastName()));
    }

    /** Nothing is kept for the device; a session is required. */
    public void updateCurrentDevice(DeviceDetailsRequestObject request, ApiCallback<Void, ServerError> callback) {
        call(callback, () -> {
            LocalServer.getUser(mTokens.getToken());
            return null;
        });
    }

    private interface ServerCall<T> {
        T run() throws LocalServer.Failure;
    }

    private static <T> void call(ApiCallback<T, ServerError> callback, ServerCall<T> serverCall) {
        LocalServer.post(() -> {
            T result;
            try {
                LocalServer.checkOnline();
                result = serverCall.run();
            } catch (LocalServer.Failure f) {
                callback.onFailure(new SpecificError<>(new ServerError(f.code)));
                return;
            }
            callback.onSuccess(result);
        });
    }
}
