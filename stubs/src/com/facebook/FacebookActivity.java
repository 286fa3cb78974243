// Stand-in for the Facebook SDK login screen: logs in the account named by system property ixdenex.facebook.account ("Name <email>"), else answers RESULT_CANCELED.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookActivity extends Activity {

    public static final String EXTRA_NAME = "name", EXTRA_EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("ixdenex.facebook.account");
        if (account == null || account.trim().isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Matcher m = Pattern.compile("\\s*(.*?)\\s*<(.*)>\\s*").matcher(account);
            String name = m.matches() ? m.group(1) : account.trim();
            String email = m.matches() ? m.group(2).trim() : account.trim();
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_NAME, name).putExtra(EXTRA_EMAIL, email));
        }
        finish();
    }
}
