/*
 * Shows one seller location, passed in as string extras, as a marker on a Google map. A tap on the
 * directions layout opens the Google Maps app with directions from the device's last known
 * location to that point. onCreate reads the extras before it asks for the map asynchronously, and
 * onMapReady then uses pLat, pLng and padd, so that order must stay. A LocationHelper built in
 * onCreate supplies the current location, both on demand in the click handler and in the
 * connection callbacks, which store it in mLastLocation.
 */
package online.ixdenex;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import online.ixdenex.AppConfig.Constants;
import online.ixdenex.Helper.LocationHelper;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, Constants,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleMap mMap;
    LinearLayout getDirectionLyt;

    Double pLat, pLng;
    String padd;


    private Location mLastLocation;
    LocationHelper locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);


        // The client is built only when checkPlayServices returns true. Later calls to getLocation
        // and connectApiClient go through this same helper object.
        locationHelper = new LocationHelper(this);
        if (locationHelper.checkPlayServices()){
            locationHelper.buildGoogleApiClient();
        }

        getDirectionLyt = (LinearLayout) findViewById(R.id.direction_lyt);
        getDirectionLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location is fetched again on every tap instead of relying on the value
                // onConnected stored, so the newest value the helper has is used. A null result
                // falls through to the toast below.
                mLastLocation = locationHelper.getLocation();
                if (mLastLocation != null){
                    Double lat, lng;
                    // Get latitude of the current location
                    lat = mLastLocation.getLatitude();

                    // Get longitude of the current location
                    lng = mLastLocation.getLongitude();

                    String url = "http://maps.google.com/maps?saddr=" + lat + "," + lng + "&daddr=" + pLat + "," + pLng;
                    Intent intent= new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    // setPackage limits the intent to the Google Maps app, so no browser chooser
                    // appears. If that app is not installed, startActivity throws
                    // ActivityNotFoundException.
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(intent);


                }
                else
                {
                    Toast.makeText(MapsActivity.this, "Couldn't get the location. Make sure location is enabled on the device", Toast.LENGTH_SHORT).show();

                }
            }
        });


        Intent i = getIntent();
        // Both coordinates arrive as strings and are parsed here. A missing or non-numeric extra
        // makes Double.valueOf throw, and onCreate does not complete.
        pLat = Double.valueOf(i.getStringExtra("lat"));
        pLng = Double.valueOf(i.getStringExtra("lng"));
        padd = i.getStringExtra("padd");


        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    /**
     * Called when the map is ready: shows the seller location marker and moves the camera there.
     */

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Add a marker in Seller Location and move the camera
        LatLng sellerLocation = new LatLng(pLat, pLng);
        // Hue 270 on the 0 to 360 marker colour wheel. The address from the "padd" extra is the
        // snippet, and showInfoWindow opens the bubble at once, without a tap.
        mMap.addMarker(new MarkerOptions().position(sellerLocation).title("Seller Location").icon(BitmapDescriptorFactory.defaultMarker(270)).snippet(padd))
                .showInfoWindow();
        // The camera can't zoom out past level 14. moveCamera then centres on the seller at
        // whatever zoom results, at least 14.
        mMap.setMinZoomPreference(14);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(sellerLocation));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("Connection failed:", " ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());
    }

    @Override
    public void onConnected(Bundle bundle) {
        mLastLocation = locationHelper.getLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // After a suspension, the helper is asked to connect again. onConnected will then refresh
        // mLastLocation.
        locationHelper.connectApiClient();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result is ignored here. The check runs again on every resume.
        locationHelper.checkPlayServices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


}
