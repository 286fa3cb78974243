package online.ixdenex.Helper;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import online.ixdenex.Services.GoogleLocationService;

/**
 * Location for a screen: the API client that calls the screen back once connected, the last
 * known fix and reverse geocoding.
 */
public class LocationHelper {

    private static final String TAG = LocationHelper.class.getSimpleName();

    private final Activity activity;
    private GoogleApiClient mGoogleApiClient;
    private final Geocoder geocoder;

    public LocationHelper(Activity activity) {
        this.activity = activity;
        geocoder = new Geocoder(activity, Locale.getDefault());
    }

    /**
     * Positions come from Android's own LocationManager, so there is nothing to install or update.
     */
    public boolean checkPlayServices() {
        return true;
    }

    /**
     * Registers the activity as connection callbacks / failure listener when it implements them,
     * and connects.
     */
    public void buildGoogleApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
        if (activity instanceof GoogleApiClient.ConnectionCallbacks) {
            builder.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) activity);
        }
        if (activity instanceof GoogleApiClient.OnConnectionFailedListener) {
            builder.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) activity);
        }
        mGoogleApiClient = builder.build();
        mGoogleApiClient.connect();
    }

    public void connectApiClient() {
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * The last known fix, or null when there is none or location permission is missing.
     */
    public Location getLocation() {
        return GoogleLocationService.getLastKnownLocation(activity);
    }

    /**
     * The first address at that point, or null.
     */
    public Address getAddress(double latitude, double longitude) {
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "getAddress: " + e.getMessage());
        }
        return null;
    }

    /**
     * This helper starts no resolution screens, so no result is its own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
