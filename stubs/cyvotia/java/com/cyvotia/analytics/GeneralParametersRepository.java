// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.analytics;

import java.util.Map;

/** Parameters added to every event. */
public interface GeneralParametersRepository {
    Map<String, String> getGeneralParameters();
}
