// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls. The
// stand-in has no in-app messages, so no renderer is ever run.
package com.cyvotia.inapp.renderers

import android.app.Activity
import com.cyvotia.inapp.appNavigation.AppNavigationHandler
import com.cyvotia.inapp.events.InAppDismissedAnalyticsEvent

abstract class BaseIamRenderer<T>(val iamModel: T) {
    var onDismissed: ((InAppDismissedAnalyticsEvent.DismissedType?) -> Unit)? = null
    var onRendered: ((Unit) -> Unit)? = null
    var onCtaInteracted: ((String, Map<String, String>) -> Unit)? = null

    abstract fun specificRender(activity: Activity, appNavigationHandler: AppNavigationHandler?)
}
