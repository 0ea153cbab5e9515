/*
 * Stand-in for the Stripe Android SDK (payments, a billing service): only the members the app
 * calls. The customer it keeps has no payment method, so every payment check answers unpaid; only
 * code among the tests gives it a card.
 */
package com.stripe.android;

import com.stripe.android.model.Customer;

import java.util.ArrayList;

public class CustomerSession {
    public static final String API_VERSION = "2019-05-16";

    /** The payment service's record of this customer: no card unless a test sets one. */
    static Customer customer = new Customer(null, new ArrayList<>());

    private static CustomerSession instance;
    private String ephemeralKeyJson;

    public interface CustomerRetrievalListener {
        void onCustomerRetrieved(Customer customer);

        void onError(int errorCode, String errorMessage, StripeError stripeError);
    }

    /** Starts a session for the provider's customer and asks it for an ephemeral key at once. */
    public static void initCustomerSession(EphemeralKeyProvider keyProvider) {
        final CustomerSession session = new CustomerSession();
        instance = session;
        keyProvider.createEphemeralKey(API_VERSION, new EphemeralKeyUpdateListener() {
            @Override
            public void onKeyUpdate(String stripeResponseJson) {
                session.ephemeralKeyJson = stripeResponseJson;
            }
        });
    }

    public static CustomerSession getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Attempted to get instance of CustomerSession without initialization.");
        }
        return instance;
    }

    /** Answers with the customer once the backend has handed over a key. */
    public void retrieveCurrentCustomer(CustomerRetrievalListener listener) {
        if (ephemeralKeyJson == null) {
            listener.onError(401, "No ephemeral key for this customer.", new StripeError("No ephemeral key for this customer."));
        } else {
            listener.onCustomerRetrieved(customer);
        }
    }
}
