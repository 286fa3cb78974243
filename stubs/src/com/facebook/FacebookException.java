// Stand-in for the Facebook SDK: a login or Graph error.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
