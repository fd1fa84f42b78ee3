// Stand-in for ShareSDK's WechatHandlerActivity (not served here): there is no WeChat on this
// machine, so the callback activity just finishes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
