/*
 * Keeps an API key and a stage-API flag as mutable statics.
 */
package com.valberen.android.http;

public class Request 
{
	public static String API_KEY = "who cares";
    public static boolean isUsingStageAPI = false;
}
