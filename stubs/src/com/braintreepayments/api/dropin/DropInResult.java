// Stand-in for Braintree Drop-in: the result extra carrying the payment method nonce.
package com.braintreepayments.api.dropin;

import android.os.Parcel;
import android.os.Parcelable;

import com.braintreepayments.api.models.PaymentMethodNonce;

public class DropInResult implements Parcelable {

    public static final String EXTRA_DROP_IN_RESULT = "com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT";

    private final String nonce;

    DropInResult(String nonce) {
        this.nonce = nonce;
    }

    public PaymentMethodNonce getPaymentMethodNonce() {
        // Each call builds a new PaymentMethodNonce from the stored string, where Braintree's
        // DropInResult returns the one nonce object it holds.
        return new PaymentMethodNonce(nonce);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nonce);
    }

    public static final Creator<DropInResult> CREATOR = new Creator<DropInResult>() {
        @Override
        public DropInResult createFromParcel(Parcel source) {
            return new DropInResult(source.readString());
        }

        @Override
        public DropInResult[] newArray(int size) {
            return new DropInResult[size];
        }
    };
}
