// Stand-in for the account/analytics SDK (com.cyvotia): Copilot...CopilotConnect.Auth, with the
// builder chains the app calls. Sign-up and login start a session through SessionManager.
package com.cyvotia.authentication;

import com.cyvotia.authentication.model.enums.LoginError;
import com.cyvotia.authentication.model.enums.LoginSilentlyError;
import com.cyvotia.authentication.model.enums.LogoutError;
import com.cyvotia.authentication.model.enums.SignupAnonymouslyError;
import com.cyvotia.authentication.model.enums.SignupError;
import com.cyvotia.core.TokenProviderContainer;
import com.cyvotia.core.network.LocalServer;
import com.cyvotia.core.network.Request;
import com.cyvotia.core.network.interfaces.RequestListener;

public class AuthConnect {
    private final SessionManager mSession;
    private final TokenProviderContainer mTokens;

    public AuthConnect(SessionManager session, TokenProviderContainer tokens) {
        mSession = session;
        mTokens = tokens;
    }

    public SignupBuilder signup() {
        return new SignupBuilder();
    }

    public LoginBuilder login() {
        return new LoginBuilder();
    }

    public Request.Builder<Void, LogoutError> logout() {
        return new Request.Builder<>(LogoutError.class, listener -> {
            mSession.performLogout();
            listener.success(null);
        });
    }

    /** The listener hears of success once the new user has been fetched. */
    private void start(String token, RequestListener<Void, ?> listener) {
        mSession.startSession(token, () -> listener.success(null));
    }

    public class SignupBuilder {
        private boolean mConsent;

        public SignupBuilder withCopilotAnalysisConsent(boolean consent) {
            mConsent = consent;
            return this;
        }

        public Request.Builder<Void, SignupError> withEmailPassword(String email, String password, String firstName, String lastName) {
            return new Request.Builder<>(SignupError.class,
                    listener -> start(LocalServer.signup(email, password, firstName, lastName, mConsent), listener));
        }

        public Request.Builder<Void, SignupAnonymouslyError> anonymously() {
            return new Request.Builder<>(SignupAnonymouslyError.class,
                    listener -> start(LocalServer.signupAnonymously(mConsent), listener));
        }
    }

    public class LoginBuilder {
        public Request.Builder<Void, LoginError> withEmailPassword(String email, String password) {
            return new Request.Builder<>(LoginError.class,
                    listener -> start(LocalServer.login(email, password), listener));
        }

        /** Resumes the stored session; without one (or if its user is gone) RequiresRelogin. */
        public Request.Builder<Void, LoginSilentlyError> silently() {
            return new Request.Builder<>(LoginSilentlyError.class, listener -> {
                String token = mTokens.getToken();
                LocalServer.getUser(token);
                start(token, listener);
            });
        }
    }
}
