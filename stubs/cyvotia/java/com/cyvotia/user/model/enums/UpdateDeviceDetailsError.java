// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.user.model.enums;

import com.cyvotia.core.network.networkLayer.rest.ErrorType;

public enum UpdateDeviceDetailsError implements ErrorType {
    RequiresRelogin, ConnectivityError;

    @Override
    public String getDebugMessage() {
        return name();
    }
}
