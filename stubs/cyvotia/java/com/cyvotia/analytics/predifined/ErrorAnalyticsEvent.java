// Stand-in for the account/analytics SDK (com.cyvotia): a predefined event, with the constructor
// CopilotManager calls.
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.CustomEventParameter;
import com.cyvotia.analytics.EventOrigin;

public class ErrorAnalyticsEvent extends AnalyticsEvent {
    @CustomEventParameter("error_type")
    private final String mErrorType;

    public ErrorAnalyticsEvent(String errorType, String screenName) {
        super("error_report", screenName);
        mErrorType = errorType;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.App;
    }
}
