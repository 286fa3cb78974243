/*
 * Lets the user pick a location from a country, state, city and area hierarchy held in the local
 * SQLite database, and hands the chosen ids back to the caller as an activity result. A single
 * list, shared with the RecyclerView adapter, is cleared and refilled in place. This happens as
 * the user drills down by tapping rows, steps back by tapping breadcrumb rows, or types a search.
 * A tapped row is resolved either by its own type or, while fromSearch is set, through its parent
 * chain. The device-location button geocodes the current position and resolves the locality name
 * through that same chain. Each path that finishes sets RESULT_OK with the int extras country,
 * state, city and area plus the string extra locationname.
 */
package online.ixdenex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.List;

import online.ixdenex.Adapter.LocationAdapter;
import online.ixdenex.Helper.LocationHelper;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.Model.LocationModel;
import online.ixdenex.Views.LmkTextView;

/**
 * The activity is its own click listener for the three lower breadcrumb rows, and it implements
 * the Google API connection callbacks.
 */
public class SelectLocation extends AppCompatActivity implements
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = SelectLocation.class.getSimpleName();
    /**
     * Breadcrumb labels showing the name picked at each level. Their enclosing layouts below are
     * shown down to the deepest level chosen so far.
     */
    private LmkTextView countrytv, countytv, regiontv, areatv;
    private LinearLayout countrylyt, countylyt, regionlyt, arealyt, getlocationlyt;
    /**
     * Position read from locationHelper. Its latitude and longitude are copied into the two fields
     * below before getAddress() geocodes them.
     */
    private Location mLastLocation;
    double latitude;
    double longitude;

    private String RegionName;
    private String CountyName;
    private String AreaName;
    private String Countryname;
    private String WardName;
    private int CountryhasChild;
    private int CountyhasChild;
    private int RegionhasChild;
    private int AreahasChild;

    /**
     * Id chosen at each level, where 0 means nothing chosen yet. Countryid through Areaid are the
     * values written into every result intent.
     */
    private int Countryid=0;
    private int Countyid=0;
    private int Regionid=0;
    private int Areaid=0;
    private int WardNid=0;
/**
 * Backing list handed to the adapter in onCreate. Every refresh in this class clears and refills
 * this same object, then calls notifyDataSetChanged.
 */
private List<LocationModel> locations;
    private SQLiteHandler db;
    private EditText SearchField;
    private LocationAdapter mAdapter;
    private InputMethodManager imm;
    LocationHelper locationHelper;
    private RecyclerView rv;
    private PrefManager prefManager;
    private TextView XMark;
    /**
     * Set by the clear button and by an empty edit in the watcher, so that getLocationDate reads
     * row 0 by its real type and not as a search pick.
     */
    private Boolean clearSearch=false;
    /**
     * True after any text change. While set, a tapped row is treated as a search hit and resolved
     * through its parent chain.
     */
    private Boolean fromSearch=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        db = new SQLiteHandler(this);
        prefManager = new PrefManager(this);
        // The saved country id is parsed with Integer.parseInt, so a non-numeric preference throws
        // NumberFormatException here.
        locations = db.getContryLocations(Integer.parseInt(prefManager.getContryId()));
        countrylyt = findViewById(R.id.countrylyt);
        countylyt = findViewById(R.id.countylyt);
        regionlyt = findViewById(R.id.regionlyt);
        arealyt = findViewById(R.id.arealyt);
        getlocationlyt= findViewById(R.id.getlocation_lyt);

        countrytv = findViewById(R.id.countrytv);
        countytv = findViewById(R.id.countytv);
        regiontv = findViewById(R.id.regiontv);
        areatv = findViewById(R.id.areatv);


        locationHelper = new LocationHelper(this);
        rv=findViewById(R.id.locationlist);
        SearchField=findViewById(R.id.search_field);
        XMark=findViewById(R.id.search_x);

mAdapter =new LocationAdapter(this,locations,"checkLocation");
rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
rv.setAdapter(mAdapter);
// Runs with fromSearch false, so row 0 of the country list is handled by its own type. The list
// therefore must not be empty, because get(0) would throw.
getLocationDate();

        countylyt.setOnClickListener(this);
        regionlyt.setOnClickListener(this);
        arealyt.setOnClickListener(this);
        getlocationlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time, not the value cached by onConnected.
                mLastLocation = locationHelper.getLocation();
                if (mLastLocation != null) {
                    latitude = mLastLocation.getLatitude();
                    longitude = mLastLocation.getLongitude();
                    getAddress();
                } else {
                    Toast.makeText(SelectLocation.this,"Couldn't get the location. Make sure location is enabled on the device",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The API client is built only when the helper reports Play Services as available.
        if ( locationHelper.checkPlayServices()) {
            locationHelper.buildGoogleApiClient();
        }
        XMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting clearSearch before setText matters, because setText("") fires the
                // watcher, and its empty branch relies on the flag.
                clearSearch=true;
                SearchField.setText("");
                XMark.setVisibility(View.GONE);
            }
        });

        SearchField.addTextChangedListener(new SearchTextWatcher());

        // ACTION is dereferenced directly, so the launching intent must carry it. In Search mode
        // without ISCONTRY, the LOCATION extra must be a numeric location id.
        if (getIntent().getStringExtra("ACTION").equals("Search") && !(getIntent().getBooleanExtra("ISCONTRY",false))) {

            String adr= getAddress(getIntent().getStringExtra("LOCATION"));
            // Putting the resolved name into the field fires the watcher, so the list opens on
            // search hits for that name.
            SearchField.setText(adr);
        }
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the shared list, which is the same list the adapter is
                // displaying.
                LocationModel location = locations.get(position);
                int HasChild = location.getHasChild();
                int Lid = location.getLid();
                location.getLparent();
                String Ltype;
                if(!fromSearch) {
                    Ltype = location.getLtype();
                }else{
                    Ltype="search";
                }

                switch (Ltype){
                    case "country":
                        Countryname = location.getLname( );
                        Countryid=location.getLid();
                        countrytv.setText(Countryname);
                        CountryhasChild=location.getHasChild();
                        countrylyt.setVisibility(View.VISIBLE);
                        countylyt.setVisibility(View.GONE);
                        regionlyt.setVisibility(View.GONE);
                        arealyt.setVisibility(View.GONE);
                        break;
                    case "state":
                        CountyName = location.getLname( );
                        Countyid=location.getLid();
                        countytv.setText(CountyName);
                        CountyhasChild=location.getHasChild();
                        countrylyt.setVisibility(View.VISIBLE);
                        countylyt.setVisibility(View.VISIBLE);
                        regionlyt.setVisibility(View.GONE);
                        arealyt.setVisibility(View.GONE);
                        break;
                    case "city":
                        RegionName = location.getLname( );
                        Regionid=location.getLid();
                        regiontv.setText(RegionName);
                        RegionhasChild=location.getHasChild();
                        countrylyt.setVisibility(View.VISIBLE);
                        countylyt.setVisibility(View.VISIBLE);
                        regionlyt.setVisibility(View.VISIBLE);
                        arealyt.setVisibility(View.GONE);
                        // A city with no children is a final choice, so the result is returned
                        // straight away. A city that has children falls through to the drill-down
                        // below.
                        if(HasChild==0){
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("country",Countryid);
                            returnIntent.putExtra("state",Countyid);
                            returnIntent.putExtra("city",Regionid);
                            returnIntent.putExtra("area",Areaid);
                            returnIntent.putExtra("locationname",RegionName);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                        break;
                    case "area":
                        AreaName = location.getLname( );
                        Areaid=location.getLid();
                        areatv.setText(AreaName);
                        AreahasChild=location.getHasChild();
                        countrylyt.setVisibility(View.VISIBLE);
                        countylyt.setVisibility(View.VISIBLE);
                        regionlyt.setVisibility(View.VISIBLE);
                        arealyt.setVisibility(View.VISIBLE);
                        if(HasChild==0){
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("country",Countryid);
                            returnIntent.putExtra("state",Countyid);
                            returnIntent.putExtra("city",Regionid);
                            returnIntent.putExtra("area",Areaid);
                            returnIntent.putExtra("locationname",AreaName);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                        break;
                    case "search":

                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        // Rebuilds every level's id from the tapped row's ancestry, because a
                        // search hit skips the step-by-step drill-down that would normally have
                        // filled them.
                        List<LocationModel> list = db.GetLocationParent(Lid);

                        String lname="";
                        // After the reversal the loop keeps the name of the last element as lname.
                        // Each level's id is overwritten by the last row of that type. A level
                        // missing from the chain is 0, not an id from an earlier drill-down.
                        Collections.reverse(list);
                        Countyid=0; Regionid=0; Areaid=0;

                        for(int i=0;i<list.size();i++){

                            LocationModel locn=list.get(i);

                            lname=locn.getLname();

                             if(locn.getLtype().equalsIgnoreCase("country")){
                                 Countryid=locn.getLid();
                             }else if (locn.getLtype().equalsIgnoreCase("state")){
                                 Countyid=locn.getLid();
                             }else if (locn.getLtype().equalsIgnoreCase("city")){
                                 Regionid=locn.getLid();
                             }else if (locn.getLtype().equalsIgnoreCase("area")){
                                 Areaid=locn.getLid();
                             }
                        }
                        fromSearch=false;
                        View focusedView = getCurrentFocus();
                        if (focusedView == null) {
                            return;
                        }
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("country",Countryid);
                        returnIntent.putExtra("state",Countyid);
                        returnIntent.putExtra("city",Regionid);
                        returnIntent.putExtra("area",Areaid);
                        returnIntent.putExtra("locationname",lname);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();

                        break;
                }

                 // Drill-down step: the list is replaced with the children of the tapped row. For
                 // example, tapping a state with id 20 shows its breadcrumb and then lists
                 // db.getLocations(20).
                 locations.clear();
                 locations.addAll(db.getLocations(Lid));
                mAdapter.notifyDataSetChanged();

            }
        });
    }


/**
 * Applies row 0 of the current list as if it had been tapped. It uses the same per-type switch as
 * the item listener, adds the clearSearch override and adds Search-mode handling, then refills the
 * list. It is called from onCreate and from the watcher when text is deleted.
 */
public void getLocationDate(){

    LocationModel location = locations.get(0);
    int HasChild = location.getHasChild();
    int Lid = location.getLid();
    location.getLparent();
    String Ltype;
    if(!fromSearch) {
        Ltype = location.getLtype();
    }else{
        // While searching, clearSearch forces row 0 to be read by its real type. The flag is
        // consumed here so that the next call goes back to search handling.
        if(clearSearch){
            Ltype = location.getLtype();
            clearSearch=false;
        }else{
            Ltype="search";
        }
    }

    switch (Ltype){
        case "country":
            Countryname = location.getLname( );
            Countryid=location.getLid();
            countrytv.setText(Countryname);
            CountryhasChild=location.getHasChild();
            countrylyt.setVisibility(View.VISIBLE);
            countylyt.setVisibility(View.GONE);
            regionlyt.setVisibility(View.GONE);
            arealyt.setVisibility(View.GONE);
            break;
        case "state":
            CountyName = location.getLname( );
            Countyid=location.getLid();
            countytv.setText(CountyName);
            CountyhasChild=location.getHasChild();
            countrylyt.setVisibility(View.VISIBLE);
            countylyt.setVisibility(View.VISIBLE);
            regionlyt.setVisibility(View.GONE);
            arealyt.setVisibility(View.GONE);
            break;
        case "city":
            RegionName = location.getLname( );
            Regionid=location.getLid();
            regiontv.setText(RegionName);
            RegionhasChild=location.getHasChild();
            countrylyt.setVisibility(View.VISIBLE);
            countylyt.setVisibility(View.VISIBLE);
            regionlyt.setVisibility(View.VISIBLE);
            arealyt.setVisibility(View.GONE);
            if(HasChild==0){
                Intent returnIntent = new Intent();
                returnIntent.putExtra("country",Countryid);
                returnIntent.putExtra("state",Countyid);
                returnIntent.putExtra("city",Regionid);
                returnIntent.putExtra("area",Areaid);
                returnIntent.putExtra("locationname",RegionName);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
            break;
        case "area":
            AreaName = location.getLname( );
            Areaid=location.getLid();
            areatv.setText(AreaName);
            AreahasChild=location.getHasChild();
            countrylyt.setVisibility(View.VISIBLE);
            countylyt.setVisibility(View.VISIBLE);
            regionlyt.setVisibility(View.VISIBLE);
            arealyt.setVisibility(View.VISIBLE);
            if(HasChild==0){
                Intent returnIntent = new Intent();
                returnIntent.putExtra("country",Countryid);
                returnIntent.putExtra("state",Countyid);
                returnIntent.putExtra("city",Regionid);
                returnIntent.putExtra("area",Areaid);
                returnIntent.putExtra("locationname",AreaName);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
            break;
        case "search":

            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            List<LocationModel> list = db.GetLocationParent(Lid);

            String lname="";
            Collections.reverse(list);

            for(int i=0;i<list.size();i++){

                LocationModel locn=list.get(i);

                lname=locn.getLname();

                if(locn.getLtype().equalsIgnoreCase("country")){
                    Countryid=locn.getLid();
                }else if (locn.getLtype().equalsIgnoreCase("state")){
                    Countyid=locn.getLid();
                }else if (locn.getLtype().equalsIgnoreCase("city")){
                    Regionid=locn.getLid();
                }else if (locn.getLtype().equalsIgnoreCase("area")){
                    Areaid=locn.getLid();
                }
            }
            // In Search mode the ids are resolved but no result is returned, so the activity stays
            // open for browsing.
            if(!(getIntent().getStringExtra("ACTION").equals("Search"))){
                fromSearch=false;
                View focusedView = getCurrentFocus();
                if (focusedView == null) {
                    return;
                }
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

                Intent returnIntent = new Intent();
                returnIntent.putExtra("country",Countryid);
                returnIntent.putExtra("state",Countyid);
                returnIntent.putExtra("city",Regionid);
                returnIntent.putExtra("area",Areaid);
                returnIntent.putExtra("locationname",lname);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
            break;
    }

    // This is skipped only while clearSearch is still true. That can happen only when fromSearch
    // was false at entry, because the branch above resets the flag.
    if(!clearSearch){
        locations.clear();
    }
 // In Search mode the list always shows the children of the saved country. Otherwise it shows the
 // children of row 0.
 if(getIntent().getStringExtra("ACTION").equals("Search")){
            locations.addAll(db.getLocations(Integer.parseInt(prefManager.getContryId()))); }else{
            locations.addAll(db.getLocations(Lid));
        }
    mAdapter.notifyDataSetChanged();

}


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        // Each breadcrumb tap steps back to that level. It hides that row and the rows below it,
        // then lists the children of the parent level's id. The deeper ids keep their old values
        // until a new pick overwrites them.
        switch (v.getId()){

            case R.id.countylyt:
                countrylyt.setVisibility(View.VISIBLE);
                countylyt.setVisibility(View.GONE);
                regionlyt.setVisibility(View.GONE);
                arealyt.setVisibility(View.GONE);

        locations.clear();
        locations.addAll(db.getLocations(Countryid));
        mAdapter.notifyDataSetChanged();

                break;
            case R.id.regionlyt:
                countrylyt.setVisibility(View.VISIBLE);
                countylyt.setVisibility(View.VISIBLE);
                regionlyt.setVisibility(View.GONE);
                arealyt.setVisibility(View.GONE);

                locations.clear();
                locations.addAll(db.getLocations(Countyid));
                mAdapter.notifyDataSetChanged();

                break;
            case R.id.arealyt:

                countrylyt.setVisibility(View.VISIBLE);
                countylyt.setVisibility(View.VISIBLE);
                regionlyt.setVisibility(View.VISIBLE);
                arealyt.setVisibility(View.GONE);

                locations.clear();
                locations.addAll(db.getLocations(Regionid));
                mAdapter.notifyDataSetChanged();
                break;

        }
    }
    /**
     * Geocodes latitude and longitude through locationHelper, matches the locality name against
     * the database, and returns that place's ancestry as the result.
     */
    public void getAddress() {
        Address locationAddress = locationHelper.getAddress(latitude, longitude);

        if (locationAddress != null) {
            String address = locationAddress.getAddressLine(0);
            String address1 = locationAddress.getAddressLine(1);
            String city = locationAddress.getLocality();
            String state = locationAddress.getAdminArea();
            String country = locationAddress.getCountryName();
            String postalCode = locationAddress.getPostalCode();


            // Only the city (locality) name is looked up, so the match depends on the geocoder's
            // locality text matching a stored location name.
            List<LocationModel> list = db.GetLocationParent( db.getLocationId(city));
            // If the lookup produces no chain, the activity stays open and the user is asked to
            // choose from the list instead.
            if (list.isEmpty()) {
                Toast.makeText(this,"Your location is not available. Please select it from the list.",Toast.LENGTH_SHORT).show();
                return;
            }

            String lname="";
            Collections.reverse(list);
            // The lower levels are cleared so that a chain which ends above area does not carry
            // ids left over from an earlier drill-down.
            Countyid=0; Regionid=0; Areaid=0;

            // For example, if the reversed chain is country 10, state 20, city 30, this yields
            // Countryid 10, Countyid 20, Regionid 30 and Areaid 0, and lname is the city's name.
            for(int i=0;i<list.size();i++){

                LocationModel locn=list.get(i);

                lname=locn.getLname();

                if(locn.getLtype().equalsIgnoreCase("country")){
                    Countryid=locn.getLid();
                }else if (locn.getLtype().equalsIgnoreCase("state")){
                    Countyid=locn.getLid();
                }else if (locn.getLtype().equalsIgnoreCase("city")){
                    Regionid=locn.getLid();
                }else if (locn.getLtype().equalsIgnoreCase("area")){
                    Areaid=locn.getLid();
                }
            }
                fromSearch=false;

                Intent returnIntent = new Intent();
                returnIntent.putExtra("country",Countryid);
                returnIntent.putExtra("state",Countyid);
                returnIntent.putExtra("city",Regionid);
                returnIntent.putExtra("area",Areaid);
                returnIntent.putExtra("locationname",lname);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();

            Toast.makeText(this, address + "\n" + address1 + "\n" + city+"\n"+state
                            + "\n" + country + "\n" + postalCode
                    ,Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this,"Something went wrong",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the name of the final element after reversal, which is the first row
     * GetLocationParent returned. An empty chain gives the empty string, and a non-numeric id
     * makes parseInt throw.
     */
    public String getAddress(String location) {

        List<LocationModel> list = db.GetLocationParent( Integer.parseInt(location));

        String lname="";
        Collections.reverse(list);

        for(int i=0;i<list.size();i++) {

            LocationModel locn = list.get(i);

            lname = locn.getLname();
        }
            return lname;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the helper without calling super.
        locationHelper.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Availability is checked again every time the activity returns to the foreground.
        locationHelper.checkPlayServices();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs the failure code. No retry is made from here.
        Log.i("Connection failed:", " ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());
    }
    @Override
    public void onConnected(Bundle connectionHint) {
        // Once connected with google api, get the location
        mLastLocation = locationHelper.getLocation();
    }
    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is reconnected immediately through the helper.
        locationHelper.connectApiClient();
    }

/**
 * Drives search mode. Any edit hides the breadcrumbs and marks later taps as search picks.
 * Deletions reset the view to the country list, and insertions replace the list with database
 * matches.
 */
private class SearchTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button is shown on every change, including the change made by the clear
            // button itself, which hides it again right after.
            XMark.setVisibility(View.VISIBLE);
            fromSearch=true;
            countrylyt.setVisibility(View.GONE);
            countylyt.setVisibility(View.GONE);
            regionlyt.setVisibility(View.GONE);
            arealyt.setVisibility(View.GONE);
            // count is the number of characters just inserted. Any pure deletion, such as a single
            // backspace, takes this branch, not only emptying the field.
            if (count == 0) {
                locations.clear();
                locations.addAll(db.getContryLocations(Integer.parseInt(prefManager.getContryId())));
                // getLocationDate runs while fromSearch is still true, so clearSearch is set as
                // the clear button sets it: the country row is shown as a country, not taken as
                // a search pick.
                clearSearch=true;
                getLocationDate();
                // Reset after getLocationDate, so that taps on the refilled list are handled by
                // row type.
                fromSearch=false;

            } else {
                Log.e("LOCATION",s.toString());
                Log.e("LOCATION1",s+"");
              locations.clear();
                // The query is the full current text, not just the characters that changed.
                locations.addAll(db.SearchLocation(s.toString()));
            }
            mAdapter.notifyDataSetChanged();

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
