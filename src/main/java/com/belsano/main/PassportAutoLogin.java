/*
 * Shows a small dialog that logs in automatically with remembered credentials and then hands the
 * outcome to Passport. show() starts a one-shot 1.5 s timer and sends the login request at the
 * same moment. Whichever finishes second runs checkLoginResult: the timer path reads mLoginResult,
 * and the HTTP callback reads mStartCheckLogin to know whether the timer has already fired. The
 * switch-username button cancels both paths and returns to the manual login view.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PassportAutoLogin extends Dialog {
	private static final String TAG = "Passport"; 
	/**
	 * Static, so each new instance overwrites it; it is used for toasts and for posting the
	 * timer's work onto the UI thread.
	 */
	private static Activity sContext;
	private String mLastUsername;
	private String mLastPassword;
	
	/**
	 * Stays null until either HTTP callback stores the response; the timer path checks it to
	 * decide whether to handle the result now or defer.
	 */
	private JSONObject mLoginResult;
	private Timer mTimer;
	/**
	 * Set when the timer fires before any response has arrived, telling the HTTP callback to call
	 * checkLoginResult itself.
	 */
	private Boolean mStartCheckLogin = false;
	
    public PassportAutoLogin(Context context, String lastUsername, String lastPassword) {
        super(context);
        sContext = (Activity)context;
        mLastUsername = lastUsername;
        mLastPassword = lastPassword;
    }

    // If the login response has not arrived yet, it is handled as soon as it does
    private void checkLoginResult() {
    	if (mLoginResult == null) {
    		mStartCheckLogin = true;
    	} else {
			// 999 is also the fallback when "code" is missing, so a response without a code takes
			// the 999 branch.
			int code = mLoginResult.optInt("code", 999);
			String msg = mLoginResult.optString("msg");
			if (code == 200) {
				JSONObject data = mLoginResult.optJSONObject("data");
    	        String uid = data.optString("uid");
    	        String token = data.optString("token");
    	        Passport.getInstance().loginSuccess(uid, token, false);
			} else {
				// On 999 the remembered user is cleared and the server message is replaced; on 406
				// only the saved password of that username is cleared; any other code just shows
				// the server's msg.
				if (code == 999) {
					Passport.getInstance().clearLastUser();
					msg = "自动登录失败(999)";
				} else if (code == 406) {
					Passport.getInstance().clearPwd(mLastUsername);
				}
				Toast toast = Toast.makeText(sContext, msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Passport.getInstance().showLoginView();
			}
    	}
    }
    
    private View.OnClickListener switchUsername(){
        return new View.OnClickListener(){
        	public void onClick(View view) {
        		// Clearing the flag keeps a late HTTP response from running checkLoginResult after
        		// the user has left this dialog.
        		mStartCheckLogin = false;
        		if (mTimer != null) {
        			mTimer.cancel();
        			mTimer = null;
        		}
        		Passport.getInstance().clearLastUser();
				Passport.getInstance().showLoginView();
            }
        };
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setCancelable(false);
        setContentView(R.layout.passport_autologin);
        
        ((TextView)findViewById(R.id.username)).setText(mLastUsername);
        findViewById(R.id.switchUsername).setOnClickListener(switchUsername());
    }

    @Override
    public void show(){
    	NBUtils.log(TAG, "PassportAutoLogin.show");
        super.show();
        
        // A daemon timer, so it does not keep the process alive; the task cancels its own timer
        // because it runs only once.
        final Timer timer = new Timer(true);
        mTimer = timer;
        TimerTask task = new TimerTask() {
			public void run() {
				timer.cancel();
				// The timer runs on a background thread, while toasts and dialog changes in
				// checkLoginResult must run on the UI thread.
				sContext.runOnUiThread(new Runnable() {
					public void run() {
						checkLoginResult();
					}
				});
			}
        };
        // Keeps the dialog up for at least 1500 ms. Example: a response at 300 ms waits until the
        // timer fires at 1500 ms; a response at 4000 ms finds the flag already set and is handled
        // at once in the callback.
        mTimer.schedule(task, 1500);
        
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", mLastUsername);
        params.put("password", mLastPassword);
        // Both callbacks do the same thing, so success versus failure is decided only by "code"
        // inside checkLoginResult.
        NBHTTP.getInstance().post("https://sdk.passport-service.example/passport/user/login", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
	        public void onFailed(JSONObject result) {
	        	mLoginResult = result;
	           	if (mStartCheckLogin) {
	           		checkLoginResult();
	           	}
	        }
	
	        public void onSuccess(JSONObject result) {
	        	mLoginResult = result;
	           	if (mStartCheckLogin) {
	           		checkLoginResult();
	           	}
	        }
        });
    }
}
