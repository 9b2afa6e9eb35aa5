/*
 * Wraps the user endpoints of UserServerHandler and caches the fetched user in
 * mCurrentUserMeModel, which drives analytics. The constructor subscribes to session events: a
 * logged-in session start reapplies analytics settings from the cache, a session end clears the
 * cache, and an auth-user change triggers a fresh getUserDetails. updateAnalyticsTracking is the
 * one place that pushes the cached model into the analytics consent flag, user id and
 * general-parameter repository, and each change of the cache is followed by a call to it. Server
 * results reach callers through RequestListener, with failures mapped to enums by a per-call error
 * resolver.
 */
package com.cyvotia.user.managers;

import android.content.Context;

import com.cyvotia.analytics.AnalyticsEventsManager;
import com.cyvotia.authentication.communication.requests.ExtendedDeviceDetailsRequestObject;
import com.cyvotia.authentication.interfaces.OnAuthenticatedUserChanged;
import com.cyvotia.authentication.interfaces.SessionLifeTime;
import com.cyvotia.authentication.interfaces.SessionLifeTimeListener;
import com.cyvotia.core.TokenProviderContainer;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.cyvotia.core.network.networkLayer.rest.ApiCallback;
import com.cyvotia.core.network.networkLayer.rest.SpecificError;
import com.cyvotia.core.network.responses.errors.ServerError;
import com.cyvotia.user.analytics.CopilotUserGeneralParamsRepository;
import com.cyvotia.user.communication.networkLayer.rest.UserServerHandler;
import com.cyvotia.user.communication.requests.UpdateUserDetailsRequest;
import com.cyvotia.user.communication.responses.UserResponse;
import com.cyvotia.user.errorResolvers.DeleteUserErrorResolver;
import com.cyvotia.user.errorResolvers.FetchMeErrorResolver;
import com.cyvotia.user.errorResolvers.UpdateDeviceDetailsErrorResolver;
import com.cyvotia.user.errorResolvers.UpdateUserDetailsErrorResolver;
import com.cyvotia.user.interfaces.UserAPI;
import com.cyvotia.user.model.AccountStatus;
import com.cyvotia.user.model.UserInfo;
import com.cyvotia.user.model.UserMeModel;
import com.cyvotia.user.model.UserModelFactory;
import com.cyvotia.user.model.enums.DeleteUserError;
import com.cyvotia.user.model.enums.FetchMeError;
import com.cyvotia.user.model.enums.UpdateDeviceDetailsError;
import com.cyvotia.user.model.enums.UpdateUserError;
import com.google.gson.JsonObject;

import timber.log.Timber;

class UserManager implements UserAPI{

    private UserServerHandler mUserServerHandler;
    private Context mContext;
    private final SessionLifeTime mSessionLifeTime;
    private final Boolean mIsGdprCompliant;
    private final CopilotUserGeneralParamsRepository mUserGeneralParametersRepository;

    UserManager(String appKey, Boolean isGdprCompliant, Context context, SessionLifeTime sessionLifeTime, TokenProviderContainer tokenProviderContainer){
        this.mContext = context;
        mIsGdprCompliant = isGdprCompliant;
        mSessionLifeTime = sessionLifeTime;
        mUserServerHandler = new UserServerHandler(appKey,tokenProviderContainer);
        mUserGeneralParametersRepository = new CopilotUserGeneralParamsRepository();

        // The listeners are registered once per instance and refer back to this manager's cache.
        mSessionLifeTime.getSessionLifeTimeProvider().addListener(new SessionLifeTimeListener() {
            @Override
            public void onLoggedInSessionStarted(String sessionAccessToken) {
                // Only getUserDetails fills the cache, so if no fetch has succeeded yet this
                // applies the no-user state.
                updateAnalyticsTracking();
            }

            @Override
            public void onLoggedInSessionEnded() {
                Timber.d("User is logged out");
                // The cache must be cleared before the update so it drops the user repository,
                // sets the analytics user id to null and, when GDPR-compliant, stops event
                // logging.
                mCurrentUserMeModel = null;
                updateAnalyticsTracking();            }
        });

        mSessionLifeTime.getAuthChangedListenerRegistry().registerListener(new OnAuthenticatedUserChanged() {
            @Override
            public void onAuthUserChanged(RequestListener<UserMeModel, FetchMeError> userMeModelErrorRequestListener) {
                // The caller's listener is passed on, so it receives the refreshed model or the
                // resolved FetchMeError.
                getUserDetails(userMeModelErrorRequestListener);
            }
        });
    }


    /**
     * Mirrors the cached model into the AnalyticsEventsManager singleton: consent flag,
     * general-parameter repository membership, the repository's model and the analytics user id.
     */
    private void updateAnalyticsTracking(){
        // Example: when not GDPR-compliant consent is true even with no user; when compliant, a
        // missing model, a null account status or any consent status other than Accept gives
        // false.
        boolean hasConsent = !mIsGdprCompliant || (mCurrentUserMeModel != null && mCurrentUserMeModel.getAccountStatus() != null &&
                mCurrentUserMeModel.getAccountStatus().getCopilotAnalysisConsentStatus() == AccountStatus.ConsentStatus.Accept);
        // The user parameters are attached to events only while a user is cached.
        if(mCurrentUserMeModel != null){
            AnalyticsEventsManager.getInstance().getAnalyticsEventsGeneralParametersRepository().addGeneralParametersRepository(mUserGeneralParametersRepository);
        } else {
            AnalyticsEventsManager.getInstance().getAnalyticsEventsGeneralParametersRepository().removeGeneralParametersRepository(mUserGeneralParametersRepository);
        }
        AnalyticsEventsManager.getInstance().setShouldLogEvents(hasConsent);

        // The repository takes its user data from this model, so it must be updated on logout as
        // well.
        mUserGeneralParametersRepository.setUserModel(mCurrentUserMeModel);
        // A model without a user object clears the analytics user id, the same as having no model.
        if(mCurrentUserMeModel != null && mCurrentUserMeModel.getUser() != null){
            AnalyticsEventsManager.getInstance().setUserId(mCurrentUserMeModel.getUser().getID());
        } else {
            AnalyticsEventsManager.getInstance().setUserId(null);
        }
    }

    /**
     * Cached current user; null before the first successful fetch and after logout, and read for
     * the user id when updating settings.
     */
    private UserMeModel mCurrentUserMeModel;

    @Override
    public void getUserDetails(final RequestListener<UserMeModel, FetchMeError> listener) {
        mUserServerHandler.getUserDetails(new ApiCallback<UserResponse, ServerError>() {
            @Override
            public void onSuccess(UserResponse result) {
                mCurrentUserMeModel = new UserModelFactory().createUser(result);
                mUserGeneralParametersRepository.setUserModel(mCurrentUserMeModel);
                updateAnalyticsTracking();

                if (listener != null) {
                    listener.success(mCurrentUserMeModel);
                }
            }

            @Override
            public void onFailure(SpecificError<ServerError> error) {
                if (listener != null) {
                    listener.error(new FetchMeErrorResolver(error).resolve());
                }
            }
        });
    }

    @Override
    public void deleteUser(final RequestListener<Void, DeleteUserError> listener) {
        mUserServerHandler.deleteUser(new ApiCallback<Void, ServerError>() {
            @Override
            public void onSuccess(Void result) {

                // Logout runs before the listener is notified.
                mSessionLifeTime.performLogout();

                if (listener != null) {
                    listener.success(result);
                }
            }

            @Override
            public void onFailure(SpecificError<ServerError> error) {
                if (listener != null) {
                    listener.error(new DeleteUserErrorResolver(error).resolve());
                }
            }
        });
    }

    @Override
    public void updateUserCustomSettings(JsonObject jsonCustomSettings, UserInfo userInfo, final RequestListener<UserMeModel, UpdateUserError> listener) {
        UpdateUserDetailsRequest request = new UpdateUserDetailsRequest(jsonCustomSettings, userInfo);

        // With no cached user the update request is sent with an empty id.
        String id = "";
        if (mCurrentUserMeModel != null && mCurrentUserMeModel.getUser() != null){
            id = mCurrentUserMeModel.getUser().getID();
        }

        mUserServerHandler.updateUserSettings(id, request, new ApiCallback<UserResponse, ServerError>() {
            @Override
            public void onSuccess(final UserResponse userResponse) {
                // After a successful update the user is fetched again so the cache and analytics
                // reflect the new settings.
                getUserDetails(new RequestListener<UserMeModel, FetchMeError>() {
                    @Override
                    public void success(UserMeModel userMeModel) {
                        if (listener != null) {
                            // The listener gets a model built from the update response, not the
                            // refetched one.
                            listener.success(new UserModelFactory().createUser(userResponse));
                        }
                    }

                    @Override
                    public void error(FetchMeError error) {
                        if (listener != null) {
                            //TODO: handle error
                            listener.success(new UserModelFactory().createUser(userResponse));
                        }
                    }
                });
            }

            @Override
            public void onFailure(SpecificError<ServerError> error) {
                if (listener != null) {
                    // Only the update call's own failure reaches the caller as an UpdateUserError.
                    listener.error(new UpdateUserDetailsErrorResolver(error).resolve());
                }
            }
        });
    }

    @Override
    public void updateDeviceDetails(String oneSignalPlayerId, boolean isOnAir, final RequestListener<Void, UpdateDeviceDetailsError> listener) {

        // Device details are gathered from the stored context together with the given push id and
        // on-air flag.
        ExtendedDeviceDetailsRequestObject requestObject = new ExtendedDeviceDetailsRequestObject(mContext, oneSignalPlayerId, isOnAir);

        mUserServerHandler.updateCurrentDevice(requestObject, new ApiCallback<Void, ServerError>() {
            @Override
            public void onSuccess(Void result) {
                if (listener != null) {
                    // The endpoint returns nothing, so success always carries null.
                    listener.success(null);
                }
            }

            @Override
            public void onFailure(SpecificError<ServerError> error) {
                if (listener != null) {
                    listener.error(new UpdateDeviceDetailsErrorResolver(error).resolve());
                }
            }
        });

    }
}
