/*
 * Wraps an HTTP callback: ends utils' loading state first, then passes the result, null on
 * failure, to the wrapped callback when there is one.
 */
package com.garririx.sdk;

class SdkOrderCallback implements MQHttpCallback {
    final MQUtils utils;
    final MQHttpCallback callback;

    SdkOrderCallback(MQUtils utils, MQHttpCallback callback) {
        this.utils = utils;
        this.callback = callback;
    }

    @Override
    public void onResult(String result) {
        utils.loadEnd();
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
