// Stand-in for the Facebook SDK: the "me" request answers id, name, email, first_name and last_name of the token's account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** All fields are answered whatever is asked. */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        // Builds the answer from the token without any network request, where the SDK queries the
        // Graph API. The callback is posted to the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me;
                int space = token.name.indexOf(' ');
                try {
                    me = new JSONObject().put("id", token.getUserId()).put("name", token.name).put("email", token.email)
                            .put("first_name", space < 0 ? token.name : token.name.substring(0, space))
                            .put("last_name", space < 0 ? "" : token.name.substring(space + 1).trim());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
