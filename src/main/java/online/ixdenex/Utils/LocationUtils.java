/*
 * Geocodes a free-text address through Android's Geocoder and returns the first match as a LatLng,
 * or null when nothing is found or the lookup fails.
 */
package online.ixdenex.Utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class LocationUtils {

    public LatLng GetLatLong(Context context, String address) {

        Geocoder coder = new Geocoder(context);
        List<Address> addresses;
        LatLng p1 = null;

        try {
            // May throw an IOException
            addresses = coder.getFromLocationName(address, 5);
            if (addresses == null) {
                return null;
            }
            // An empty list makes get(0) throw, and the catch below turns that, like any lookup
            // error, into a null result.
            Address location = addresses.get(0);
            location.getLatitude();
            location.getLongitude();

            p1 = new LatLng(location.getLatitude(), location.getLongitude() );

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return p1;
    }

}
