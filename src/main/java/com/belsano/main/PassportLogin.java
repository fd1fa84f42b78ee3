/*
 * Shows the main login dialog and acts as the hub for the other passport views. At construction it
 * reads the first remembered user and that user's password, and onCreate writes them into the form
 * fields. The login and quick-register buttons post to their endpoints and, on success, save the
 * credentials through Passport.addUser before calling loginSuccess. A dropdown of remembered users
 * is built the first time it opens, and picking an entry fills both fields. Other buttons switch
 * to the registration or change-password views or toggle whether the password is visible.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBLoading;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class PassportLogin extends Dialog {
	private static final String TAG = "Passport"; 
	/**
	 * Static and overwritten by every constructor call; it is used for toasts, views built in
	 * code, resources and animations.
	 */
	private static Activity sContext;
	private EditText mUsername;
	private EditText mPassword;
	private ImageButton mMoreUserBtn;
	private ScrollView mMoreUserLayout;
	
	private String mLastUsername;
	private String mLastPassword;
	
	public PassportLogin(Context context){
        super(context);
        sContext = (Activity)context;
        
        try {
        	// LinkedList.getFirst throws when no user has been remembered yet; the catch then sets
        	// both fields to empty strings, so onCreate never writes null into the fields.
        	mLastUsername = Passport.getInstance().getUsers().getFirst();
        	mLastPassword = Passport.getInstance().getPwd(mLastUsername);
        } catch (Exception e) {
        	mLastUsername = mLastPassword = "";
        }
    }
    
    private View.OnClickListener editPwdBtnClick(){
        return new View.OnClickListener(){
        	public void onClick(View view) {
        		// Passes whatever is in the fields right now, including unsaved edits, rather than
        		// the values that were loaded at construction.
        		Passport.getInstance().showEditPwdView(mUsername.getText().toString(), mPassword.getText().toString());
            }
        };
    }
    
    private View.OnClickListener regBtnClick(){
        return new View.OnClickListener(){
        	public void onClick(View view) {
    			Passport.getInstance().showRegView();
            }
        };
    }
    
    private View.OnClickListener loginBtnClick(){
        return new View.OnClickListener(){
        	public void onClick(View view) {
        		NBUtils.hiddenKeyboard(sContext);
        		// Trimmed and lower-cased so that the key passed to addUser and clearPwd is always
        		// in the same form; the password is left as typed.
        		final String username = mUsername.getText().toString().trim().toLowerCase();
        		final String password = mPassword.getText().toString();
        		
        		Map<String, String> params = new HashMap<String, String>();
        		params.put("username", username);
        		params.put("password", password);
        		NBLoading.getInstance().setLable("登录中...").show();
        		NBHTTP.getInstance().post("https://sdk.passport-service.example/passport/user/login", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
        	        public void onFailed(JSONObject result) {
        	        	NBLoading.getInstance().hide();
        	        	// The default of 999 means a failure without a "code" shows the generic
        	        	// message. The quick-register handler reads the code without a default and
        	        	// so gets 0 instead.
        	        	int code = result.optInt("code", 999);
        	        	String msg = result.optString("msg");
        	        	if (code == 999) {
        	        		msg = "登录失败，请稍候再试(999)";
        	        	}
        	        	// Checked separately from the 999 test: a 406 keeps the server message but
        	        	// clears the saved password of the username that was typed.
        	        	if (code == 406) {
        	        		Passport.getInstance().clearPwd(username);
        	        	}
        	        	Toast toast = Toast.makeText(sContext, msg, Toast.LENGTH_SHORT);
        				toast.setGravity(Gravity.CENTER, 0, 0);
        				toast.show();
        	        }
        	
        	        public void onSuccess(JSONObject result) {
        	        	NBLoading.getInstance().hide();
        	        	JSONObject data = result.optJSONObject("data");
        	        	// A success response without a "data" object goes through onFailed, which
        	        	// hides the loading indicator again and shows a toast with the response's
        	        	// msg.
        	        	if (data == null) {
        	        		this.onFailed(result);
        	        	} else {
        	        		// The credentials are saved before loginSuccess runs; this path passes
        	        		// false as the third argument, while both registration paths pass
        	        		// true.
        	        		Passport.getInstance().addUser(username, password, true);
        	        		String uid = data.optString("uid");
        	        		String token = data.optString("token");
        	        		Passport.getInstance().loginSuccess(uid, token, false);
        	        	}
        	        }
        	    });
            }
        };
    }
    
    private View.OnClickListener qregBtnClick(){
        return new View.OnClickListener(){
        	public void onClick(View view) {
        		NBLoading.getInstance().setLable("一键注册中...").show();
        		
        		// Sent with an empty map, so only what getCommonReqParams adds goes with the
        		// request.
        		HashMap<String, String> params = new HashMap<String, String>();
        		NBHTTP.getInstance().post("https://sdk.passport-service.example/passport/user/register-quick", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
        	        public void onFailed(JSONObject result) {
        	        	NBLoading.getInstance().hide();
        	        	String msg = result.optString("msg");
        	        	if (result.optInt("code") == 999) {
        	        		msg = "一键注册失败，请稍候再试(999)";
        	        	}
        	        	Toast toast = Toast.makeText(sContext, msg, Toast.LENGTH_SHORT);
        				toast.setGravity(Gravity.CENTER, 0, 0);
        				toast.show();
        	        }
        	
        	        public void onSuccess(JSONObject result) {
        	        	NBLoading.getInstance().hide();
        	        	JSONObject data = result.optJSONObject("data");
        	        	if (data == null) {
        	        		this.onFailed(result);
        	        	} else {
        	        		// The username and password are taken from the response, not from the
        	        		// form, and are saved so the new account appears in the remembered
        	        		// list.
        	        		String username = data.optString("username");
        	        		String password = data.optString("password");
        	        		String uid = data.optString("uid");
        	        		String token = data.optString("token");
        	        		Passport.getInstance().addUser(username, password, true);
        	        		NBUtils.log(TAG, "一键注册成功：" + username);
        	        		Passport.getInstance().loginSuccess(uid, token, true);
        	        	}
        	        }
        	    });
            }
        };
    }
    
    private View.OnClickListener moreUserBtnClick(){
        return new View.OnClickListener(){
        	public void onClick(View view) {
        		// When the list is open, this hides it and rotates the arrow back; any other
        		// visibility counts as closed.
        		if (mMoreUserLayout.getVisibility() == View.VISIBLE) {
        			Animation a = AnimationUtils.loadAnimation(sContext, R.drawable.rotate_r180);
        			mMoreUserLayout.setVisibility(View.INVISIBLE);
        			mMoreUserBtn.startAnimation(a);
        		} else {
        			// The user list is built only once, on first open
        			if (mMoreUserLayout.getChildCount() <= 0) {
        				// The same params object is used for the container and for every user
        				// button, so each row fills the width and wraps its height.
        				LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(
        		                LinearLayout.LayoutParams.MATCH_PARENT,
        		                LinearLayout.LayoutParams.WRAP_CONTENT);
        				LinearLayout layout = new LinearLayout(sContext);
        				layout.setLayoutParams(layoutParams);
        				layout.setOrientation(LinearLayout.VERTICAL);
        				
        				// After filling both fields, this clicks the arrow button in code; because
        				// the list is visible at that point, the same listener runs its hide
        				// branch and closes the list.
        				View.OnClickListener itemClick = new View.OnClickListener() {
        					public void onClick(View v) {
        						String username = ((Button)v).getText().toString();
        						mUsername.setText(username);
        						mPassword.setText(Passport.getInstance().getPwd(username));
        						mMoreUserBtn.callOnClick();
        					}
        				};
        				
        				// One button is made per remembered user, in list order. Because of the
        				// child-count check, users added later appear only after onCreate runs
        				// again and empties the container.
        				LinkedList<String> users = Passport.getInstance().getUsers();
        				for (int i = 0; i < users.size(); i++) {
        					Button btn = new Button(sContext, null, 0, R.style.ButtonDefault);
        					btn.setLayoutParams(layoutParams);
        					btn.setGravity(Gravity.START);
        					btn.setText(users.get(i));
        					btn.setTextColor(sContext.getResources().getColor(R.color.black));
        					btn.setBackgroundResource(R.drawable.bg_more_user_item_btn);
        					btn.setOnClickListener(itemClick);
        					layout.addView(btn);
        				}
        				mMoreUserLayout.addView(layout);
        			}
        			Animation a = AnimationUtils.loadAnimation(sContext, R.drawable.rotate_180);
        			mMoreUserLayout.setVisibility(View.VISIBLE);
        			mMoreUserBtn.startAnimation(a);
        		}
            }
        };
    }
    
    
    private View.OnClickListener pwdToggleBtnClick(){
        return new View.OnClickListener(){
        	public void onClick(View view) {
        		// Looked up on every click because the toggle button is not kept in a field.
        		ImageButton pwdToggleBtn = (ImageButton) findViewById(R.id.pwdToggleBtn);
        		int inputtype = mPassword.getInputType();
        		// 129: hidden text password, 145: visible text password
    	        if(inputtype == 129){
    	        	mPassword.setInputType(145);
    	        	pwdToggleBtn.setImageDrawable(sContext.getResources().getDrawable(R.drawable.btn_hide));
    	        }else{
    	        	mPassword.setInputType(129);
    	        	pwdToggleBtn.setImageDrawable(sContext.getResources().getDrawable(R.drawable.btn_show));
    	        }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setCancelable(false);
        setContentView(R.layout.passport_login);
        
        ((TextView)findViewById(R.id.version)).setText("v3.5.1");
        findViewById(R.id.editPwdBtn).setOnClickListener(editPwdBtnClick());
        findViewById(R.id.regBtn).setOnClickListener(regBtnClick());
        findViewById(R.id.loginBtn).setOnClickListener(loginBtnClick());
        findViewById(R.id.qregBtn).setOnClickListener(qregBtnClick());
        findViewById(R.id.moreUserBtn).setOnClickListener(moreUserBtnClick());
        findViewById(R.id.pwdToggleBtn).setOnClickListener(pwdToggleBtnClick());
        // These fields are assigned after the listeners are attached, which is fine because the
        // listeners read them only when a click happens.
        mUsername = ((EditText)findViewById(R.id.username));
        mPassword = ((EditText)findViewById(R.id.password));
        mMoreUserBtn = ((ImageButton)findViewById(R.id.moreUserBtn));
        mMoreUserLayout = ((ScrollView)findViewById(R.id.moreUserLayout));
        
        // Empty strings when the constructor found no remembered user.
        mUsername.setText(mLastUsername);
        mPassword.setText(mLastPassword);
        
        // Emptying the container makes the dropdown's first open build a fresh list, and it starts
        // out hidden.
        mMoreUserLayout.removeAllViews();
        mMoreUserLayout.setVisibility(View.INVISIBLE);
        
        // With no remembered users there is nothing to list, so the dropdown arrow is hidden.
        if (Passport.getInstance().getUsers().size() < 1) {
        	mMoreUserBtn.setVisibility(View.INVISIBLE);
        }
    }
}
