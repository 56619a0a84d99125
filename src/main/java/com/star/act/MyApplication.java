/*
 * Loads the native library named megjb when the application process starts.
 */
package com.star.act;

import android.app.Application;

public class MyApplication extends Application {

	@Override
	public void onCreate() {

		System.loadLibrary("megjb");
	}

}
