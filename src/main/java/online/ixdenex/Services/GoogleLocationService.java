package online.ixdenex.Services;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Reads the device's last known position once, when created. Both coordinates stay 0 when there
 * is no fix or the location permission has not been granted (yet).
 */
public class GoogleLocationService {

    private static final String TAG = GoogleLocationService.class.getSimpleName();
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private double latitude;
    private double longitude;

    public GoogleLocationService(Context context) {
        Location location = getLastKnownLocation(context);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    /**
     * The first last-known fix of the GPS, network or passive provider; null when none.
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            try {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.e(TAG, provider + ": " + e.getMessage());
            }
        }
        return null;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
