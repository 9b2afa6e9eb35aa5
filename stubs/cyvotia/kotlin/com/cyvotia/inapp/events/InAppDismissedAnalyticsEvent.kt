// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.inapp.events

class InAppDismissedAnalyticsEvent {
    enum class DismissedType { XButtonClicked, BackButton, TouchOutside }
}
