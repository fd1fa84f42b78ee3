/*
 * Singleton facade that forwards the game's calls to NB and turns NB's internal result codes into
 * the public codes, reported through the NBResult saved by init. init must run before any other
 * call, because every report, including init's own, goes through mResult. Login takes two steps:
 * loginBefore answers 202 to open the Passport dialogs, and Passport.loginSuccess later calls
 * loginAfter, which reports 200 or 201. The lifecycle methods only forward to NB.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's facade for the game. It drives NB and reports to the one NBResult given to init:
 * 100/101 init, 200/201 login, 300/301 pay, 400/401 logout, 500 exit.
 */
public class BELSANO {
    /**
     * Created on first use inside the class lock, so concurrent first calls still share one
     * instance.
     */
    private static BELSANO sInstance = null;

    /**
     * The game's callback; each init call replaces it, and later reports go to the newest one.
     */
    private NBResult mResult = null;

    private BELSANO() {
    }

    public static synchronized BELSANO getInstance() {
        if (sInstance == null) {
            sInstance = new BELSANO();
        }
        return sInstance;
    }

    public void init(Activity activity, NBResult result) {
        mResult = result;
        // 102 means init goes on. initAfter receives this same callback, so its 100 or 101 arrives
        // back here. Codes other than 100, 101 and 102 are not reported.
        NB.getInstance().initBefore(activity, new NBResult() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                if (code == 102) {
                    NB.getInstance().initAfter(this);
                } else if (code == 100) {
                    Map<String, String> rMap = new HashMap<String, String>();
                    // On success the game gets a fresh map holding only pfid, and NB's own result
                    // map is dropped.
                    rMap.put("pfid", NB.getInstance().getPFid());
                    mResult.onResult(100, rMap);
                } else if (code == 101) {
                    mResult.onResult(101, result);
                }
            }
        });
    }

    public void login() {
        // 202 opens the Passport flow on NB's context, which must be an Activity or the cast
        // fails. Any other code becomes 201 with NB's map.
        NB.getInstance().loginBefore(new NBResult() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                if (code == 202) {
                    Passport.getInstance().start((Activity) NB.getInstance().getContext());
                } else {
                    mResult.onResult(201, result);
                }
            }
        });
    }

    /**
     * Hands a passport login to the game login check.
     */
    void loginAfter(String uid, String token) {
        // Wraps the passport uid and token in a map for NB's game login check.
        Map<String, String> info = new HashMap<String, String>();
        info.put("uid", uid);
        info.put("token", token);
        NB.getInstance().loginAfter(info, new NBResult() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                if (code == 200) {
                    Map<String, String> rMap = new HashMap<String, String>();
                    // The game receives only pfUid, copied from the "uid" entry of NB's result.
                    rMap.put("pfUid", result.get("uid"));
                    mResult.onResult(200, rMap);
                } else {
                    mResult.onResult(201, result);
                }
            }
        });
    }

    public void logout() {
        // With no login, the game gets 401 and the shared empty map, and NB.logout is not called.
        if (!NB.getInstance().isLogined()) {
            mResult.onResult(401, NBResult.DEFAULT_RESULT);
            return;
        }
        Map<String, String> rMap = new HashMap<String, String>();
        // The uid is read before NB.logout runs, so the 400 report names the account being logged
        // out.
        rMap.put("pfUid", NB.getInstance().getPFUid());
        NB.getInstance().logout();
        mResult.onResult(400, rMap);
    }

    public void submitServerAndRole(NBServerRoleSubmitTypes type, Map<String, String> info) {
        NB.getInstance().submitServerAndRole(type, info);
    }

    public void pay(final NBPayInfo payInfo) {
        NB.getInstance().pay(payInfo, new NBResult() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                // 302 and 304 become 300 and carry only the game's cpOrderId. 303, 305 and 306
                // become 301 with NB's map. Any other code is not reported.
                if (code == 302 || code == 304) {
                    Map<String, String> rMap = new HashMap<String, String>();
                    rMap.put("cpOrderId", payInfo.getCpOrderId());
                    mResult.onResult(300, rMap);
                } else if (code == 303 || code == 305 || code == 306) {
                    mResult.onResult(301, result);
                }
            }
        });
    }

    public boolean isExitGame() {
        // Returns the ConstSDK.EXIT_GAME flag unchanged.
        return ConstSDK.EXIT_GAME;
    }

    public void exit() {
        NB.getInstance().exit();
        // 500 is reported after NB.exit returns, with the shared empty map.
        mResult.onResult(500, NBResult.DEFAULT_RESULT);
    }

    /**
     * This and the lifecycle methods below only pass the call to NB.
     */
    public void onResume() {
        NB.getInstance().onResume();
    }

    public void onPause() {
        NB.getInstance().onPause();
    }

    public void onStop() {
        NB.getInstance().onStop();
    }

    public void onDestory() {
        NB.getInstance().onDestory();
    }

    public void onStart() {
        NB.getInstance().onStart();
    }

    public void onRestart() {
        NB.getInstance().onRestart();
    }

    public void onNewIntent(Intent intent) {
        NB.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NB.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        NB.getInstance().onConfigurationChanged(newConfig);
    }
}
