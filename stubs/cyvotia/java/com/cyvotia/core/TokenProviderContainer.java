// Stand-in for the account/analytics SDK (com.cyvotia): keeps the session token in
// SharedPreferences, so a session survives a restart until logout.
package com.cyvotia.core;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenProviderContainer {
    private static final String KEY_TOKEN = "token";
    private final SharedPreferences mPrefs;

    public TokenProviderContainer(Context context) {
        mPrefs = context.getSharedPreferences("cyvotia_standin_session", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return mPrefs.getString(KEY_TOKEN, null);
    }

    /** Null ends the session. */
    public void setToken(String token) {
        mPrefs.edit().putString(KEY_TOKEN, token).apply();
    }

    public boolean canLoginSilently() {
        return getToken() != null;
    }
}
