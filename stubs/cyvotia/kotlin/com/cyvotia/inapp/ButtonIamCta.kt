// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.inapp

import android.app.Activity
import com.cyvotia.inapp.appNavigation.AppNavigationHandler

class ButtonIamCta(
    val displayButton: DisplayButton,
    val action: Action,
    val shouldDismissOnPress: Boolean,
    val ctaNameForReport: String,
) {
    /** Colors as Color.parseColor accepts them. */
    class DisplayButton(val text: String, val textColor: String, val backgroundColor: String)

    interface Action {
        fun preform(activity: Activity, appNavigationHandler: AppNavigationHandler?)
    }
}
