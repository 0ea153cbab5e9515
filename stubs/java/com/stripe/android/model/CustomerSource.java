/*
 * Stand-in for the Stripe Android SDK (payments, a billing service): only the members the app
 * calls. The customer it keeps has no payment method, so every payment check answers unpaid; only
 * code among the tests gives it a card.
 */
package com.stripe.android.model;

public class CustomerSource {
    private final StripePaymentSource source;

    public CustomerSource(StripePaymentSource source) {
        this.source = source;
    }

    public StripePaymentSource getStripePaymentSource() {
        return source;
    }

    public Card asCard() {
        return source instanceof Card ? (Card) source : null;
    }

    public Source asSource() {
        return source instanceof Source ? (Source) source : null;
    }
}
