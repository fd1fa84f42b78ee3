// Stand-in for NoHttp (not served here): opens HTTP connections with the configured timeouts.
package com.yanzhenjie.nohttp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OkHttpNetworkExecutor {
    int connectTimeout = 10 * 1000;
    int readTimeout = 10 * 1000;

    public OkHttpNetworkExecutor() {
    }

    /** Sends the request (body may be null) and returns the connection, its status already read. */
    public HttpURLConnection execute(String url, RequestMethod method, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestMethod(method.name());
        conn.setInstanceFollowRedirects(true);
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        conn.getResponseCode();
        return conn;
    }
}
