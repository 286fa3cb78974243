// Stand-in for the Facebook SDK: the logged-in user's token, carrying the stand-in account's name and email.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    final String name, email;
    private final String userId;

    public AccessToken(String name, String email) {
        this.name = name;
        this.email = email;
        userId = String.valueOf(Math.abs((long) email.hashCode()) + 10000000000L);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
