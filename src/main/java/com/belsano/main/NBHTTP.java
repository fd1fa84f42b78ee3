/*
 * Wraps the NoHttp library behind a lazily created singleton. init stores the context and builds
 * one request queue and one download queue, which post, getJsonRequest and download all share, so
 * init has to run first. post turns every outcome into a JSON object with code, msg and data
 * before calling NBHTTPResult, and it shows a toast or a blocking dialog for server codes 888 and
 * 889. getCommonReqParams adds the game, device and time fields to a request map and signs it
 * through getSign, using the context that init saved.
 */
package com.belsano.main;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBUtils;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

class NBHTTP {
    private static NBHTTP sInstance = null;
    private static Context sContext = null;
    private static final String TAG = "NBHTTP";

    private RequestQueue mRequestQueue = null; // 获取请求队列集合(单例)
    private DownloadQueue mDownloadQueue = null; // 获取下载队列集合。(单例)

    private NBHTTP() {
    }

    /**
     * Creates the one instance on the first call and returns it on every later call, with the
     * whole check done under the class lock.
     */
    protected static NBHTTP getInstance() {
        synchronized (NBHTTP.class) {
            if (sInstance == null) {
                synchronized (NBHTTP.class) {
                    if (sInstance == null) {
                        sInstance = new NBHTTP();
                    }
                }
            }
            return sInstance;
        }
    }

    /**
     * Must run once before any request. It sets NoHttp to the OkHttp executor with a 15 s connect
     * timeout and a 30 s read timeout, and it creates the queues that download, post and
     * getJsonRequest would otherwise find null.
     */
    protected void init(Context context) {
        sContext = context;

        if (ConstNB.DEBUG) {
            Logger.setDebug(false);
        } else {
            Logger.setDebug(false);
        }
        Logger.setTag(TAG);

        NoHttp.initialize(sContext, new NoHttp.Config()
                .setNetworkExecutor(new OkHttpNetworkExecutor())
                .setConnectTimeout(15 * 1000)
                .setReadTimeout(30 * 1000));

        mRequestQueue = NoHttp.newRequestQueue(10);
        mDownloadQueue = NoHttp.newDownloadQueue();
    }

    /**
     * Every download is queued with what = 0. The fourth argument, true, asks NoHttp for a range
     * (resumable) download, and needReDownload decides whether an existing file is replaced.
     */
    protected void download(String url, String destinationFolder, String fileName, final DownloadListener callback, boolean needReDownload) {
        DownloadRequest request = NoHttp.createDownloadRequest(url, destinationFolder, fileName, true, needReDownload);

        //下载项目的队列，加入到队列开始下载。参数：what-用来区分请求，downloadRequest-下载请求对象，downloadListener-下载监听
        mDownloadQueue.add(0, request, callback);
    }

    /**
     * Sends params as a POST form and always answers through nbHTTPResult with a JSONObject of
     * code, msg and data. Only a body code of 200 reaches onSuccess. Every other result reaches
     * onFailed, including HTTP errors, bad JSON and transport failures, and those three get code
     * 999.
     */
    protected void post(String url, Map<String, String> params, final NBHTTPResult nbHTTPResult) {
        Request<String> request = new StringRequest(url, RequestMethod.POST);
        request.add(params);

        // 添加请求到请求队列
        mRequestQueue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                Logger.i("onSucceed:" + "what/" + what + ",httpCode/" + response.responseCode() + ",httpBody:" + response.get());

                JSONObject jsonObject = null;
                try {
                    // Starts from a template with code 999, an empty msg and an empty data object,
                    // so a non-200 HTTP status keeps code 999 and only gains a message. For
                    // example, a 500 reply yields msg "HTTP错误码:500".
                    jsonObject = new JSONObject("{\"code\"=999,\"msg\"=\"\",\"data\"={}}");
                    if (response.responseCode() != 200) {
                        jsonObject.put("msg", "HTTP错误码:" + response.responseCode());
                    } else {
                        JSONObject jb = new JSONObject(response.get());
                        jsonObject.put("code", jb.getInt("code"));
                        jsonObject.put("msg", jb.getString("msg"));
                        // 处理返回data字段为json数组的情况
                        try {
                            // getJSONObject throws when data is not an object, so the array is
                            // stored instead. If data is neither an object nor an array, the outer
                            // catch replaces the whole result.
                            jsonObject.put("data", jb.getJSONObject("data"));
                        } catch (Exception e) {
                            jsonObject.put("data", jb.getJSONArray("data"));
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure, such as a body that is not JSON or one that lacks code or
                    // msg, discards the partial values and rebuilds the template with the raw body
                    // in msg.
                    try {
                        jsonObject = new JSONObject("{\"code\"=999,\"msg\"=\"\",\"data\"={}}");
                        jsonObject.put("msg", "JSON解析错误：" + response.get());
                    } catch (Exception e2) {
                    }
                }

                // 处理NB服务端返回各种错误
                int code = jsonObject.optInt("code");
                if (code == 200) {
                    nbHTTPResult.onSuccess(jsonObject);
                } else {
                    // These two codes are shown to the player before onFailed runs: 888 as a long
                    // toast, and 889 as a non-cancelable dialog with one acknowledge button. Both
                    // are built from sContext.
                    if (code == 888) {
                        Toast.makeText(sContext, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
                    } else if (code == 889) {
                        new AlertDialog.Builder(sContext)
                                .setMessage(jsonObject.optString("msg"))
                                .setPositiveButton("知道了", null).setCancelable(false).create().show();
                    }
                    nbHTTPResult.onFailed(jsonObject);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject("{\"code\"=999,\"msg\"=\"\",\"data\"={}}");
                    jsonObject.put("msg", "HTTP发送失败：" + response.getException().getMessage());
                    nbHTTPResult.onFailed(jsonObject);
                } catch (Exception e) {
                    NBUtils.log(TAG, "post:OnResponseListener:onFailed:因JSON异常失败，callback无法执行");
                }
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * A GET variant without the code/msg/data mapping. An HTTP 200 with a parsable JSON body goes
     * to onSuccess unchanged. Any other status, a parse error or a transport failure ends in
     * onFailed(null), so callers must accept a null argument.
     */
    protected void getJsonRequest(String url, Map<String, String> params, final NBHTTPResult nbHTTPResult) {
        Request<String> request = new StringRequest(url, RequestMethod.GET);
        request.add(params);

        mRequestQueue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                Logger.i("onSucceed:" + "what/" + what + ",httpCode/" + response.responseCode() + ",httpBody:" + response.get());

                if (response.responseCode() != 200) {
                    onFailed(what, response);
                } else {
                    try {
                        nbHTTPResult.onSuccess(new JSONObject(response.get()));
                    } catch (Exception e) {
                        onFailed(what, response);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                nbHTTPResult.onFailed(null);
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * First the entries are reordered by NBUtils.sortMapByKey. Each key and value is then
     * URL-encoded as UTF-8 and joined as key=value&, the trailing & is dropped, and the result is
     * HMAC'd with ConstNB.GAME_KEY. For example, the entries a="x y" and b="2" in that order give
     * "a=x+y&b=2". A placeholder string is returned instead when the HMAC helper returns an empty
     * string, or when encoding throws, which also happens for a null key or value.
     */
    protected static String getSign(Map<String, String> params) {
        String sign = "SIGN-NOT-UNSUPPORTED";

        try {
            params = NBUtils.sortMapByKey(params);
            StringBuffer paramsString = new StringBuffer("");

            for (Map.Entry<String, String> entry : params.entrySet()) {
                paramsString.append(
                        URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                                + URLEncoder.encode(entry.getValue(), "UTF-8") + "&");
            }

            String stringEncode = "";
            // Guards the trim, so an empty map signs an empty string instead of calling
            // substring(0, -1).
            if (paramsString.length() > 1) {
                stringEncode = paramsString.substring(0, paramsString.length() - 1);
            }

            sign = NBUtils.HmacMd5(stringEncode, ConstNB.GAME_KEY);
            if (sign.isEmpty()) {
                sign = "SIGN-NOT-UNSUPPORTED";
            }

        } catch (Exception e) {
            // 如果不支持UTF-8抛出
            return "URLENCODE-NOT-UNSUPPORTED";
        }
        return sign;
    }

    /**
     * Mutates and returns the caller's own map. It adds the fixed game, channel, SDK-version, app,
     * device and Unix-seconds time fields, plus debug=1 in debug builds, and signs last. Because
     * sign is added last, it covers every other entry, including any the caller added, but not
     * itself. A sign key already in the map would be signed along with the rest. Needs init to
     * have stored sContext.
     */
    protected static Map<String, String> getCommonReqParams(Map<String, String> params) {
        params.put("game_id", ConstNB.GAME_ID);
        params.put("pf_key", ConstSDK.PF_KEY_TO_BELSANO);
        params.put("sdk_ver", "3.5.1");
        params.put("game_ver", NBUtils.getVersion(sContext));
        params.put("bundle_id", NBUtils.getBundleID(sContext));
        params.put("plat", "android");
        params.put("chid", NBUtils.getCHID(sContext));
        params.put("udid", NBUtils.getDeviceUDID(sContext));
        params.put("time", NBUtils.currentTimeStampSec() + "");
        if (ConstNB.DEBUG == true) {
            params.put("debug", "1");
        }
        params.put("sign", getSign(params));
        return params;
    }
}
