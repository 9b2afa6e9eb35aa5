// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.authentication.model.enums;

import com.cyvotia.core.network.networkLayer.rest.ErrorType;

public enum UpdateUserConsentError implements ErrorType {
    RequiresRelogin, ConnectivityError;

    @Override
    public String getDebugMessage() {
        return name();
    }
}
