// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.inapp.utils

import timber.log.Timber

object InappLog {
    fun log(message: String) {
        Timber.d(message)
    }
}
