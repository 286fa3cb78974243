// Stand-in for the Facebook SDK: a successful login (the token is then the current AccessToken).
package com.facebook.login;

public class LoginResult {
}
