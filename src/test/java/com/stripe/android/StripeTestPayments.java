package com.stripe.android;

import com.stripe.android.model.Card;
import com.stripe.android.model.Customer;
import com.stripe.android.model.CustomerSource;

import java.util.ArrayList;
import java.util.Collections;

/** Test-only switch of the Stripe stand-in: the customer has no card (unpaid) or a Visa card (paid). */
public final class StripeTestPayments {
    private StripeTestPayments() {}

    public static void unpaid() {
        CustomerSession.customer = new Customer(null, new ArrayList<>());
    }

    public static void paid() {
        paidWith("card_visa");
    }

    public static void paidWith(String cardId) {
        CustomerSession.customer = new Customer(cardId, Collections.singletonList(new CustomerSource(new Card(cardId, "Visa", "4242"))));
    }
}
