/*
 * Builds the analytics general parameters for a user: a fixed SDK version string, the subclass's
 * user id, then any extra subclass properties.
 */
package com.cyvotia.user.analytics;

import com.cyvotia.analytics.GeneralParametersRepository;

import java.util.HashMap;
import java.util.Map;

public abstract class UserGeneralParamsRepository implements GeneralParametersRepository {

    private static class Key {
        private static final String COPILOT_SDK_VERSION = "copilot_sdk_version";
        private static final String USER_ID = "user_id";
    }

    @Override
    final public Map<String, String> getGeneralParameters() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(Key.COPILOT_SDK_VERSION, "5.3.3");
        parameters.put(Key.USER_ID, getUserId());
        // Extras are added last, so one using either key above replaces the built-in value.
        parameters.putAll(getAdditionalProperties());
        return parameters;
    }

    /**
     * The result is stored as is, so a null id is kept as a null value in the map.
     */
    protected abstract String getUserId();

    protected Map<String, String> getAdditionalProperties() {
        return new HashMap<>();
    }

}
