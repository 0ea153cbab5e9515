/*
 * Stand-in for the Stripe Android SDK (payments, a billing service): only the members the app
 * calls. The customer it keeps has no payment method, so every payment check answers unpaid; only
 * code among the tests gives it a card.
 */
package com.stripe.android;

public class PaymentConfiguration {
    private static String publishableKey;

    public static void init(String key) {
        publishableKey = key;
    }
}
