/*
 * Stand-in for the Stripe Android SDK (payments, a billing service): only the members the app
 * calls. The customer it keeps has no payment method, so every payment check answers unpaid; only
 * code among the tests gives it a card.
 */
package com.stripe.android.model;

import java.util.List;

public class Customer {
    private final String defaultSource;
    private final List<CustomerSource> sources;

    public Customer(String defaultSource, List<CustomerSource> sources) {
        this.defaultSource = defaultSource;
        this.sources = sources;
    }

    public String getDefaultSource() {
        return defaultSource;
    }

    public CustomerSource getSourceById(String sourceId) {
        for (CustomerSource source : sources) {
            if (source.getStripePaymentSource().getId().equals(sourceId)) {
                return source;
            }
        }
        return null;
    }
}
