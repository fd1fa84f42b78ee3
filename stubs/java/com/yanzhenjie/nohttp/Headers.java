// Stand-in for NoHttp (not served here): response headers.
package com.yanzhenjie.nohttp;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Headers {
    private final Map<String, List<String>> mMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Headers(Map<String, List<String>> fields) {
        if (fields != null) {
            for (Map.Entry<String, List<String>> e : fields.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    mMap.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    /** First value of the header, or null. Names are case-insensitive. */
    public String getValue(String name) {
        List<String> values = mMap.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public Map<String, List<String>> toMap() {
        return Collections.unmodifiableMap(mMap);
    }
}
