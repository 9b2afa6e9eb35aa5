// Stand-in for the account/analytics SDK (com.cyvotia): the failure of one server call.
package com.cyvotia.core.network.networkLayer.rest;

public class SpecificError<E> {
    private final E mError;

    public SpecificError(E error) {
        mError = error;
    }

    public E getError() {
        return mError;
    }
}
