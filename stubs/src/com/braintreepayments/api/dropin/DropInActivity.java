// Stand-in for Braintree Drop-in: takes no payment; answers RESULT_CANCELED, or (only when a test set DropInRequest.setTestPaid(true)) RESULT_OK with a fixed test nonce.
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DropInActivity extends Activity {

    public static final String TEST_NONCE = "fake-valid-nonce";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DropInRequest.isTestPaid()) {
            setResult(RESULT_OK, new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, new DropInResult(TEST_NONCE)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
