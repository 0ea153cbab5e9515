/*
 * Class with no fields, methods or supertype other than Object.
 */
package com.cyberen.sdk.ui.views;

public class SonicAdView {

}
