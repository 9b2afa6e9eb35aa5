// Stand-in for the account/analytics SDK (com.cyvotia): a server's error answer. The code is the
// name of the error constant the client answers with (e.g. "RequiresRelogin").
package com.cyvotia.core.network.responses.errors;

public class ServerError {
    private final String mCode;

    public ServerError(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
