// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.user.errorResolvers;

import com.cyvotia.core.network.networkLayer.rest.SpecificError;
import com.cyvotia.core.network.responses.errors.ServerError;
import com.cyvotia.user.model.enums.UpdateDeviceDetailsError;

public class UpdateDeviceDetailsErrorResolver {
    private final SpecificError<ServerError> mError;

    public UpdateDeviceDetailsErrorResolver(SpecificError<ServerError> error) {
        mError = error;
    }

    /** The server's error code names the constant. */
    public UpdateDeviceDetailsError resolve() {
        return UpdateDeviceDetailsError.valueOf(mError.getError().getCode());
    }
}
