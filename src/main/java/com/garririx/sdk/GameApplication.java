/*
 * Runs the base application setup first, then initializes MQCrash.
 */
package com.garririx.sdk;

public class GameApplication extends MQApplication{
	@Override
	public void onCreate() {
		super.onCreate();
		
		MQCrash.getInstance().init();
	}
}
