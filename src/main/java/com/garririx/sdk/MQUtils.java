/*
 * Utility layer for a Cocos2d-x game SDK. Static helpers read text or JSON from the game's
 * writable path, falling back to bundled assets and then to a default, and pick which native game
 * library to load. They also gate debug logging and send step and error reports to a server.
 * getLibFile fills MQHelper.testServer, statusInfo, debugModel and logInfo, which getExtStorage,
 * dumpD and dumpI read later, so it is meant to run first. Instance methods bind to the activity
 * held by IBase when constructed and cover device identifiers, memory statistics, crash files and
 * dialogs.
 */
package com.garririx.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class MQUtils {
	public static final String TAG = "MQLib";
	/**
	 * Latch for debug output: dumpD and dumpI set it once MQHelper.logInfo equals "1", so later
	 * calls skip that comparison; setDebugInfo can overwrite it.
	 */
	private static boolean debugEnabled = false;
	MQActivity activity;
	private String packageName;
	/**
	 * Cached exit-confirmation builder; while it is non-null, destroy(false) shows no further
	 * dialog.
	 */
	AlertDialog.Builder exitDialogBuilder = null;
	ProgressDialog progressDialog = null;
	/**
	 * Channel tag sent with each step report; null or empty is sent as "".
	 */
	public static String channel ="";

	/**
	 * Replaces dst with a byte copy of src; a missing src is only logged, and dst is already
	 * deleted by then.
	 */
	public static void copyFile(String src, String dst) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			File srcFile = new File(src);
			File dstFile = new File(dst);
			if (dstFile.exists()) {
				dstFile.delete();
			}
			if (srcFile.exists()) {
				int byteread = 0;
				fis = new FileInputStream(src);
				fos = new FileOutputStream(dst);
				byte[] buffer = new byte[1444];
				while ((byteread = fis.read(buffer)) != -1) {
					fos.write(buffer, 0, byteread);
				}
				fis.close();
				fos.close();
			} else {
				MQUtils.dumpE("文件不存在: " + src);
			}
		} catch (Exception e) {
			MQUtils.dumpE("复制单个文件操作出错");
			e.printStackTrace();
			// 不留下不完整的文件
			new File(dst).delete();
		} finally {
			try {
				if (fis != null) fis.close();
				if (fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void deleteFiles(String path) {
		File file = new File(path);
		deleteFilesEx(file);
	}

	/**
	 * Depth-first delete: children are removed before their directory, because File.delete only
	 * removes empty directories; a path that is neither file nor directory is left alone.
	 */
	public static void deleteFilesEx(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				deleteFilesEx(childFiles[i]);
			}
			file.delete();
		}
	}

	public static void dumpD(String sMSG) {
		// MQHelper.logInfo is dereferenced here, so it must be assigned (getLibFile does so)
		// before the latch is set.
		if (debugEnabled || (MQHelper.logInfo.compareTo("1") == 0)) {
			debugEnabled = true;
			Log.d(TAG, sMSG);
		}
	}

	public static void dumpE(String sMSG) {
		Log.e(TAG, sMSG);
	}

	public static void dumpI(String sMSG) {
		if (debugEnabled || (MQHelper.logInfo.compareTo("1") == 0)) {
			debugEnabled = true;
			Log.i(TAG, sMSG);
		}
	}

	/**
	 * Reads key from writable path + /Download/AConfig.json, else the AConfig.json asset; a
	 * missing key yields "0", which postError and postStepInfo treat as "reporting off".
	 */
	public static String getConfig(Context context, String key) {
		return getStringFromJsonFile(context, "/Download/AConfig.json", "AConfig.json", key);
	}

	/**
	 * Same lookup as the two-argument form, but a missing key yields the caller's defaultvalue
	 * instead of "0".
	 */
	public static String getConfig(Context context, String key,String defaultvalue) {
		return getStringFromJsonFileEx(context, getWritablePath() + "/Download/AConfig.json", "AConfig.json", key, defaultvalue);
	}

	/**
	 * The asset's presence alone sets debug mode; its content is never read, and a missing asset
	 * makes open throw, leaving "0".
	 */
	public static String getDebugModel(Context context) {
		String sDebug = "0";
		try {
			InputStream in = context.getAssets().open("debug");
			if (in != null) {
				// 有这个文件就是debug模式
				sDebug = "1";
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sDebug;
	}

	/**
	 * Returns "" unless external storage is mounted read-write. With a non-empty subPath a mode
	 * folder is inserted: debugModel "1" wins over testServer "1", else the plain folder, e.g.
	 * root/.gamesdkT/MQLog on a test server. An empty subPath returns the bare root with no mode
	 * folder. The resulting directory is created if absent.
	 */
	public static String getExtStorage(String subPath) {
		String sExtStorage = "";
		String sState = Environment.getExternalStorageState();
		if (sState.equals(Environment.MEDIA_REMOVED)) {
			// 媒介不存在

		} else if (sState.equals(Environment.MEDIA_SHARED)) {
			// 媒介没在被使用并且它的内容为空并且它已作为UMS共享

		} else if (sState.equals(Environment.MEDIA_MOUNTED)) {
			// 媒介被安装在拥有读写权限的地方
			File rootDir = Environment.getExternalStorageDirectory();
			if (null != rootDir) {
				sExtStorage = rootDir.getPath();
				if (!TextUtils.isEmpty(subPath)) {
					if (MQHelper.debugModel.compareTo("1") == 0) {
						sExtStorage += "/.gamesdkD/" + subPath;
					} else {
						// 测试服
						if (MQHelper.testServer.compareTo("1") == 0) {
							sExtStorage += "/.gamesdkT/" + subPath;
						} else {
							sExtStorage += "/.gamesdk/" + subPath;
						}
					}
				}
				// Collapses a run of four slashes into two.
				sExtStorage = sExtStorage.replace("////", "//");
				File dir = new File(sExtStorage);
				if (!dir.exists()) {
					// 创建目录
					dir.mkdirs();
				}
			}
		}
		return sExtStorage;
	}

	/**
	 * Chooses and loads the game's native code. pathName is the package whose versionCode is
	 * compared with the one saved in VersionCode.txt under the writable path.
	 */
	public static void getLibFile(Context context, String pathName) {
		// getExtStorage("") adds no mode folder, so .mqcfg is read from the storage root whatever
		// the mode flags; missing keys yield "0".
		MQHelper.testServer = getStringFromJsonFileEx(context, getExtStorage("") + "/.mqcfg", "", "TestServer");
		MQHelper.statusInfo = getStringFromJsonFileEx(context, getExtStorage("") + "/.mqcfg", "", "StatusInfo");
		MQHelper.debugModel = getDebugModel(context);
		MQHelper.logInfo = getStringFromJsonFileEx(context, getExtStorage("") + "/.mqcfg", "", "LogInfo");
		//动态加载的文件名
		String downPath = Cocos2dxHelper.getCocos2dxWritablePath() + "/Download/game.so";
		//正比较的文件
		String compareFile = Cocos2dxHelper.getCocos2dxWritablePath() + "/VersionCode.txt";
		String curPath = "";
		String resPath = "";

		int curCode = 0;
		int oldCode = -1;

		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), 0);
			resPath = info.dataDir + "/resId.txt";
			//动态加载文件最终存在路径
			curPath = info.dataDir + "/game.so";

			PackageInfo pinfo = context.getPackageManager().getPackageInfo(pathName,
					PackageManager.GET_CONFIGURATIONS);
			curCode = pinfo.versionCode;
			//读取存在文件的版本号
			File compare = new File(compareFile);
			if (compare.exists()) {
				FileInputStream is = new FileInputStream(compareFile);
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String oldCodeStr = new String(buffer, "ascii");
				oldCode = Integer.valueOf(oldCodeStr);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			// A missing or unparsable VersionCode.txt, or any lookup failure, forces the mismatch
			// branch below.
			oldCode = -1;
		}

		dumpD("curCode=" + curCode + " oldCode=" + oldCode);
		// On a version change both the downloaded and the installed copy are discarded, e.g.
		// installed versionCode 12 against a saved "11" deletes both and writes "12".
		if (curCode != oldCode) {
			deleteFiles(downPath);
			deleteFiles(curPath);
			saveTxtFile(compareFile, String.valueOf(curCode));
		}

		File download = new File(downPath);
		File resFile = new File(resPath);

		if (download.exists() && download.isFile()) {

			// The resourceID from UserData.txt tags which download was copied; resId.txt in the
			// app data dir holds the tag of the current copy.
			String IMEI = MQUtils.getResourceID(context);
			boolean dst = true;

			String oldIMEI = getStringFromFileEx(context, resPath, "", "-1");
			// A missing tag file or a differing resourceID forces a fresh copy into the data dir.
			if (!resFile.exists() || (IMEI.compareTo(oldIMEI) != 0)) {
				dst = false;
			}

			if (!dst) {
				copyFile(downPath, curPath);
				saveTxtFile(resPath, IMEI);

				dumpD("lib copy end: " + curPath);
			} else {
				dumpD("not need copy");
			}
		}

		// With no installed copy (also when the data dir lookup failed and curPath stayed empty),
		// the bundled library is loaded and the tag file removed so the next run copies again.
		if ((curPath == null) || (curPath.isEmpty())
				|| (new File(curPath).exists() == false)) {
			if (resFile.exists()) {
				resFile.delete();
			}
			dumpD("load lib: default");
			System.loadLibrary("cocos2dlua");
		} else {
			dumpD("load lib: " + curPath);
			System.load(curPath);
		}
	}

	public static String getMQLogPath() {
		String sLogPath = getExtStorage("") + "/MQLog";
		File file = new File(sLogPath);
		if (null != file && !file.exists()) {
			file.mkdirs();
		}
		return sLogPath;
	}

	/**
	 * Never returns null: an unknown package yields an empty PackageInfo whose fields keep their
	 * defaults.
	 */
	public static PackageInfo getPackageInfoEx(Context activity, String appPkg) {
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = activity.getPackageManager().getPackageInfo(appPkg,
					PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			pkgInfo = new PackageInfo();
		}
		return pkgInfo;
	}

	/**
	 * Returns the resourceID read as an integer from writable path + /UserData.txt, or "0" when
	 * absent.
	 */
	public static String getResourceID(Context context) {
		return getStringFromJsonFile(context, "/UserData.txt", "", "resourceID");
	}

	/**
	 * An empty subPath leaves the path empty, so only the asset or the default can supply the
	 * text.
	 */
	public static String getStringFromFile(Context context,
										   String subPath,
										   String sAssets,
										   String defaultValue) {
		String ret = "";
		if (!TextUtils.isEmpty(subPath)) {
			ret = getWritablePath() + subPath;
		}
		ret = getStringFromFileEx(context, ret, sAssets, defaultValue);
		return ret;
	}

	/**
	 * Source order: existing file, then the named asset if sAssets is non-empty, then
	 * defaultValue. Content is read as available() bytes in one read and decoded as ASCII without
	 * trimming; any exception returns defaultValue, and a null result becomes "".
	 */
	public static String getStringFromFileEx(Context context,
											 String fullPath,
											 String sAssets,
											 String defaultValue) {
		try {
			InputStream in = null;
			String ret = null;
			File file = new File(fullPath);
			if (file.exists()) {
				in = new FileInputStream(file);
			} else {
				if (!TextUtils.isEmpty(sAssets)) {
					in = context.getAssets().open(sAssets);
				}
			}
			if (in != null) {
				int size = in.available();
				byte[] buffer = new byte[size];
				in.read(buffer);
				in.close();
				ret = new String(buffer, "ascii");
			} else {
				ret = defaultValue;
			}

			return null == ret ? "" : ret;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return null == defaultValue ? "" : defaultValue;
	}

	/**
	 * key here is a path relative to the writable path, and type is the JSON key to look up.
	 */
	public static String getStringFromJsonFile(Context context, String key, String sAssets, String type) {
		String resPath = getWritablePath() + key;
		return getStringFromJsonFileEx(context, resPath, sAssets, type);
	}

	public static String getStringFromJsonFileEx(Context context, String key, String sAssets, String type) {
		return getStringFromJsonFileEx(context, key, sAssets, type, "0");
	}

	/**
	 * Missing text parses as "{}", so absent files, absent keys and invalid JSON all return
	 * defaultvalue; found values are trimmed.
	 */
	public static String getStringFromJsonFileEx(Context context, String key, String sAssets, String type, String defaultvalue) {
		String sRet = defaultvalue;
		String strJson = getStringFromFileEx(context, key, sAssets, "{}");
		try {
			JSONObject json = new JSONObject(strJson);
			if (json.has(type)) {
				// resourceID is read as an integer, so a stored 7 or "7" both come back as "7".
				if (type.compareTo("resourceID") == 0) {
					int num = json.getInt(type);
					sRet = String.valueOf(num);
				} else {
					sRet = json.getString(type);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sRet == null ? "" : sRet.trim();
	}

	/**
	 * Returns "" when the key is missing or the value cannot be read as a string.
	 */
	public static String getStringFromJsonObj(JSONObject json, String key) {
		String sJson = "";
		try {
			sJson = json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sJson;
	}

	public static String getStringFromJsonString(String strJson, String key) {
		String sJson = "";
		try {
			JSONObject json = new JSONObject(strJson);
			sJson = getStringFromJsonObj(json, key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sJson;
	}

	public static String getWritablePath() {
		return Cocos2dxHelper.getCocos2dxWritablePath();
	}

	/**
	 * The sticky immersive flags need API 19; older devices are left unchanged, and activity must
	 * be an Activity.
	 */
	public static void hideSystemUI(Context activity) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { // 如果 >= 4.4
			if (activity != null) {
				Activity task = (Activity) activity;
				task.getWindow().getDecorView()
						.setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LAYOUT_STABLE
										| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_FULLSCREEN
										| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
										| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);// hide navigation bar
			}
		}
	}

	/**
	 * Posting needs a live activity to reach the UI thread; without one the report is silently
	 * dropped.
	 */
	public static void postData(String url, String param) {
		Activity context = IBase.getInstance().getActivity();
		if (context == null) {
			return;
		}
		context.runOnUiThread(new PostDataRunnable(context, url, param));
	}

	/**
	 * Always records info in the Bugly log; the server report is built only when StepGameID is
	 * configured to something other than "0".
	 */
	public static void postError(Context activity, String info) {
		BuglyLog.w(TAG, info);
		String sGameID = getConfig(activity, "StepGameID");
		if (sGameID.compareTo("0") != 0) {
			try {
				PackageInfo pkgInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				JSONObject json = new JSONObject();
				json.put("DeviceIDentifier", TalkingDataGA.getDeviceId(activity));
				json.put("Version", pkgInfo.versionName);
				json.put("ExtInfo", info);
				json.put("GameID", sGameID);
				json.put("Manufacturer", android.os.Build.MANUFACTURER);
				json.put("Model", android.os.Build.MODEL);
				BuglyLog.i(TAG, json.toString());
				dumpD(json.toString());
				postData("http://crash.example/api/report.ashx", json.toString());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same gating and payload as postError plus step numbers and channel; the numbers are sent as
	 * strings.
	 */
	public static void postStepInfo(int step, int subStep, String extInfo) {
		Context context = IBase.getInstance().getActivity();
		String sGameID = getConfig(context, "StepGameID");
		if (sGameID.compareTo("0") == 0) {
			return;
		}

		try {
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			JSONObject json = new JSONObject();
			json.put("DeviceIDentifier", TalkingDataGA.getDeviceId(context));
			json.put("Version", pkgInfo.versionName);
			json.put("Step", String.valueOf(step));
			json.put("SubStep", String.valueOf(subStep));
			json.put("ExtInfo", extInfo);
			json.put("GameID", sGameID);
			json.put("Manufacturer", android.os.Build.MANUFACTURER);
			json.put("Model", android.os.Build.MODEL);
			json.put("Channel", TextUtils.isEmpty(channel) ? "" : channel);
			BuglyLog.i(TAG, json.toString());

			dumpD(json.toString());
			postData("http://crash.example/api/stepnew.ashx", json.toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the file with the ASCII bytes of sText; all errors are only printed.
	 */
	public static void saveTxtFile(String sFullPath, String sText) {
		try {
			FileOutputStream out = new FileOutputStream(new File(sFullPath));
			if (out != null) {
				out.write(sText.getBytes("ascii"));
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setDebugInfo(boolean dump) {
		debugEnabled = dump;
	}

	/**
	 * The IBase activity must already exist, since its package name is read immediately.
	 */
	public MQUtils() {
		super();
		activity = IBase.getInstance().getActivity();

		packageName = activity.getPackageName();
		dumpI("mPackageName: " + packageName);
	}

	/**
	 * Maps are copied directly; other objects contribute only their public fields, inherited ones
	 * included, and a field that fails to convert is skipped.
	 */
	public JSONObject classToJson(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof Map) {
			return new JSONObject((Map<String, Object>) obj);
		}
		JSONObject json = new JSONObject();
		Class<?> gameClass = obj.getClass();
		Field[] fields = gameClass.getFields();
		for (Field f : fields) {
			try {
				json.put(f.getName(), f.get(obj));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * Snapshot written to memory.dump for getCrashMemory to read back; key names, including
	 * "MemoryAvali", must match on both sides.
	 */
	public void crashMemoryInfo() {
		try {
			JSONObject json = new JSONObject();
			json.put("CrashTime", "0");
			json.put("MemoryTotal", getMemoryTotal());
			json.put("MemoryAvali", getMemoryAvail());
			json.put("MemoryUsed", getMemoryUsed());

			File dumpFile = new File(getWritablePath() + "/memory.dump");
			if (dumpFile.exists()) {
				if (dumpFile.isFile()) {
					dumpFile.delete();
				}
			}
			FileOutputStream out = new FileOutputStream(dumpFile);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			out.close();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * true exits at once: IBase cleanup, native teardown, then finishing the activity.
	 */
	public void destroy(boolean sureExit) {
		String sSure;
		String sChannel;
		sChannel = Locale.getDefault().getCountry();
		// Title and two button labels are packed with '|' and split by index 0, 1, 2; a TW locale
		// swaps in the alternate text.
		sSure = "要退出游戏？|休息一会|继续游戏";
		if (!TextUtils.isEmpty(sChannel)) {
			if (sChannel.compareTo("TW") == 0) {
				sSure = "要退出遊戲？|確定|取消";
			}
		}

		if (sureExit == true) {
			IBase.getInstance().onExit();
			MQHelper.NativeDestroy();
			IBase.getInstance().getActivity().finish();
		} else {
			getMemoryAvail();
			if (exitDialogBuilder == null) {
				exitDialogBuilder = new AlertDialog.Builder(activity);
				exitDialogBuilder.setTitle(sSure.split("\\|")[0]);
				exitDialogBuilder.setCancelable(false);
				exitDialogBuilder.setPositiveButton(sSure.split("\\|")[1],
						new ExitConfirmListener(this));
				exitDialogBuilder.setNegativeButton(sSure.split("\\|")[2],
						new ContinueGameListener(this));
				exitDialogBuilder.show();
			}
		}
	}

	/**
	 * Same asset test as getDebugModel, but through the bound activity.
	 */
	public String getConfigDebug2() {
		String sDebug = "0";
		try {
			InputStream in = activity.getAssets().open("debug");
			if (in != null) {
				// 有这个文件就是debug模式
				sDebug = "1";
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sDebug;
	}

	/**
	 * Raw text of Download/version.txt, else the version.txt asset, else "0"; not trimmed.
	 */
	public String getConfigVersion() {
		return getStringFromFile(activity, "/Download/version.txt", "version.txt", "0");
	}

	/**
	 * Crash files in the MQLog folder end in "_" until handled; each is renamed without it, so it
	 * is picked up once. For example "x.cpp_" becomes "x.cpp" with CrashType "cpp". With several
	 * matches, the last file listed wins for each key.
	 */
	public void getCrashInfo(Map crashMap) {
		String sLogPath = getMQLogPath();
		File logFile = new File(sLogPath);
		if (logFile.exists()) {
			File[] files = logFile.listFiles();
			for (File file : files) {
				String fileName = file.getName();
				if (file.isFile() && fileName.endsWith("_")) {
					fileName = fileName.substring(0, fileName.length() - 1);
					String fullPath = sLogPath + "/" + fileName;
					file.renameTo(new File(fullPath));
					if (fileName.endsWith(".cpp")) {
						crashMap.put("CrashType", "cpp");
						crashMap.put("CrashDumpPath", fullPath);
					} else if (fileName.endsWith(".java")) {
						crashMap.put("CrashType", "java");
						crashMap.put("CrashDumpPath", fullPath);
					} else if (fileName.endsWith(".log")) {
						crashMap.put("CrashLogPath", fullPath);
					}
				}
			}
		}
	}

	/**
	 * crashFullPath is relative to the writable path; the map is left untouched if that file does
	 * not exist.
	 */
	public void getCrashInfo(Map crashMap, String crashName, String crashFullPath) {
		File crashFile = new File(getWritablePath() + "/" + crashFullPath);
		if (crashFile.exists()) {
			crashMap.put("CrashType", crashName);
			crashMap.put("CrashDumpPath", crashFile.getPath());
		}
	}

	/**
	 * Copies the four values saved by crashMemoryInfo into crashMap; a missing file leaves it
	 * unchanged.
	 */
	public void getCrashMemory(Map crashMap) {
		String sMemPath = getWritablePath() + "/memory.dump";
		File memFile = new File(sMemPath);
		if (memFile.exists()) {
			try {
				FileInputStream in = new FileInputStream(sMemPath);
				int sz = in.available();
				byte[] buffer = new byte[sz];
				in.read(buffer);
				in.close();

				String result = new String(buffer, "UTF-8");
				JSONObject json = new JSONObject(result);
				crashMap.put("CrashTime", json.getString("CrashTime"));
				crashMap.put("MemoryTotal", json.getString("MemoryTotal"));
				crashMap.put("MemoryAvali", json.getString("MemoryAvali"));
				crashMap.put("MemoryUsed", json.getString("MemoryUsed"));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getDeviceIMEI() {
		return TalkingDataGA.getDeviceId(activity);
	}

	/**
	 * A telephony ID with two or fewer distinct characters, such as all zeros or empty, is treated
	 * as invalid and replaced by a persisted random UUID. A valid ID deletes that stored UUID.
	 */
	public String getDeviceIMEI2() {
		TelephonyManager telephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String uuidPath = getExtStorage("") + "/.gamesdk/uuid.txt";
		StringBuilder imeiList = new StringBuilder();
		String deviceIMEI2 = getStringFromFileEx(activity, uuidPath, "", "");

		String imei = "";
		if (telephonyMgr != null) {
			imei = telephonyMgr.getDeviceId();
			if (imei == null) {
				imei = "";
			}

			if (!TextUtils.isEmpty(imei)) {
				imei = imei.trim();
			}
		}

		// 统计不同字符，过少则视为无效IMEI
		for (int charIndex = 0; charIndex < imei.length(); ++charIndex) {
			if (imeiList.toString().indexOf(imei.charAt(charIndex)) == -1) {
				imeiList.append(imei.charAt(charIndex));
			}
		}

		if (imeiList.length() <= 2) {
			if (deviceIMEI2.length() > 0) {
				imei = deviceIMEI2;
			} else {
				imei = UUID.randomUUID().toString();

				saveTxtFile(uuidPath, imei);
			}
		} else {
			if (!TextUtils.isEmpty(deviceIMEI2)) {
				File file = new File(uuidPath);
				if (file.exists()) {
					file.delete();
				}
			}
		}

		return imei;
	}

	/**
	 * Falls back to a fixed placeholder whenever the Wi-Fi service, connection info or MAC is
	 * unavailable.
	 */
	public String getDeviceMAC() {
		WifiManager wifiMgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		if (null != info) {
			String macAddress = info.getMacAddress();
			if (null != macAddress) {
				return macAddress;
			}
		}
		return "AABBCCDDEEFF";
	}

	/**
	 * Fallback chain: MAC without colons ("aa:bb:cc:dd:ee:ff" gives "aabbccddeeff"), then
	 * telephony device ID, then "MANUFACTURER-MODEL".
	 */
	public String getDeviceUUid() {
		String UNIQUE_DEVICE_ID = "";
		WifiManager wifiMgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		if (null != info) {
			String macAddress = info.getMacAddress();
			if (null != macAddress) {
				UNIQUE_DEVICE_ID = macAddress.replaceAll(":", "");
			} else {
				UNIQUE_DEVICE_ID = "";
			}
		}

		if (UNIQUE_DEVICE_ID.length() == 0) {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				UNIQUE_DEVICE_ID = tm.getDeviceId();
			}
		}

		if (UNIQUE_DEVICE_ID == null || UNIQUE_DEVICE_ID.length() == 0) {
			UNIQUE_DEVICE_ID = android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL;
		}
		return UNIQUE_DEVICE_ID;
	}

	/**
	 * Returns null when the key is absent; other values are turned into text with toString.
	 */
	public String getManifestXmlMetaData(String metaName) {
		String metaValue = null;
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (appInfo.metaData != null && appInfo.metaData.containsKey(metaName)) {
				metaValue = appInfo.metaData.get(metaName).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return (metaValue);
	}

	/**
	 * Formatted for display by Formatter; returns "" on failure.
	 */
	public String getMemoryAvail() {
		String sText = "";
		try {
			long availMem = getMemoryAvailEx();
			sText = Formatter.formatFileSize(activity.getApplicationContext(), availMem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null == sText ? "" : sText;
	}

	public long getMemoryAvailEx() {
		ActivityManager.MemoryInfo memInfo = getMemoryInfo();
		return memInfo.availMem;
	}

	/**
	 * On failure the returned object keeps its default field values.
	 */
	public ActivityManager.MemoryInfo getMemoryInfo() {
		ActivityManager.MemoryInfo ret = new ActivityManager.MemoryInfo();
		try {
			ActivityManager activityMgr = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.getMemoryInfo(ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public String getMemoryLowValue() {
		String sText = "";
		long lowValue = getMemoryLowValueEx();
		sText = Formatter.formatFileSize(activity.getApplicationContext(), lowValue);
		return null == sText ? "" : sText;
	}

	public long getMemoryLowValueEx() {
		ActivityManager.MemoryInfo memInfo = getMemoryInfo();
		return memInfo.threshold;
	}

	/**
	 * getMemoryTotalEx reports kB, so multiply by 1024 before formatting bytes.
	 */
	public String getMemoryTotal() {
		String sTotal = "";
		long totalMem = getMemoryTotalEx();
		totalMem = 1024 * totalMem;
		sTotal = Formatter.formatFileSize(activity.getApplicationContext(), totalMem);
		return sTotal;
	}

	/**
	 * Parses the first line of /proc/meminfo. For "MemTotal:  3882220 kB" the text between ':' and
	 * the first 'k' is trimmed to 3882220; a parse failure returns 0.
	 */
	public long getMemoryTotalEx() {
		String sMemTotal = null;
		long l = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
			sMemTotal = reader.readLine();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 首行形如 "MemTotal:  123456 kB"
		int ibegin = sMemTotal.indexOf(':');
		int iend = sMemTotal.indexOf('k');

		sMemTotal = sMemTotal.substring(ibegin + 1, iend).trim();
		try {
			l = Long.parseLong(sMemTotal);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}

	/**
	 * PSS is in kB, so it is scaled to bytes before formatting.
	 */
	public String getMemoryUsed() {
		String sText = "";
		long usedMem = getMemoryUsedEx();
		sText = Formatter.formatFileSize(activity.getApplicationContext(), 1024 * usedMem);
		return null == sText ? "" : sText;
	}

	/**
	 * Returns this process's total PSS in kB, or 0 if it is not among the running processes
	 * listed.
	 */
	public int getMemoryUsedEx() {
		ActivityManager activityMgr = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> running = activityMgr.getRunningAppProcesses();
		int pid = android.os.Process.myPid();
		int ret = 0;
		for (ActivityManager.RunningAppProcessInfo process : running) {
			if (pid != process.pid) {
				continue;
			}
			android.os.Debug.MemoryInfo[] memInfo = activityMgr.getProcessMemoryInfo(new int[] { process.pid });
			ret = memInfo[0].getTotalPss();
			break;
		}
		return ret;
	}

	/**
	 * Sums total PSS in kB over every running process the system reports.
	 */
	public long getMemoryUsedTotal() {
		ActivityManager activityMgr = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> running = activityMgr.getRunningAppProcesses();
		long ret = 0;
		for (ActivityManager.RunningAppProcessInfo process : running) {
			android.os.Debug.MemoryInfo[] memInfo = activityMgr.getProcessMemoryInfo(new int[] { process.pid });
			ret += memInfo[0].getTotalPss();
		}
		return ret;
	}

	/**
	 * Result is "NetworkType=wifi|other|unkown" joined to "NetworkStatus=true|false" by '|', e.g.
	 * "NetworkType=wifi|NetworkStatus=true".
	 */
	public String getNetWorkInfo() {
		String ret = "";
		ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo i = conMgr.getActiveNetworkInfo();
		if (i == null) {
			ret = "NetworkType=unkown|NetworkStatus=false";
		} else {
			if (i.getType() == ConnectivityManager.TYPE_WIFI)
				ret = "NetworkType=wifi";
			else
				ret = "NetworkType=other";
			if (i.isAvailable())
				ret += "|NetworkStatus=true";
			else
				ret += "|NetworkStatus=false";
		}
		return ret;

	}

	public String getPachageName() {
		return packageName;
	}

	public PackageInfo getPackageInfo() {
		return getPackageInfoEx(activity, packageName);
	}

	public String getSVNVersion() {
		return getStringFromFile(activity, "/Download/svn.txt", "svn.txt", "");
	}

	/**
	 * Shows a progress message before the asynchronous request; the caller's callback is wrapped
	 * in SdkOrderCallback together with this instance.
	 */
	public void getSdkOrder(Context context, String urlPath, String params, Map objHeads, MQHttpCallback callback) {
		loadBegin("请稍后...");
		HttpPostClient.postAsync(context, urlPath, params, objHeads, new SdkOrderCallback(this, callback));
	}

	/**
	 * Replaces the image at sPath with a JPEG downscaled toward a width of about 512.
	 */
	public void handerScaling(String sPath) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so outWidth is known without allocating
			// pixels.
			options.inJustDecodeBounds = true;
			Bitmap bmp = BitmapFactory.decodeFile(sPath, options);

			// 按宽度缩放到512左右
			options.inSampleSize = options.outWidth / 512;
			if (options.inSampleSize < 1) {
				options.inSampleSize = 1;
			}

			options.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(sPath, options);
			// If full decoding fails, the original file is kept.
			if (bmp == null) {
				return;
			}

			File file = new File(sPath);
			if (file.exists()) {
				file.delete();
			}

			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts as true, so any failure reports low memory.
	 */
	public boolean isLowMemory() {
		boolean ret = true;
		try {
			getMemoryUsed();
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			ActivityManager actMgr = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			actMgr.getMemoryInfo(memInfo);
			ret = memInfo.lowMemory;

			// 再次判断
			if (!ret) {
				long lowMem = getMemoryLowValueEx();
				long avaliable = getMemoryAvailEx();
				lowMem = lowMem / 1024;
				avaliable = avaliable / 1024;
				Double dLowMem = 2 * Double.valueOf(lowMem);

				Double dAvaliable = Double.valueOf(avaliable);
				int ret2 = dAvaliable.compareTo(dLowMem);
				if (ret2 < 0) {
					ret = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Asks the system to kill background processes of each installed package not flagged as a
	 * system app.
	 */
	public void killProcesses() {
		PackageManager pkgMgr = activity.getPackageManager();
		List<PackageInfo> packs = pkgMgr.getInstalledPackages(0);
		for (PackageInfo pack : packs) {
			if ((pack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
				dumpD(pack.packageName);
				ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
				am.killBackgroundProcesses(pack.packageName);
			}
		}
	}

	public void loadAuto(long delay) {
		loadAutoEx(delay, "初始化...");
	}

	/**
	 * Shows the progress message and then starts AutoLoadRunnable on a new thread with this
	 * instance and the delay.
	 */
	public void loadAutoEx(long delay, String msg) {
		loadBegin(msg);
		new Thread(new AutoLoadRunnable(this, delay)).start();
	}

	/**
	 * The progress UI is created on the UI thread; with no activity nothing is shown.
	 */
	public void loadBegin(String sMSG) {
		Activity context = IBase.getInstance().getActivity();
		if (context == null) {
			return;
		}
		context.runOnUiThread(new LoadBeginRunnable(this, context, sMSG));
	}

	/**
	 * Cancels and clears the progress dialog, so a later loadBegin starts fresh; a second call
	 * does nothing.
	 */
	public void loadEnd() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	// 弹出带OK按钮的窗口
	public void showDialog(String title, String content) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(content).setCancelable(false)
				.setPositiveButton("确定", new DialogOkListener(this))
				.create().show();
	}

	/**
	 * Empty or null content is ignored; otherwise the message is shown from the UI thread.
	 */
	public void showMessage(String content) {
		if (!TextUtils.isEmpty(content)) {
			IBase.getInstance().getActivity().runOnUiThread(new ShowMessageRunnable(this, content));
		}
	}
}
