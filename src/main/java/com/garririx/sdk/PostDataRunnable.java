/*
 * Sends param as a UTF-8 JSON body by asynchronous POST to url. run() only starts the request, and
 * QuietResponseHandler receives whatever comes back.
 */
package com.garririx.sdk;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.entity.StringEntity;

class PostDataRunnable implements Runnable {
    final Context context;
    final String url;
    final String param;

    PostDataRunnable(Context context, String url, String param) {
        this.context = context;
        this.url = url;
        this.param = param;
    }

    @Override
    public void run() {
        StringEntity entity = new StringEntity(param, "UTF-8");
        new AsyncHttpClient().post(context, url, entity, "application/json", new QuietResponseHandler(this));
    }
}
