// Stand-in for NoHttp (not served here): downloads files on worker threads, calls back on the main thread.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.error.StorageReadWriteError;
import com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each download on one of three daemon threads. It writes the body to a .part file beside the
 * target, renames it on success, and posts onStart, onProgress and then onFinish or
 * onDownloadError to the main thread. The progress percent is capped at 99 until the rename, then
 * 100. Unlike NoHttp, which resumes from the partial file when isRange is set, this stub never
 * reads mRange: any old .part file is deleted, every download starts from byte zero, and onStart
 * always reports isResume false with rangeSize 0. onCancel is never called here.
 */
public class DownloadQueue {
    private final OkHttpNetworkExecutor mNetwork;
    private final ExecutorService mPool = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "NoHttp-download");
        t.setDaemon(true);
        return t;
    });
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public DownloadQueue(OkHttpNetworkExecutor network) {
        mNetwork = network;
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        mPool.execute(() -> {
            try {
                final String path = download(what, request, listener);
                mMain.post(() -> listener.onFinish(what, path));
            } catch (Exception e) {
                final Exception error = classify(e);
                mMain.post(() -> listener.onDownloadError(what, error));
            }
        });
    }

    /** Saves into folder/fileName via a ".part" file; an existing file is kept unless isDeleteOld. */
    private String download(final int what, DownloadRequest request, final DownloadListener listener) throws Exception {
        File folder = new File(request.mFolder);
        File target = new File(folder, request.mFileName);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new StorageReadWriteError("Cannot create folder: " + folder);
        }
        if (target.exists()) {
            if (!request.mDeleteOld) {
                return target.getAbsolutePath();
            }
            if (!target.delete()) {
                throw new StorageReadWriteError("Cannot delete old file: " + target);
            }
        }
        File part = new File(folder, request.mFileName + ".part");
        if (part.exists() && !part.delete()) {
            throw new StorageReadWriteError("Cannot delete temporary file: " + part);
        }

        HttpURLConnection conn = mNetwork.execute(request.mUrl, RequestMethod.GET, null, null);
        try {
            final int code = conn.getResponseCode();
            if (code >= 400) {
                throw new ServerError("Server responded with HTTP " + code);
            }
            final long total = conn.getContentLengthLong();
            final Headers headers = new Headers(conn.getHeaderFields());
            if (total > 0 && folder.getUsableSpace() < total) {
                throw new StorageSpaceNotEnoughError("Need " + total + " bytes in " + folder);
            }
            mMain.post(() -> listener.onStart(what, false, 0, headers, total));

            long start = System.nanoTime();
            long count = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = openOutput(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    try {
                        out.write(buf, 0, n);
                    } catch (IOException e) {
                        throw new StorageReadWriteError("Cannot write " + part + ": " + e.getMessage());
                    }
                    count += n;
                    int percent = total > 0 ? (int) Math.min(99, count * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(what, listener, percent, count, start);
                    }
                }
            }
            if (total > 0 && count < total) {
                throw new NetworkError("Connection closed after " + count + " of " + total + " bytes");
            }
            if (!part.renameTo(target)) {
                throw new StorageReadWriteError("Cannot rename " + part + " to " + target);
            }
            postProgress(what, listener, 100, count, start);
            return target.getAbsolutePath();
        } catch (Exception e) {
            part.delete();
            throw e;
        } finally {
            conn.disconnect();
        }
    }

    private static OutputStream openOutput(File file) throws StorageReadWriteError {
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            throw new StorageReadWriteError("Cannot open " + file + ": " + e.getMessage());
        }
    }

    private void postProgress(final int what, final DownloadListener listener, final int percent,
                              final long count, long start) {
        long elapsedMs = Math.max(1, (System.nanoTime() - start) / 1_000_000);
        final long speed = count * 1000 / elapsedMs;
        mMain.post(() -> listener.onProgress(what, percent, count, speed));
    }

    private static Exception classify(Exception e) {
        if (e instanceof NetworkError || e instanceof ServerError || e instanceof StorageReadWriteError
                || e instanceof StorageSpaceNotEnoughError || e instanceof TimeoutError
                || e instanceof URLError || e instanceof UnKnownHostError) {
            return e;
        }
        String msg = e.getMessage() != null ? e.getMessage() : e.toString();
        if (e instanceof MalformedURLException || e instanceof IllegalArgumentException) {
            return new URLError(msg);
        }
        if (e instanceof UnknownHostException) {
            return new UnKnownHostError(msg);
        }
        if (e instanceof SocketTimeoutException) {
            return new TimeoutError(msg);
        }
        return new NetworkError(msg);
    }
}
