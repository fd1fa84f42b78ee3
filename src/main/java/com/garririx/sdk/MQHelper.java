/*
 * Bridges the native game layer and Java. Static Jni* methods turn each request into a message
 * code plus a payload and post it to one shared static MQHandler. Native methods carry results and
 * config back. The constructor must run first because it creates that handler. It also gathers
 * device, package, storage and memory details into a pipe-separated key=value string for
 * NativeSetConfigItems. Instance methods such as loginEnd, rechargeEnd and shareEnd queue callback
 * codes on the same handler.
 */
package com.garririx.sdk;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class MQHelper {
	
	/**
	 * These request codes share the Message.what space with the callback codes below, so all
	 * values across both groups must stay distinct.
	 */
	static public final int MSG_ONENTER = 1;
	static public final int MSG_ONEXIT = 2;
	static public final int MSG_CPINFO = 3;
	static public final int MSG_CHECKUPDATE = 6;
	static public final int MSG_SDKMODULEOPT = 7;
	static public final int MSG_LOGIN = 8;
	static public final int MSG_LOGOUT = 9;
	static public final int MSG_DESTROY = 10;
	static public final int MSG_RECHARGEBEGIN = 11;
	static public final int MSG_RECHARGE = 12;
	static public final int MSG_RECHARGEEND = 13;
	static public final int MSG_OPENURL = 15;
	static public final int MSG_OPENWEBVIEW = 16;
	static public final int MSG_BACKGROUND = 17;
	static public final int MSG_FOREGROUND = 18;
	static public final int MSG_SHARE = 19;
	static public final int MSG_SCALING = 20;
	static public final int MSG_REBOOT = 21;
	static public final int MSG_CLOSEWEBVIEW = 22;
	static public final int MSG_SENDERROR = 23;
	static public final int MSG_MEMORYCHECK = 24;
	static public final int MSG_HIDESYSTEMUI = 25;
	static public final int MSG_STEPINFO = 26;
    static public final int MSG_BATTERYCHANGED = 200;
    static public final int MSG_MEMORYINFO = 201;
	
	
	static public final int MSG_CALLBACK_LOGIN = 100;
	static public final int MSG_CALLBACK_LOGOUT = 101;
	static public final int MSG_CALLBACK_SHARE = 102;
	static public final int MSG_CALLBACK_RECHARGE = 103;
	static public final int MSG_CALLBACK_DESTROY = 104;
	
	
	
	public static String statusInfo = "0";
	public static String testServer = "0";
	public static String debugModel = "0";
	public static String logInfo = "0";
	
	
	
	/**
	 * The field is static and each constructor call replaces it, so every Jni* method posts to the
	 * handler of the latest MQHelper. Calling one before any constructor has run throws
	 * NullPointerException.
	 */
	static MQHandler handler;
	public String partnerId;
	
	private MQActivity activity;
	private MQUtils utils;
	
    public MQHelper(String gameObj)
	{
		activity = IBase.getInstance().getActivity();
		utils = IBase.getInstance().getMQUtils();
		
		handler = new MQHandler(gameObj);
		StringBuffer sb = new StringBuffer();
		
		partnerId = utils.getManifestXmlMetaData("PartnerID");
		
		// HashMap iteration order is unspecified, so the key order in the joined string can vary,
		// and readers must look values up by key, not by position.
		Map<String, String> systemVers = new HashMap<String, String>();
		systemVers.put("Product", android.os.Build.MANUFACTURER);
		systemVers.put("Model",android.os.Build.MODEL);
		systemVers.put("OSType", android.os.Build.DEVICE);
		systemVers.put("OSVersion", android.os.Build.VERSION.RELEASE);
		systemVers.put("DeviceMAC", utils.getDeviceMAC());
		// DeviceUUID and DeviceIMEI are filled from the same getDeviceIMEI value.
		systemVers.put("DeviceUUID", utils.getDeviceIMEI());
		systemVers.put("PartnerID",partnerId);
		systemVers.put("PackageName", utils.getPachageName());
		systemVers.put("DeviceIMEI", utils.getDeviceIMEI());
		systemVers.put("AssetsVersion", utils.getConfigVersion());
		systemVers.put("ClientVersion", utils.getPackageInfo().versionName);
		systemVers.put("MQPath", MQUtils.getExtStorage(""));
		systemVers.put("MQLog", MQUtils.getMQLogPath());
		
		ObbPathProvider opp =  ObbPathProvider.getInstance(activity);
		
		systemVers.put("ObbPatch", opp.getPatchPath());
		systemVers.put("ObbMain", opp.getMainPath());
		
		systemVers.put("PackageCode", activity.getPackageCodePath());
		systemVers.put("PackageResource", activity.getPackageResourcePath());
		
		String memAvail = utils.getMemoryAvail();
		
        // A value containing "GB" is reported as "1000". A value containing "MB" is reduced to its
        // number, for example "512 MB" gives "512". Anything else gives "0".
        if (memAvail.indexOf("GB") != -1) {
            systemVers.put("MemoryAvail", "1000");
        } else if (memAvail.indexOf("MB") != -1) {
            systemVers.put("MemoryAvail", memAvail.replace(" ", "").replace("MB", "").trim());
        } else {
            systemVers.put("MemoryAvail", "0");
        }
        
		Iterator it = systemVers.keySet().iterator();
		while(it.hasNext())
		{
			String key = (String)it.next();
			// A pipe goes before every entry except the first, giving for example
			// "Model=X|Product=Y".
			if(sb.length()>0)
				sb.append("|");
			sb.append(key+"="+systemVers.get(key));
		}
			
		
		// The network info is joined after one more pipe, at the end of the device fields.
		NativeSetConfigItems(sb.toString()+"|"+utils.getNetWorkInfo());
		
		// Only partner "1001" sets PartnerIDEx during construction. Other partners get it only
		// through an explicit setPartnerIDEx call. A null partnerId would throw here.
		if(partnerId.compareTo("1001")==0)
			setPartnerIDEx(partnerId);
	}
	
	public void destroy()
	{
		// destroy, loginEnd and rechargeEnd hand their result to setCacheData, while logoutEnd and
		// shareEnd send messages directly.
		handler.setCacheData(MSG_CALLBACK_DESTROY, "");
	}
	
	public void loginEnd(Object user)
	{
	   	// The user object is serialized with classToJson, logged, and cached under the login
	   	// callback code.
	   	String json = utils.classToJson(user).toString();
		MQUtils.dumpD("login: "+json);
		handler.setCacheData(MSG_CALLBACK_LOGIN, json);
	}
	
	public void logoutEnd()
	{
		handler.sendEmptyMessage(MSG_CALLBACK_LOGOUT);
	}
	
	public void rechargeEnd(boolean success)
	{
		handler.setCacheData(MSG_CALLBACK_RECHARGE, success?"success":"error");
	}
	
	public void setPartnerIDEx(String partnerIDEx)
	{
		// A null or empty argument falls back to the trimmed partnerId. The result is stored in
		// MQUtils.channel and sent to native code as "PartnerIDEx=<value>".
		if(TextUtils.isEmpty(partnerIDEx))
			partnerIDEx = partnerId.trim();
		MQUtils.channel = partnerIDEx;
		NativeSetConfigItemsEx("PartnerIDEx="+partnerIDEx);
	}
	
	public void shareEnd(boolean success)
	{
		// The payload has the form {"result":"success" or "error","message":""}.
		JSONObject result = new JSONObject();
		String status = success?"success":"error";
		
		try {
			result.put("result",status);
			result.put("message","");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handler.sendMessage(handler.obtainMessage(MSG_CALLBACK_SHARE,result.toString()));
		
	}
	
	
	/** 游戏结束调用 */
	public static void JniDestroy()
	{
		handler.sendEmptyMessage(MSG_DESTROY);
	}
	/** 进入的时候调用 */
	public static void JniOnEnter(String gameVersion,boolean isPatchEnd,boolean isOBB)
	{
		// arg1 is 1 when the patch has ended and arg2 is 1 for OBB. Every '&' in the version
		// becomes '|', so "1.0&2" gives "1.0|2". A null gameVersion throws.
		handler.sendMessage(handler.obtainMessage(MSG_ONENTER,isPatchEnd?1:0,isOBB?1:0,gameVersion.replace('&', '|')));
	}
	/** 游戏退出的时候调用 */
	public static void JniOnExit()
	{
		handler.sendEmptyMessage(MSG_ONEXIT);
	}
	/** 游戏切入后台 */
	public static void JniBackground()
	{
		handler.sendEmptyMessage(MSG_BACKGROUND);
	}
	/** 游戏调用前台调用 */
	public static void JniForeground()
	{
		handler.sendEmptyMessage(MSG_FOREGROUND);
	}
	/** 检查更新 */
	public static void JniCheckUpdate()
	{
		handler.sendEmptyMessage(MSG_CHECKUPDATE);
	}
	public static void JniSdkModuleOpt(String checkUpdate)
	{
		handler.sendMessage(handler.obtainMessage(MSG_SDKMODULEOPT,checkUpdate));
	}
	/** 登录 */
	public static native void NativeLoginEnd(String jsonUser);
	public static void JniLogin()
	{
		handler.sendEmptyMessage(MSG_LOGIN);
	}
	/** 退出 */
	public static native void NativeLogoutEnd(String jsonUser);
	public static void JniLogout()
	{
		handler.sendEmptyMessage(MSG_LOGOUT);
	}
	/** 充值 */
	public static native void NativeRechargeEnd(String jsonResult);
	public static void JniRecharge(String payInfo)
	{
		handler.sendMessage(handler.obtainMessage(MSG_RECHARGE,payInfo));
	}
	/** 结束游戏时 */
	public static native void NativeDestroy();
	public static void JniRechargeBegin()
	{
		handler.sendEmptyMessage(MSG_RECHARGEBEGIN);
	}
	public static void JniRecharegeEnd()
	{
		handler.sendEmptyMessage(MSG_RECHARGEEND);
	}
	/** 打开ＵＲＬ */
	public static void JniOpenUrl(String url)
	{
		handler.sendMessage(handler.obtainMessage(MSG_OPENURL,url));
	}
	/** 打开网页 */
	public static void JniOpenWebView(int x,int y,int width,int height,String url)
	{
		// A Message carries only two int args, so the four geometry values and the URL travel in a
		// Bundle under the keys x, y, width, height and url.
		Message msg = handler.obtainMessage(MSG_OPENWEBVIEW);
		Bundle data = new Bundle();
		data.putInt("x", x);
		data.putInt("y",y);
		data.putInt("width", width);
		data.putInt("height",height);
		data.putString("url",url);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	public static void JniScaling(String maxWH)
	{
		handler.sendMessage(handler.obtainMessage(MSG_SCALING,maxWH));
	}
	
	/** 获取内部配置 */
	public static native String NativeGetConfigItem(String itemName);
	/** 设置原生系统配置 */
	public static native void NativeSetConfigItems(String configItems);
	public static void JniSendError(String msgs)
	{
		handler.sendMessage(handler.obtainMessage(MSG_SENDERROR,msgs));
	}
	public static void JniSendErrorEx(String msgs)
	{
		MQUtils.postError(IBase.getInstance().getActivity(),msgs);
	}
	/**
	 * Always returns 0.
	 */
	public static long JniGetFreeMemory()
	{
		return 0;
	}
	/**通知内存低 */
    public static native void NativeOnLowMemory();
    /** 记录内存信息并终止进程 */
    public static void JniCrash(String msg)
    {
        // The memory info is recorded before termination so that it is captured before the process
        // ends.
        IBase.getInstance().getMQUtils().crashMemoryInfo();
        Cocos2dxHelper.terminateProcess();
    }
    public static boolean JniIsLowMemory()
    {
    	return IBase.getInstance().getMQUtils().isLowMemory();
    }
    public static void JniReboot()
    {
    	handler.sendEmptyMessage(MSG_REBOOT);
    }
	/** 通知关闭网页 */
    public static void JniCloseWebView(int delay)
    {
    	// This call does not go through the handler: CloseWebViewTask, with the given delay, runs
    	// directly on the activity's UI thread.
    	IBase.getInstance().getActivity().runOnUiThread(new CloseWebViewTask(delay));
    }
    /** 运营分享 */
    public static void JniShare(String shareInfo)
    {
    	handler.sendMessage(handler.obtainMessage(MSG_SHARE,shareInfo));
    }
    public static void JniCpInfo(String cpinfo)
    {
    	handler.sendMessage(handler.obtainMessage(MSG_CPINFO,cpinfo));
    }
    @SuppressLint("NewApi")
    public static void JniCopyWords(final String words)
    {
    	MQActivity activity = IBase.getInstance().getActivity();
    	// Below Honeycomb this call does nothing.
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
    		activity.runOnUiThread(new CopyWordsTask(activity,words));
    }
    
    public static void JniStepInfo(int stepNumber,int level,String error)
    {
    	// stepNumber goes in arg1, level in arg2, and error is the message object.
    	handler.sendMessage(handler.obtainMessage(MSG_STEPINFO,stepNumber,level,error));
    }

    public static native void NativeShareEnd(String result);//运营分享
    
    public static native void NativeSetConfigItemsEx(String configItems);
	
	/**
	 * These send any code with any payload. In the delayed form the delay is in milliseconds.
	 */
	public static void sendMessage(int sendid,Object obj)
	{
		handler.sendMessage(handler.obtainMessage(sendid,obj));
	}
	
	public static void sendMessageDelayed(int sendid,Object obj,long delay)
	{
		handler.sendMessageDelayed(handler.obtainMessage(sendid,obj), delay);
	}
}
