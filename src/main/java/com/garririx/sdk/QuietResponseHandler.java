/*
 * Response handler for requests whose replies are not needed: a success is discarded and a failure
 * only prints its stack trace, with nothing passed back to the caller.
 */
package com.garririx.sdk;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class QuietResponseHandler extends AsyncHttpResponseHandler {
    final PostDataRunnable owner;

    QuietResponseHandler(PostDataRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        error.printStackTrace();
    }
}
