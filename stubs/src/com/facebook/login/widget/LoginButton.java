// Stand-in for the Facebook SDK: the login button; a click starts the stand-in login from its fragment (or activity).
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private Fragment fragment;
    private List<String> permissions = Collections.emptyList();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Continue with Facebook");
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always starts a login, even while a token is current, where the SDK's button
                // offers to log out instead.
                if (fragment != null) {
                    LoginManager.getInstance().logInWithReadPermissions(fragment, permissions);
                } else if (getContext() instanceof Activity) {
                    LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), permissions);
                }
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
