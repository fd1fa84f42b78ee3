/*
 * Main-looper Handler that turns the what-codes posted through MQHelper into calls on the IBase
 * channel, on MQUtils or on the native MQHelper callbacks, so each of them runs on the UI thread
 * whatever thread sent the message. Most cases read msg.obj as a String. The web view case reads
 * the message Bundle, and step info also passes arg1 and arg2. The handler owns at most one
 * WebView at a time, created by the open message and destroyed by the close message.
 */
package com.garririx.sdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;

/**
 * Carries the game's MQHelper calls to the main thread, and the channel's answers back to the game.
 */
public class MQHandler extends Handler {

    /**
     * Taken from IBase at construction, so IBase must already have its activity before the handler
     * is built.
     */
    MQActivity activity;
    private final String gameObj;
    private WebView webView = null;

    public MQHandler(String gameObj) {
        // Binding to the main looper sends every message to the UI thread, whatever thread
        // constructs the handler.
        super(Looper.getMainLooper());
        this.gameObj = gameObj;
        activity = IBase.getInstance().getActivity();
    }

    public void setCacheData(int what, String data) {
        // Queues data under the given code. It reaches handleMessage like any other message.
        sendMessage(obtainMessage(what, data));
    }

    @Override
    public void handleMessage(Message msg) {
        IBase base = IBase.getInstance();
        MQUtils utils = base.getMQUtils();
        // A null or non-String obj becomes "", so no case ever receives null data.
        String data = msg.obj instanceof String ? (String) msg.obj : "";
        switch (msg.what) {
            case MQHelper.MSG_ONENTER:
                base.onEnter(data);
                break;
            case MQHelper.MSG_ONEXIT:
                base.onExit();
                break;
            case MQHelper.MSG_CPINFO:
                base.cpInfo(data);
                break;
            case MQHelper.MSG_CHECKUPDATE:
                base.checkUpdate();
                break;
            case MQHelper.MSG_SDKMODULEOPT:
                base.sdkModuleOpt(data);
                break;
            case MQHelper.MSG_LOGIN:
                base.login();
                break;
            case MQHelper.MSG_LOGOUT:
                base.logout();
                break;
            case MQHelper.MSG_DESTROY:
                // When the channel does not handle destroy (false), MQUtils.destroy(false) runs
                // instead.
                if (!base.destroy()) {
                    utils.destroy(false);
                }
                break;
            case MQHelper.MSG_RECHARGEBEGIN:
                base.rechargeBegin();
                break;
            case MQHelper.MSG_RECHARGE:
                // Gson fills RechargeInfo from the JSON by field name, so keys must match orderId,
                // productId and the other fields.
                base.recharge(new Gson().fromJson(data, RechargeInfo.class));
                break;
            case MQHelper.MSG_RECHARGEEND:
                base.rechargeEnd();
                break;
            case MQHelper.MSG_BACKGROUND:
                base.background();
                break;
            case MQHelper.MSG_FOREGROUND:
                base.foreground();
                break;
            case MQHelper.MSG_SHARE:
                // If the channel refuses to share, the game is told at once through
                // shareEnd(false).
                if (!base.share(data)) {
                    base.getMQHelper().shareEnd(false);
                }
                break;
            case MQHelper.MSG_OPENURL:
                openUrl(data, utils);
                break;
            case MQHelper.MSG_OPENWEBVIEW:
                openWebView(msg.getData());
                break;
            case MQHelper.MSG_CLOSEWEBVIEW:
                // Doing nothing when no view is open makes a repeated close harmless. Clearing the
                // field makes the next open build a new WebView.
                if (webView != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                    webView.destroy();
                    webView = null;
                }
                break;
            case MQHelper.MSG_SCALING:
                utils.handerScaling(data);
                break;
            case MQHelper.MSG_REBOOT:
                // The service is started before killProcess, because that call ends this process
                // and nothing after it runs.
                Intent service = new Intent(activity, MQService.class);
                service.putExtra("name", activity.getPackageName());
                activity.startService(service);
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case MQHelper.MSG_SENDERROR:
                MQUtils.postError(activity, data);
                break;
            case MQHelper.MSG_STEPINFO:
                MQUtils.postStepInfo(msg.arg1, msg.arg2, data);
                break;
            // These cases carry channel results back to the native game on the UI thread.
            case MQHelper.MSG_CALLBACK_LOGIN:
                MQHelper.NativeLoginEnd(data);
                break;
            case MQHelper.MSG_CALLBACK_LOGOUT:
                MQHelper.NativeLogoutEnd(data);
                break;
            case MQHelper.MSG_CALLBACK_SHARE:
                MQHelper.NativeShareEnd(data);
                break;
            case MQHelper.MSG_CALLBACK_RECHARGE:
                MQHelper.NativeRechargeEnd(data);
                break;
            case MQHelper.MSG_CALLBACK_DESTROY:
                MQHelper.NativeDestroy();
                break;
            default:
                MQUtils.dumpD("MQHandler: unhandled message " + msg.what + " for " + gameObj);
                break;
        }
    }

    private void openUrl(String url, MQUtils utils) {
        // An .apk URL is downloaded into the "download" folder under the last path segment. For
        // example, a URL ending in /a/game.apk saves download/game.apk behind a non-cancelable
        // dialog. Any other URL is opened with ACTION_VIEW.
        if (url.endsWith(".apk")) {
            File file = new File(MQUtils.getExtStorage("download"), url.substring(url.lastIndexOf('/') + 1));
            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("下载中...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            new AsyncHttpClient().get(activity, url, new ApkDownloadHandler(this, file, utils, progressDialog));
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private void openWebView(Bundle data) {
        // An existing view is detached first, because a view can have only one parent when
        // addContentView adds it again.
        if (webView == null) {
            webView = new WebView(activity);
            webView.setWebViewClient(new DebugWebViewClient(activity));
        } else {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // Reads the width, height, x, y and url keys. A missing int key reads as 0.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(data.getInt("width"), data.getInt("height"));
        params.leftMargin = data.getInt("x");
        params.topMargin = data.getInt("y");
        activity.addContentView(webView, params);
        webView.loadUrl(data.getString("url"));
    }
}
