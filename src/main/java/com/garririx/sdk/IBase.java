/*
 * Provides the default platform adapter and holds one shared instance. getInstance loads Entity by
 * name and falls back to a plain IBase only when that class cannot be found. init stores the
 * activity and creates the MQUtils and MQHelper that the loading methods and subclasses use, so it
 * must run before them. Most hooks here do nothing and are meant to be overridden. logout reports
 * completion immediately, and destroy returns false.
 */
package com.garririx.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class IBase {

	public final int SDK_FEEDBACK = 101;
	public final int SDK_USERCENTER = 102;
	public final int SDK_BBS = 103;

	public static final String MODULE_USERCENTER = "UserCenter";
	public static final String MODULE_USERFEEDBACK = "UserFeedback";
	public static final String MODULE_ACCOUNTCENTER = "AccountCenter";
	public static final String MODULE_GAMEFORUM = "GameForum";

	/**
	 * Both stay null until init runs; the load methods dereference mUtils without a check.
	 */
	public MQHelper mHelper = null;
	public MQUtils mUtils = null;

	private MQActivity mActivity;

	public MQActivity getActivity() {
		return mActivity;
	}

	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static IBase mBase = null;

	public static IBase getInstance() {
		if (null == mBase) {
			try {
				// A missing class falls back to a plain IBase. InstantiationException or
				// IllegalAccessException leaves mBase null, so null is returned and the next call
				// tries again.
				Class createClass = Class
						.forName("com.garririx.sdk.Entity");
				try {
					mBase = (IBase) createClass.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				mBase = new IBase();
			}
		}
		return mBase;
	}

	/*
	 * MQHelper
	 */
	public MQHelper getMQHelper() {
		return mHelper;
	}

	/*
	 * MQUtils
	 */
	public MQUtils getMQUtils() {
		return mUtils;
	}

	public void loadAuto(long delayMillis) {
		mUtils.loadAuto(delayMillis);
	}

	public void loadAutoEx(long delayMillis, String hint) {
		mUtils.loadAutoEx(delayMillis, hint);
	}

	public void loadBegin(String hint) {
		mUtils.loadBegin(hint);
	}

	public void loadEnd() {
		mUtils.loadEnd();
	}

	/*
	 * init
	 */
	public void init(MQActivity activty) {
		// Each call replaces the stored activity and creates fresh helpers.
		mActivity = activty;
		mUtils = new MQUtils();
		mHelper = new MQHelper("");
	}

	public void checkUpdate() {
	}

	/*
	 * login
	 */
	public void login() {
	}

	/*
	 * logout
	 */
	public void logout() {
		// Reports logout completion at once, without any SDK call.
		mHelper.logoutEnd();
	}

	/*
	 * onActivityResult
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/*
	 * destroy
	 */
	public boolean destroy() {
		// False by default; Entity overrides this and returns true after starting its exit flow.
		return false;
	}

	public void cpInfo(String info) {
	}

	public void background() {
	}

	public void foreground() {
	}

	/*
	 * 界面禁用/开启
	 */
	public void onWindowFocusChanged(boolean hasFocus) {

	}

	public void onDestroy() {
	}

	public void onEnter(String enter) {
	}

	public void recharge(RechargeInfo rechargeInfo) {
	}

	public void rechargeBegin() {
	}

	public void rechargeEnd() {
	}

	public void sdkModuleOpt(String opt) {
	}

	public boolean share(String shareInfo) {
		// Default adapter has no sharing and reports false.
		return false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onRestart() {
	}
	
	public void onCreate(Bundle savedInstanceState){
	}
	
	public void onNewIntent(Intent intent){
		
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onExit() {
	}

	public void onStart() {
		
	}

}
