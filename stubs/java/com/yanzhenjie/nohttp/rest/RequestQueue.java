// Stand-in for NoHttp (not served here): runs requests on a thread pool, calls back on the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request on a pool thread and posts onStart, then onSucceed or onFailed, then onFinish
 * to the main thread. onFailed comes only when an exception left no response, so a 4xx or 5xx body
 * still reaches onSucceed. Unlike NoHttp, this stub has no caching and no way to cancel a request.
 */
public class RequestQueue {
    private final OkHttpNetworkExecutor mNetwork;
    private final ExecutorService mPool;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public RequestQueue(OkHttpNetworkExecutor network, int threadPoolSize) {
        mNetwork = network;
        mPool = Executors.newFixedThreadPool(Math.max(1, threadPoolSize), r -> {
            Thread t = new Thread(r, "NoHttp-request");
            t.setDaemon(true);
            return t;
        });
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        mPool.execute(() -> {
            mMain.post(() -> listener.onStart(what));
            Response<T> response;
            try {
                response = perform(request);
            } catch (Exception e) {
                response = new Response<>(-1, null, e);
            }
            final Response<T> result = response;
            mMain.post(() -> {
                try {
                    if (result.getException() == null) {
                        listener.onSucceed(what, result);
                    } else {
                        listener.onFailed(what, result);
                    }
                } finally {
                    listener.onFinish(what);
                }
            });
        });
    }

    private <T> Response<T> perform(Request<T> request) throws IOException {
        String params = request.encodedParams();
        HttpURLConnection conn;
        if (request.mMethod == RequestMethod.POST) {
            conn = mNetwork.execute(request.mUrl, request.mMethod,
                    "application/x-www-form-urlencoded; charset=UTF-8", params.getBytes(StandardCharsets.UTF_8));
        } else {
            String url = request.mUrl;
            if (!params.isEmpty()) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + params;
            }
            conn = mNetwork.execute(url, request.mMethod, null, null);
        }
        try {
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = stream.read(buf)) != -1; ) {
                        body.write(buf, 0, n);
                    }
                }
            }
            return new Response<>(code, request.parse(body.toByteArray()), null);
        } finally {
            conn.disconnect();
        }
    }
}
