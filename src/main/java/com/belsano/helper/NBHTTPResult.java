package com.belsano.helper;

import org.json.JSONObject;

/**
 * NBHTTP请求回调，参数为 {code, msg, data}。
 */
public interface NBHTTPResult {
	void onSuccess(JSONObject result);

	void onFailed(JSONObject result);
}
