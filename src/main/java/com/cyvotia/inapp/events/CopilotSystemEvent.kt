/*
 * Base for in-app analytics events. The origin is always App. The parent's parameters get a
 * copilot_event_name entry taken from the chosen SubEvent's reportValue. Subclasses supply only
 * the event name.
 */
package com.cyvotia.inapp.events

import com.cyvotia.analytics.AbstractAnalyticsEvent
import com.cyvotia.analytics.EventOrigin

internal abstract class CopilotSystemEvent(
    private val subEvent: SubEvent,
) : AbstractAnalyticsEvent() {

    enum class SubEvent(
        val reportValue: String,
    ) {
        InAppTriggered("in_app_triggered"),
        InAppDisplayed("in_app_displayed"),
        InAppClicked("in_app_clicked"),
        AppNavigationSupportedAction("app_navigation_supported_action"),
        SessionStarted("sdk_session_started"),
        SessionEnded("sdk_session_ended"),
        InAppDismissed("in_app_dismissed"),
        InAppBlocked("in_app_blocked")
    }

    abstract override fun getEventName(): String

    final override fun getEventOrigin(): EventOrigin {
        return EventOrigin.App
    }

    /**
     * Subclasses overriding this must call super, or copilot_event_name drops out of the map.
     */
    override fun getParametersMap(): MutableMap<String, String> {
        return super.getParametersMap().apply {
            put("copilot_event_name", subEvent.reportValue)
        }
    }
}
