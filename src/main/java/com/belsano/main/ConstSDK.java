/*
 * Static SDK settings used across the package: the splash time in milliseconds, the splash and
 * exit flags, and the pf_key value sent with every request.
 */
package com.belsano.main;

class ConstSDK {
    protected static final int SPLASH_DELAY_TIME = 2000; // 闪屏时间，单位毫秒（默认2秒）
    protected static String PF_KEY_TO_BELSANO = "cyqq"; // 传输到服务端NBSDK的渠道标识
    protected static final boolean EXIT_GAME = true;
    protected static boolean SPLASH_SCREEN = true; // 是否显示闪屏
}
