// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.analytics;

import java.util.List;

public interface AnalyticsEventsGetterProvider {
    List<EventLogProvider> getEventLogProviders();
}
