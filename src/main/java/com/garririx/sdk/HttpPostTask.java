/*
 * Runnable that posts data as UTF-8 to url through HttpPostClient.postUtf8. The result comes back
 * as the call's return value, so the request runs on whatever thread executes run(). With a null
 * callback the result is dropped.
 */
package com.garririx.sdk;

import java.util.Map;

class HttpPostTask implements Runnable {
    final String url;
    final String data;
    final Map properties;
    final MQHttpCallback callback;

    HttpPostTask(String url, String data, Map properties, MQHttpCallback callback) {
        this.url = url;
        this.data = data;
        this.properties = properties;
        this.callback = callback;
    }

    @Override
    public void run() {
        String result = HttpPostClient.postUtf8(url, data, properties);
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
