// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.authentication.interfaces;

public interface SessionLifeTimeListener {
    void onLoggedInSessionStarted(String sessionAccessToken);

    void onLoggedInSessionEnded();
}
