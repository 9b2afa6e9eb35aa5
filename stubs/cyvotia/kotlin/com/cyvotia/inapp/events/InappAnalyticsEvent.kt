// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls. Kotlin,
// because the first-commit events call it with named arguments.
package com.cyvotia.inapp.events

/** The in-app system events share one name; the sub-event and general properties are parameters. */
internal open class InappAnalyticsEvent(
    subEvent: SubEvent,
    private val generalProperties: Map<String, String> = emptyMap()
) : CopilotSystemEvent(subEvent) {

    override fun getEventName(): String = "inapp_event"

    override fun getParametersMap(): MutableMap<String, String> {
        return super.getParametersMap().apply { putAll(generalProperties) }
    }
}
