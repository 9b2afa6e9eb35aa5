// Stand-in for the account/analytics SDK (com.cyvotia): only the members this app calls.
package com.cyvotia.core.network.interfaces;

public interface RequestListener<T, E> {
    void success(T response);

    void error(E error);
}
