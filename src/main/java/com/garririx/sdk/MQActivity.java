/*
 * Game activity that sets up Cocos2dx and the game library when created, then passes each
 * lifecycle, result, state and focus callback to the IBase singleton. In onCreate the static
 * context is set first, so getContext already answers during the setup calls. MQUtils.getLibFile
 * runs before IBase.init, and IBase.onCreate runs last. Each other callback calls super first and
 * IBase after, except onDestroy, which reverses that order.
 */
package com.garririx.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The game activity: loads the game library and hands its lifecycle to the channel (IBase).
 */
public class MQActivity extends Activity {

    /**
     * The most recently created game activity. It stays set after onDestroy until another onCreate
     * replaces it.
     */
    private static MQActivity sContext = null;

    /**
     * Returns null before the first onCreate.
     */
    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
        MQUtils.getLibFile(this, getPackageName());
        IBase.getInstance().init(this);
        IBase.getInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IBase.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IBase.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        IBase.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        IBase.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        IBase.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        // The channel is torn down before super.onDestroy, while the activity is still fully
        // alive.
        IBase.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IBase.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IBase.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        IBase.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        IBase.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        IBase.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        IBase.getInstance().onWindowFocusChanged(hasFocus);
    }
}
