/*
 * Stand-in for the Stripe Android SDK (payments, a billing service): only the members the app
 * calls. The customer it keeps has no payment method, so every payment check answers unpaid; only
 * code among the tests gives it a card.
 */
package com.stripe.android.model;

public class Card implements StripePaymentSource {
    private final String id;
    private final String brand;
    private final String last4;

    public Card(String id, String brand, String last4) {
        this.id = id;
        this.brand = brand;
        this.last4 = last4;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    public String getLast4() {
        return last4;
    }
}
