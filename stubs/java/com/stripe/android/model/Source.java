/*
 * Stand-in for the Stripe Android SDK (payments, a billing service): only the members the app
 * calls. The customer it keeps has no payment method, so every payment check answers unpaid; only
 * code among the tests gives it a card.
 */
package com.stripe.android.model;

public class Source implements StripePaymentSource {
    private final String id;
    private final String type;
    private final SourceCardData cardData;

    public Source(String id, String type, SourceCardData cardData) {
        this.id = id;
        this.type = type;
        this.cardData = cardData;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /** The card details of a "card" source. */
    public SourceCardData getSourceTypeModel() {
        return cardData;
    }
}
