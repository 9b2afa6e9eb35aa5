// Stand-in for the account/analytics SDK (com.cyvotia): what build() of every request chain
// gives. execute() runs the call on the main looper after the caller returns; with no active
// network, or when LocalServer fails, the listener gets the error constant of that name.
package com.cyvotia.core.network;

import com.cyvotia.core.network.interfaces.RequestListener;

public final class Request<T, E extends Enum<E>> {

    public interface Call<T, E> {
        void run(RequestListener<T, E> listener) throws LocalServer.Failure;
    }

    public static final class Builder<T, E extends Enum<E>> {
        private final Request<T, E> mRequest;

        public Builder(Class<E> errorType, Call<T, E> call) {
            mRequest = new Request<>(errorType, call);
        }

        public Request<T, E> build() {
            return mRequest;
        }
    }

    private final Class<E> mErrorType;
    private final Call<T, E> mCall;

    private Request(Class<E> errorType, Call<T, E> call) {
        mErrorType = errorType;
        mCall = call;
    }

    public void execute(final RequestListener<T, E> listener) {
        LocalServer.post(() -> {
            try {
                LocalServer.checkOnline();
                mCall.run(listener);
            } catch (LocalServer.Failure f) {
                listener.error(Enum.valueOf(mErrorType, f.code));
            }
        });
    }
}
