/*
 * Stand-in for the Stripe Android SDK (payments, a billing service): only the members the app
 * calls. The customer it keeps has no payment method, so every payment check answers unpaid; only
 * code among the tests gives it a card.
 */
package com.stripe.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Payment method selection. There is no card-entry screen here: presenting the selection, or a
 * result for request code 3003, reports the customer's default card, which is none unless a test
 * set one.
 */
public class PaymentSession {
    public static final int PAYMENT_METHOD_REQUEST = 3003;

    private final Activity activity;
    private PaymentSessionListener listener;

    public interface PaymentSessionListener {
        void onCommunicatingStateChanged(boolean isCommunicating);

        void onError(int errorCode, String errorMessage);

        void onPaymentSessionDataChanged(PaymentSessionData data);
    }

    public PaymentSession(Activity activity) {
        this.activity = activity;
    }

    public boolean init(PaymentSessionListener listener, PaymentSessionConfig config) {
        this.listener = listener;
        reportSelection();
        return true;
    }

    public void presentPaymentMethodSelection() {
        reportSelection();
    }

    public boolean handlePaymentData(int requestCode, int resultCode, Intent data) {
        if (requestCode != PAYMENT_METHOD_REQUEST || resultCode != Activity.RESULT_OK) {
            return false;
        }
        reportSelection();
        return true;
    }

    private void reportSelection() {
        if (listener != null) {
            listener.onPaymentSessionDataChanged(new PaymentSessionData(CustomerSession.customer.getDefaultSource()));
        }
    }
}
