// Stand-in for the account/analytics SDK (com.cyvotia): a predefined event, with the constructor
// CopilotManager calls.
package com.cyvotia.analytics.predifined;

import com.cyvotia.analytics.AnalyticsEvent;
import com.cyvotia.analytics.CustomEventParameter;
import com.cyvotia.analytics.EventOrigin;

public class OnBoardingStartedAnalyticsEvent extends AnalyticsEvent {
    @CustomEventParameter("flow_id")
    private final String mFlowId;

    public OnBoardingStartedAnalyticsEvent(String flowId, String screenName) {
        super("onboarding_started", screenName);
        mFlowId = flowId;
    }

    @Override
    public EventOrigin getEventOrigin() {
        return EventOrigin.User;
    }
}
