/*
 * Shows the change-password form, pre-filled with the username and password it is given, and posts
 * the form to the edit-password endpoint. While the request runs, a loading indicator is shown and
 * then hidden first thing in either callback. On success the new password is saved through
 * Passport.addUser and Passport.editPwdSuccess is called; on failure a centred toast shows the
 * server message. The back button simply returns to the login view.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBLoading;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PassportEditPwd extends Dialog {
	private static final String TAG = "Passport"; 
	/**
	 * Static and overwritten by every constructor call; the click handlers use it for the keyboard
	 * helper and for toasts.
	 */
	private static Activity sContext;
	private String mLastUsername;
	private String mLastPassword;
	private EditText mUsername;
	private EditText mPasswordOld;
	private EditText mPassword;
	private EditText mPasswordRepeat;
	
	
    /**
     * The two strings are held only until onCreate writes them into the username and old-password
     * fields.
     */
    public PassportEditPwd(Context context, String lastUsername, String lastPassword) {
        super(context);
        sContext = (Activity)context;
        mLastUsername = lastUsername;
        mLastPassword = lastPassword;
    }

    private View.OnClickListener backBtnClick(){
        return new View.OnClickListener(){
        	public void onClick(View view) {
        		Passport.getInstance().showLoginView();
            }
        };
    }
    
    private View.OnClickListener editPwdBtnClick(){
        return new View.OnClickListener(){
        	public void onClick(View view) {
        		NBUtils.hiddenKeyboard(sContext);
        		// Trimmed and lower-cased in the same way as in the login form, so the username
        		// saved on success matches the username login will send. It is final so the
        		// callback can read it.
        		final String username = mUsername.getText().toString().trim().toLowerCase();
        		// Passwords are sent exactly as typed, with no trimming, so leading or trailing
        		// spaces are part of the value.
        		String passwordOld = mPasswordOld.getText().toString();
        		final String password = mPassword.getText().toString();
        		String passwordRepeat = mPasswordRepeat.getText().toString();
        		
        		Map<String, String> params = new HashMap<String, String>();
        		params.put("username", username);
        		params.put("password_old", passwordOld);
        		params.put("password", password);
        		params.put("password_repeat", passwordRepeat);
        		// Shown before the post and hidden again in both callbacks, so every response
        		// clears it.
        		NBLoading.getInstance().setLable("修改中...").show();
        		NBHTTP.getInstance().post("https://sdk.passport-service.example/passport/user/edit-password", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
        	        public void onFailed(JSONObject result) {
        	        	NBLoading.getInstance().hide();
        	        	String msg = result.optString("msg");
        	        	// optInt without a default returns 0 when "code" is missing, so only an
        	        	// explicit 999 replaces the server message.
        	        	if (result.optInt("code") == 999) {
        	        		msg = "密码修改失败，请稍候再试(999)";
        	        	}
        	        	Toast toast = Toast.makeText(sContext, msg, Toast.LENGTH_SHORT);
        				toast.setGravity(Gravity.CENTER, 0, 0);
        				toast.show();
        	        }
        	
        	        public void onSuccess(JSONObject result) {
        	        	NBLoading.getInstance().hide();
        	        	// The new password is stored before editPwdSuccess runs, so anything that
        	        	// reads the saved password afterwards gets the updated value.
        	        	Passport.getInstance().addUser(username, password, true);
        	        	Toast toast = Toast.makeText(sContext, result.optString("msg"), Toast.LENGTH_SHORT);
        				toast.setGravity(Gravity.CENTER, 0, 0);
        				toast.show();
        	        	Passport.getInstance().editPwdSuccess(username, password);
        	        }
        	    });
            }
        };
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	NBUtils.log(TAG, "PassportEditPwd.onCreate");
    	super.onCreate(savedInstanceState);
    	
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setCancelable(false);
        setContentView(R.layout.passport_editpwd);
        
        findViewById(R.id.backBtn).setOnClickListener(backBtnClick());
        findViewById(R.id.editPwdBtn).setOnClickListener(editPwdBtnClick());
        mUsername = ((EditText)findViewById(R.id.username));
        mPasswordOld = ((EditText)findViewById(R.id.password_old));
        mPassword = ((EditText)findViewById(R.id.password));
        mPasswordRepeat = ((EditText)findViewById(R.id.password_repeat));
        
        // Filled in from the constructor arguments; these are whatever the login form held when
        // the user opened this view.
        mUsername.setText(mLastUsername);
        mPasswordOld.setText(mLastPassword);
    }
}
