// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.inapp.components

import android.app.Activity
import android.app.Dialog
import android.view.MotionEvent

class CopilotDialog(activity: Activity) : Dialog(activity) {
    private var onBackPressedAction: (() -> Unit)? = null
    private var onTouchOutsideAction: (() -> Unit)? = null

    fun setOnBackPressedAction(action: () -> Unit) {
        onBackPressedAction = action
    }

    fun setOnTouchOutsideAction(action: () -> Unit) {
        onTouchOutsideAction = action
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        onBackPressedAction?.invoke()
        super.onBackPressed()
    }

    // Dialog handles a touch here only when it cancels on an outside touch.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val cancelled = super.onTouchEvent(event)
        if (cancelled) onTouchOutsideAction?.invoke()
        return cancelled
    }
}
