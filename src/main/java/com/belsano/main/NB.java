/*
 * Core SDK singleton that runs the host game's start-up, login, server/role reporting and order
 * creation against remote endpoints, holding all session state in one instance plus a static
 * Activity. Start-up has two phases: initBefore loads manifest meta-data, shows the splash and
 * runs gameCheck, which reports 102; initAfter closes the splash, starts the two-minute online
 * heartbeat and runs versionCheck, then noticeCheck, then initSuccess, which sets mInited and
 * reports 100. Login needs mInited, and pay needs both a login (mPFUid) and a stored server and
 * role from submitServerAndRole. Every result goes back through the caller's NBResult as a numeric
 * code plus a string map.
 */
package com.belsano.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBLoading;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.error.StorageReadWriteError;
import com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

class NB {
    private static final String TAG = "NB";

    /**
     * Lazily created by getInstance; clearSelfData(true) swaps in a fresh instance, so references
     * kept by callers can go stale.
     */
    private static NB sInstance = null;

    /**
     * Static and set only in initBefore; it stays set when the singleton is replaced, and is null
     * until initBefore runs.
     */
    private static Activity sContext = null;

    /**
     * Taken from the "pfid" field of the game check data; logout does not clear it.
     */
    private String mPFid = "";
    /**
     * Platform user id from login; a non-empty value is the sole test used by isLogined.
     */
    private String mPFUid = "";
    private String mNBToken = "";
    private String mCPUid = "";
    /**
     * Server and role fields are filled only by submitServerAndRole, and isServerAndRole needs
     * both mServerId and mRoleId to be non-empty.
     */
    private String mServerId = "";
    private String mServerName = "";
    private String mRoleId = "";
    private String mRoleName = "";
    private String mRoleLevel = "";
    private String mRoleCreateTime = "";

    /**
     * Set only by initSuccess; initBefore and loginBefore check it.
     */
    private boolean mInited = false;
    /**
     * Guards pay against overlapping orders; cleared on the no-recharge and failure paths, or
     * through setPaying.
     */
    private boolean mPaying = false;

    private Dialog mSplashDialog;

    /**
     * The "data" object of the last successful game check; versionCheck and noticeCheck read it,
     * so both need gameCheck to have succeeded first.
     */
    private JSONObject mGameCheckData;
    /**
     * Counts consecutive check failures; three in a row stop the automatic retries.
     */
    private int mGameCheckFailedCount = 0;
    /**
     * Timer and task are always created and cancelled as a pair by startGameOnlineTimer and
     * stopGameOnlineTimer.
     */
    private Timer mGameOnlineTimer = null;
    private TimerTask mGameOnlineTimerTask = null;

    /**
     * Lazily builds the singleton; once clearSelfData(true) has run, this returns the replacement
     * instance and not the one used before.
     */
    protected static synchronized NB getInstance() {
        if (sInstance == null) {
            synchronized (NB.class) {
                if (sInstance == null) {
                    sInstance = new NB();
                }
            }
        }
        return sInstance;
    }

    private NB() {
    }

    /**
     * With _forAll true, it stops the heartbeat and replaces the whole singleton, which resets
     * mInited, mPaying and mGameCheckData as well. With false, only the user, server and role
     * fields are emptied, so the SDK stays initialised and mPFid is kept.
     */
    private void clearSelfData(boolean _forAll) {
        if (_forAll) {
            stopGameOnlineTimer();
            sInstance = new NB();
        } else {
            mServerName = "";
            mServerId = "";
            mCPUid = "";
            mNBToken = "";
            mPFUid = "";
            mRoleCreateTime = "";
            mRoleLevel = "";
            mRoleName = "";
            mRoleId = "";
        }
    }

    /**
     * Fire-and-forget statistics call sending device model, OS release and network type; the
     * outcome is only logged and never reaches the game.
     */
    private void deviceStartEvent() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_model", Build.MODEL);
        params.put("device_os", Build.VERSION.RELEASE);
        params.put("net_type", NBUtils.getNetworkType(sContext));
        NBHTTP.getInstance().post("https://stat.sdk-host.example/belsano/device-start",
                NBHTTP.getCommonReqParams(params),
                new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject _data) {
                        NBUtils.log(TAG, "初始化事件:Success");
                    }

                    @Override
                    public void onFailed(JSONObject _data) {
                        NBUtils.log(TAG, "初始化事件:Failed:" + _data.toString());
                    }
                });
    }

    /**
     * Posts the start-up check, retrying itself on failure, and reports 102 to _result once valid
     * "data" arrives.
     */
    private void gameCheck(final NBResult _result) {
        HashMap<String, String> params = new HashMap<String, String>();
        NBHTTP.getInstance().post("https://api.sdk-host.example/game/check",
                NBHTTP.getCommonReqParams(params),
                new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject _data) {
                        NBUtils.log(TAG, "游戏启动检查:Success");
                        // A response without a "data" object is handled exactly like a failed
                        // request, so it also counts toward the retry limit.
                        mGameCheckData = _data.optJSONObject("data");
                        if (mGameCheckData == null) {
                            onFailed(_data);
                            return;
                        }
                        mPFid = mGameCheckData.optString("pfid");
                        // One-shot timer that closes the splash after ConstSDK.SPLASH_DELAY_TIME
                        // even if initAfter is never called; it cancels itself on its first run.
                        final Timer timer = new Timer();
                        timer.schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        if (mSplashDialog != null && mSplashDialog.isShowing()) {
                                            NBUtils.log(TAG, "闪屏延时自动关闭");
                                            mSplashDialog.dismiss();
                                        }
                                    }
                                }, ConstSDK.SPLASH_DELAY_TIME);
                        deviceStartEvent();
                        // 102 here is the same code a repeated initBefore returns; 100 comes only
                        // later, from initSuccess.
                        _result.onResult(102, NBResult.DEFAULT_RESULT);
                    }

                    @Override
                    public void onFailed(JSONObject _data) {
                        NBUtils.log(TAG, "游戏启动检查:Failed:" + _data.toString());

                        // Example: failures one and two call gameCheck again at once; the third
                        // reports 101 and shows a non-cancellable dialog whose retry button resets
                        // the count to 0. That allows three more attempts, and a later success
                        // still reports 102 to the same _result.
                        ++mGameCheckFailedCount;
                        if (mGameCheckFailedCount >= 3) {
                            if (mSplashDialog != null && mSplashDialog.isShowing())
                                mSplashDialog.dismiss();
                            Map<String, String> error = new HashMap<String, String>();
                            error.put("reason", "游戏启动检查失败：" + _data.optInt("code") + "/" + _data.optString("msg"));
                            _result.onResult(101, error);

                            new AlertDialog.Builder(sContext)
                                    .setTitle("网络问题")
                                    .setMessage("网络连接失败，请检查您的网络连接后重试")
                                    .setPositiveButton("重试连接", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mGameCheckFailedCount = 0;
                                            gameCheck(_result);
                                        }
                                    })
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        } else {
                            gameCheck(_result);
                        }
                    }
                });
    }

    /**
     * The only place mInited becomes true; every branch of versionCheck and noticeCheck that lets
     * start-up go on ends here.
     */
    private void initSuccess(NBResult _result) {
        mInited = true;
        _result.onResult(100, NBResult.DEFAULT_RESULT);
    }

    /**
     * Reports the login to the statistics endpoint with the new mPFUid; the outcome is only
     * logged.
     */
    private void loginFinish() {
        NBUtils.log(TAG, "登录完成事件");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pf_uid", mPFUid);
        NBHTTP.getInstance().post("https://stat.sdk-host.example/belsano/user-login",
                NBHTTP.getCommonReqParams(params),
                new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject _data) {
                        NBUtils.log(TAG, "登录完成事件:Success");
                    }

                    @Override
                    public void onFailed(JSONObject _data) {
                        NBUtils.log(TAG, "登录完成事件:Failed:" + _data.toString());
                    }
                });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void noticeCheck(final NBResult _result) {
        // A missing "notice" object means nothing to show, so initialisation completes at once.
        final JSONObject noticeInfo = mGameCheckData.optJSONObject("notice");
        if (noticeInfo == null) {
            initSuccess(_result);
            return;
        }

        int type = noticeInfo.optInt("type");
        // Turns the two-character sequence backslash-n sent by the server into real line breaks,
        // so "a\\nb" is shown on two lines.
        String intro = noticeInfo.optString("intro").replace("\\n", "\n");
        final String url = noticeInfo.optString("url");
        // Type 1 shows the notice text with a link button only when "url" is non-empty; type 2
        // shows just the link; any other type skips the notice.
        if (type == 1) {
            // 弹出文本
            AlertDialog.Builder dialog = new AlertDialog.Builder(sContext);
            dialog.setTitle(noticeInfo.optString("title"));
            dialog.setMessage(intro);
            dialog.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    initSuccess(_result);
                }
            });
            if (url.length() > 0) {
                dialog.setPositiveButton("打开链接", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // initSuccess runs before the browser intent is started, so initialisation
                        // is reported even if opening the link fails.
                        initSuccess(_result);

                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        sContext.startActivity(intent);
                    }
                });
            }
            dialog.setCancelable(false);
            dialog.create().show();
        } else if (type == 2) {
            // 弹出链接
            new AlertDialog.Builder(sContext)
                    .setMessage("请查看网页：" + url)
                    .setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            initSuccess(_result);
                        }
                    })
                    .setPositiveButton("打开链接", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            initSuccess(_result);

                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri uri = Uri.parse(url);
                            intent.setData(uri);
                            sContext.startActivity(intent);
                        }
                    }).setCancelable(false).create().show();
        } else {
            initSuccess(_result);
        }
    }

    /**
     * Does nothing unless ConstSDK.SPLASH_SCREEN is true, which initBefore may have set from the
     * manifest. The dialog is sized to the full display metrics and cannot be cancelled, so only
     * the delay timer, initAfter or the third game check failure dismiss it.
     */
    private void showSplashScreen() {
        if (ConstSDK.SPLASH_SCREEN) {
            NBUtils.log(TAG, "显示闪屏");

            DisplayMetrics dm = new DisplayMetrics();
            sContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

            mSplashDialog = new Dialog(sContext, R.style.FullScreen);
            mSplashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mSplashDialog.setContentView(R.layout.splash);
            mSplashDialog.setCancelable(false);
            mSplashDialog.getWindow().setLayout(dm.widthPixels, dm.heightPixels);
            mSplashDialog.show();
        }
    }

    /**
     * Downloads the new package into a folder on external storage and, once it completes, opens it
     * for installing and exits the process. The file name joins bundle id and version, so version
     * "2.0.1" gives "<bundleId>_v2.0.1.apk".
     */
    private void startDownloadAndUpdate(final String _url, final String _newVersion) {
        final String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/belsano/";
        final String fileName = NBUtils.getBundleID(sContext) + "_v" + _newVersion + ".apk";

        // Determinate bar with a maximum of 100, matching the percentage passed to onProgress.
        final KProgressHUD kHud = KProgressHUD.create(sContext)
                .setStyle(KProgressHUD.Style.BAR_DETERMINATE)
                .setDimAmount(0.5f)
                .setMaxProgress(100)
                .setCancellable(false);

        DownloadListener listener = new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                kHud.dismiss();
                String errReason = "未知失败原因，请联系客服";
                // Maps the download library's error classes to user messages; an unmatched
                // exception keeps the generic message.
                if (exception instanceof NetworkError) {
                    errReason = "网络错误，请检查你的网络连接";
                } else if (exception instanceof ServerError) {
                    errReason = "服务器错误，请联系客服";
                } else if (exception instanceof StorageReadWriteError) {
                    errReason = "手机存储卡不可写，请打开存储卡读写权限";
                } else if (exception instanceof StorageSpaceNotEnoughError) {
                    errReason = "手机存储空间不足，请清理空间后再试";
                } else if (exception instanceof TimeoutError) {
                    errReason = "下载用时过长，请检查你的网络连接";
                } else if (exception instanceof UnKnownHostError) {
                    errReason = "远程主机解析错误，请联系客服";
                } else if (exception instanceof URLError) {
                    errReason = "下载地址错误，请联系客服";
                }

                new AlertDialog.Builder(sContext)
                        .setTitle("下载错误")
                        .setMessage("下载安装包时出错，是否重试？\n(" + errReason + ")")
                        .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sContext.finish();
                                System.exit(0);
                            }
                        })
                        .setPositiveButton("重试下载", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Retrying calls this method again, which builds a new progress
                                // HUD and listener for the same URL and version.
                                startDownloadAndUpdate(_url, _newVersion);
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                if (isResume)
                    kHud.setLabel("正在恢复下载...");
                else
                    kHud.setLabel("正在启动下载...");
                // Example: allCount 52428800 bytes gives 52428800 / 1024 = 51200 by integer
                // division, then 51200 / 1024.0f = 50.0, shown as "50.0M".
                kHud.setDetailsLabel(String.format("下载新版本中，安装包大小: %.1fM",
                        allCount / 1024 / 1024.0f));
                kHud.show();
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                kHud.setLabel("已下载: " + progress + "%");
                kHud.setProgress(progress);
            }

            @Override
            public void onFinish(int what, String filePath) {
                kHud.dismiss();
                // Opens the path built here, not the filePath the listener receives, then finishes
                // the Activity and ends the process so the installer can take over.
                NBUtils.openApk(sContext, folderPath + fileName);
                sContext.finish();
                System.exit(0);
            }

            @Override
            public void onCancel(int what) {
                kHud.dismiss();
            }
        };

        NBHTTP.getInstance().download(_url, folderPath, fileName, listener, false);
    }

    /**
     * Calls stop first, which nulls both fields, so the null checks below always pass and a fresh
     * Timer and task are built each time; a cancelled TimerTask cannot be scheduled again.
     */
    private void startGameOnlineTimer() {
        stopGameOnlineTimer();

        if (mGameOnlineTimer == null) {
            // A daemon timer, so it does not keep the JVM alive on its own.
            mGameOnlineTimer = new Timer(true);
        }
        if (mGameOnlineTimerTask == null) {
            mGameOnlineTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Reads the session fields on each tick, so values changed by
                    // submitServerAndRole or logout show up in the next report.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("pf_uid", mPFUid);
                    params.put("cp_uid", mCPUid);
                    params.put("server_id", mServerId);
                    params.put("role_id", mRoleId);
                    params.put("net_type", NBUtils.getNetworkType(sContext));
                    NBHTTP.getInstance().post("https://stat.sdk-host.example/belsano/game-online",
                            NBHTTP.getCommonReqParams(params),
                            new NBHTTPResult() {
                                @Override
                                public void onSuccess(JSONObject _data) {
                                    NBUtils.log(TAG, "游戏在线事件:Success");
                                }

                                @Override
                                public void onFailed(JSONObject _data) {
                                    NBUtils.log(TAG, "游戏在线事件:Failed:" + _data.toString());
                                }
                            });
                }
            };
        }
        // First report after 2000 ms, then every 2 * 60 * 1000 = 120000 ms, for as long as the
        // timer lives.
        mGameOnlineTimer.schedule(mGameOnlineTimerTask, 2000, 2 * 60 * 1000);
    }

    private void stopGameOnlineTimer() {
        if (mGameOnlineTimer != null) {
            mGameOnlineTimer.cancel();
            mGameOnlineTimer = null;
        }
        if (mGameOnlineTimerTask != null) {
            mGameOnlineTimerTask.cancel();
            mGameOnlineTimerTask = null;
        }
    }

    /**
     * Decides whether start-up may continue past an update prompt. A missing "version_info" or an
     * up-to-date build goes straight to noticeCheck.
     */
    private void versionCheck(final NBResult _result) {
        final JSONObject versionInfo = mGameCheckData.optJSONObject("version_info");
        if (versionInfo == null) {
            noticeCheck(_result);
        } else {
            String currentVersion = NBUtils.getVersion(sContext);
            String minVersion = versionInfo.optString("min_ver");
            final String newVersion = versionInfo.optString("version");
            String intro = versionInfo.optString("intro").replace("\\n", "\n");
            // When min_ver compares above the running version, the dialog has no ignore button, so
            // the only way on is the update. Otherwise, a newer "version" allows ignoring, which
            // continues to noticeCheck.
            if (NBUtils.compareVersion(minVersion, currentVersion) > 0) {
                new AlertDialog.Builder(sContext)
                        .setTitle(versionInfo.optString("title"))
                        .setMessage(intro)
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startDownloadAndUpdate(versionInfo.optString("url"), newVersion);
                            }
                        })
                        .setCancelable(false)
                        .create().show();
            } else if (NBUtils.compareVersion(newVersion, currentVersion) > 0) {
                new AlertDialog.Builder(sContext)
                        .setTitle(versionInfo.optString("title"))
                        .setMessage(intro)
                        .setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                noticeCheck(_result);
                            }
                        })
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startDownloadAndUpdate(versionInfo.optString("url"), newVersion);
                            }
                        })
                        .setCancelable(false)
                        .create().show();
            } else {
                noticeCheck(_result);
            }
        }
    }

    // ----------------------- Activity 生命周期函数 Start -----------------------

    protected void onNewIntent(Intent intent) {
    }

    /**
     * The lifecycle hooks in this block are empty apart from onDestory, which resets the
     * singleton.
     */
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
    }

    protected void onStart() {
    }

    protected void onConfigurationChanged(Configuration newConfig) {
    }

    protected void onStop() {
    }

    protected void onDestory() {
        // Resets the whole singleton, heartbeat included; init has to run again on the new
        // instance.
        clearSelfData(true);
    }

    protected void onRestart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onAttachedToWindow() {
    }

    // ----------------------- Activity 生命周期函数 End -----------------------

    protected Context getContext() {
        // Returns the Activity saved by initBefore, or null before that.
        return sContext;
    }

    protected String getSDKVersion() {
        return "3.5.1";
    }

    protected void setPaying(boolean _is) {
        mPaying = _is;
    }

    /**
     * First phase of start-up; _context must be an Activity, because it is cast and kept in
     * sContext. A repeat call after initSuccess returns 102 at once and changes nothing.
     */
    protected void initBefore(Context _context, final NBResult _result) {
        NBUtils.log(TAG, "initBefore开始" + ":udid="
                + NBUtils.getDeviceUDID(_context) + ",chid=" + NBUtils.getCHID(_context));

        if (mInited) {
            NBUtils.log(TAG, "!!!重复初始化，什么也不做，直接返回!!!");
            _result.onResult(102, NBResult.DEFAULT_RESULT);
            return;
        }

        // 保存Context的引用
        sContext = (Activity) _context;

        // 根据AndroidManifest.xml中配置，初始化一些参数
        try {
            // Throws when the application has no meta-data (bundle is null) or the package lookup
            // fails; the outer catch turns that into result 101.
            Bundle bundle = sContext
                    .getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData;
            // Without an NB_DEBUG key, the whole manifest block is skipped silently and ConstNB
            // and ConstSDK keep their current values.
            if (bundle.containsKey("NB_DEBUG")) {
                NBUtils.log(TAG, "AndroidManifest.xml配置启用，加载中...");

                // 设定调试模式
                ConstNB.DEBUG = bundle.getBoolean("NB_DEBUG");

                // 加载必须的游戏信息
                if (bundle.containsKey("NB_GAME_ID")) {
                    // The game id is read as an int meta-data value and stored as a string.
                    ConstNB.GAME_ID = String.valueOf(bundle.getInt("NB_GAME_ID"));
                }
                if (bundle.containsKey("NB_GAME_KEY")) {
                    ConstNB.GAME_KEY = bundle.getString("NB_GAME_KEY");
                }
                if (bundle.containsKey("NB_LANDSCAPE_GAME")) {
                    ConstNB.LANDSCAPE_GAME = bundle.getBoolean("NB_LANDSCAPE_GAME");
                }

                if (bundle.containsKey("BELSANO_PF_KEY")) {
                    ConstSDK.PF_KEY_TO_BELSANO = bundle.getString("BELSANO_PF_KEY");
                }
                if (bundle.containsKey("BELSANO_SPLASH_SCREEN")) {
                    ConstSDK.SPLASH_SCREEN = bundle.getBoolean("BELSANO_SPLASH_SCREEN");
                }

                NBUtils.log(TAG, "AndroidManifest.xml核心参数加载成功,开始加载EXTRA参数");
                ConstSDK sdkConfig = new ConstSDK();
                Set<String> keySet = bundle.keySet();
                for (String key : keySet) {
                    // Each BELSANO_EXTRA_ key names a ConstSDK field after the prefix is removed,
                    // so "BELSANO_EXTRA_SPLASH_DELAY_TIME" writes the field SPLASH_DELAY_TIME.
                    if (key.startsWith("BELSANO_EXTRA_")) {
                        // 去掉前缀后即为ConstSDK中的字段名
                        String fieldName = key.substring("BELSANO_EXTRA_".length());
                        try {
                            Field field = sdkConfig.getClass().getDeclaredField(fieldName);
                            String fieldType = field.getGenericType().toString();
                            Object value = bundle.get(key);
                            // Meta-data values can arrive as numbers or booleans; String fields
                            // get String.valueOf first so the reflective set does not fail on the
                            // type mismatch.
                            if (fieldType.equals("class java.lang.String")) {
                                value = String.valueOf(value);
                            }
                            NBUtils.log(TAG, key + ":" + value);
                            field.set(sdkConfig, value);
                        } catch (Exception _e) {
                            NBUtils.log(TAG, "AndroidManifest.xml配置有误:" + key);
                            _e.printStackTrace();
                        }
                    }
                }

                NBUtils.log(TAG, "AndroidManifest.xml配置加载结束.");
            }
        } catch (Exception e) {
            NBUtils.log(TAG, "AndroidManifest.xml配置有误，请查看接入文档关于配置参数章节");
            e.printStackTrace();
            Map<String, String> error = new HashMap<String, String>();
            error.put("reason", "AndroidManifest.xml配置有误，请查看接入文档关于配置参数章节");
            _result.onResult(101, error);
            return;
        }

        // 同步debug变量
        NBUtils.Debug = ConstNB.DEBUG;

        // The splash, loader and HTTP client are set up before gameCheck, which needs NBHTTP
        // initialised to send its request.
        showSplashScreen();

        // 初始化NBLoading
        NBLoading.getInstance().init(sContext, "Loading...");
        // 初始化NBHTTP
        NBHTTP.getInstance().init(sContext);

        gameCheck(_result);
    }

    /**
     * Second phase of start-up, after the game has handled gameCheck's 102; it needs
     * mGameCheckData, because versionCheck reads it.
     */
    protected void initAfter(final NBResult _result) {
        NBUtils.log(TAG, "initAfter开始");
        if (mSplashDialog != null && mSplashDialog.isShowing()) {
            NBUtils.log(TAG, "闪屏关闭");
            mSplashDialog.dismiss();
        }

        // The heartbeat starts here, before any login, so early reports carry empty user, server
        // and role ids.
        startGameOnlineTimer();
        versionCheck(_result);
    }

    protected boolean isInited() {
        return mInited;
    }

    /**
     * Only gates login on initialisation: 201 with a toast when not inited, otherwise 202 so the
     * game can run its own login.
     */
    protected void loginBefore(final NBResult _result) {
        NBUtils.log(TAG, "loginBefore开始");
        if (!mInited) {
            Toast.makeText(sContext, "SDK未正确初始化!", Toast.LENGTH_SHORT).show();
            _result.onResult(201, NBResult.DEFAULT_RESULT);
            return;
        }
        _result.onResult(202, NBResult.DEFAULT_RESULT);
    }

    /**
     * Sends the game's login info to the server and, on success, stores the platform uid and
     * token, then reports 200 with uid, token and extra.
     */
    protected void loginAfter(Map<String, String> _info, final NBResult _result) {
        NBUtils.log(TAG, "loginAfter开始:" + _info.toString());

        NBLoading.getInstance().setLable("游戏登录中...").show();
        NBHTTP.getInstance().post("https://api.sdk-host.example/user/login",
                NBHTTP.getCommonReqParams(_info),
                new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject _data) {
                        NBLoading.getInstance().hide();
                        NBUtils.log(TAG, "登录确认:Success:" + _data.toString());
                        JSONObject rData = _data.optJSONObject("data");
                        if (rData == null) {
                            onFailed(_data);
                            return;
                        }

                        String msg = rData.optString("msg");
                        // A non-zero "server" flag means maintenance: a message is shown, nothing
                        // is stored and _result is not called on this branch.
                        if (rData.optInt("server") != 0) {
                            // 服务器维护
                            if (msg.equals(""))
                                msg = "服务器维护中，请稍候再试。";
                            new AlertDialog.Builder(sContext)
                                    .setMessage(msg)
                                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setCancelable(false)
                                    .create().show();
                            return;
                        }

                        if (msg.length() > 0) {
                            Toast.makeText(sContext, msg, Toast.LENGTH_LONG).show();
                        }
                        mPFUid = rData.optString("uid");
                        mNBToken = rData.optString("token");
                        String extra = rData.optString("extra");
                        // An empty uid or token is treated as failure, giving result 201 after the
                        // toast.
                        if (mPFUid == null || mPFUid.equals("") ||
                                mNBToken == null || mNBToken.equals("")) {
                            Toast.makeText(sContext, "游戏登录出现异常，请稍候再试。", Toast.LENGTH_LONG).show();
                            onFailed(_data);
                            return;
                        }

                        // Statistics are posted before the game is told of success; the post does
                        // not block the 200 result.
                        loginFinish();
                        // 通知登录成功
                        Map<String, String> rMap = new HashMap<String, String>();
                        rMap.put("uid", mPFUid);
                        rMap.put("token", mNBToken);
                        rMap.put("extra", extra);
                        _result.onResult(200, rMap);
                    }

                    @Override
                    public void onFailed(JSONObject _data) {
                        NBLoading.getInstance().hide();
                        NBUtils.log(TAG, "登录确认:Failed:" + _data.toString());
                        _result.onResult(201, NBResult.DEFAULT_RESULT);
                    }
                });
    }

    protected boolean isLogined() {
        return (mPFUid != null && !mPFUid.equals(""));
    }

    protected boolean isServerAndRole() {
        return (mServerId != null && !mServerId.equals("") &&
                mRoleId != null && !mRoleId.equals(""));
    }

    protected boolean isPaying() {
        return mPaying;
    }

    /**
     * Does nothing unless logged in. The statistics parameters are read before
     * clearSelfData(false) empties them, so the logout report still carries the old ids, and the
     * local clear happens without waiting for the reply.
     */
    protected void logout() {
        NBUtils.log(TAG, "注销帐号事件");
        if (!isLogined()) {
            NBUtils.log(TAG, "!!!logout:未正确执行login事件!!!");
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pf_uid", mPFUid);
        params.put("cp_uid", mCPUid);
        NBHTTP.getInstance().post("https://stat.sdk-host.example/belsano/user-logout",
                NBHTTP.getCommonReqParams(params),
                new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject _data) {
                        NBUtils.log(TAG, "注销帐号事件:Success");
                    }

                    @Override
                    public void onFailed(JSONObject _data) {
                        NBUtils.log(TAG, "注销帐号事件:Failed:" + _data.toString());
                    }
                });
        clearSelfData(false);
    }

    protected void exit() {
        NBUtils.log(TAG, "退出游戏事件");
    }

    protected void openUserCenter() {
        NBUtils.log(TAG, "进入用户中心事件");
    }

    protected void openForum() {
        NBUtils.log(TAG, "打开论坛事件");
    }

    protected String getPFid() {
        return mPFid;
    }

    protected String getPFUid() {
        return mPFUid;
    }

    protected String getNBToken() {
        return mNBToken;
    }

    protected String getCPUid() {
        return mCPUid;
    }

    protected String getServerId() {
        return mServerId;
    }

    protected String getServerName() {
        return mServerName;
    }

    protected String getRoleId() {
        return mRoleId;
    }

    protected String getRoleName() {
        return mRoleName;
    }

    protected String getRoleLevel() {
        return mRoleLevel;
    }

    protected String getRoleCreateTime() {
        return mRoleCreateTime;
    }

    protected void finish() {
        // Same full reset as onDestory: heartbeat stopped and singleton replaced.
        clearSelfData(true);
    }

    /**
     * Merges the supplied values into the stored session: only non-empty entries overwrite, so a
     * map holding just roleLevel "12" updates the level and resends the other stored values.
     * Ignored before login.
     */
    protected void submitServerAndRole(final NBServerRoleSubmitTypes _type, Map<String, String> _info) {
        if (!isLogined()) {
            NBUtils.log(TAG, "!!!server:未正确执行login事件!!!");
            return;
        }

        String cpUid = _info.get("cpUid");
        String serverId = _info.get("serverId");
        String serverName = _info.get("serverName");
        String roleId = _info.get("roleId");
        String roleName = _info.get("roleName");
        String roleLevel = _info.get("roleLevel");
        String roleCreateTime = _info.get("roleCreateTime");

        if (cpUid != null && !cpUid.equals("")) {
            mCPUid = cpUid;
        }
        if (serverId != null && !serverId.equals("")) {
            mServerId = serverId;
        }
        if (serverName != null && !serverName.equals("")) {
            mServerName = serverName;
        }
        if (roleId != null && !roleId.equals("")) {
            mRoleId = roleId;
        }
        if (roleName != null && !roleName.equals("")) {
            mRoleName = roleName;
        }
        if (roleLevel != null && !roleLevel.equals("")) {
            mRoleLevel = roleLevel;
        }
        if (roleCreateTime != null && !roleCreateTime.equals("")) {
            mRoleCreateTime = roleCreateTime;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("submit_type", _type.getName());
        params.put("server_id", mServerId);
        params.put("server_name", mServerName);
        params.put("role_id", mRoleId);
        params.put("role_name", mRoleName);
        params.put("role_level", mRoleLevel);
        params.put("role_time", mRoleCreateTime);
        params.put("pf_uid", mPFUid);
        params.put("cp_uid", mCPUid);
        NBHTTP.getInstance().post("https://stat.sdk-host.example/belsano/server-role",
                NBHTTP.getCommonReqParams(params),
                new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject _data) {
                        NBUtils.log(TAG, "ServerAndRole事件:" + _type.getName() + ":Success");
                    }

                    @Override
                    public void onFailed(JSONObject _data) {
                        NBUtils.log(TAG, "ServerAndRole事件:" + _type.getName() + ":Failed:" + _data.toString());
                    }
                });
    }

    /**
     * Creates an order on the server and either reports 302 when no payment step is needed or
     * hands off to NBPay. Calls before login and server/role, or during another payment, return
     * without calling _result.
     */
    protected void pay(final NBPayInfo _payInfo, final NBResult _result) {
        NBUtils.log(TAG, "创建订单中，请稍等...");

        if (!isLogined() || !isServerAndRole()) {
            NBUtils.log(TAG, "!!!支付前需要先登录帐号并选择Server和Role!!!");
            return;
        }

        if (mPaying) {
            NBUtils.log(TAG, "!!!已有支付请求正在进行，什么也不做，直接返回!!!");
            return;
        }
        // Set before the request so a second tap while the order is being created is ignored by
        // the check above.
        mPaying = true;

        NBLoading.getInstance().setLable("订单创建中...").show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cp_order_id", _payInfo.getCpOrderId());
        // The amount is turned into text by string concatenation, so the server receives it in
        // Java's default format for its type.
        params.put("order_amount", _payInfo.getOrderAmount() + "");
        params.put("goods_id", _payInfo.getGoodsId());
        params.put("goods_name", _payInfo.getGoodsName());
        params.put("cp_extra", _payInfo.getCpExtra());
        params.put("sdk_extra", _payInfo.getSdkExtra());
        params.put("server_id", mServerId);
        params.put("role_id", mRoleId);
        params.put("pf_uid", mPFUid);
        params.put("cp_uid", mCPUid);
        NBHTTP.getInstance().post("https://api.sdk-host.example/pay/order",
                NBHTTP.getCommonReqParams(params),
                new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject _data) {
                        NBLoading.getInstance().hide();
                        JSONObject info = _data.optJSONObject("data");
                        String sdkOrderId = info.optString("sdk_order_id");
                        if (sdkOrderId == null || sdkOrderId.equals("")) {
                            NBUtils.log(TAG, "创建订单出错:" + _data.toString());
                            onFailed(_data);
                            return;
                        }

                        NBUtils.log(TAG, "创建订单成功:" + _data.toString());
                        // An empty "pay" array means the order is already settled; 302 carries the
                        // SDK order id, amount and goods id, and mPaying is cleared.
                        if (info.optJSONArray("pay").length() == 0) {
                            // 无需充值
                            Map<String, String> rMap = new HashMap<String, String>();
                            rMap.put("sdkOrderId", sdkOrderId);
                            rMap.put("sdkOrderAmount", info.optString("sdk_order_amount"));
                            rMap.put("sdkGoodsId", info.optString("pf_goods_id"));
                            _result.onResult(302, rMap);
                            mPaying = false;
                            return;
                        }

                        // On this path mPaying stays true after this callback; setPaying is the
                        // shown way to clear it.
                        new NBPay(sContext, _payInfo, info, _result).start();
                    }

                    @Override
                    public void onFailed(JSONObject _data) {
                        NBLoading.getInstance().hide();
                        NBUtils.log(TAG, "创建订单失败:" + _data.toString());
                        // Every failure, including an empty sdk_order_id, ends with result 303 and
                        // mPaying cleared so another order can be tried.
                        _result.onResult(303, NBResult.DEFAULT_RESULT);
                        mPaying = false;
                    }
                });
    }
}
