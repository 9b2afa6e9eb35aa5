// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.authentication.interfaces;

import com.cyvotia.core.network.interfaces.RequestListener;
import com.cyvotia.user.model.UserMeModel;
import com.cyvotia.user.model.enums.FetchMeError;

public interface OnAuthenticatedUserChanged {
    /** The listener gets the result of fetching the new user. */
    void onAuthUserChanged(RequestListener<UserMeModel, FetchMeError> userMeModelErrorRequestListener);
}
