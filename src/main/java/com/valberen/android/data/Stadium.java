/*
 * Holds the Intent extra key under which a venue id is passed.
 */
package com.valberen.android.data;

public class Stadium 
{
	
	public static final String VENUE_ID_BUNDLE_PARAM   = "whatever";

}
