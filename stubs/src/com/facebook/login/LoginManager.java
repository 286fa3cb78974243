// Stand-in for the Facebook SDK: login opens the stand-in FacebookActivity; its result (through CallbackManager) becomes onSuccess with a token, or onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String email = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_EMAIL);
                // Every failure, including a missing email, becomes onCancel, and onError is never
                // called here. The SDK reports login errors through onError.
                if (resultCode != Activity.RESULT_OK || email == null) {
                    callback.onCancel();
                    return true;
                }
                AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_NAME), email);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult());
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        // The permissions are ignored, where the SDK's login asks the user for them.
        fragment.startActivityForResult(new Intent(fragment.requireContext(), FacebookActivity.class), REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
