/*
 * Reports a blocked in-app message. The sub event is fixed to InAppBlocked, and a reason entry
 * holding the chosen InAppBlockedReason's reportValue is added to the parent's parameters.
 * Optional general properties go to the parent.
 */
package com.cyvotia.inapp.events

internal class InAppBlockedAnalyticsEvent(
    private val reason: InAppBlockedReason,
    generalProperties: Map<String, String> = emptyMap()
) : InappAnalyticsEvent(
    subEvent = CopilotSystemEvent.SubEvent.InAppBlocked,
    generalProperties = generalProperties
) {

    internal enum class InAppBlockedReason(val reportValue: String) {
        TouchPointPolicy("touch_point_policy"),
        AppConditions("app_conditions"),
        InappDeactivated("inapp_deactivated")
    }

    override fun getParametersMap(): MutableMap<String, String> {
        return super.getParametersMap().apply {
            put("reason", reason.reportValue)
        }
    }
}
