/*
 * Singleton that shows one account dialog at a time and keeps saved accounts in the private
 * preferences file belsano_passport. start must run before the other methods, because it stores
 * the Activity that prefs() and every dialog use. Saved state has three parts: a JSON array of
 * usernames with the most recent first, the last username, and a pwd_ entry per user that holds an
 * empty string when the password was not kept. loginSuccess closes the dialog and passes uid and
 * token to BELSANO.loginAfter.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.belsano.helper.NBUtils;

import java.util.LinkedList;

import org.json.JSONArray;

/**
 * Owns the account dialogs and the saved accounts (kept in SharedPreferences across starts).
 */
public class Passport {
	private static final String TAG = "Passport";
	private static final String PREFS = "belsano_passport";
	private static final String KEY_USERS = "users";
	private static final String KEY_LAST_USER = "last_user";
	private static final String KEY_PWD = "pwd_";
	private static Passport sInstance;
	private Activity mContext;
	private Dialog mDialog;

	private Passport() {
	}

	public static synchronized Passport getInstance() {
		if (sInstance == null) {
			sInstance = new Passport();
		}
		return sInstance;
	}

	/**
	 * Logs the last user in automatically when a password is saved for it, else shows the login
	 * view.
	 */
	protected void start(Activity context) {
		mContext = context;
		String lastUsername = prefs().getString(KEY_LAST_USER, "");
		// Auto-login needs both a last username and a non-empty saved password. A user added with
		// savePwd false keeps an empty entry, so start shows that user the login view.
		String lastPassword = getPwd(lastUsername);
		if (lastUsername.length() > 0 && lastPassword.length() > 0) {
			show(new PassportAutoLogin(mContext, lastUsername, lastPassword));
		} else {
			showLoginView();
		}
	}

	public void showLoginView() {
		show(new PassportLogin(mContext));
	}

	public void showRegView() {
		show(new PassportReg(mContext));
	}

	public void showEditPwdView(String username, String password) {
		show(new PassportEditPwd(mContext, username, password));
	}

	/**
	 * Closes the previous dialog first, so only the newest one is tracked and showing.
	 */
	private void show(Dialog dialog) {
		close();
		mDialog = dialog;
		mDialog.show();
	}

	/**
	 * Dismisses only a dialog that is still showing, but always drops the reference.
	 */
	private void close() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Puts the user first in the saved list and makes it the last user; savePwd keeps its password.
	 */
	public void addUser(String username, String password, boolean savePwd) {
		LinkedList<String> users = getUsers();
		// Removing before addFirst keeps each name once. For example, [bo, ann] plus ann gives
		// [ann, bo].
		users.remove(username);
		users.addFirst(username);
		prefs().edit()
				.putString(KEY_USERS, new JSONArray(users).toString())
				.putString(KEY_LAST_USER, username)
				.putString(KEY_PWD + username, savePwd ? password : "")
				.apply();
	}

	public LinkedList<String> getUsers() {
		LinkedList<String> users = new LinkedList<String>();
		try {
			// A missing key reads as "[]" and gives an empty list. A read failure is logged, and
			// the names read before it are returned.
			JSONArray array = new JSONArray(prefs().getString(KEY_USERS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				users.add(array.getString(i));
			}
		} catch (Exception e) {
			NBUtils.log(TAG, "帐号列表读取失败");
		}
		return users;
	}

	public String getPwd(String username) {
		return prefs().getString(KEY_PWD + username, "");
	}

	/**
	 * After removal, getPwd returns "" for this user, so start will not auto-login them.
	 */
	public void clearPwd(String username) {
		prefs().edit().remove(KEY_PWD + username).apply();
	}

	public void clearLastUser() {
		prefs().edit().remove(KEY_LAST_USER).apply();
	}

	public void loginSuccess(String uid, String token, boolean isNewUser) {
		NBUtils.log(TAG, "登录成功：" + uid + (isNewUser ? "(新用户)" : ""));
		close();
		BELSANO.getInstance().loginAfter(uid, token);
	}

	public void editPwdSuccess(String username, String password) {
		NBUtils.log(TAG, "密码修改成功：" + username);
		showLoginView();
	}
}
