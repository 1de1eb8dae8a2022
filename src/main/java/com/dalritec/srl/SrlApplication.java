/*
 * Application subclass that adds only log lines, under the tag SrlApplication, for construction,
 * creation, configuration changes and low memory, each after the default handling.
 */
package com.dalritec.srl;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

public class SrlApplication extends Application {

	public SrlApplication() {
		super();
		Log.i("SrlApplication", "SrlApplication");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("SrlApplication", "onCreate");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("SrlApplication", "onConfigurationChanged");
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i("SrlApplication", "onLowMemory");
	}
	
}
