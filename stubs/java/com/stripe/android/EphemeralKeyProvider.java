/*
 * Stand-in for the Stripe Android SDK (payments, a billing service): only the members the app
 * calls. The customer it keeps has no payment method, so every payment check answers unpaid; only
 * code among the tests gives it a card.
 */
package com.stripe.android;

/** The app fetches an ephemeral key for the customer from its backend and hands it back. */
public interface EphemeralKeyProvider {
    void createEphemeralKey(String apiVersion, EphemeralKeyUpdateListener keyUpdateListener);
}
