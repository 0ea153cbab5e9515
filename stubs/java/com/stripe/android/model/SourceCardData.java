/*
 * Stand-in for the Stripe Android SDK (payments, a billing service): only the members the app
 * calls. The customer it keeps has no payment method, so every payment check answers unpaid; only
 * code among the tests gives it a card.
 */
package com.stripe.android.model;

public class SourceCardData {
    private final String brand;
    private final String last4;

    public SourceCardData(String brand, String last4) {
        this.brand = brand;
        this.last4 = last4;
    }

    public String getBrand() {
        return brand;
    }

    public String getLast4() {
        return last4;
    }
}
