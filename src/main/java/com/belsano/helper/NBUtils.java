/*
 * Static helpers for an SDK: HMAC-MD5, HMAC-SHA1, MD5 and SHA1-with-RSA signing rendered as hex or
 * Base64, numeric version comparison, timestamps, app and package metadata, channel and device
 * identifiers, network type, keyboard hiding, APK install, and string and map tidying. Most
 * methods stand alone, but getVersion and getVersionCode look the package up through getBundleID.
 * HmacSHA1Encrypt and RSASign report failures through log, which prints only while Debug is true.
 * getDeviceUDID and getCHID cache their first result in static fields so later calls skip the
 * work.
 */
package com.belsano.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class NBUtils {

	/**
	 * All output shares this logcat tag; TAG is put in the message text instead.
	 */
	private final static String GTAG = "BELSANO";
	private final static String TAG  = "NBUtils";
	/**
	 * Public and mutable: setting it false silences every log call made through this class.
	 */
	public  static boolean Debug 	 = true;
	/**
	 * Null means not computed yet; getDeviceUDID and getCHID fill these once and then return the
	 * cached value.
	 */
	private static String  mUDID ;
	private static String  mCHID ;

	/**
	 * Keys HMAC-MD5 with the UTF-8 bytes of key, digests the ASCII bytes of password and returns
	 * 32 lowercase hex characters, or null if encoding, key or algorithm setup fails.
	 */
	public static String HmacMd5(String password, String key){ 
        String encryptedString = null;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"); 
            //HMacMD5:生成安全密钥，定义HMAC算法"
            Mac mac = Mac.getInstance("HmacMD5");        
            mac.init(secretKey);  //HMAC算法构造对象初始化
            byte[] inputBytes = password.getBytes("ASCII");
            byte[] outputBytes = mac.doFinal(inputBytes);//返回128/8是个16个字节的摘要 
            StringBuffer sBuffer = new StringBuffer();
            for (int i = 0; i < outputBytes.length; i++) {
            	// Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives "ff" and
            	// byte 10 gives "a", which the next line pads to "0a".
            	String shex = Integer.toHexString(0XFF&outputBytes[i]) ;
            	if(shex.length()==1) sBuffer.append('0'); 
            	sBuffer.append(shex);
            }
            encryptedString = sBuffer.toString();
        } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e) {
        }
        return encryptedString;
    }
  
    /**
     * Same hex output as HmacMd5 but with HMAC-SHA1 (40 characters) and UTF-8 for both inputs; on
     * failure before the hex loop it logs and returns an empty string rather than null.
     */
    public static String HmacSHA1Encrypt(String data, String key){
    	StringBuilder sb = new StringBuilder();
        // get an hmac_sha1 key from the raw key bytes
        try{
        	byte[] text = data.getBytes("UTF-8");
        	SecretKeySpec sk = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1");
        	
            // get an hmac_sha1 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(sk);
            // compute the hmac on input data bytes ;
    		byte[] value = mac.doFinal(text);
    		// hex-encode the hmac    	 
    		for (byte b : value) sb.append(String.format("%02x", b & 0xff));
        }catch(Exception e){
        	log(TAG,"HmacSHA1Encrypt签名异常");
        }
        return sb.toString();
    }
    
    /**
     * Hashes the bytes of string in the platform default charset, so non-ASCII input can hash
     * differently if that charset differs.
     */
    public static String MD5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            hash = null;
        }
        // BigInteger drops leading zero digits, so "0" is added back until there are 32.
        String result = new BigInteger(1, hash).toString(16);
        // For example a digest whose first byte is 0x0a gives 31 hex digits, so one "0" is added.
        while (result.length() < 32) {
			result = "0" + result;
	    }
        return result;
    }

    /**
     * privateKey must be a Base64 PKCS#8 RSA key; content is encoded in charset (UTF-8 when null
     * or empty) and signed with SHA1withRSA. Any failure is logged and yields null.
     */
    public static String RSASign(String content,String privateKey,String charset) {
        byte[] signed = null;
        try {
            charset = charset == null || charset.isEmpty() ? "UTF-8" : charset;
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT) );
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(priKey);
            signature.update(content.getBytes(charset));
            signed = signature.sign(); 
        } catch (Exception e) {
            signed = null;
            log(TAG,"RSA签名异常");
        }
        // Base64.DEFAULT wraps output lines and ends with a newline, so callers comparing or
        // embedding the signature may need to strip those.
        return signed == null ? null : Base64.encodeToString(signed, Base64.DEFAULT);
    }

 	/**	
	 * Compare two version strings. 
     *
     * Use this instead of String.compareTo() for a non-lexicographical 
     * comparison that works for version strings. e.g. "1.10" compares 
     * as greater than "1.9".
     *
     * @param str1 a string of ordinal numbers separated by decimal points. 
     * @param str2 a string of ordinal numbers separated by decimal points. 
     * @return The result is a negative integer if str1 is _numerically_ less than str2. 
     *         The result is a positive integer if str1 is _numerically_ greater than str2. 
     *         The result is zero if the strings are _numerically_ equal.
     */  
    public static int compareVersion(String str1, String str2) {  
    	
    	int result = 0;

    	// Trailing ".0" segments are dropped, so "1.0.0" becomes "1"; "1.10" and "0.9" stay as they are.
    	str1 = str1.replaceAll("(\\.0+)+$", "");
    	str2 = str2.replaceAll("(\\.0+)+$", "");

        // Splits on literal dots; the regex escape is needed because split takes a pattern.
        final String str1Array[] = str1.split("\\.");
        final String str2Array[] = str2.split("\\."); 

        // Segments of equal length are then compared as text, so for plain digits this matches
        // numeric order: "10" vs "9" stops at length 2-1=1. A zero-padded "01" counts as greater
        // than "1" for the same reason. The result is a difference, not just -1, 0 or 1.
        int length = Math.min(str1Array.length, str2Array.length);   
        for (int i = 0; i < length; i++){   
            result = str1Array[i].length() - str2Array[i].length();    
            if (result != 0) break;   
            result = str1Array[i].compareTo(str2Array[i]);   
            if(result != 0) break;	 
        }   
       
        // When all shared segments match, the one with more segments is greater: "1.2.1" vs "1.2"
        // gives 3-2=1, while "1.2.0" vs "1.2" is 0 after the trailing-zero strip.
        if(result == 0){
        	result = str1Array.length - str2Array.length; 
        }
        return result;
    }  
    
	/**
	 * A new formatter per call, in the default locale and time zone, so the date follows the
	 * device settings.
	 */
	public static String currentTimeStampFormatDay(){
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
	
    public static String currentTimeStampFormatSecond(){
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
    
	/**
	 * Returns milliseconds since the epoch.
	 */
	public static long currentTimeStampMicrosec(){
		return System.currentTimeMillis();
	}
	
	public static long currentTimeStampSec(){
		// Integer division truncates, so 1999 ms gives 1 second.
		return System.currentTimeMillis()/1000;
	}
	
	/**
	 * Looks up this app's own package and casts its label to String.
	 */
	public static String getAppName(Context mContext){
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
		  	packageManager = mContext.getPackageManager();
		  	applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName() , 0);
		} catch (PackageManager.NameNotFoundException e) {} 
		return  (String) packageManager.getApplicationLabel(applicationInfo);
	}

	public static String getBundleID(Context context){
		return context.getPackageName();
	}
	 
    // 渠道号取自 APK 中 META-INF/chid_ 开头的条目名
    public static String getCHID(Context context){
    	if(mCHID != null)return mCHID;
    	// Set before the scan so that a missing entry or an IO error leaves "" cached and the APK
    	// is not opened again.
    	mCHID = "";
    	ZipFile zipfile = null;
    	// sourceDir is the path of the installed APK, which is opened as a zip to scan entry
    	// names.
    	String pathFile = context.getApplicationInfo().sourceDir;
		try {
			zipfile = new ZipFile(pathFile);
			Enumeration<?> enumeration = zipfile.entries();
			while(enumeration.hasMoreElements()){
				ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
				String zipEntryName = zipEntry.getName();
				// An entry named "META-INF/chid_abc" yields "abc"; if several entries match, the
				// last one listed wins.
				if(zipEntryName.contains("META-INF/chid_")){
					mCHID = zipEntryName.replaceAll("META-INF/chid_", "");
				}
		    }
			
		} catch (IOException e){
			e.printStackTrace();
		}finally{
			try{
				if(zipfile!=null)zipfile.close();
			}catch (IOException ioe){
				ioe.printStackTrace();
			}
		}
    	
    	return mCHID;
    }
  
	public static String getDeviceUDID(Context context){
		if(mUDID == null)mUDID = getUniquePsuedoID();
		return mUDID;
	}
	 
	/**
	 * Returns "WIFI", "2G", "3G" or "4G"; other mobile subtypes return their subtype name as is;
	 * no connection or any other network type returns "".
	 */
	public static String getNetworkType(Context mContext){
        ConnectivityManager connectMgr = (ConnectivityManager) mContext 
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo(); 
        if(mNetworkInfo != null && mNetworkInfo.isConnected()){
            if(mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
            if(mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            	String internetType = mNetworkInfo.getSubtypeName();
	            switch (mNetworkInfo.getSubtype()) {
		            // 2G网络
		            case TelephonyManager.NETWORK_TYPE_GPRS:
		            case TelephonyManager.NETWORK_TYPE_EDGE:
		            case TelephonyManager.NETWORK_TYPE_CDMA:
		            case TelephonyManager.NETWORK_TYPE_1xRTT:
		            case TelephonyManager.NETWORK_TYPE_IDEN:
		                return "2G";
	                // 3G网络
		            case TelephonyManager.NETWORK_TYPE_UMTS:
		            case TelephonyManager.NETWORK_TYPE_EVDO_0:
		            case TelephonyManager.NETWORK_TYPE_EVDO_A:
		            case TelephonyManager.NETWORK_TYPE_HSDPA:
		            case TelephonyManager.NETWORK_TYPE_HSPA:
		            case TelephonyManager.NETWORK_TYPE_HSPAP:
		            case TelephonyManager.NETWORK_TYPE_EHRPD:
		            case TelephonyManager.NETWORK_TYPE_HSUPA:
		            case TelephonyManager.NETWORK_TYPE_EVDO_B:
	                	return "3G";
		            case TelephonyManager.NETWORK_TYPE_LTE:
		                return "4G";
	            	default:
	            		// Subtypes with no case above are still reported as 3G when their name is
	            		// one of these three, compared ignoring case.
	            		if(internetType.equalsIgnoreCase("TD-SCDMA")||
                			internetType.equalsIgnoreCase("WCDMA")||
                			internetType.equalsIgnoreCase("CDMA2000")){
	            			return "3G";
                		}else return internetType;  
	            }
            }
        }
	    return "";
	}

	// 由设备 Build 信息各字段长度的个位数拼出的伪设备标识
	public static String getUniquePsuedoID() {
	    // "17" followed by 13 digits, each the last digit of a Build field's length, for 15
	    // characters in all; a BOARD of seven characters contributes 7.
	    String m_szLongID = "17" + Build.BOARD.length()%10 + Build.BRAND.length()%10
	    		+ Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10
	    		+ Build.DISPLAY.length()%10 + Build.HOST.length()%10
	    		+ Build.ID.length()%10 + Build.MANUFACTURER.length()%10
	    		+ Build.MODEL.length()%10 + Build.PRODUCT.length()%10
	    		+ Build.TAGS.length()%10 + Build.TYPE.length()%10 + Build.USER.length()%10;
	    String serial;
	    try{
	        // Build.SERIAL is read reflectively; any failure falls back to the digit string
	        // itself.
	        serial = Build.class.getField("SERIAL").get(null).toString();
	    }catch (Exception e) {
	        serial = m_szLongID;
	    } 
	    // Both int hashes are sign-extended into the UUID's high and low 64 bits, so the same
	    // build values always give the same identifier.
	    UUID deviceUuid = new UUID(m_szLongID.hashCode(), serial.hashCode());
	    return deviceUuid.toString();
	}
	
	public static String getVersion(Context context) {
		String version;
		try {
			PackageInfo packageinfo = context.getPackageManager().getPackageInfo(getBundleID(context), 0);
			// Yields null when the package lookup fails, unlike getVersionCode which yields 0.
			version = packageinfo.versionName;
		}catch (Exception e) {
			version = null;
	    }
	    return version;
	}
	
	public static int getVersionCode(Context context) {
		int version;
		try {
			PackageInfo packageinfo = context.getPackageManager().getPackageInfo(getBundleID(context), 0);
			version = packageinfo.versionCode;
		}catch (Exception e) {
			version = 0;
	    }
	    return version;
	}
	
	public static void hiddenKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	if (imm != null) {  
    		// Uses the decor view's window token, so the keyboard is hidden whichever view of the
    		// activity has focus.
    		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    	}
    }
	
	public static void log(String tag, String msg){
		// Messages appear as "tag:msg" under GTAG at debug level.
		if (Debug) Log.d(GTAG, tag+":"+msg);
	}
	
	public static void openApk(Context mContext, String apkName) {  
		Intent intent = new Intent();
		// Needed because the context may not be an Activity, and startActivity from a non-Activity
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri apk = Uri.fromFile(new File(apkName));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Android 7+ refuses file:// URIs handed to another app: the installer reads it through the FileProvider.
			apk = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(apkName));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(apk,"application/vnd.android.package-archive");
		mContext.startActivity(intent);
    } 
	
    public static String optString(String value, String fallback) {
    	// Null value gives fallback, and a null fallback gives "", so optString(null, null) is ""
    	// and optString("a", null) is "a".
    	return (value == null) ? (fallback!=null?fallback:"") : value;
    }
    
    public static Map<String, String> sortMapByKey(Map<String, String> map) {  
        // Null and empty input both return null, not an empty map.
        if (map == null || map.isEmpty()) return null;  
        // A new TreeMap in ascending String order holds a copy of the entries, leaving the input
        // untouched; a null key would throw when compared.
        Map<String, String> sortMap = new TreeMap<String, String>(new Comparator<String>() {  
            public int compare(String key1, String key2) {  
                return key1.compareTo(key2);  
            }  
        });  
        sortMap.putAll(map);  
        return sortMap;  
    }  
    
    /**
     * Strips any run of the characters in trim from both ends, ignoring case; null or empty source
     * or trim return source unchanged.
     */
    public static String trimString(String source, String trim) {
	    if (source==null || source.length()==0 || trim==null || trim.length()==0)
	      return source;
	    // trim goes inside a regex character class, so characters such as ^, ], \ and - keep their
	    // regex meaning; the possessive *+ takes the longest run without backtracking.
	    Pattern pattern = Pattern.compile("["+trim+"]*+", Pattern.CASE_INSENSITIVE);
	    // Reversing lets the same "match at start" pattern strip the tail. For
	    // trimString("xxabcx", "x"), "xcbaxx" loses one x and reverses back to "xxabc", and the
	    // next step removes the leading "xx" to give "abc".
	    StringBuffer str = new StringBuffer(source).reverse();
	    Matcher matcher = pattern.matcher(str);
	    if (matcher.lookingAt()) {
	        source = new StringBuffer(str.substring(matcher.end())).reverse().toString();
	    }
	    matcher = pattern.matcher(source);
	    if (matcher.lookingAt()) {
	    	source = source.substring(matcher.end());
	    }
	    return source;
    }
    
}
