// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.analytics;

import java.util.Map;

public interface EventLogProvider {
    void activate();

    void deactivate();

    void setUserId(String userId);

    /** Fits the parameters to the provider's limits before logEvent. */
    Map<String, String> transformParameters(Map<String, String> parameters);

    void logEvent(String eventName, Map<String, String> parameters);

    String getProviderName();
}
