package com.belsano.main;

/**
 * Game settings; NB.initBefore overwrites them from the manifest's meta-data.
 */
class ConstNB {
    protected static boolean DEBUG = false; // 调试模式
    protected static String GAME_ID = ""; // 游戏ID
    protected static String GAME_KEY = ""; // 游戏KEY，用于请求签名
    protected static boolean LANDSCAPE_GAME = true; // 是否横屏游戏
}
