// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.core.network.networkLayer.rest;

public interface ApiCallback<T, E> {
    void onSuccess(T result);

    void onFailure(SpecificError<E> error);
}
