/*
 * Shows the registration form and posts the username, password and repeated password to the
 * register endpoint. A loading indicator covers the request and is hidden first thing in either
 * callback. A response that carries "data" saves the returned credentials through Passport.addUser
 * and logs the user in right away; any other response shows a centred toast. The back button
 * returns to the login view.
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

public class PassportReg extends Dialog {
	private static final String TAG = "Passport";
	/**
	 * Static and overwritten by every constructor call; the click handler uses it for the keyboard
	 * helper and for toasts.
	 */
	private static Activity sContext;
	private EditText mUsername;
	private EditText mPassword;
	private EditText mPasswordRepeat;
	

	public PassportReg(Context context) {
		super(context);
		sContext = (Activity) context;
	}

	private View.OnClickListener backBtnClick() {
		return new View.OnClickListener() {
			public void onClick(View view) {
				Passport.getInstance().showLoginView();
			}
		};
	}

	private View.OnClickListener regBtnClick() {
		return new View.OnClickListener() {
			public void onClick(View view) {
				NBUtils.hiddenKeyboard(sContext);
				// Only trimmed here, not lower-cased as in the login form; the username that is
				// saved comes from the response anyway.
				final String username = mUsername.getText().toString().trim();
				String password = mPassword.getText().toString();
				String passwordRepeat = mPasswordRepeat.getText().toString();

				Map<String, String> params = new HashMap<String, String>();
				params.put("username", username);
				params.put("password", password);
				params.put("password_repeat", passwordRepeat);
				NBLoading.getInstance().setLable("注册中...").show();
				NBHTTP.getInstance().post(
						"https://sdk.passport-service.example/passport/user/register",
						NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
							public void onFailed(JSONObject result) {
								NBLoading.getInstance().hide();
								String msg = result.optString("msg");
								// optInt without a default gives 0 when "code" is missing, so only
								// an explicit 999 swaps in the local message.
								if (result.optInt("code") == 999) {
									msg = "注册失败，请稍候再试(999)";
								}
								Toast toast = Toast.makeText(sContext, msg,
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}

							public void onSuccess(JSONObject result) {
								NBLoading.getInstance().hide();
								JSONObject data = result.optJSONObject("data");
								// A success response without a "data" object is handled as a
								// failure, which hides the loading indicator again and shows the
								// response's msg.
								if (data == null) {
									this.onFailed(result);
								} else {
									// These locals shadow the typed values, so the stored
									// credentials are the ones the server returned, not the ones
									// in the form.
									String username = data
											.optString("username");
									String password = data
											.optString("password");
									String uid = data.optString("uid");
									String token = data.optString("token");

									Passport.getInstance().addUser(username,
											password, true);
									// Passes true as the third argument, as the quick-register
									// path in the login dialog does.
									Passport.getInstance().loginSuccess(uid,
											token, true);
								}
							}
						});
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBUtils.log(TAG, "PassportReg.onCreate");

		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(R.layout.passport_reg);

		// Listeners are attached before the EditText fields are assigned, which is fine because
		// they read the fields only when clicked.
		findViewById(R.id.backBtn).setOnClickListener(backBtnClick());
		findViewById(R.id.regBtn).setOnClickListener(regBtnClick());
		mUsername = ((EditText) findViewById(R.id.username));
		mPassword = ((EditText) findViewById(R.id.password));
		mPasswordRepeat = ((EditText) findViewById(R.id.password_repeat));
	}
}
