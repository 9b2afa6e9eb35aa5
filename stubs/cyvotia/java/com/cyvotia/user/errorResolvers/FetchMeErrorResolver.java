// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.user.errorResolvers;

import com.cyvotia.core.network.networkLayer.rest.SpecificError;
import com.cyvotia.core.network.responses.errors.ServerError;
import com.cyvotia.user.model.enums.FetchMeError;

public class FetchMeErrorResolver {
    private final SpecificError<ServerError> mError;

    public FetchMeErrorResolver(SpecificError<ServerError> error) {
        mError = error;
    }

    /** The server's error code names the constant. */
    public FetchMeError resolve() {
        return FetchMeError.valueOf(mError.getError().getCode());
    }
}
