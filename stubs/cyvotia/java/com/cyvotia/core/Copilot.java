// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls. Accounts
// live in LocalServer on the device; setup builds the SDK's own UserManager (through UserConnect)
// and AnalyticsEventsDispatcherImpl (through AnalyticsEventsManager). No in-app messages are shown.
package com.cyvotia.core;

import android.app.Application;

import com.cyvotia.analytics.AbstractAnalyticsEvent;
import com.cyvotia.analytics.AnalyticsEventsManager;
import com.cyvotia.analytics.EventLogProvider;
import com.cyvotia.authentication.AuthConnect;
import com.cyvotia.authentication.SessionManager;
import com.cyvotia.core.network.LocalServer;
import com.cyvotia.thing.ThingConnect;
import com.cyvotia.user.managers.UserConnect;

import java.util.List;

public class Copilot {
    private static final String APP_KEY = "local";
    private static Copilot sInstance;

    public final Manage Manage;
    public final Report Report;

    /** Replaces any earlier instance. */
    public static void setup(Application application, List<EventLogProvider> eventLogProviders) {
        LocalServer.init(application);
        AnalyticsEventsManager.init(eventLogProviders);
        sInstance = new Copilot(application);
    }

    public static Copilot getInstance() {
        return sInstance;
    }

    private Copilot(Application application) {
        TokenProviderContainer tokens = new TokenProviderContainer(application);
        SessionManager session = new SessionManager(tokens);
        Manage = new Manage(new CopilotConnect(new AuthConnect(session, tokens),
                new UserConnect(APP_KEY, application, session, tokens), new ThingConnect(), tokens));
        Report = new Report();
    }

    public static class Manage {
        public final CopilotConnect CopilotConnect;

        Manage(CopilotConnect copilotConnect) {
            CopilotConnect = copilotConnect;
        }
    }

    public static class CopilotConnect {
        public final AuthConnect Auth;
        public final UserConnect User;
        public final ThingConnect Thing;
        private final TokenProviderContainer mTokens;

        CopilotConnect(AuthConnect auth, UserConnect user, ThingConnect thing, TokenProviderContainer tokens) {
            Auth = auth;
            User = user;
            Thing = thing;
            mTokens = tokens;
        }

        public TokenProviderContainer getAuthTokenProvider() {
            return mTokens;
        }
    }

    public static class Report {
        public void logEvent(AbstractAnalyticsEvent event) {
            AnalyticsEventsManager.getInstance().logEvent(event);
        }
    }
}
