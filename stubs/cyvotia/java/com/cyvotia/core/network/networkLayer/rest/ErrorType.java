// Stand-in for the account/analytics SDK (com.cyvotia): implemented by every error enum.
package com.cyvotia.core.network.networkLayer.rest;

public interface ErrorType {
    /** Never null. */
    String getDebugMessage();
}
