// Stand-in for NoHttp (not served here): outcome of one request.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {
    private final int mCode;
    private final T mResult;
    private final Exception mException;

    Response(int code, T result, Exception exception) {
        mCode = code;
        mResult = result;
        mException = exception;
    }

    /** HTTP status, or -1 when no response arrived. */
    public int responseCode() {
        return mCode;
    }

    public T get() {
        return mResult;
    }

    /** Why no response arrived, or null. */
    public Exception getException() {
        return mException;
    }
}
