package online.ixdenex.AppConfig;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Utils.LocationUtils;

/**
 * The application object: holds the signed-in user's id and email, the shared PrefManager, the
 * Volley queue, and the observable that MainActivity watches for the quote upload banner.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private PrefManager prefManager;
    private final ActionObservable observer = new ActionObservable();

    private int id;
    private String email;
    private String fcmToken;
    // Nothing in the app sets a location filter, so 0 (no filter) is always sent.
    private int locationid = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // settings from the google_* strings; a real build's merged manifest starts it from FirebaseInitProvider
        FirebaseApp.initializeApp(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Only kept for the current user; no endpoint takes the token.
     */
    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public PrefManager getPrefManager() {
        if (prefManager == null) {
            prefManager = new PrefManager(this);
        }
        return prefManager;
    }

    public int getLocationid() {
        return locationid;
    }

    public ActionObservable getObserver() {
        return observer;
    }

    /**
     * Forward geocoding of an address. Returns null when nothing is found; callers catch that.
     */
    public LatLng getLocationFromString(String address) {
        return new LocationUtils().GetLatLong(this, address);
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Toggles the ad in the user's favourites on the server. The outcome is only logged.
     */
    public void AddFavourite(String postId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + getId());
        params.put("token", getPrefManager().getToken());
        params.put("post_id", postId);
        post(AppURL.URL_ADD_FAVOURITE, params, "AddFavourite");
    }

    public void IncreaseView(String postId) {
        Map<String, String> params = new HashMap<>();
        params.put("post_id", postId);
        post(AppURL.URL_INCREASE_VIEW, params, "IncreaseView");
    }

    public void DeleteMyad(String postId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + getId());
        params.put("token", getPrefManager().getToken());
        params.put("post_id", postId);
        post(AppURL.URL_DELETE_AD, params, "DeleteMyad");
    }

    /**
     * Fire-and-forget form POST.
     */
    private void post(String url, final Map<String, String> params, final String tag) {
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, tag + ": " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, tag + ": " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        addToRequestQueue(req, tag);
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Volley matches tags by identity.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Holds one of the ObserverActionID values; every change is announced on the main thread.
     */
    public static class ActionObservable extends Observable {
        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setChanged();
                    notifyObservers();
                }
            });
        }
    }
}
