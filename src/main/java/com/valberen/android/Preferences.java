/*
 * Holds app-wide settings as mutable static fields with fixed defaults; any code can reassign them
 * at runtime.
 */
package com.valberen.android;

public class Preferences {

	public enum MerchListPresentation
	{
		MerchListPresentationCategorized,
		MerchListPresentationCompact
	};
    public static boolean isUsingStageAPI = false;
	/**
	 * Stays at the int default of 0 until code assigns it.
	 */
	public static int     venueId;
	public static boolean showPoweredByAppetizeBadge = false;
	public static boolean isAppetizeLogEnabled = false;
	public static boolean shouldUseAppetizeLoginOnCheckout = true;
	public static boolean enableChaseBanners = false;

	public static MerchListPresentation 	merchListPresentation = MerchListPresentation.MerchListPresentationCategorized;

	public static String sponsorTermsOfServiceTextForBundlesOffer = "";

	public static String API_KEY = "";

	public static String sourceServerParam = "";
}
