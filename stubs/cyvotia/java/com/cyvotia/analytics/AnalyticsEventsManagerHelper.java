// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.analytics;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

final class AnalyticsEventsManagerHelper {
    private AnalyticsEventsManagerHelper() {
    }

    /** The @CustomEventParameter fields of the event's class and its superclasses; null stays null. */
    static Map<String, String> extractCustomParameters(AbstractAnalyticsEvent event) {
        Map<String, String> parameters = new HashMap<>();
        for (Class<?> type = event.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                CustomEventParameter parameter = field.getAnnotation(CustomEventParameter.class);
                if (parameter == null)
                    continue;
                try {
                    field.setAccessible(true);
                    Object value = field.get(event);
                    parameters.put(parameter.value(), value == null ? null : String.valueOf(value));
                } catch (IllegalAccessException e) {
                    Timber.w(e, "Cannot read parameter %s", parameter.value());
                }
            }
        }
        return parameters;
    }

    /** The event's own parameter map plus its origin. */
    static Map<String, String> extractPredefinedParameters(AbstractAnalyticsEvent event) {
        Map<String, String> parameters = event.getParametersMap();
        parameters.put("event_origin", event.getEventOrigin().name());
        return parameters;
    }
}
