/*
 * Empty subclass; all WeChat callback handling is inherited from ShareSDK's WechatHandlerActivity.
 */
package com.garririx.qyc.changmeng.wxapi;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
}
