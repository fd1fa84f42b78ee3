// Stand-in for NoHttp (not served here): entry point holding the configured executor.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.RequestQueue;

public final class NoHttp {
    private static volatile OkHttpNetworkExecutor sExecutor;

    private NoHttp() {
    }

    public static void initialize(Context context, Config config) {
        // With no executor configured, this stub uses OkHttpNetworkExecutor, whereas NoHttp's own
        // default is its URLConnection-based executor.
        OkHttpNetworkExecutor executor = config.mExecutor != null ? config.mExecutor : new OkHttpNetworkExecutor();
        if (config.mConnectTimeout > 0) {
            executor.connectTimeout = config.mConnectTimeout;
        }
        if (config.mReadTimeout > 0) {
            executor.readTimeout = config.mReadTimeout;
        }
        sExecutor = executor;
    }

    private static OkHttpNetworkExecutor executor() {
        if (sExecutor == null) {
            throw new IllegalStateException("NoHttp.initialize() has not been called");
        }
        return sExecutor;
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(executor(), threadPoolSize);
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue(executor());
    }

    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName,
                                                        boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, fileName, isRange, isDeleteOld);
    }

    public static class Config {
        OkHttpNetworkExecutor mExecutor;
        int mConnectTimeout;
        int mReadTimeout;

        public Config setNetworkExecutor(OkHttpNetworkExecutor executor) {
            mExecutor = executor;
            return this;
        }

        public Config setConnectTimeout(int timeoutMs) {
            mConnectTimeout = timeoutMs;
            return this;
        }

        public Config setReadTimeout(int timeoutMs) {
            mReadTimeout = timeoutMs;
            return this;
        }
    }
}
