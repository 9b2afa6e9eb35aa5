// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.analytics;

import java.util.Collection;

public interface AnalyticsEventsGeneralParametersGetterRepository {
    Collection<GeneralParametersRepository> getGeneralParamsRepositories();
}
