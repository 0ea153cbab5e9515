package com.stripe.android;

import com.stripe.android.model.Card;
import com.stripe.android.model.Customer;
import com.stripe.android.model.CustomerSource;

import java.util.ArrayList;
import java.util.Collections;

/** Test-only switch of the Stripe stand-in: the customer has no card (unpaid) or one Visa card (paid). */
public final class StripeTestPayments {
    private StripeTestPayments() {}

    public static void unpaid() {
        CustomerSession.customer = new Customer(null, new ArrayList<>());
    }

    public static void paid() {
        CustomerSession.customer = new Customer("card_visa", Collections.singletonList(new CustomerSource(new Card("card_visa", "Visa", "4242"))));
    }
}
