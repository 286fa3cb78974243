// Stand-in for Google sign-in: the signed-in account (no photo).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String displayName, email;

    GoogleSignInAccount(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    /** A stable number made from the email. */
    public String getId() {
        // Unlike Google sign-in, which returns the account's own Google ID, this stub derives the
        // ID from the email's hash.
        return String.valueOf(Math.abs((long) email.hashCode()) + 100000000000L);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        int space = displayName.indexOf(' ');
        return space < 0 ? displayName : displayName.substring(0, space);
    }

    public String getFamilyName() {
        int space = displayName.indexOf(' ');
        return space < 0 ? "" : displayName.substring(space + 1).trim();
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
