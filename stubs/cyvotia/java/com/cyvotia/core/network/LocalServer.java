// Stand-in for the account/analytics SDK (com.cyvotia): not an SDK class. The stand-in talks to
// this device-local "server" instead of the cloud service: users are kept in SharedPreferences,
// a session token is the user's id, and a failure carries the name of the error constant.
package com.cyvotia.core.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.cyvotia.user.communication.responses.UserResponse;
import com.google.gson.Gson;

import java.util.Map;
import java.util.UUID;

public final class LocalServer {

    public static final class Failure extends Exception {
        public final String code;

        public Failure(String code) {
            super(code);
            this.code = code;
        }
    }

    private static class Record {
        String email, password, firstName, lastName;
        boolean consent, anonymous;
    }

    private static final Gson GSON = new Gson();
    private static Context sContext;
    private static SharedPreferences sUsers;

    private LocalServer() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sUsers = sContext.getSharedPreferences("cyvotia_standin_users", Context.MODE_PRIVATE);
    }

    /** Answers come on the main looper after the caller returns, as from the network. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void checkOnline() throws Failure {
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            throw new Failure("ConnectivityError");
    }

    /** Returns the new user's session token. */
    public static String signup(String email, String password, String firstName, String lastName, boolean consent) throws Failure {
        validate(email, password, firstName);
        Record r = new Record();
        r.consent = consent;
        setCredentials(r, email, password, firstName, lastName);
        String id = UUID.randomUUID().toString();
        save(id, r);
        return id;
    }

    public static String signupAnonymously(boolean consent) throws Failure {
        Record r = new Record();
        r.consent = consent;
        r.anonymous = true;
        String id = UUID.randomUUID().toString();
        save(id, r);
        return id;
    }

    /** An unknown email or a wrong password both give Unauthorized. */
    public static String login(String email, String password) throws Failure {
        String id = findByEmail(email);
        if (id == null || !load(id).password.equals(password))
            throw new Failure("Unauthorized");
        return id;
    }

    public static UserResponse getUser(String token) throws Failure {
        Record r = loadSession(token);
        return new UserResponse(token, r.email, r.firstName, r.lastName, r.consent, r.anonymous);
    }

    public static void elevate(String token, String email, String password, String firstName, String lastName) throws Failure {
        Record r = token == null ? null : load(token);
        if (r == null || !r.anonymous)
            throw new Failure("CannotElevateANonAnonymousUser");
        validate(email, password, firstName);
        r.anonymous = false;
        setCredentials(r, email, password, firstName, lastName);
        save(token, r);
    }

    public static void updateConsent(String token, boolean consent) throws Failure {
        Record r = loadSession(token);
        r.consent = consent;
        save(token, r);
    }

    /** Null names are left as they are. */
    public static UserResponse updateNames(String token, String firstName, String lastName) throws Failure {
        Record r = loadSession(token);
        if (firstName != null) r.firstName = firstName;
        if (lastName != null) r.lastName = lastName;
        save(token, r);
        return getUser(token);
    }

    public static void deleteUser(String token) throws Failure {
        loadSession(token);
        sUsers.edit().remove(token).apply();
    }

    /** No mail is sent; only the address is checked. */
    public static void resetPassword(String email) throws Failure {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches())
            throw new Failure("InvalidParameters");
    }

    // Password policy: at least 8 characters with an upper- and a lower-case letter.
    private static void validate(String email, String password, String firstName) throws Failure {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches())
            throw new Failure("InvalidEmail");
        if (firstName == null || firstName.trim().isEmpty())
            throw new Failure("InvalidParameters");
        if (password == null || password.length() < 8 || password.equals(password.toLowerCase()) || password.equals(password.toUpperCase()))
            throw new Failure("PasswordPolicyViolation");
        if (findByEmail(email) != null)
            throw new Failure("UserAlreadyExists");
    }

    private static void setCredentials(Record r, String email, String password, String firstName, String lastName) {
        r.email = email;
        r.password = password;
        r.firstName = firstName;
        r.lastName = lastName;
    }

    private static String findByEmail(String email) {
        for (Map.Entry<String, ?> e : sUsers.getAll().entrySet()) {
            Record r = GSON.fromJson((String) e.getValue(), Record.class);
            if (r.email != null && r.email.equalsIgnoreCase(email))
                return e.getKey();
        }
        return null;
    }

    private static Record loadSession(String token) throws Failure {
        Record r = token == null ? null : load(token);
        if (r == null)
            throw new Failure("RequiresRelogin");
        return r;
    }

    private static Record load(String id) {
        String json = sUsers.getString(id, null);
        return json == null ? null : GSON.fromJson(json, Record.class);
    }

    private static void save(String id, Record r) {
        sUsers.edit().putString(id, GSON.toJson(r)).apply();
    }
}
