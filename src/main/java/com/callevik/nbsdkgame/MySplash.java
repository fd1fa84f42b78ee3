/*
 * Splash screen on a white background that, when the splash ends, opens MQActivity and finishes
 * itself so Back does not return to it.
 */
package com.callevik.nbsdkgame;

import android.content.Intent;
import android.graphics.Color;

import com.garririx.sdk.MQActivity;
import com.snowfish.cn.ganga.helper.SFOnlineSplashActivity;

public class MySplash extends SFOnlineSplashActivity {

    @Override
    public int getBackgroundColor(){
        return Color.WHITE;
    }

    @Override
    public void onSplashStop() {
        Intent intent = new Intent(this, MQActivity.class);
        startActivity(intent);
        finish();
    }
}
