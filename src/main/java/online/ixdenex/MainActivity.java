/*
 * Runs the app's main screen: a four-page tab pager plus a separate sell button, a toolbar with
 * search, chat and country-flag actions, and a banner that reports quote video progress. On
 * creation it sends two Volley requests. One fetches remote app settings that may raise a
 * maintenance or update dialog. The other fetches the location tree, which getLocations flattens
 * through addLocations into one REPLACE INTO statement in the shared InsertLocations buffer, run
 * when the last country is added. It also checks Firebase Remote Config for a minimum version,
 * restores the logged-in user into AppController and requests runtime permissions. The activity
 * observes AppController's observer from onCreate until onDestroy, and its broadcast receiver is
 * registered only between onResume and onPause.
 */
package online.ixdenex;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import online.ixdenex.Adapter.FragmentAdapter;
import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.FCM.NotificationUtils;
import online.ixdenex.Fragments.AccountFragment;
import online.ixdenex.Fragments.CategoriesFragment;
import online.ixdenex.Fragments.HomeFragment;
import online.ixdenex.Fragments.MoreFragment;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.Helper.SessionManager;
import online.ixdenex.Utils.Appinfo;
import online.ixdenex.Views.BadgeDrawable;
import online.ixdenex.Views.NonSwipeableViewPager;
import online.ixdenex.common.ObserverActionID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the bottom tab layouts and Observer so that AppController's
 * observable can push video progress states into update.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, Observer {

    /**
     * Used as the log tag and also as the Volley queue tag for the location request.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Bottom bar containers; all five share this activity's onClick, which tells them apart by
     * view id.
     */
    LinearLayout homelyt, catlyt, selllyt, accountlyt, morelyt;
    /**
     * Tab icons swapped between normal and selected drawables in onClick; the sell entry has no
     * icon field because it opens a screen instead of a page.
     */
    ImageView homeiv, cativ, accountiv, moreiv;
    private Toolbar toolbar;

    /**
     * Local database, read for the logged-in user's details and written with the generated
     * location statement.
     */
    private SQLiteHandler db;
    public AppController appController;

    private NonSwipeableViewPager fragmentpager;

    private SessionManager session;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    Bundle b;

    /**
     * Holds the one REPLACE INTO statement built from a getLocations response: getLocations clears
     * it and writes the header, and each addLocations call appends one row tuple until the last
     * row runs it.
     */
    private StringBuilder InsertLocations = new StringBuilder();

    /**
     * One builder reused for every AppConfig dialog; each show() creates a dialog from whatever
     * settings the builder holds at that moment.
     */
    private AlertDialog.Builder builder;
    private PrefManager prefManager;
    /**
     * Progress banner that update shows, recolours and hides; its text goes into
     * txt_compressingVideo.
     */
    private LinearLayout layout_compressingVideo;
    private TextView txt_compressingVideo;

    /**
     * Kept as a field because the fetch callback reads values from it after onCreate has returned.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public Bundle getB() {
        return b;
    }

    public void setB(Bundle b) {
        this.b = b;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or the lookups find nothing.
        setContentView(R.layout.activity_main);

        // The cast requires the application class to be AppController, or a ClassCastException
        // ends onCreate; registering here pairs with deleteObserver in onDestroy.
        appController = (AppController) getApplication();
        appController.getObserver().addObserver(this);

        // Both helpers are built before use: session is read just below and prefManager by the
        // options menu.
        prefManager = new PrefManager(this);
        session = new SessionManager(this);

        db = new SQLiteHandler(this);


        // Launch from a tapped notification: logged-in users go straight to the chat list, others
        // to login with request code 1, the same code the chat and sell paths use. The new screen
        // starts on top of this one, which continues its setup below.
        if (getIntent().getBooleanExtra("NOTIFICATION", false)) {
            if (session.isLoggedIn()) {
                startActivity(new Intent(this, ChatListActivity.class));

            } else {
                startActivityForResult(new Intent(this, LoginActivity.class), 1);
            }

        }


        // Created before AppConfig() queues its request, because that response handler shows its
        // dialogs through this builder.
        builder = new AlertDialog.Builder(this);
        // Looked up here because update uses these views to show upload progress.
        layout_compressingVideo = findViewById(R.id.layout_compressingVideo);
        txt_compressingVideo = findViewById(R.id.txt_compressingVideo);

        //get appconfig
        AppConfig();

        //get locations
        getLocations();

        // Defaults from remote_config_defaults make the get calls return those values until
        // fetched values are activated.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        long cacheExpiration = 3600; // 1 hour in seconds.
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;

        }


        // A fetch may be answered from cache for up to 3600 seconds (one hour) after the last
        // successful fetch. The callback runs on success and on failure, but does nothing on
        // failure.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // min_application_version is compared with this build's version code
                            // only when force_update_application is true. For example, a minimum
                            // of "42" with version code 40 shows the toast and opens the store
                            // listing, while version code 42 or more does nothing. A non-numeric
                            // minimum makes parseInt throw, and the catch only prints it.
                            boolean forceUpdateApplication = mFirebaseRemoteConfig.getBoolean("force_update_application");
                            if (forceUpdateApplication) {
                                try {
                                    int minApplicationVersion = Integer.parseInt(mFirebaseRemoteConfig.getString("min_application_version"));
                                    if (Appinfo.getAppVersionCode(MainActivity.this) < minApplicationVersion) {
                                        Toast.makeText(MainActivity.this, "Please Update your application.", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=online.ixdenex"));
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Makes the fetched values the ones later get calls return; it runs
                            // after the check above and only inside the success branch.
                            mFirebaseRemoteConfig.activateFetched();
                        }
                    }
                });

        // Subscribes this device to the "global" messaging topic on every launch; the receiver
        // below subscribes again when registration completes.
        FirebaseMessaging.getInstance().subscribeToTopic("global");

        AppController.getInstance().getId();
        // Restores the logged-in user into the application-wide AppController. The stored userid
        // must parse as an int, or parseInt throws here. A logged-out session sets id 0.
        if (session.isLoggedIn()) {
            HashMap<String, String> map = db.getuserdetails();

            int id = Integer.parseInt(map.get("userid"));
            AppController.getInstance().setId(id);
            AppController.getInstance().setEmail(map.get("email"));


            // The FCM token is read from the "lmk_firebase" preferences under "regId". If none has
            // been saved yet, the token in AppController stays unset and only an error is logged.
            SharedPreferences pref = getApplicationContext().getSharedPreferences("lmk_firebase", Context.MODE_PRIVATE);
            String regId = pref.getString("regId", null);
            if (!TextUtils.isEmpty(regId)) {
                AppController.getInstance().setFcmToken(regId);
            } else {
                Log.e("FCM", "FCM id not recieved yet.");
            }
        } else {
            AppController.getInstance().setId(0);
        }


        // The toolbar becomes the action bar so the options menu and the per-tab titles appear on
        // it; it starts titled Home to match page 0.
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Home");

        homelyt = findViewById(R.id.home_lyt);
        catlyt = findViewById(R.id.categories_lyt);
        selllyt = findViewById(R.id.sell_lyt);
        accountlyt = findViewById(R.id.account_lyt);
        morelyt = findViewById(R.id.more_lyt);

        homeiv = findViewById(R.id.home_icon);
        cativ = findViewById(R.id.cat_icon);
        accountiv = findViewById(R.id.account_icon);
        moreiv = findViewById(R.id.more_icon);


        fragmentpager = findViewById(R.id.container_lyt);
        // A limit of 4 covers all four pages, so each fragment stays alive while the user switches
        // tabs instead of being rebuilt.
        fragmentpager.setOffscreenPageLimit(4);
        setupViewPager(fragmentpager);


        homelyt.setOnClickListener(this);
        catlyt.setOnClickListener(this);
        selllyt.setOnClickListener(this);
        accountlyt.setOnClickListener(this);
        morelyt.setOnClickListener(this);


        // Both callbacks are empty, so granting or refusing permissions changes nothing in this
        // activity; setDeniedMessage below supplies the text shown when they are refused.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }
        };
        // Asks at startup for fine and coarse location, phone calling and camera; any exception
        // from the library is caught and only logged, so onCreate carries on.
        try {
            TedPermission.with(this)
                    .setPermissionListener(permissionlistener)
                    .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                    .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA)
                    .check();
        } catch (Exception e) {
            Log.d("TED PERMISSION", "CAUGHT");
        }

        // Created here but registered only in onResume and unregistered in onPause, so broadcasts
        // sent while the activity is paused are not seen. On registrationComplete it subscribes to
        // the global topic again and logs the stored token.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The action is compared with the same two strings used as filters in onResume.
                if (intent.getAction().equals("registrationComplete")) {

                    // subscribe to the global topic
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    SharedPreferences pref = getApplicationContext().getSharedPreferences("lmk_firebase", Context.MODE_PRIVATE);
                    String regId = pref.getString("regId", null);

                    Log.e("FCM", "Firebase reg id: " + regId);

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                }
            }
        };


    }

    /**
     * The chat icon must be a LayerDrawable, or the cast throws, and it must hold the ic_badge
     * layer that setBadgeCount replaces. The badge is reset to "0" every time the menu is created.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        Drawable drawable = menu.findItem(R.id.action_chat).getIcon();

        setBadgeCount(this, (LayerDrawable) drawable, "0");
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs each time the menu is prepared, so the flag image is reloaded and a fresh click
        // listener set on every call.
        MenuItem itemflag = menu.findItem(R.id.action_flag);
        // The flag item uses a custom action view whose root must be a RelativeLayout containing
        // the flag ImageView.
        RelativeLayout flagView = (RelativeLayout) itemflag.getActionView();
        ImageView flagIV = (ImageView) flagView.findViewById(R.id.action_contry_flag);
        try {
            // Picasso loads the stored country flag value into the image; any exception is printed
            // and the image is left as it was.
            Picasso.with(MainActivity.this).load(prefManager.getContryFlag()).into(flagIV);
        } catch (Exception e) {
            e.printStackTrace();
        }
        flagIV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the flag marks the app as on its first launch, opens the location
                // chooser and finishes this activity, so pressing back in the chooser does not
                // return here.
                prefManager.setFirstTimeLaunch(true);
                Intent intent = new Intent(MainActivity.this, ChangeLocationActivity.class);
                startActivity(intent);
                finish();
            }
        });


        return super.onPrepareOptionsMenu(menu);
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens SearchActivity; chat needs a login and sends logged-out users to
        // LoginActivity with request code 1. Every item, handled here or not, is still passed to
        // super, and its result is returned.
        int id = item.getItemId();

        switch (id) {

            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;

            case R.id.action_chat:
                if (session.isLoggedIn()) {
                    startActivity(new Intent(this, ChatListActivity.class));
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), 1);
                }
                break;
        }


        return super.onOptionsItemSelected(item);
    }


    //Fragments setup
    private void setupViewPager(NonSwipeableViewPager viewPager) {
        // The order of addFragment calls fixes the page indices that onClick uses: 0 home, 1
        // categories, 2 account, 3 more. Reordering here means changing those indices too.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());

        adapter.addFragment(new HomeFragment());
        adapter.addFragment(new CategoriesFragment());
        adapter.addFragment(new AccountFragment());
        adapter.addFragment(new MoreFragment());

        viewPager.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        // The same receiver is registered twice, once per filter, and the single
        // unregisterReceiver in onPause removes both registrations. Notifications are cleared on
        // every resume, not only on first launch.
        super.onResume();

        // register FCM registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // unregister from push notifications receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with addObserver in onCreate, so the application drops this screen.
        appController.getObserver().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Reuses the BadgeDrawable already in the icon's ic_badge layer when there is one and
     * otherwise creates a new one, so repeated calls update a single badge. Being static, it needs
     * only a Context and the icon.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {

        BadgeDrawable badge;

        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        // The count is a String and is set before the layer swap, so the icon holds the updated
        // badge when it is redrawn.
        badge.setCount(count);
        // mutate() gives this icon its own drawable state, so swapping the layer does not change
        // other users of the same drawable resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }


    @Override
    public void onClick(View v) {

        // Each page tab moves the pager without animation, sets the toolbar title and sets all
        // four icons with only the chosen one selected, so no earlier selection is left behind.
        switch (v.getId()) {
            case R.id.home_lyt:
                fragmentpager.setCurrentItem(0, false);
                getSupportActionBar().setTitle("Home");
                homeiv.setImageResource(R.drawable.home_selected);
                cativ.setImageResource(R.drawable.list);
                accountiv.setImageResource(R.drawable.account);
                moreiv.setImageResource(R.drawable.more);
                break;
            case R.id.categories_lyt:
                fragmentpager.setCurrentItem(1, false);
                getSupportActionBar().setTitle("Categories");
                homeiv.setImageResource(R.drawable.home);
                cativ.setImageResource(R.drawable.list_selected);
                accountiv.setImageResource(R.drawable.account);
                moreiv.setImageResource(R.drawable.more);
                break;
            case R.id.sell_lyt:
                // Sell opens no page: it starts AddPostActivity with ACTION "NEWADS" for logged-in
                // users, otherwise LoginActivity with request code 1.
                if (session.isLoggedIn()) {
                    Intent intent = new Intent(MainActivity.this, AddPostActivity.class);
                    intent.putExtra("ACTION", "NEWADS");
                    startActivity(intent);
                } else {
                    startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 1);
                }
                break;
            case R.id.account_lyt:
                fragmentpager.setCurrentItem(2, false);
                getSupportActionBar().setTitle("Account");
                homeiv.setImageResource(R.drawable.home);
                cativ.setImageResource(R.drawable.list);
                accountiv.setImageResource(R.drawable.account_selected);
                moreiv.setImageResource(R.drawable.more);
                break;
            case R.id.more_lyt:
                fragmentpager.setCurrentItem(3, false);
                getSupportActionBar().setTitle("More");
                homeiv.setImageResource(R.drawable.home);
                cativ.setImageResource(R.drawable.list);
                accountiv.setImageResource(R.drawable.account);
                moreiv.setImageResource(R.drawable.more_selected);
                break;
            default:
                // Any other id returns to page 0 but leaves the title and icons as they were.
                fragmentpager.setCurrentItem(0, false);
                break;

        }

    }

    /**
     * Fetches the location tree from URL_LOCATION_LIST and flattens it into rows of lmk_locations,
     * walking country, county, city, area and ward and adding each child before its parent. Only a
     * response whose status is 200 writes anything.
     */
    public void getLocations() {

        Log.e(TAG, AppURL.URL_LOCATION_LIST);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppURL.URL_LOCATION_LIST, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e(TAG, response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    if (JSONObjectHandler.getInt(jObj,"status") == 200) {
                        // Clearing the buffer first drops text left from an earlier response.
                        // REPLACE INTO makes a row that clashes with an existing unique key in the
                        // table replace that row instead of failing.
                        InsertLocations.setLength(0);
                        InsertLocations.append("REPLACE INTO lmk_locations(id,name,type,parent,hasChild,country_flag,currency_name,currency_symbol,currency_code) VALUES ");

                        JSONArray jarrCountry = JSONObjectHandler.getJSONArray(jObj,"country");

                        for (int i = 0; i < jarrCountry.length(); i++) {
                            JSONObject jobjCountry1 = jarrCountry.getJSONObject(i);
                            // Ids and parents arrive as strings and go through Integer.parseInt.
                            // One non-numeric value throws, the catch below ends the whole load,
                            // and nothing is written because only the last country's row runs the
                            // statement.
                            int country_id = Integer.parseInt(JSONObjectHandler.getString(jobjCountry1,"id"));
                            String country_name = JSONObjectHandler.getString(jobjCountry1,"name");
                            String country_flag = JSONObjectHandler.getString(jobjCountry1,"country_flag");
                            String country_currency_name = JSONObjectHandler.getString(jobjCountry1,"currency_name");
                            String country_currency_symbol = JSONObjectHandler.getString(jobjCountry1,"currency_symbol");
                            String country_currency_code = JSONObjectHandler.getString(jobjCountry1,"currency_code");

                            JSONArray jarrCountry_Country = JSONObjectHandler.getJSONArray(jobjCountry1,"county");
                            int country_hasChild = 0;
                            // JSONArray.isNull(0) is true both for an empty array and for a null
                            // first element; for example "county": [] gives country_hasChild 0 and
                            // skips the loop. Otherwise hasChild becomes 1 before any child is
                            // read.
                            if (!jarrCountry_Country.isNull(0)) {
                                country_hasChild = 1;
                                for (int j = 0; j < jarrCountry_Country.length(); j++) {
                                    JSONObject jobjCountry_Country1 = jarrCountry_Country.getJSONObject(j);
                                    int county_id = Integer.parseInt(JSONObjectHandler.getString(jobjCountry_Country1,"id"));
                                    String county_name = JSONObjectHandler.getString(jobjCountry_Country1,"name");
                                    String county_type = JSONObjectHandler.getString(jobjCountry_Country1,"type");
                                    int county_parent = Integer.parseInt(JSONObjectHandler.getString(jobjCountry_Country1,"parent"));

                                    JSONArray jarrCountry_Country_City = JSONObjectHandler.getJSONArray(jobjCountry_Country1,"city");
                                    int city_hasChild = 0;
                                    // The same first-slot test decides the county row's hasChild
                                    // from its city array.
                                    if (!jarrCountry_Country_City.isNull(0)) {
                                        city_hasChild = 1;
                                        for (int k = 0; k < jarrCountry_Country_City.length(); k++) {
                                            JSONObject jobjCountry_Country_City1 = jarrCountry_Country_City.getJSONObject(k);
                                            int city_id = Integer.parseInt(JSONObjectHandler.getString(jobjCountry_Country_City1,"id"));
                                            String city_name = JSONObjectHandler.getString(jobjCountry_Country_City1,"name");
                                            String city_type = JSONObjectHandler.getString(jobjCountry_Country_City1,"type");
                                            int city_parent = Integer.parseInt(JSONObjectHandler.getString(jobjCountry_Country_City1,"parent"));

                                            JSONArray jarrCountry_Country_City_Area = JSONObjectHandler.getJSONArray(jobjCountry_Country_City1,"area");
                                            int area_hasChild = 0;
                                            // The area array sets the city row's hasChild the same
                                            // way.
                                            if (!jarrCountry_Country_City_Area.isNull(0)) {
                                                area_hasChild = 1;

                                                for (int l = 0; l < jarrCountry_Country_City_Area.length(); l++) {
                                                    JSONObject jobjCountry_Country_City_Area1 = jarrCountry_Country_City_Area.getJSONObject(l);
                                                    int area_id = Integer.parseInt(JSONObjectHandler.getString(jobjCountry_Country_City_Area1,"id"));
                                                    String area_name = JSONObjectHandler.getString(jobjCountry_Country_City_Area1,"name");
                                                    String area_type = JSONObjectHandler.getString(jobjCountry_Country_City_Area1,"type");
                                                    int area_parent = Integer.parseInt(JSONObjectHandler.getString(jobjCountry_Country_City_Area1,"parent"));

                                                    JSONArray jarrCountry_Country_City_Area_Ward = JSONObjectHandler.getJSONArray(jobjCountry_Country_City_Area1,"ward");
                                                    int ward_hasChild = 0;
                                                    // The ward array decides the area row's hasChild.
                                                    if (!jarrCountry_Country_City_Area_Ward.isNull(0)) {
                                                        ward_hasChild = 1;

                                                        for (int m = 0; m < jarrCountry_Country_City_Area_Ward.length(); m++) {
                                                            JSONObject jobjCountry_Country_City_Area_Ward1 = jarrCountry_Country_City_Area_Ward.getJSONObject(m);
                                                            int ward_id = Integer.parseInt(JSONObjectHandler.getString(jobjCountry_Country_City_Area_Ward1,"id"));
                                                            String ward_name = JSONObjectHandler.getString(jobjCountry_Country_City_Area_Ward1,"name");
                                                            String ward_type = JSONObjectHandler.getString(jobjCountry_Country_City_Area_Ward1,"type");
                                                            int ward_parent = Integer.parseInt(JSONObjectHandler.getString(jobjCountry_Country_City_Area_Ward1,"parent"));

                                                            // Wards are the deepest level, so their hasChild is
                                                            // 0; like every row below country level, they leave
                                                            // the four country-only columns as empty strings.
                                                            addLocations(ward_id, ward_name, ward_type, ward_parent, 0, "", "",
                                                                    "", "", false);
                                                        }
                                                    }

                                                    // Each area row follows all of its wards, with
                                                    // hasChild taken from its ward array.
                                                    addLocations(area_id, area_name, area_type, area_parent, ward_hasChild, "", "",
                                                            "", "", false);
                                                }
                                            }

                                            // Each city row follows its areas, with hasChild taken
                                            // from its area array.
                                            addLocations(city_id, city_name, city_type, city_parent, area_hasChild, "", "",
                                                    "", "", false);

                                        }
                                    }

                                    // Each county row follows its cities; its type comes from the
                                    // response, while country rows use a fixed type.
                                    addLocations(county_id, county_name, county_type, county_parent, city_hasChild, "", "",
                                            "", "", false);
                                }
                            }

                            // the last country closes the statement and executes it
                            if (i == (jarrCountry.length() -1)) {
                                // Country rows use type "country" and parent 0 and are the only
                                // rows that carry flag and currency values. With two countries,
                                // the result is country one's subtree, its row ending in ",", then
                                // country two's subtree and its row ending in ";", after which the
                                // statement runs. An empty country array never reaches this line,
                                // so nothing runs.
                                addLocations(country_id, country_name, "country", 0, country_hasChild,
                                        country_flag, country_currency_name, country_currency_symbol,
                                        country_currency_code,true);
                            }
                            else {
                                addLocations(country_id, country_name, "country", 0, country_hasChild,
                                        country_flag, country_currency_name, country_currency_symbol,
                                        country_currency_code,false);

                            }
                        }
                    }


                } catch (Exception ex) {
                    // A JSON or number parsing error is printed and the response dropped; the
                    // buffer keeps its partial text until the next response clears it.
                    ex.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged: nothing is shown, and no attempts are made beyond the
                // retry policy below.
                Log.e(TAG, error.toString());

            }
        });

        // Each attempt may take up to 500000 ms (500 seconds), with Volley's default retry count
        // and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG);

    }

    // doubles the quote character so a value cannot break out of its SQL literal
    private static String escapeQuotes(String value, String quote) {
        // For example, O'Neil with quote ' becomes O''Neil, which SQLite reads back as O'Neil
        // inside a single-quoted literal. A null value is returned unchanged, and the
        // concatenation below then writes it as the text null.
        return value == null ? null : value.replace(quote, quote + quote);
    }

    /**
     * Appends one row tuple to the pending statement. Rows appear in depth-first order with
     * children before their parent, e.g. ('7',"Ward A",'ward','3','0','','','',''), followed by
     * its area. isLast ends the statement with ";" and executes it; otherwise the row ends
     * with ",".
     */
    public void addLocations(int id, String name, String type, int parent, int hasChild,
                             String country_flag, String currency_name, String currency_symbol,
                             String currency_code, boolean isLast) {

        // The name is wrapped in double quotes in the row, so only its double quotes are doubled
        // ("Kid "B"" becomes "Kid ""B"""). The other text columns are wrapped in single quotes.
        // id, parent and hasChild are ints and need no escaping.
        name = escapeQuotes(name, "\"");
        type = escapeQuotes(type, "'");
        country_flag = escapeQuotes(country_flag, "'");
        currency_name = escapeQuotes(currency_name, "'");
        currency_symbol = escapeQuotes(currency_symbol, "'");
        currency_code = escapeQuotes(currency_code, "'");

        if (isLast) {
            // Both branches write the same nine quoted values in the column order of the header
            // that getLocations wrote; they differ only in the terminator and in running the
            // statement.
            InsertLocations.append("(");
            InsertLocations.append("'" + id + "'" + ",");
            InsertLocations.append("\"" + name + "\"" + ",");
            InsertLocations.append("'" + type + "'" + ",");
            InsertLocations.append("'" + parent + "'" + ",");
            InsertLocations.append("'" + hasChild + "'" + ",");
            InsertLocations.append("'" + country_flag + "'" + ",");
            InsertLocations.append("'" + currency_name + "'"+ ",");
            InsertLocations.append("'" + currency_symbol + "'"+ ",");
            InsertLocations.append("'" + currency_code + "'");
            InsertLocations.append(")");
            InsertLocations.append(";");

            // Logs the complete statement text just before it runs.
            Log.e("TABLE_LOCATIONS ==> ", InsertLocations.toString());

            // Everything from the header to this row runs in one executeSQL call. An exception
            // from it reaches the catch in getLocations.
            db.executeSQL(InsertLocations.toString());
        } else {
            InsertLocations.append("(");
            InsertLocations.append("'" + id + "'" + ",");
            InsertLocations.append("\"" + name + "\"" + ",");
            InsertLocations.append("'" + type + "'" + ",");
            InsertLocations.append("'" + parent + "'" + ",");
            InsertLocations.append("'" + hasChild + "'" + ",");
            InsertLocations.append("'" + country_flag + "'" + ",");
            InsertLocations.append("'" + currency_name + "'"+ ",");
            InsertLocations.append("'" + currency_symbol + "'"+ ",");
            InsertLocations.append("'" + currency_code + "'");
            InsertLocations.append(")");
            InsertLocations.append(",");

        }

    }

    /**
     * Queries URL_APPCONFIG and turns each entry of the data array into at most one dialog:
     * maintenance, forced update or optional update. A status other than 200 shows an "Internet
     * error." alert. Transport errors and unreadable bodies show nothing.
     */
    private void AppConfig() {

        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppURL.URL_APPCONFIG, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e(TAG, response);
                try {
                    JSONObject jObj = new JSONObject(response);

                    switch (JSONObjectHandler.getInt(jObj,"status")) {
                        case 200:

                            // data is read with a plain getJSONArray, so a missing key throws
                            // JSONException into the catch and no dialog is shown.
                            JSONArray jarrConfig = jObj.getJSONArray("data");

                            for (int i = 0; i < jarrConfig.length(); i++) {
                                JSONObject jobjConfig = jarrConfig.getJSONObject(i);
                                // Maintenance applies only when the value is exactly the string
                                // "true". Its dialog cannot be cancelled, and OK ends every
                                // activity in the task and then the process.
                                if (JSONObjectHandler.getString(jobjConfig,"android_maintenance").equals("true")) {
                                    Log.e(TAG, JSONObjectHandler.getString(jobjConfig,"android_maintenance"));

                                    builder.setTitle("Alert")
                                            .setMessage(JSONObjectHandler.getString(jobjConfig,"android_maintenance_message"))
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();

                                                    finishAffinity();
                                                    System.exit(0);

                                                }
                                            })
                                            .setIcon(R.drawable.ic_warning_icon)
                                            .show();
                                } else if (Double.valueOf("2.16") < Double.valueOf(JSONObjectHandler.getString(jobjConfig,"android_version"))) {
                                    // Reached when the literal 2.16 is below android_version read
                                    // as a Double: "2.17" and "2.2" lead here, while "2.16" and
                                    // "2.100" (read as 2.1) do not. A force_update_android of "1"
                                    // gives a dialog whose only button is Update.
                                    if (JSONObjectHandler.getString(jobjConfig,"force_update_android").equals("1")) {
                                        Log.e(TAG, JSONObjectHandler.getString(jobjConfig,"force_update_android"));

                                        builder.setTitle("Alert")
                                                .setMessage(JSONObjectHandler.getString(jobjConfig,"android_update_message"))
                                                .setCancelable(false)
                                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        final String appPackageName = getPackageName();
                                                        try {
                                                            // Opens the Play Store app link first and falls back
                                                            // to the web listing when starting that intent
                                                            // throws, for example when no app handles market
                                                            // links.
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                        } catch (Exception anfe) {
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                        }
                                                        dialog.dismiss();

                                                    }
                                                })
                                                .setIcon(R.drawable.ic_warning_icon)
                                                .show();
                                    } else {
                                        // Optional update: the same Update action as the forced
                                        // case, plus a Cancel button that only closes the dialog.
                                        Log.e(TAG, JSONObjectHandler.getString(jobjConfig,"force_update_android"));

                                        builder.setTitle("Alert")
                                                .setMessage(JSONObjectHandler.getString(jobjConfig,"android_update_message"))
                                                .setCancelable(false)
                                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        final String appPackageName = getPackageName();
                                                        try {
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                        } catch (Exception anfe) {
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                        }
                                                        dialog.dismiss();

                                                    }
                                                })
                                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).setIcon(R.drawable.ic_warning_icon)
                                                .show();
                                    }
                                }
                            }

                            break;

                        default:
                            // Any status other than 200, including one that is missing or
                            // non-numeric, lands here as a generic internet error with an Ok
                            // button.
                            builder.setTitle("Alert")
                                    .setMessage("Internet error.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setIcon(R.drawable.ic_warning_icon)
                                    .show();
                            break;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("TAG", error.toString());

                // no message is shown for any of these errors
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof ServerError || error instanceof NetworkError) {

                }
                if (error instanceof ParseError) {
                }


            }
        });

        // 12 is passed to cancelPendingRequests, and as the string "12" it becomes this request's
        // tag in the queue.
        int REQUEST_CONFIG = 12;

        AppController.getInstance().cancelPendingRequests(REQUEST_CONFIG);
        AppController.getInstance().addToRequestQueue(strReq, REQUEST_CONFIG + "");

    }

    @Override
    public void update(Observable o, Object arg) {
        // The banner stays visible for the compress and upload states until a later state replaces
        // it. The complete and fail states hide it again after 2000 ms. Only the fail state shows it red.
        layout_compressingVideo.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        // The background was reset to the primary colour just above, so a red left by an earlier
        // failure does not carry over. A value matching none of the four states changes only that
        // colour. The state is read from AppController's observer, not from arg.
        if (appController.getObserver().getValue() == ObserverActionID.nShowTxtVideoCompress) {
            layout_compressingVideo.setVisibility(View.VISIBLE);
            txt_compressingVideo.setText("Quote video compressing...");
        } else if (appController.getObserver().getValue() == ObserverActionID.nShowTxtVideoUpload) {
            layout_compressingVideo.setVisibility(View.VISIBLE);
            txt_compressingVideo.setText("Quote video uploading...");
        } else if (appController.getObserver().getValue() == ObserverActionID.nShowTxtQuoteComplete) {
            layout_compressingVideo.setVisibility(View.VISIBLE);
            txt_compressingVideo.setText("Quote Submitted");

            // The 2000 ms hide is not cancelled by later states, so a compress or upload banner
            // shown within that time is hidden when it fires.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout_compressingVideo.setVisibility(View.GONE);
                }
            }, 2000);
        } else if (appController.getObserver().getValue() == ObserverActionID.nShowTxtQuoteFail) {
            layout_compressingVideo.setVisibility(View.VISIBLE);
            layout_compressingVideo.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
            txt_compressingVideo.setText("Something Went Wrong");

            // The fail banner hides after the same 2000 ms delay; the red background stays until
            // the next update call resets it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout_compressingVideo.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling: super is never called, so the activity closes only
        // when Yes is chosen, and No cancels the dialog and stays. This local builder is separate
        // from the field that AppConfig uses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Would you like to close Let Me Know App ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MainActivity.this.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
