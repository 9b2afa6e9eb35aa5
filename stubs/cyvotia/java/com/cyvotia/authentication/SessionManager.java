// Stand-in for the account/analytics SDK (com.cyvotia): not an SDK class. Holds the session and
// tells the listeners (the SDK's UserManager) when it starts or ends and when its user changes.
package com.cyvotia.authentication;

import com.cyvotia.authentication.interfaces.OnAuthenticatedUserChanged;
import com.cyvotia.authentication.interfaces.SessionLifeTime;
import com.cyvotia.authentication.interfaces.SessionLifeTimeListener;
import com.cyvotia.core.TokenProviderContainer;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.cyvotia.user.model.UserMeModel;
import com.cyvotia.user.model.enums.FetchMeError;

import java.util.ArrayList;
import java.util.List;

public class SessionManager implements SessionLifeTime, SessionLifeTime.SessionLifeTimeProvider,
        SessionLifeTime.AuthChangedListenerRegistry {
    private final TokenProviderContainer mTokens;
    private final List<SessionLifeTimeListener> mSessionListeners = new ArrayList<>();
    private final List<OnAuthenticatedUserChanged> mAuthListeners = new ArrayList<>();

    public SessionManager(TokenProviderContainer tokens) {
        mTokens = tokens;
    }

    @Override
    public SessionLifeTimeProvider getSessionLifeTimeProvider() {
        return this;
    }

    @Override
    public AuthChangedListenerRegistry getAuthChangedListenerRegistry() {
        return this;
    }

    @Override
    public void addListener(SessionLifeTimeListener listener) {
        mSessionListeners.add(listener);
    }

    @Override
    public void registerListener(OnAuthenticatedUserChanged listener) {
        mAuthListeners.add(listener);
    }

    /** Stores the token and tells the listeners; then runs once the new user has been fetched. */
    public void startSession(String token, Runnable then) {
        mTokens.setToken(token);
        for (SessionLifeTimeListener listener : mSessionListeners)
            listener.onLoggedInSessionStarted(token);
        userChanged(then);
    }

    /** Has the user refetched (whatever the outcome, then runs after it). */
    public void userChanged(final Runnable then) {
        for (OnAuthenticatedUserChanged listener : mAuthListeners) {
            listener.onAuthUserChanged(new RequestListener<UserMeModel, FetchMeError>() {
                @Override
                public void success(UserMeModel response) {
                    then.run();
                }

                @Override
                public void error(FetchMeError error) {
                    then.run();
                }
            });
        }
    }

    @Override
    public void performLogout() {
        mTokens.setToken(null);
        for (SessionLifeTimeListener listener : mSessionListeners)
            listener.onLoggedInSessionEnded();
    }
}
