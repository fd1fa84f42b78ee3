// Stand-in for NoHttp (not served here): download/request error type.
package com.yanzhenjie.nohttp.error;

public class ServerError extends Exception {
    public ServerError(String message) {
        super(message);
    }
}
