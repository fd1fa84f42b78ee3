package com.garririx.sdk;

/**
 * Receives the answer of an HTTP post (null when it failed).
 */
public interface MQHttpCallback {
    void onResult(String result);
}
