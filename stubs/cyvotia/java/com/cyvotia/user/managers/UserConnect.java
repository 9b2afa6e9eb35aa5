// Stand-in for the account/analytics SDK (com.cyvotia): Copilot...CopilotConnect.User, with the
// builder chains the app calls. It builds the SDK's own UserManager (GDPR-compliant, so events
// are logged only with the user's consent); fetchMe and deleteMe go through it.
package com.cyvotia.user.managers;

import android.content.Context;

import com.cyvotia.authentication.SessionManager;
import com.cyvotia.authentication.model.enums.ElevateAnonymousUserError;
import com.cyvotia.authentication.model.enums.ResetPasswordError;
import com.cyvotia.authentication.model.enums.SendVerificationEmailError;
import com.cyvotia.authentication.model.enums.UpdateUserConsentError;
import com.cyvotia.core.TokenProviderContainer;
import com.cyvotia.core.network.LocalServer;
import com.cyvotia.core.network.Request;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.cyvotia.user.model.UserMeModel;
import com.cyvotia.user.model.enums.DeleteUserError;
import com.cyvotia.user.model.enums.FetchMeError;

public class UserConnect {
    private final UserManager mUserManager;
    private final SessionManager mSession;
    private final TokenProviderContainer mTokens;

    public UserConnect(String appKey, Context context, SessionManager session, TokenProviderContainer tokens) {
        mUserManager = new UserManager(appKey, true, context, session, tokens);
        mSession = session;
        mTokens = tokens;
    }

    public ElevateBuilder elevateAnonymousUser() {
        return new ElevateBuilder();
    }

    public Request.Builder<UserMeModel, FetchMeError> fetchMe() {
        return new Request.Builder<>(FetchMeError.class, mUserManager::getUserDetails);
    }

    /** No mail is sent; a session is required. */
    public Request.Builder<Void, SendVerificationEmailError> sendVerificationEmail() {
        return new Request.Builder<>(SendVerificationEmailError.class, listener -> {
            LocalServer.getUser(mTokens.getToken());
            listener.success(null);
        });
    }

    public Request.Builder<Void, ResetPasswordError> resetPassword(String email) {
        return new Request.Builder<>(ResetPasswordError.class, listener -> {
            LocalServer.resetPassword(email);
            listener.success(null);
        });
    }

    public UpdateMeBuilder updateMe() {
        return new UpdateMeBuilder();
    }

    public Request.Builder<Void, DeleteUserError> deleteMe() {
        return new Request.Builder<>(DeleteUserError.class, mUserManager::deleteUser);
    }

    public class ElevateBuilder {
        public Request.Builder<Void, ElevateAnonymousUserError> withEmailPassword(String email, String password, String firstName, String lastName) {
            return new Request.Builder<>(ElevateAnonymousUserError.class, listener -> {
                LocalServer.elevate(mTokens.getToken(), email, password, firstName, lastName);
                mSession.userChanged(() -> listener.success(null));
            });
        }
    }

    public class UpdateMeBuilder {
        /** The user is refetched, so UserManager applies the new consent to analytics. */
        public Request.Builder<Void, UpdateUserConsentError> withCopilotAnalysisConsent(boolean consent) {
            return new Request.Builder<>(UpdateUserConsentError.class, listener -> {
                LocalServer.updateConsent(mTokens.getToken(), consent);
                mUserManager.getUserDetails(new RequestListener<UserMeModel, FetchMeError>() {
                    @Override
                    public void success(UserMeModel response) {
                        listener.success(null);
                    }

                    @Override
                    public void error(FetchMeError error) {
                        listener.success(null);
                    }
                });
            });
        }
    }
}
