/*
 * Connects the game's platform hooks to the BELSANO SDK singleton, mostly by forwarding activity
 * lifecycle calls to it. onCreate registers a single NBResult callback that receives init, login,
 * pay, logout and exit results, told apart by result code. login() and that callback share isinit
 * and islogin, so a login requested before init succeeds is held back and issued once code 100
 * arrives. A successful login points the ManageCenter config entry at the release or debug domain,
 * based on the pfid that init returned, and then reports the uid through mHelper. cpInfo turns the
 * game's role JSON into one parameter map and submits it for several stages, and recharge maps
 * RechargeInfo onto NBPayInfo.
 */
package com.garririx.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.main.BELSANO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Entity extends IBase {
	/**
	 * Set true only by init result 100 and false by 101; login() reads it to decide whether to
	 * call the SDK now or defer.
	 */
	private boolean isinit = false;
	/**
	 * Set by login() when init has not yet succeeded; the code-100 branch reads it to issue the
	 * deferred SDK login.
	 */
	private boolean islogin = false;
	
	/**
	 * Instances come from IBase.getInstance, which loads this class by name from the same package
	 * and calls newInstance.
	 */
	protected Entity() {
	}
	
	/**
	 * Runs from onCreate and uses the activity that IBase.init stored, so init must run first.
	 * Codes are grouped by hundreds (1xx init, 2xx login, 3xx pay, 4xx logout, 500 exit), and
	 * within each group the even code is success and the odd one is failure.
	 */
	private void Init(){
		BELSANO.getInstance().init(getActivity(), new NBResult() {
			
			@Override
			public void onResult(int resultCode, Map<String, String> resultMap) {
				switch (resultCode) {
				case 100:
					// Kept for the login branch, which uses it to choose the server domain.
					pfid = resultMap.get("pfid");
					Log.e("BELSANO", "Game:初始化成功："+pfid);
					isinit=true;
						// Issues the login that login() deferred while init was pending.
						if (islogin) {
							BELSANO.getInstance().login();
						}
					break;
				case 101:
					Log.e("BELSANO", "Game:初始化失败");
					isinit=false;
					break;
					
				case 200:
					String pfUid = resultMap.get("pfUid");
					Log.e("BELSANO", "Game:登录成功:"+pfUid);

					// Closes any loading indicator before the game gets the login result.
					loadEnd();
					// The user name is left empty and the platform id is the fixed string "3004".
					LoginInfo lInfo = new LoginInfo(pfUid, "", "3004");
					
					// When pfid is null or empty, the login is only logged: neither the domain
					// switch nor loginEnd happens.
					if (pfid != null && !"".equals(pfid)) {
						// A pfid of exactly "998" passes 1 (debug domain); any other value passes
						// 0 (release domain).
						chackoutServer("998".equals(pfid) ? 1 : 0);
						mHelper.loginEnd(lInfo);
					}
					
					break;
				case 201:
					Log.e("BELSANO", "Game:登录失败");
					break;
					
				// Pay results are only logged; nothing is forwarded to the game from here.
				case 300:
					String cpOrderId=resultMap.get("cpOrderId");
					Log.e("BELSANO", "Game:支付成功:"+ cpOrderId);
					break;
				case 301:
					Log.e("BELSANO", "Game:支付失败");
					break;
					
					
				case 400:
					String logoutUid = resultMap.get("pfUid");
					Log.e("BELSANO", "Game:登出成功:"+logoutUid);
					mHelper.logoutEnd();
					break;
				case 401:
					Log.e("BELSANO", "Game:登出失败");
					break;
					
				case 500:
					Log.e("BELSANO", "Game:退出游戏，进程关闭");
					
					// Exit result from the SDK tears the game down through mUtils.
					mUtils.destroy(true);
					
					break;
				default:
					Log.e("BELSANO", "Game:!!!游戏接收到非正常的回调!!!");
					break;
				}
			}
		});
	}
	
	/**
	 * Rewrites the ManageCenter value by substring replacement. With 1, every occurrence of
	 * ReleaseDomain becomes DebugDomain; with 0, the reverse. When the value already uses the
	 * target domain, replace finds nothing and the value is written back unchanged. Values below 0
	 * skip both branches.
	 */
	private void chackoutServer(int debugDomain) {
		String oServer = MQHelper.NativeGetConfigItem("ManageCenter");
		if (debugDomain >= 1) {
			oServer = oServer.replace(MQHelper.NativeGetConfigItem("ReleaseDomain"),
					MQHelper.NativeGetConfigItem("DebugDomain"));

			
		}
		if (debugDomain == 0) {
			oServer = oServer.replace(MQHelper.NativeGetConfigItem("DebugDomain"),
					MQHelper.NativeGetConfigItem("ReleaseDomain"));
		}

		MQUtils.dumpD("manageCenter=" + oServer);
		// Writes the result back as a single "ManageCenter=<value>" item.
		MQHelper.NativeSetConfigItems("ManageCenter=" + oServer);
	}
	
	
	/**
	 * Carries the login result handed to mHelper.loginEnd.
	 */
	private class LoginInfo {
		public String uid;
		public String uname;
		public String platformId;

		public LoginInfo(String id, String name, String platf_id) {
			uid = id;
			uname = name;
			platformId = platf_id;
		}
	}
	
	/**
	 * Stays "" until init result 100 supplies a value, which blocks login reporting until then.
	 */
	private String pfid = ""; // 厂商配置id
	
	/*
	 * loadAuto
	 */
	@Override
	public void loadAuto(long delayMillis) {
		// Same delegation to mUtils as the base class; mUtils is null until IBase.init has run.
		mUtils.loadAuto(delayMillis);
	}

	/*
	 * loadAutoEx
	 */
	@Override
	public void loadAutoEx(long delayMillis, String hint) {
		mUtils.loadAutoEx(delayMillis, hint);
	}

	/*
	 * loadBegin
	 */
	@Override
	public void loadBegin(String hint) {
		mUtils.loadBegin(hint);
	}

	/*
	 * loadEnd
	 */
	@Override
	public void loadEnd() {
		mUtils.loadEnd();
	}

	/**
	 * Returns the string value stored under keyName. Returns "0" for empty input or a missing
	 * key. Malformed JSON makes Gson throw.
	 */
	private String getJsonValue(String json, String keyName) {
		
		MQUtils.dumpD("json="+json);
		
		if (TextUtils.isEmpty(json)) {
			return "0";
		}
		// Parses into a flat string map; a numeric JSON value such as 12 comes back as "12".
		Map<String, String> map = new Gson().fromJson(json,
				new TypeToken<Map<String, String>>() {
				}.getType());
		// compareTo returning 0 means the strings are equal, so this scan returns the same entry
		// map.get(keyName) would.
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			if (key.compareTo(keyName) == 0) {
				return map.get(key);
			}
		}
		return "0";
	}
	
	@Override
	public void cpInfo(String info) {
		// Each field reparses the whole JSON, and any absent key yields "0".
		String ServerID = getJsonValue(info, "ServerID");
		String ServerName = getJsonValue(info, "ServerName");
		String RoleName = getJsonValue(info, "PlayerName");
		String Level = getJsonValue(info, "PlayerLevel");
		// UID and RoleID both come from PlayerID.
		String UID = getJsonValue(info, "PlayerID");
		String RoleID=getJsonValue(info, "PlayerID");
		String IsNewPlayerRole=getJsonValue(info, "IsNewPlayer");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("serverId", ServerID);
		params.put("serverName", ServerName);
		params.put("cpUid", UID);
		params.put("roleId", RoleID);
		params.put("roleLevel", Level);
		params.put("roleName", RoleName);
		// Creation time is the current time in seconds, not a value taken from the JSON.
		params.put("roleCreateTime", String.valueOf(System.currentTimeMillis()/1000));
		
		// Returns without submitting anything when ServerID equals PlayerID. For example, empty or
		// key-less info gives "0" for both, so nothing is sent.
		if (TextUtils.equals(ServerID, RoleID)) {
			return;
		}

		// The stages are submitted in a fixed order with the same params: select server, level up,
		// select role, enter game, then optionally create role.
		BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.SELECT_SERVER, params);
		Log.e("BELSANO", "调用：角色升级");
		BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.ROLE_LEVELUP, params);
		
		Log.e("BELSANO", "调用：选择角色");
		BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.SELECT_ROLE, params);
		
		Log.e("BELSANO", "调用：进入游戏");
		BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.ENTER_GAME, params);
		
		// Throws NumberFormatException for a non-integer such as "true". A missing key gives "0",
		// so CREATE_ROLE is skipped; "1" submits it after ENTER_GAME.
		if(Integer.valueOf(IsNewPlayerRole)==1){
			Log.e("BELSANO", "调用：创建角色");
			BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.CREATE_ROLE, params);
		}
		
	}

	/*
	 * background
	 */
	@Override
	public void background() {
	}

	/*
	 * foreground
	 */
	@Override
	public void foreground() {
	}

	/*
	 * login
	 */
	@Override
	public void login() {
		// Before init succeeds this only records the request; Init's code-100 branch issues it.
		if (isinit) {
			BELSANO.getInstance().login();
		}else {
			islogin=true;
		}
	}

	/*
	 * logout
	 */
	@Override
	public void logout() {
		BELSANO.getInstance().logout();
	}

	/*
	 * onResume
	 */
	@Override
	public void onResume() {
		BELSANO.getInstance().onResume();
	}

	/*
	 * onPause
	 */
	@Override
	public void onPause() {
		BELSANO.getInstance().onPause();
	}

	/*
	 * onStop
	 */
	@Override
	public void onStop() {
		BELSANO.getInstance().onStop();
	}

	/*
	 * onDestroy
	 */
	@Override
	public void onDestroy() {
		BELSANO.getInstance().onDestory();
	}

	/*
	 * onRestoreInstanceState
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/*
	 * onSaveInstanceState
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/*
	 * onActivityResult
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		BELSANO.getInstance().onActivityResult(requestCode, resultCode, data);
	}


	/*
	 * onWindowFocusChanged
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

	}

	/*
	 * destroy
	 */
	@Override
	public boolean destroy() {
		// When isExitGame() is true, exits at once; otherwise shows a confirmation dialog whose
		// cancel button does nothing.
		if (BELSANO.getInstance().isExitGame()) {
			BELSANO.getInstance().exit();
		}else {
			new AlertDialog.Builder(MQActivity.getContext()).setTitle("退出游戏").setMessage("点击确定退出游戏")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BELSANO.getInstance().exit();
				}
			}).setNegativeButton("取消", null).show();
		}
		
		
		
		// Returns true on both paths, unlike the base class's false.
		return true;
	}

	/*
	 * onEnter
	 */
	@Override
	public void onEnter(String enter) {
		MQUtils.dumpD("onEnter ...");
	}

	/*
	 * onExit
	 */
	@Override
	public void onExit() {
		MQUtils.dumpD("onExit ...");
	}

	/*
	 * onConfigurationChanged
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		BELSANO.getInstance().onConfigurationChanged(newConfig);
	}

	/*
	 * recharge
	 */
	@Override
	public void recharge(RechargeInfo rechargeInfo) {
		Log.e("BELSANO", "支付回调："+rechargeInfo.notifyUrl);
		// Any exception while building the order or calling pay is caught and logged, and the game
		// receives no error.
		try {
			NBPayInfo payInfo = new NBPayInfo();
			payInfo.setCpOrderId(rechargeInfo.orderId);
			payInfo.setGoodsId(rechargeInfo.productId);
			payInfo.setGoodsName(rechargeInfo.productName);
			payInfo.setGoodsDesc(String.valueOf(rechargeInfo.buyNum+ rechargeInfo.presentNum) + rechargeInfo.productName);
			// The goods count is fixed at 1 whatever buyNum is.
			payInfo.setGoodsNum(1);
			payInfo.setUnitName("钻石");
			// Coins are price times 10 and the order amount is price times 100; a price of 6 gives
			// 60 and 600.
			payInfo.setGoinNum(rechargeInfo.price*10);
			payInfo.setOrderAmount(rechargeInfo.price*100);
			payInfo.setCpExtra(rechargeInfo.extData);
			BELSANO.getInstance().pay(payInfo);
		} catch (Exception e) {
			Log.e("BELSANO", "支付出现异常");
		}
	}

	/*
	 * rechargeBegin
	 */
	@Override
	public void rechargeBegin() {
	}

	/*
	 * rechargeEnd
	 */
	@Override
	public void rechargeEnd() {
	}

	/*
	 * onStart
	 */
	@Override
	public void onStart() {
		BELSANO.getInstance().onStart();
	}

	/*
	 * onRestart
	 */
	@Override
	public void onRestart() {
		BELSANO.getInstance().onRestart();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Starts SDK initialization; login() depends on its result.
		Init();
	}
	
	/**
	 * onNewIntent
	 */
	@Override
	public void onNewIntent(Intent intent) {
		BELSANO.getInstance().onNewIntent(intent);
	}
}
