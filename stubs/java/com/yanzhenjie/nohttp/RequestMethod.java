// Stand-in for NoHttp (not served here): HTTP methods.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}
