// Stand-in for NoHttp (not served here): a request with form parameters.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request<T> {
    final String mUrl;
    final RequestMethod mMethod;
    private final Map<String, String> mParams = new LinkedHashMap<>();

    protected Request(String url, RequestMethod method) {
        mUrl = url;
        mMethod = method;
    }

    /** Adds parameters; a null value is sent as an empty string. */
    public void add(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null) {
                    mParams.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
        }
    }

    /** Turns the raw response body into the result. */
    protected abstract T parse(byte[] body);

    /** Parameters as k=v&k=v, UTF-8 form-url-encoded. */
    String encodedParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
