/*
 * Application subclass whose constructor and onCreate only call the superclass.
 */
package com.games.snapbatch;

import android.app.Application;

public class MyApplication extends Application 
{

	public MyApplication()
	{
		super();

	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		
	}
}
