// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.user.errorResolvers;

import com.cyvotia.core.network.networkLayer.rest.SpecificError;
import com.cyvotia.core.network.responses.errors.ServerError;
import com.cyvotia.user.model.enums.DeleteUserError;

public class DeleteUserErrorResolver {
    private final SpecificError<ServerError> mError;

    public DeleteUserErrorResolver(SpecificError<ServerError> error) {
        mError = error;
    }

    /** The server's error code names the constant. */
    public DeleteUserError resolve() {
        return DeleteUserError.valueOf(mError.getError().getCode());
    }
}
