// Stand-in for Braintree Drop-in: opens the stand-in DropInActivity, which answers unpaid unless a test calls setTestPaid(true).
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

public class DropInRequest {

    private static boolean testPaid;
    private String clientToken;

    public DropInRequest clientToken(String clientToken) {
        this.clientToken = clientToken;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, DropInActivity.class).putExtra("client_token", clientToken);
    }

    /** For tests only: true makes the drop-in answer paid with DropInActivity.TEST_NONCE. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    static boolean isTestPaid() {
        return testPaid;
    }
}
