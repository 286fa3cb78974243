// Stand-in for Google sign-in: the sign-in intent opens GoogleSignInActivity; its result is read back into a GoogleSignInResult.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), GoogleSignInActivity.class);
    }

    /** The account is "Name <email>" (or a bare email); none means cancelled. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String account = data == null ? null : data.getStringExtra(GoogleSignInActivity.EXTRA_ACCOUNT);
        if (account == null) {
            return new GoogleSignInResult(null, Status.RESULT_CANCELED);
        }
        Matcher m = Pattern.compile("\\s*(.*?)\\s*<(.*)>\\s*").matcher(account);
        String name = m.matches() ? m.group(1) : account.trim();
        String email = m.matches() ? m.group(2).trim() : account.trim();
        return new GoogleSignInResult(new GoogleSignInAccount(name, email), Status.RESULT_SUCCESS);
    }
}
