/*
 * Keeps one shared progress HUD behind a lazily created singleton. init builds a spinning,
 * non-cancellable dialog with a half-dimmed background and a label, and show, setLable and hide
 * act on that dialog. Each call returns the same instance so calls can be chained, and before init
 * the other three do nothing.
 */
package com.belsano.helper;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

public class NBLoading {
	
	private static Context 			sContext;
	private static NBLoading		sInstance;
	private static KProgressHUD		sHud;
	
	private NBLoading(){}
	
	public static NBLoading getInstance(){
		synchronized (NBLoading.class) {
			if (sInstance == null) {
				synchronized (NBLoading.class) {
					if (sInstance == null) {
						sInstance = new NBLoading();
					}
				}
			}
			return sInstance;
		}
	}
	
	public NBLoading hide(){
		if (sHud != null) {
			sHud.dismiss();
		}
		return this;
	}
	
	/**
	 * Each call replaces the stored context and HUD, so later show and hide calls reach only the
	 * newest one.
	 */
	public NBLoading init(Context context, String desc){
		sContext = context;
		sHud = KProgressHUD.create(sContext).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
											.setLabel(desc)
							                .setDimAmount(0.5f)  //透明度
											.setCancellable(false);	//禁用back点击
		return this;
	}
	
	public NBLoading setLable(String desc){
		if(sHud!=null)sHud.setLabel(desc);
		return this;
	}
	
	public NBLoading show(){
		if (sHud != null) {
			sHud.show();
		}
		return this;
	}
}
