/*
 * Shows one ad's details, loaded from the server, and offers actions on it. onCreate gets the ad
 * from either a "postid" extra, through LoadDescription, or an ACTION_VIEW link, through
 * LoadAdByUniqueID, which finds the numeric id and then calls LoadDescription. Each Volley
 * response handler fills shared fields such as postid, psellerid, phonenumber, videourl,
 * ad_uniqueid and the location strings, and updates the views and the image list behind the
 * slider. The click listeners and menu actions read those fields later, so a tap before a response
 * arrives sees the placeholder values. Actions that need an account send a logged-out user to
 * LoginActivity with request code 1.
 */
package online.ixdenex;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import online.ixdenex.Adapter.PostImageSlider;
import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.Constants;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.Helper.LocationHelper;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.Helper.SessionManager;
import online.ixdenex.Model.PostImageSliderModel;
import online.ixdenex.Views.LmkButton;
import online.ixdenex.Views.LmkTextView;
import online.ixdenex.Views.SlideshowDialogFragment;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

/**
 * Fields start at placeholder values ("none", "0", "" or null), and the response handlers in
 * LoadDescription and LoadAdByUniqueID overwrite them. Nothing here resets them between loads.
 */
public class PostDetailsActivity extends AppCompatActivity implements Constants {

    /**
     * Because the field is static, every instance of this activity shares it; onCreate assigns it
     * again each time, so it points at the pager of the most recently created screen.
     */
    private static ViewPager mPager;
    /**
     * "none" is the value the call listener tests for, compared case-insensitively, so tapping
     * call does nothing until a response has set phone_no.
     */
    String phonenumber = "none";
    /**
     * Overwritten in onCreate by the "postid" extra, or by the unique id from a link, and later by
     * the numeric post_id from LoadAdByUniqueID's response.
     */
    String postid = "0";
    String catid = "1";
    double latitude, longitude;
    private String psellerid;
    private String psellername;
    /**
     * action and data keep the launching intent's action and URI string so onCreate and
     * onBackPressed can tell link launches apart.
     */
    private String action;
    private String data;
    private LmkButton videobtn;
    private SQLiteHandler db;
    private SessionManager session;
    private String currency_symbol;
    private PostImageSlider mAdapter;
    private LinearLayout loadinglyt;
    private LinearLayout profilelyt;
    private String pprice;
    private String featuredimage;
    private LmkTextView postname;
    private LmkTextView postdesc;
    private LmkTextView postprice;
    private LmkTextView viewtv;
    private LmkTextView sellername;
    private LmkTextView sellerletter;
    private LmkTextView addresstv;
    private LmkTextView total_imgcnt;
    private LinearLayout locationlyt;
    private String postaddress;
    private String pLocation;
    private String pLat;
    private String pLong;
    /**
     * The same list instance goes to PostImageSlider and, as a Serializable, to the slideshow. The
     * handlers change it in place and then call notifyDataSetChanged, so it must never be swapped
     * for a new list.
     */
    private ArrayList<PostImageSliderModel> sliderImages;
    private LmkTextView report_this_ad_tv;
    private AppBarLayout appbarlyt;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private RatingBar post_rating;
    private LmkTextView avg_rating,WriteReview_post,ratings_post;
    private Location mLastLocation;
    LocationHelper locationHelper;
    /**
     * The menu entry at position 1 of menu_post_details. It stays null until onCreateOptionsMenu
     * runs, which is why both response handlers check it before setting the liked icon.
     */
    MenuItem item;
    /**
     * 1 means liked. It comes from the response's is_liked and is flipped locally by the like
     * action.
     */
    int isLiked;
    private PrefManager prefManager;
    /**
     * Stays empty until a response arrives; the share link and the report screen both use it.
     */
    String ad_uniqueid = "";
    private String videourl = "";
    /**
     * Read by the collapsing toolbar listener to set the title, so the collapsed bar shows an
     * empty title until LoadDescription fills it.
     */
    private String pname = "";
    /**
     * user_rating and user_comment come from the details response and are passed to
     * WriteReviewActivity as extras.
     */
    private String user_rating = "";
    private String user_comment = "";

    /**
     * Builds the screen in a fixed order: views, then the first request, then listeners, then the
     * banner ad. Volley delivers responses on the main thread, so no response handler can run
     * before onCreate returns and all the views it touches are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        prefManager=new PrefManager(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar was called on
        // the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        appbarlyt = (AppBarLayout) findViewById(R.id.app_bar);
        // Shows the ad title only while the app bar is fully collapsed and blanks it as soon as
        // the bar starts to expand.
        appbarlyt.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read once, on the first callback, and reused
                // afterwards, so a later change to the bar's height is not picked up.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // collapsed. With a range of 400, an offset of -400 gives 0 and shows pname; an
                // offset of -150 gives 250 and blanks the title.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle(pname);
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });

        session = new SessionManager(this);
        db = new SQLiteHandler(this);
        locationHelper = new LocationHelper(this);
        sliderImages = new ArrayList<PostImageSliderModel>();
        mPager = (ViewPager) findViewById(R.id.pager);
        // The adapter holds the sliderImages reference. It starts empty and is filled by the
        // response handlers.
        mAdapter = new PostImageSlider(PostDetailsActivity.this, sliderImages);
        mPager.setAdapter(mAdapter);
        loadinglyt = (LinearLayout) findViewById(R.id.loading_lyt);
        ImageView loadingIv = (ImageView) findViewById(R.id.loading_iv);
        LmkTextView
                calltv = (LmkTextView) findViewById(R.id.call_tv);
        LmkTextView
                messagetv = (LmkTextView) findViewById(R.id.message_tv);
        postname = (LmkTextView) findViewById(R.id.postname_tv);
        viewtv = (LmkTextView) findViewById(R.id.views_tv);
        postprice = (LmkTextView) findViewById(R.id.price_tv);
        profilelyt = (LinearLayout) findViewById(R.id.profile_lyt);
        postdesc = (LmkTextView) findViewById(R.id.desc_tv);
        sellername = (LmkTextView) findViewById(R.id.sellername_tv);
        sellerletter = (LmkTextView) findViewById(R.id.seller_letter);
        LmkTextView sellerlocation = (LmkTextView) findViewById(R.id.sellerlocation_tv);
        addresstv = (LmkTextView) findViewById(R.id.address_tv);
        locationlyt = (LinearLayout) findViewById(R.id.location_lyt);
        report_this_ad_tv = (LmkTextView) findViewById(R.id.report_this_ad_tv);
        post_rating = (RatingBar) findViewById(R.id.post_rating);
        WriteReview_post = (LmkTextView) findViewById(R.id.WriteReview_post);
        avg_rating = (LmkTextView) findViewById(R.id.avg_rating);
        ratings_post = (LmkTextView) findViewById(R.id.ratings_post);
        videobtn = (LmkButton) findViewById(R.id.video_btn);
        total_imgcnt = (LmkTextView) findViewById(R.id.imagecnt);
        loadingIv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_scale));
        AdView mAdView = (AdView) findViewById(R.id.adView);

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, so a launch with neither extra nor
        // link sends a null id to LoadDescription.
        postid = intent.getStringExtra("postid");
        catid = intent.getStringExtra("catid");
        action = intent.getAction();
        data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // Deep link: the ad's unique id is the seventh path segment
            String[] parts = data.replace("www", "").split("/");
            // postid briefly holds the link's unique id. LoadAdByUniqueID's response replaces it
            // with the numeric post id.
            postid = parts[6];
            Log.e("asasasass", parts[6] + "");
            LoadAdByUniqueID(parts[6]);
        } else {
            // The normal in-app path posts the numeric id straight to the details endpoint.
            LoadDescription(postid);
        }

        // psellerid is null until a response arrives, so an early tap opens the profile screen
        // with a null "sellerid" extra.
        profilelyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileintent = new Intent(PostDetailsActivity.this, UserProfileActivity.class);
                profileintent.putExtra("sellerid", psellerid);
                startActivity(profileintent);
            }
        });

        // pLat, pLong and pLocation are passed on as the raw strings from the response, or as null
        // before it arrives.
        locationlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addressintent = new Intent(PostDetailsActivity.this, MapsActivity.class);
                addressintent.putExtra("lat", pLat);
                addressintent.putExtra("lng", pLong);
                addressintent.putExtra("padd", pLocation);
                startActivity(addressintent);
            }
        });

        // Logged-in users open the review editor with their existing rating and comment. Others go
        // to login with request code 1, the same code used by report, call, message and like.
        WriteReview_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.isLoggedIn()) {
                    Intent writereviewintent = new Intent(PostDetailsActivity.this, WriteReviewActivity.class);
                    writereviewintent.putExtra("postid", postid);
                    writereviewintent.putExtra("user_rating", user_rating);
                    writereviewintent.putExtra("user_comment", user_comment);

                    startActivity(writereviewintent);
                } else {
                    Intent logininshintent = new Intent(PostDetailsActivity.this, LoginActivity.class);
                    startActivityForResult(logininshintent, 1);

                }
            }
        });

        // Needs no login; it opens the full review list for the current postid.
        ratings_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent allreviewIntent = new Intent(PostDetailsActivity.this, AllReviewActivity.class);
                allreviewIntent.putExtra("postid", postid);

                startActivity(allreviewIntent);

            }
        });


        // ad_uniqueid is empty until a response arrives, so reporting before then sends an empty
        // id.
        report_this_ad_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.isLoggedIn()) {
                    Intent reportthisadIntent = new Intent(PostDetailsActivity.this, ReportThisADActivity.class);
                    reportthisadIntent.putExtra("report_this", "PostDetails");
                    reportthisadIntent.putExtra("ad_uniqueid", ad_uniqueid);

                    startActivity(reportthisadIntent);
                } else {
                    Intent logininshintent = new Intent(PostDetailsActivity.this, LoginActivity.class);
                    startActivityForResult(logininshintent, 1);

                }
            }
        });

        // The button is hidden until a response supplies a video URL, so this normally runs with a
        // loaded videourl.
        videobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoIntent = new Intent(PostDetailsActivity.this, VideoPlayerActivty.class);
                videoIntent.putExtra("videourl", videourl);
                startActivity(videoIntent);
            }
        });

        // Needs a logged-in session and a loaded phone number. The number is wrapped in a tel: URI
        // and handed to whatever activity handles ACTION_VIEW for that scheme.
        calltv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.isLoggedIn()) {
                    if (!phonenumber.equalsIgnoreCase("none")) {
                        Intent callintent = new Intent(Intent.ACTION_VIEW);
                        callintent.setData(Uri.parse("tel:" + phonenumber));
                        startActivity(callintent);
                    }
                } else {
                    Intent logininshintent = new Intent(PostDetailsActivity.this, LoginActivity.class);
                    startActivityForResult(logininshintent, 1);
                }
            }
        });
        messagetv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.isLoggedIn()) {
                    // psellerid stays null until a response fills it, so a tap before then does
                    // nothing.
                    if (psellerid == null) return;
                    // The seller id string is compared with the signed-in user's id turned into
                    // text. A match means the user's own ad, so chat is refused with a toast.
                    if (!psellerid.equalsIgnoreCase(""+AppController.getInstance().getId())){

                        Intent chatintent = new Intent(PostDetailsActivity.this, ChatActivity.class);
                        chatintent.putExtra("uid", psellerid);
                        chatintent.putExtra("uname", psellername);
                        chatintent.putExtra("pid", postid);
                        chatintent.putExtra("pname", pname);
                        // featuredimage is the full gallery URL built in the response handler;
                        // removing the AppURL.IMAGE_GALLERY prefix leaves only the cover image
                        // path as the server sent it.
                        chatintent.putExtra("ppic", featuredimage.replace(AppURL.IMAGE_GALLERY, ""));
                        chatintent.putExtra("pprice", pprice);
                        chatintent.putExtra("post_quote", true);
                        startActivity(chatintent);
                    }
                    else {
                        Toast.makeText(PostDetailsActivity.this, "You can not message yourself.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent logininshintent = new Intent(PostDetailsActivity.this, LoginActivity.class);
                    startActivityForResult(logininshintent, 1);

                }
            }
        });

        // Tells a tap from a swipe. DOWN clears the flag and any MOVE sets it, so an UP with no
        // movement in between opens the full-screen slideshow.
        mPager.setOnTouchListener(new View.OnTouchListener() {
            private boolean moved;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    moved = false;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    moved = true;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (!moved) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("images", sliderImages);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                        newFragment.setArguments(bundle);
                        newFragment.show(ft, "slideshow");
                    }
                }
                // Returning false leaves the event unconsumed, so the ViewPager still gets every
                // event and swiping keeps working.
                return false;
            }
        });

        // Loads the banner; this doesn't depend on the ad details request.
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Posts "id" and "user_id" to URL_GET_POST_DETAILS and fills the screen from the reply. Status
     * 200 fills every field and view, 206 shows "Data not found", and any other status shows a
     * generic toast. Any exception while filling is printed, which leaves the rest of the views as
     * they were. The image count and adapter refresh after the try block still run. Also called by
     * LoadAdByUniqueID once the numeric id is known.
     */
    public void LoadDescription(final String postId) {
        // The loading overlay stays up until either the response or the error callback hides it.
        loadinglyt.setVisibility(View.VISIBLE);
        Log.e("TAG", AppURL.URL_GET_POST_DETAILS);
        StringRequest strreq = new StringRequest(Request.Method.POST, AppURL.URL_GET_POST_DETAILS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", response);
                loadinglyt.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = JSONObjectHandler.getInt(jsonObject, "status");
                    if (status == 200) {
                        JSONObject data = JSONObjectHandler.getJSONObject(jsonObject, "data");
                        ad_uniqueid = JSONObjectHandler.getString(data, "unique_id");
                        pname = StringEscapeUtils.unescapeJava(JSONObjectHandler.getString(data, "title"));
                        pprice = JSONObjectHandler.getString(data, "price");
                        currency_symbol = JSONObjectHandler.getString(data, "currency_symbol");
                        String desc = StringEscapeUtils.unescapeJava(JSONObjectHandler.getString(data, "description"));
                        phonenumber = JSONObjectHandler.getString(data, "phone_no");
                        psellername = JSONObjectHandler.getString(data, "seller_name");
                        // substring(0, 1) throws on an empty or null seller name, and the catch
                        // then blanks the avatar letter. "seller" gives "S".
                        try {
                            sellerletter.setText(psellername.substring(0, 1).toUpperCase());
                        } catch (Exception ignored) {
                            sellerletter.setText("");
                        }
                        pLat = JSONObjectHandler.getString(data, "latitude");
                        pLong = JSONObjectHandler.getString(data, "longitude");
                        JSONObjectHandler.getString(data, "seller_name");
                        psellerid = JSONObjectHandler.getString(data, "seller_id");
                        Log.e("PIC", AppURL.PROFILE_PHOTOS + JSONObjectHandler.getString(data, "seller_profile_pic"));

                        // These plain org.json getters throw JSONException when a key is missing,
                        // which jumps to the catch below and skips every later assignment in this
                        // block.
                        isLiked = data.getInt("is_liked");
                        user_rating = data.getString("user_rating");
                        user_comment = data.getString("user_comment");
                        avg_rating.setText(data.getString("rating"));
                        // A rating that is not a number throws NumberFormatException here, which
                        // is also handled by the outer catch.
                        post_rating.setRating(Float.parseFloat(data.getString("rating")));
                        ratings_post.setText(data.getString("post_review_count") + " Ratings");

                        // If the menu is not created yet, item is null and onCreateOptionsMenu
                        // applies the filled icon later from isLiked.
                        if (isLiked == 1 && item != null) {
                            item.setIcon(R.drawable.wish_filled_menu);
                        }

                        // A video_url equal to "null" in any case leaves the button as it was. Any
                        // other value is stored, and an empty one hides the button: "" sets GONE,
                        // a real URL sets VISIBLE.
                        if (!JSONObjectHandler.getString(data, "video_url").equalsIgnoreCase("null")) {
                            videourl = JSONObjectHandler.getString(data, "video_url");
                            if (videourl.length()!=0){
                                videobtn.setVisibility(View.VISIBLE);
                            }
                            else {
                                videobtn.setVisibility(View.GONE);
                            }
                        }

                        // Images come as keys img1, img2 and so on, looked up by position up to
                        // the object's length. Three keys give img1 to img3, plus the cover, which
                        // makes four slides. A gap in the numbering makes getString throw into the
                        // catch.
                        JSONObject imgobj = data.getJSONObject("images");
                        String cover_image = JSONObjectHandler.getString(data, "cover_image");
                        featuredimage = AppURL.IMAGE_GALLERY + cover_image;
                        sliderImages.clear(); // a deep link has added them already
                        PostImageSliderModel coverItem = new PostImageSliderModel(featuredimage, "null", false);
                        sliderImages.add(coverItem);
                        // With image_count 0 only the cover slide is shown, even if the images
                        // object has entries.
                        if (data.getInt("image_count") > 0) {
                            for (int i = 0; i < imgobj.length(); i++) {
                                String postimage = AppURL.IMAGE_GALLERY + imgobj.getString("img" + (i + 1));
                                PostImageSliderModel imageitem = new PostImageSliderModel(postimage, "null", false);
                                sliderImages.add(imageitem);
                            }
                        }

                        // The short address shown on screen is "area, state, country" when both
                        // area and state are non-empty and not "null". For example, Midtown,
                        // Ontario and Canada give "Midtown, Ontario, Canada". Every other case
                        // falls back to "state, country".
                        if (!JSONObjectHandler.getString(data, "area").equals("null") && !JSONObjectHandler.getString(data, "area").equals("")) {
                            if (!JSONObjectHandler.getString(data, "state").equals("null") && !JSONObjectHandler.getString(data, "state").equals("")) {
                                postaddress = JSONObjectHandler.getString(data, "area") + ", " + JSONObjectHandler.getString(data, "state") + ", " + JSONObjectHandler.getString(data, "country");
                            } else {
                                postaddress = JSONObjectHandler.getString(data, "state") + ", " + JSONObjectHandler.getString(data, "country");
                            }
                        } else {
                            postaddress = JSONObjectHandler.getString(data, "state") + ", " + JSONObjectHandler.getString(data, "country");
                        }

                        // pLocation, which the map screen gets, is "address, city, state, country"
                        // when address and city are both set. It is "state, country" when only the
                        // address is set, and "city, state, country" when the address is missing.
                        if (!JSONObjectHandler.getString(data, "address").equals("null") && !JSONObjectHandler.getString(data, "address").equals("")) {
                            if (!JSONObjectHandler.getString(data, "city").equals("null") && !JSONObjectHandler.getString(data, "city").equals("")) {
                                pLocation = JSONObjectHandler.getString(data, "address") + ", " + JSONObjectHandler.getString(data, "city") + ", " + JSONObjectHandler.getString(data, "state") + ", " + JSONObjectHandler.getString(data, "country");
                            } else {
                                pLocation = JSONObjectHandler.getString(data, "state") + ", " + JSONObjectHandler.getString(data, "country");
                            }
                        } else {
                            pLocation = JSONObjectHandler.getString(data, "city") + ", " + JSONObjectHandler.getString(data, "state") + ", " + JSONObjectHandler.getString(data, "country");
                        }
                        addresstv.setText(postaddress);
                        String views = JSONObjectHandler.getString(data, "total_view");
                        postname.setText(pname);
                        // Only the exact text "0.00" shows "Contact for price"; "0" or "0.0" would
                        // be shown with the currency symbol, as in "$ 0".
                        if(pprice.equalsIgnoreCase("0.00")){
                            postprice.setText("Contact for price");
                        }else {
                            postprice.setText(currency_symbol + " " + pprice);
                        }
                        viewtv.setText(views);
                        // The two-argument Html.fromHtml exists from API 24 (N); older devices use
                        // the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            postdesc.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            postdesc.setText(Html.fromHtml(desc));
                        }
                        sellername.setText(psellername);
                        // The view counter is bumped only after a 200 reply. The link path reaches
                        // this too, through the LoadDescription call in LoadAdByUniqueID.
                        AppController.getInstance().IncreaseView(postId);

                    } else if (status == 206) {
                        Toast.makeText(PostDetailsActivity.this, "Data not found", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PostDetailsActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs whatever the status and even after an exception, so the count shows the
                // list size at that point, cover slide included, or 0 if nothing was added.
                total_imgcnt.setText(sliderImages.size() + "");

                // The list was changed in place, so the adapter has to be told before the pager
                // redraws.
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadinglyt.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", postId);
                if (prefManager.getUserId().startsWith("android.app.SharedPreferencesImpl")) {
                    params.put("user_id", "" + AppController.getInstance().getId());
                } else {
                    params.put("user_id", prefManager.getUserId());
                }
                Log.e("TAG", params.toString());
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strreq, "PostDetails");
    }

    /**
     * Posts "unique_id" to URL_AD_DETAILS_BY_UNIQUE_ID, used only for link launches. On a 200
     * reply it starts LoadDescription with the numeric id and also fills the views from this reply
     * at once. LoadDescription's reply can only be handled after this handler returns, so its
     * values end up on screen and its cleared, rebuilt image list replaces the one built here.
     */
    public void LoadAdByUniqueID(final String uniqueId) {
        loadinglyt.setVisibility(View.VISIBLE);
        Log.e("TAG", AppURL.URL_AD_DETAILS_BY_UNIQUE_ID);
        StringRequest strreq = new StringRequest(Request.Method.POST, AppURL.URL_AD_DETAILS_BY_UNIQUE_ID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", response);
                loadinglyt.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = JSONObjectHandler.getInt(jsonObject, "status");
                    if (status == 200) {
                        JSONObject data = JSONObjectHandler.getJSONObject(jsonObject, "data");
                        // The numeric post id replaces the unique id taken from the link, so the like,
                        // review and chat actions send the same id as every other entry.
                        postid = JSONObjectHandler.getString(data, "post_id");
                        // LoadDescription then loads the same ad, fills the images afresh and counts the view.
                        LoadDescription(postid);
                        // Everything assigned from here on is shown immediately and then
                        // overwritten when the LoadDescription reply arrives.
                        ad_uniqueid = JSONObjectHandler.getString(data, "unique_id");
                        String price = JSONObjectHandler.getString(data, "price");
                        String currencysymbol = JSONObjectHandler.getString(data, "currency_symbol");
                        String desc = StringEscapeUtils.unescapeJava(JSONObjectHandler.getString(data, "description"));
                        phonenumber = JSONObjectHandler.getString(data, "phone_no");
                        psellername = JSONObjectHandler.getString(data, "seller_name");
                        psellerid = JSONObjectHandler.getString(data, "seller_id");
                        try {
                            sellerletter.setText(psellername.substring(0, 1).toUpperCase());
                        } catch (Exception ignored) {
                            sellerletter.setText("");
                        }
                        pLat = JSONObjectHandler.getString(data, "latitude");
                        pLong = JSONObjectHandler.getString(data, "longitude");
                        JSONObjectHandler.getString(data, "seller_name");
                        psellerid = JSONObjectHandler.getString(data, "seller_id");

                        isLiked = data.getInt("is_liked");
                        user_rating = data.getString("user_rating");
                        user_comment = data.getString("user_comment");
                        avg_rating.setText(data.getString("rating"));
                        post_rating.setRating(Float.parseFloat(data.getString("rating")));
                        ratings_post.setText(data.getString("post_review_count") + " Ratings");

                        if (isLiked == 1 && item != null) {
                            item.setIcon(R.drawable.wish_filled_menu);
                        }

                        // Unlike LoadDescription, this shows the button for any value other than
                        // "null", an empty string included.
                        if (!JSONObjectHandler.getString(data, "video_url").equalsIgnoreCase("null")) {
                            videourl = JSONObjectHandler.getString(data, "video_url");
                            videobtn.setVisibility(View.VISIBLE);
                        }

                        JSONObject imgobj = data.getJSONObject("images");
                        String cover_image = JSONObjectHandler.getString(data, "cover_image");
                        featuredimage = AppURL.IMAGE_GALLERY + cover_image;
                        PostImageSliderModel coverItem = new PostImageSliderModel(featuredimage, "null", false);
                        // The list is not cleared here; the slides added now stay until
                        // LoadDescription's handler clears and rebuilds them.
                        sliderImages.add(coverItem);
                        if (data.getInt("image_count") > 0) {
                            for (int i = 0; i < imgobj.length(); i++) {
                                String postimage = AppURL.IMAGE_GALLERY + imgobj.getString("img" + (i + 1));
                                PostImageSliderModel imageitem = new PostImageSliderModel(postimage, "null", false);
                                sliderImages.add(imageitem);
                            }
                        }

                        // Joins all five parts with bare commas, whether empty or not. For
                        // example, address, area, city, state and country give
                        // "address,area,city,state,country".
                        postaddress = JSONObjectHandler.getString(data, "address") +
                                "," + JSONObjectHandler.getString(data, "area") + "," + JSONObjectHandler.getString(data, "city") + "," + JSONObjectHandler.getString(data, "state") + "," + JSONObjectHandler.getString(data, "country");

                        if (!JSONObjectHandler.getString(data, "address").equals("null") && !JSONObjectHandler.getString(data, "address").equals("")) {
                            if (!JSONObjectHandler.getString(data, "city").equals("null") && !JSONObjectHandler.getString(data, "city").equals("")) {
                                pLocation = JSONObjectHandler.getString(data, "address") + ", " + JSONObjectHandler.getString(data, "city") + ", " + JSONObjectHandler.getString(data, "state") + ", " + JSONObjectHandler.getString(data, "country");
                            } else {
                                pLocation = JSONObjectHandler.getString(data, "state") + ", " + JSONObjectHandler.getString(data, "country");
                            }
                        } else {
                            pLocation = JSONObjectHandler.getString(data, "city") + ", " + JSONObjectHandler.getString(data, "state") + ", " + JSONObjectHandler.getString(data, "country");

                        }

                        addresstv.setText(postaddress);
                        String views = JSONObjectHandler.getString(data, "total_view");
                        postname.setText(pname);
                        // Always shows the symbol and the raw price; the zero-price text is
                        // applied only by LoadDescription's reply.
                        postprice.setText(currencysymbol + " " + price);
                        viewtv.setText(views);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            postdesc.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            postdesc.setText(Html.fromHtml(desc));
                        }
                        sellername.setText(psellername);

                    } else if (status == 206) {
                        Toast.makeText(PostDetailsActivity.this, "Data not found", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PostDetailsActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The image count label is not set here; LoadDescription's reply sets it after
                // rebuilding the list.
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadinglyt.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("unique_id", uniqueId);
                // Same user id choice as in LoadDescription's parameters.
                if (prefManager.getUserId().startsWith("android.app.SharedPreferencesImpl")) {
                    params.put("user_id", "" + AppController.getInstance().getId());
                } else {
                    params.put("user_id", prefManager.getUserId());
                }
                Log.e("TAG", params.toString());
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strreq, "GetDetails");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to locationHelper first, whatever the request code.
        locationHelper.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used by every login redirect in this screen; this branch reads the
        // "result" extra of a successful login.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_post_details, menu);
        // The liked item is picked by position, so reordering menu_post_details would put the
        // liked icon on a different entry.
        item = menu.getItem(1);
        if (isLiked == 1) item.setIcon(R.drawable.wish_filled_menu); // details may come first
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The like action flips isLiked and the icon before calling AddFavourite, and makes the
        // same call for liking and unliking. This screen never checks the outcome of that call.
        if (id == R.id.action_like) {
            if (session.isLoggedIn()) {
                if (isLiked == 1) {
                    isLiked = 0;
                    item.setIcon(R.drawable.wish_menu);
                } else {
                    isLiked = 1;
                    item.setIcon(R.drawable.wish_filled_menu);
                }
                AppController.getInstance().AddFavourite(postid);
            } else {
                Intent inshintent = new Intent(this, LoginActivity.class);
                startActivityForResult(inshintent, 1);

            }

        } else if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Post");
            // The shared text is AD_SHARE_LINK followed by the unique id. Before any reply the id
            // is empty, so only the base link is sent.
            sendIntent.putExtra(Intent.EXTRA_TEXT, AppURL.AD_SHARE_LINK + ad_uniqueid);
            startActivity(Intent.createChooser(sendIntent, "Share link!"));

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Play services are checked each time the screen resumes, not only on first creation.
        locationHelper.checkPlayServices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory(); // Always call the superclass method first

    }

    @Override
    public void onBackPressed() {
        // Both branches call finish, so the back key and the toolbar arrow, which calls this
        // method, close the screen whether it came from a link or from inside the app.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            finish();
        } else {
            finish();
        }
    }
}
