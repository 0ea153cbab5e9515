/*
 * Stand-in for the Stripe Android SDK (payments, a billing service): only the members the app
 * calls. The customer it keeps has no payment method, so every payment check answers unpaid; only
 * code among the tests gives it a card.
 */
package com.stripe.android.model;

/** A saved way to pay: a card or a source. */
public interface StripePaymentSource {
    String getId();
}
