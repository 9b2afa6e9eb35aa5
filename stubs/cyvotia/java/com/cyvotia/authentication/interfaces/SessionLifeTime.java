// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.authentication.interfaces;

public interface SessionLifeTime {
    SessionLifeTimeProvider getSessionLifeTimeProvider();

    AuthChangedListenerRegistry getAuthChangedListenerRegistry();

    void performLogout();

    interface SessionLifeTimeProvider {
        void addListener(SessionLifeTimeListener listener);
    }

    interface AuthChangedListenerRegistry {
        void registerListener(OnAuthenticatedUserChanged listener);
    }
}
