/*
 * Shows one of the user's own ads and lets them mark it sold or unsold, delete it, feature or
 * boost it, open its location or share it. onCreate binds the views and click handlers, then
 * LoadAdDetails posts the ad id and fills the views from the reply. The reply also fills pname,
 * pLat, pLong, pLocation, isFeatured, ad_uniqueid and poststatus. The handlers read these fields,
 * so before the reply arrives they see null or default values. Both requests send the device
 * position read once in onCreate plus the session token, and a 209 status opens LoginActivity.
 */
package online.ixdenex;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.HashMap;
import java.util.Map;

import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Services.GoogleLocationService;
import online.ixdenex.Utils.Utils;

import org.json.JSONObject;

public class MyAdDetailActivity extends AppCompatActivity {

    private CollapsingToolbarLayout collapsingToolbarLayout;
    private AppBarLayout appbarlyt;


    private SimpleDraweeView featurediv;
    private TextView postname, postprice, likestv, viewstv, postedtime, postaddress;
    private String pname, pLat, pLong, pLocation, PostId;
    private TextView soldtv, deletetv;
    private LinearLayout featuredlyt, boostlyt, locationlyt, loadinglyt;
    private ImageView imageShare;
    /**
     * Server status code for the ad. The code treats 5 as sold, and DoMarkAsSold sets 1 after a
     * successful unsold request.
     */
    private int poststatus;
    private Boolean isFeatured;
    private PrefManager prefManager;


    private GoogleLocationService locationHelper;
    private double latitude, longitude;
    private String ad_uniqueid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ad_detail);


        prefManager = new PrefManager(this);

        locationHelper = new GoogleLocationService(MyAdDetailActivity.this);

        // Read only once, here. Both requests send these values as lat and long, and nothing in
        // this class refreshes them.
        latitude = locationHelper.getLatitude();
        longitude = locationHelper.getLongitude();


        // The ad id from the caller. Every request and every intent started from this screen uses
        // it.
        PostId = getIntent().getStringExtra("postid");

        featurediv = findViewById(R.id.featured_iv);
        postname = findViewById(R.id.postname_tv);
        postprice = findViewById(R.id.price_tv);

        likestv = findViewById(R.id.like_count_tv);
        viewstv = findViewById(R.id.view_count_tv);
        postedtime = findViewById(R.id.ad_timetv);
        postaddress = findViewById(R.id.address_tv);

        soldtv = findViewById(R.id.sold_tv);
        deletetv = findViewById(R.id.delete_tv);

        featuredlyt = findViewById(R.id.featured_lyt);
        boostlyt = findViewById(R.id.boost_lyt);
        locationlyt = findViewById(R.id.locationlyt);
        loadinglyt = findViewById(R.id.loading_lyt);

        imageShare = findViewById(R.id.sharelyt);

        AdView mAdView = (AdView) findViewById(R.id.adView);


        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        appbarlyt = (AppBarLayout) findViewById(R.id.app_bar);
        appbarlyt.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Listener state: scrollRange is captured on the first callback. isShow records
            // whether the ad title is set, so the blank title is applied only once per expansion.
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded to minus the scroll range when
                // collapsed. Example: a range of 420 and an offset of -420 sum to 0, so the title
                // shows. Any other offset blanks it. pname is null until the details load.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle(pname);
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });


        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // Runs after all the views are looked up, because the response handler writes straight
        // into them.
        LoadAdDetails();


        soldtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text, not poststatus, picks the action. "Mark as Sold" posts to the
                // sold URL; any other label, including "Sold", posts to the unsold URL.
                // DoMarkAsSold then compares that URL to decide which label to set.
                if (soldtv.getText().toString().equals("Mark as Sold")) {
                    new AlertDialog.Builder(MyAdDetailActivity.this)
                            .setMessage("Are you sure you want to mark this item as sold?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    DoMarkAsSold(PostId, AppURL.URL_MARK_AS_SOLD);
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                } else {
                    new AlertDialog.Builder(MyAdDetailActivity.this)
                            .setMessage("Do you want it to available for sale?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    DoMarkAsSold(PostId, AppURL.URL_MARK_AS_UNSOLD);
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();

                }
            }
        });


        deletetv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MyAdDetailActivity.this)
                        .setMessage("This can not be undone. Are you sure you want to delete?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The screen moves to AccountActivity with From = 1 and finishes
                                // right after this call. No result from DeleteMyad is checked
                                // first.
                                AppController.getInstance().DeleteMyad(PostId);
                                Intent intent = new Intent(MyAdDetailActivity.this, AccountActivity.class);
                                intent.putExtra("From", 1);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
        featuredlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already-featured ad can't be featured again. Boost has no such check.
                // Until the details arrive that is not known, and the tap does nothing.
                if (isFeatured == null) {
                    return;
                }
                if (isFeatured) {
                    Toast.makeText(MyAdDetailActivity.this, "This Ad already featured.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(MyAdDetailActivity.this, PlanSelectionActivity.class);
                    // The plan type and the ad id are the only extras. Boost below sends the same
                    // two extras with "boost_to_top_package" and skips the featured check.
                    intent.putExtra("plantype", "featured_package");
                    intent.putExtra("postid", PostId);
                    startActivity(intent);
                }

            }
        });
        boostlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAdDetailActivity.this, PlanSelectionActivity.class);
                intent.putExtra("plantype", "boost_to_top_package");
                intent.putExtra("postid", PostId);
                startActivity(intent);
            }
        });
        locationlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyAdDetailActivity.this, MapsActivity.class);

                // These are the raw strings from the reply, and MapsActivity parses them with
                // Double.valueOf. They must therefore be numeric; until the details arrive they
                // are null.
                i.putExtra("lat", pLat);
                i.putExtra("lng", pLong);
                i.putExtra("padd", pLocation);
                startActivity(i);

            }
        });


        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Post");
                // The link is the share base plus the ad's unique id. Before the details load,
                // string concatenation appends "null".
                sharingIntent.putExtra(Intent.EXTRA_TEXT, AppURL.AD_SHARE_LINK + ad_uniqueid);
                startActivity(Intent.createChooser(sharingIntent, "Share link!"));
            }
        });


    }


    /**
     * Shows the loading layout, then queues a form POST. The response listener and the error
     * listener both hide it again. The error listener shows no message, so a network failure
     * leaves the views unfilled and the fields unset.
     */
    public void LoadAdDetails() {
        loadinglyt.setVisibility(View.VISIBLE);
        Log.e("LoadAdDetails ==> ", AppURL.URL_MY_AD_DETAILS);
        StringRequest MyDeailsRequest = new StringRequest(Request.Method.POST, AppURL.URL_MY_AD_DETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadinglyt.setVisibility(View.GONE);
                        Log.e("TAG", response);


                        try {

                            JSONObject jObj = new JSONObject(response);
                            // 200 fills the screen, 206 does nothing, and 209 means the session
                            // expired. Any other code, or a reply that fails to parse, shows a
                            // toast.
                            int status_code = JSONObjectHandler.getInt(jObj, "status");

                            if (status_code == 200) {

                                JSONObject dataObj = JSONObjectHandler.getJSONObject(jObj, "data");

                                // getInt/getString throw JSONException when a key is missing. The
                                // catch below then leaves the view partly filled and says so.
                                poststatus = dataObj.getInt("post_status");
                                ad_uniqueid = dataObj.getString("unique_id");
                                // The cover image name is appended to the IMAGE_GALLERY base, and
                                // the resulting URI goes to the drawee view.
                                Uri uri = Uri.parse(AppURL.IMAGE_GALLERY + JSONObjectHandler.getString(dataObj, "cover_image"));
                                featurediv.setImageURI(uri);

                                pname = JSONObjectHandler.getString(dataObj, "title");

                                postname.setText(pname);
                                // Example: currency "$" and price "250" show as "$ 250". On the
                                // two counters below, the newline puts the number under its label.
                                postprice.setText(JSONObjectHandler.getString(dataObj, "currency_symbol") + " " + JSONObjectHandler.getString(dataObj, "price"));

                                likestv.setText("Likes \n" + JSONObjectHandler.getString(dataObj, "total_likes"));
                                viewstv.setText("Views \n" + JSONObjectHandler.getString(dataObj, "total_view"));
                                postedtime.setText("Ad posted " + Utils.getTimeAgo(dataObj.getLong("create_time")));
                                // The shown address uses address and city. pLocation, passed to
                                // the map, uses area instead, and both then add state and country.
                                postaddress.setText(JSONObjectHandler.getString(dataObj, "address") + ", " + JSONObjectHandler.getString(dataObj, "city") + ", "
                                        + JSONObjectHandler.getString(dataObj, "state") + ", " + JSONObjectHandler.getString(dataObj, "country"));

                                pLat = JSONObjectHandler.getString(dataObj, "latitude");
                                pLong = JSONObjectHandler.getString(dataObj, "longitude");
                                pLocation = JSONObjectHandler.getString(dataObj, "area") + ", " + JSONObjectHandler.getString(dataObj, "state") + ", " + JSONObjectHandler.getString(dataObj, "country");
                                String strfeatured = JSONObjectHandler.getString(dataObj, "featured");
                                // Only the exact string "1" counts as featured; any other value
                                // makes isFeatured false. Once it is no longer null, the featured
                                // handler starts acting on taps.
                                isFeatured = strfeatured.equals("1");


                                // Status 5 is shown as sold. Every other status offers the sold
                                // action, and that label also decides the next dialog.
                                if (poststatus == 5) {
                                    soldtv.setText("Sold");
                                } else {
                                    soldtv.setText("Mark as Sold");
                                }


                            } else if (status_code == 206) {
                                // No message is shown for this status
                            } else if (status_code == 209) {
                                Toast.makeText(MyAdDetailActivity.this, "Session Expired. Please Login Again.",
                                        Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(MyAdDetailActivity.this, LoginActivity.class);
                                // This screen stays open under the login screen. Request code 1 is
                                // passed along.
                                startActivityForResult(intent, 1);
                            } else {
                                Toast.makeText(MyAdDetailActivity.this, "Something went Wrong", Toast.LENGTH_SHORT).show();
                            }



                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MyAdDetailActivity.this, "Something went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadinglyt.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The ad goes under "id" here but under "post_id" in DoMarkAsSold. The user id is
                // concatenated into a String.
                params.put("user_id", "" + AppController.getInstance().getId());
                params.put("id", PostId);
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));

                // Log the parameters without the session token
                Map<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove("token");
                Log.e("getParams ==> ", loggedParams.toString());
                return params;
            }

        };


        // Queued with the same tag that DoMarkAsSold uses.
        AppController.getInstance().addToRequestQueue(MyDeailsRequest, "jobj_req");
    }


    /**
     * posturl both chooses the endpoint and decides which state a success applies. Callers pass
     * one of the two AppURL constants, and any URL other than URL_MARK_AS_SOLD is treated as the
     * unsold action.
     */
    private void DoMarkAsSold(final String postid, final String posturl) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                posturl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("TAG", response);

                loadinglyt.setVisibility(View.GONE);
                try {


                    JSONObject jObj = new JSONObject(response);
                    int status_code = JSONObjectHandler.getInt(jObj, "status");

                    if (status_code == 200) {
                        // Example: on a 200 from URL_MARK_AS_SOLD, poststatus becomes 5 and the
                        // label "Sold". A later tap then offers the unsold dialog.
                        if (AppURL.URL_MARK_AS_SOLD.equals(posturl)) {
                            poststatus = 5;
                            soldtv.setText("Sold");
                            Toast.makeText(MyAdDetailActivity.this, "Item Successfully marked as sold.", Toast.LENGTH_SHORT).show();
                        } else {
                            poststatus = 1;
                            soldtv.setText("Mark as Sold");
                            Toast.makeText(MyAdDetailActivity.this, "Item Successfully marked as unsold.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (status_code == 206) {
                        Toast.makeText(MyAdDetailActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    } else if (status_code == 209) {
                        Toast.makeText(MyAdDetailActivity.this, "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(MyAdDetailActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 1);
                    } else {
                        Toast.makeText(MyAdDetailActivity.this, "Something went Wrong", Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    // A reply that is not valid JSON is only logged. The label and poststatus keep
                    // their old values, and no toast appears.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors show no message and leave the label and poststatus unchanged.
                loadinglyt.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", "" + AppController.getInstance().getId());
                params.put("post_id", postid);
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }
}
