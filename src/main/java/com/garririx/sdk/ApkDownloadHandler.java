/*
 * Handles a file download made with the AsyncHttp library: the response body is written into the
 * file given to the constructor. On success that saved file is passed to NBUtils.openApk together
 * with the activity held by the MQHandler. Both outcomes end the loading state through MQUtils and
 * cancel the progress dialog supplied by the caller.
 */
package com.garririx.sdk;

import android.app.ProgressDialog;

import com.belsano.helper.NBUtils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

class ApkDownloadHandler extends FileAsyncHttpResponseHandler {
    final MQHandler handler;
    final MQUtils utils;
    final ProgressDialog progressDialog;

    ApkDownloadHandler(MQHandler handler, File file, MQUtils utils, ProgressDialog progressDialog) {
        // The library writes the response body into this file, and it is the same file that
        // onSuccess receives and opens.
        super(file);
        this.handler = handler;
        this.utils = utils;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
        utils.loadEnd();
        progressDialog.cancel();
        error.printStackTrace();
        // A 404 gets its own message, and every other failure status gets the generic retry
        // message.
        if (statusCode == 404) {
            utils.showMessage("远程文件不存在");
        } else {
            utils.showMessage("下载失败，请重试");
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File file) {
        utils.loadEnd();
        MQUtils.dumpI("下载完成");
        NBUtils.openApk(handler.activity, file.getPath());
        progressDialog.cancel();
    }
}
