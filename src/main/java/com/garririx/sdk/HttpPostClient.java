/*
 * Sends an HTTP POST with HttpURLConnection and returns the response body decoded in the given
 * charset, or null when any step fails. postUtf8 is the synchronous entry point and uses UTF-8.
 * postAsync starts a thread that runs HttpPostTask with the same URL, data, headers and callback.
 */
package com.garririx.sdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class HttpPostClient {

    static Thread worker = null;

    /**
     * Each failure point returns null instead of throwing: a bad URL, the open, the method, the
     * body write or the read. Callers must therefore treat null as failure.
     */
    private static String sendPost(String url, String param, String charset, Map headers) {
        String result = null;
        
        URL urlRet = null;
        try {
            urlRet = new URL(url);
        } catch (MalformedURLException e) {
            return result;
        }
        
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)urlRet.openConnection();
            if (connection == null)
                return null;
        } catch (IOException e) {
            return result;
        }
        
        connection.setDoOutput(true);
        // Connect and read timeouts are 10000 ms each, so a stalled server makes a phase end with
        // an IOException after about ten seconds, and that exception yields null.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        
        try {
            connection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            return result;
        }  
                
        if (headers != null) {
            // The map is raw, and each key and value is cast to String, so a non-String entry
            // throws ClassCastException out of sendPost.
            Iterator<Map.Entry> iterator = headers.entrySet().iterator();
            Map.Entry entry = null;
            for (; iterator.hasNext();) {
                entry = iterator.next();
                connection.addRequestProperty((String)entry.getKey(), (String)entry.getValue());
            }
        }

        OutputStream os = null;
        try {
            os = connection.getOutputStream();
        } catch (IOException e) {
            return result;
        }
        
        try {
            // The body is encoded with the same charset that is later used to decode the response.
            byte[] b = param.getBytes(charset);
            os.write(b);
        } catch (UnsupportedEncodingException e) {
            return result;
        } catch (IOException e) {
            return result;
        }
        
        try {
            os.flush();
            os.close();
        } catch (IOException e) {
            return result;
        }
        
        InputStream is = null;
        // HttpURLConnection throws here for error statuses such as 404 or 500, so those responses
        // are logged and give null rather than an error body.
        try {
            is = connection.getInputStream();
        } catch (IOException e) {
            MQUtils.dumpD("get input err: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        
        // available() only estimates the bytes that are ready, so it sets the chunk size and not
        // the body length. When it reports 0 the buffer falls back to 1024. For example, an
        // estimate of 300 with a 1000-byte body gives four reads into a 300-byte buffer.
        int retLen = 1024;        
        try {
            retLen = is.available();
            if (retLen == 0) 
                retLen = 1024;
        } catch (IOException e) {
            return result;
        }
        
        byte[] b = new byte[retLen];
        int ret = 0;
        
        try 
        {
            ret = is.read(b, 0, retLen);
        } 
        catch (IOException e) 
        {
            return result;
        }
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reading continues until read returns -1 and each chunk is appended, so the result is
        // complete whatever the buffer size is.
        while (ret != -1) {
            baos.write(b, 0, ret);
            try {
                ret = is.read(b, 0, retLen);
            } catch (IOException e) {
                return result;
            }
        } 
        
        try {
            result = new String(baos.toByteArray(), charset);
        } catch (UnsupportedEncodingException e) {
            result = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }
    
    public static void postAsync(Context ctx, String url, String data , Map propertys, MQHttpCallback cb)
    {
    	// A thread is started only while worker is null, and the thread is not stored here.
    	if(worker==null)
    	{
    		new Thread(new HttpPostTask(url,data,propertys,cb)).start();
    	}
    }

    static String postUtf8(String postUrl, String postParam, Map propertys) {
        return sendPost(postUrl, postParam, "UTF-8", propertys);
    }
}
