package com.belsano.helper;

import java.util.Collections;
import java.util.Map;

/**
 * 结果回调：code 与结果参数。
 */
public interface NBResult {
	/**
	 * The map of a bare result; it is empty and cannot be filled.
	 */
	Map<String, String> DEFAULT_RESULT = Collections.unmodifiableMap(Collections.<String, String>emptyMap());

	void onResult(int code, Map<String, String> result);
}
