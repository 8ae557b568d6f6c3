/*
 * Application subclass that, when the process starts, publishes the application context, a private
 * preferences file and a Persist instance in static fields for the rest of the app. It also lets
 * both stores be wiped through clear.
 */
package com.jaldabex.fetalmovement;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.jaldabex.fetalmovement.db.Persist;

import java.util.Calendar;

public class YohoApp extends Application {
	
	public static Context context;

	public static SharedPreferences prefs;
	
	// 累计的胎动次数
	public static int fetalMovementCount = 0;
	
	// 当前计数所在的日期
	public static Calendar fetalMovementDate;
	
	public static Persist persist;
	
	/**
	 * Name of the preferences file; changing it points the app at a new, empty file.
	 */
	private static final String SP_NAME = "com.yoho";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		init();
	}
	
	public void clear() {
		SharedPreferences.Editor e = prefs.edit();
		e.clear();
		// commit writes synchronously, so the preferences are empty before the Persist store is
		// cleared.
		e.commit();
		
		persist.clear();
	}

	private void init() {
		// The static fields are set only in onCreate, so code that reads them before the
		// Application is created finds them null.
		context = this;
		prefs = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		persist = new Persist(context);
	}
}
