/*
 * onCreate stores the running Application in a static field, which therefore stays null before
 * that call; a login flag is exposed through a getter.
 */
package com.bridera.jingluoys.util;

import android.app.Application;

public class MyApplication extends Application {
	public static MyApplication mApplication;
	private boolean wxLogin_Success = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
	}

	public boolean getWxLogin_Success() {
		return wxLogin_Success;
	}
}
