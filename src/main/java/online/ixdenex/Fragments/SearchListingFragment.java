/*
 * Shows ad search results in a two-column staggered grid, filtered by the category, tag and
 * location ids in the hosting SearchActivity's bundle. onCreateView reads those filters and the
 * device position, queues the page-0 request through getSearchResult, then wires up the adapter.
 * Later pages come from onLoadMoreRequested, which calls LoadMoreAds with a running page counter.
 * Both requests post the same parameter set and append parsed ads to the shared posts list that
 * backs the adapter, and total_records from the server decides when paging stops. Tapping an ad
 * opens its details, and the share menu item asks the adapter for a link to send.
 */
package online.ixdenex.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import online.ixdenex.Adapter.AdListAdapter;
import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Model.AdListModel;
import online.ixdenex.PostDetailsActivity;
import online.ixdenex.R;
import online.ixdenex.SearchActivity;
import online.ixdenex.Services.GoogleLocationService;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* ************************************************************
The Fragment that shows the list of ads based in the
params provided by the hosting SearchActivity
************************************************************ */
public class SearchListingFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Backing list for the adapter. Both requests only append to it, so regular and featured ads
     * from every page pile up in arrival order; nothing here clears it.
     */
    private List<AdListModel> posts;
    private LinearLayout loadinglyt;
    private RecyclerView lv;
    private AdListAdapter mAdapter;
    private ImageView loadingiv;
    private PrefManager prefManager;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Both values come from the host's bundle and go into every request; catid is also passed on
     * when an ad is opened.
     */
    private String catid, tag;

    /**
     * Location filter ids, sent as ward_id, area_id, city_id and state_id. The "0" defaults are
     * replaced in onCreateView by Bundle.getString, which yields null for a missing key.
     */
    private String ward = "0";
    private String area = "0";
    private String region = "0";
    private String county = "0";
    /**
     * Filled from the bundle's country_id, but the requests send prefManager.getContryId() under
     * that key instead.
     */
    private String country = "0";
    /**
     * Device position, read once in onCreateView and sent as the lat and long parameters of every
     * request.
     */
    double latitude, longitude;
    private Boolean mSharable=true;

    private String data;
    private String action;
    private String url="";

    /**
     * Last page asked for by load-more. Page 0 belongs to getSearchResult, so this starts at 0 and
     * is raised before each load-more request.
     */
    private int currentpage_number = 0;
    /**
     * Server's total hit count, rewritten by each successful response. Until the first response
     * arrives it is 0, so a load-more check made before then ends paging at once.
     */
    private int total_records;
    /**
     * Wait in milliseconds between a load-more trigger and the check that decides whether to
     * fetch.
     */
    private int delayMillis=1000;
    /**
     * Scratch reference shared by both parsers; each ad gets a fresh AdListModel before it is
     * added to posts.
     */
    private AdListModel pm;
    /**
     * Host activity kept from onCreateView; it supplies the filter bundle and the intent, and is
     * the context for the toasts in getSearchResult and the share callback.
     */
    private SearchActivity sa;
    GoogleLocationService locationHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_listing, container, false);
        prefManager = new PrefManager(getActivity());
        locationHelper = new GoogleLocationService(getActivity());

        //Get the current Latitude and Longitude
        this.latitude = locationHelper.getLatitude();
        this.longitude = locationHelper.getLongitude();

        // The cast ties this fragment to SearchActivity; any other host throws ClassCastException
        // here.
        sa=(SearchActivity)getActivity();
        Bundle args=sa.getB();
        catid=args.getString("catid");
        tag=args.getString("tag");

        // The bundle keys map onto fields with different names: state_id goes to county, city_id
        // to region, area_id to area and ward_id to ward. The requests send them back under the
        // same keys.
        country=args.getString("country_id");
        county=args.getString("state_id");
        region=args.getString("city_id");
        area=args.getString("area_id");
        ward=args.getString("ward_id");

        // Must exist before getSearchResult is called, because its response appends to this list.
        posts = new ArrayList<AdListModel>();

        loadinglyt = (LinearLayout) root.findViewById(R.id.loading_lyt);
        loadingiv = (ImageView) root.findViewById(R.id.loading_iv);

        Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_scale);
        loadingiv.startAnimation(a);

        lv = (RecyclerView) root.findViewById(R.id.post_lv);

        // The request is queued before mAdapter is created below. Volley delivers its response
        // later on the main thread, after this method has returned, so the listener finds the
        // adapter already set.
        getSearchResult();

        // Two columns scrolling vertically; cards of different heights fill each column
        // independently.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        lv.setLayoutManager(staggeredGridLayoutManager);
        lv.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new AdListAdapter(getActivity(), posts,mSharable);

        Intent in = sa.getIntent();
        action = in.getAction();
        data = in.getDataString();

        // setOnLoadMoreListener binds the adapter to lv, so scrolling near the end of the list
        // calls onLoadMoreRequested.
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mAdapter.setOnLoadMoreListener(this, lv);

        lv.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is used as an index into posts, the list passed to the adapter's
                // constructor, and the ad's product id and the current category go to the details
                // screen.
                AdListModel item = posts.get(position);
                String unique_id = item.getProductId();
                Intent postIntent = new Intent(getActivity(), PostDetailsActivity.class);
                postIntent.putExtra("postid", unique_id);
                postIntent.putExtra("catid", catid);
                startActivity(postIntent);
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The tick view flips the ad's selected flag. Any other child view that reports
                // clicks flips the favourite flag and sends the product id to
                // AppController.AddFavourite.
                AdListModel item = posts.get(position);
                if (view.getId() == R.id.tick) {
                    if (!item.isSelected()) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                } else {
                    // The local flag is flipped before the server call, whatever that call's
                    // outcome.
                    if(item.getFav()){
                        item.setFav(false);
                    }else{
                        item.setFav(true);
                    }
                    AppController.getInstance().AddFavourite(item.getProductId());
                }
                // Redraws the whole list, not just the tapped card.
                mAdapter.notifyDataSetChanged();

            }
        });

        return root;
    }

    /**
     * Fetches page 0 for the current filters and fills posts from both the regular and the
     * featured arrays of the reply.
     */
    public void getSearchResult(){
        Log.e("Search",AppURL.URL_SEARCH_BY_TAG_CATEGORY);
        StringRequest strReq = new StringRequest(Request.Method.POST, AppURL.URL_SEARCH_BY_TAG_CATEGORY, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Search", response);

                // The loading spinner is hidden on any parsed or unparsed server answer, before
                // the status is checked.
                loadinglyt.setVisibility(View.GONE);

                try {
                    JSONObject jObj = new JSONObject(response);

                    String unique_id;
                    String price;
                    String currency_symbol;
                    String featured_img;
                    String productName;
                    String location, city, state, country;
                    Boolean featured;
                    int status;

                    // The outcome is read from the body's status field, not from the HTTP status:
                    // 200 means data, 206 means no results, anything else is an error.
                    int responseCode = JSONObjectHandler.getInt(jObj, "status");
                    int totalResults = JSONObjectHandler.getInt(jObj, "total_records");
                    // Stored before the status check, so paging limits follow whatever the server
                    // reports even on a 206.
                    total_records=totalResults;


                    if (responseCode == 200) {

                        JSONArray category = JSONObjectHandler.getJSONArray(jObj, "category");

                        for (int i = 0; i < category.length(); i++) {
                            JSONObject obj = category.getJSONObject(i);

                            unique_id = JSONObjectHandler.getString(obj, "id");
                            price = JSONObjectHandler.getString(obj, "price");
                            currency_symbol = JSONObjectHandler.getString(obj, "currency_symbol");
                            featured_img = JSONObjectHandler.getString(obj, "featured_img");
                            productName = StringEscapeUtils.unescapeJava(JSONObjectHandler.getString(obj, "title"));
                            location = JSONObjectHandler.getString(obj, "area");
                            city = JSONObjectHandler.getString(obj, "city");
                            state = JSONObjectHandler.getString(obj, "state");
                            country = JSONObjectHandler.getString(obj, "country");

                            pm = new AdListModel();
                            // Favourite needs is_liked exactly 1, while featured is any nonzero
                            // value: an ad with is_liked 2 and featured 2 is not a favourite but
                            // is featured.
                            pm.setFav(JSONObjectHandler.getInt(obj, "is_liked") == 1);
                            featured = JSONObjectHandler.getInt(obj, "featured") !=0;
                            status = JSONObjectHandler.getInt(obj, "status");

                            pm.setProductId(unique_id);
                            pm.setProductPrice(price);
                            pm.setImageUrl(featured_img);
                            pm.setProductName(productName);
                            pm.setLocation(location);
                            pm.setStatus(status);
                            pm.setFeatured(featured);
                            pm.setCurrency_symbol(currency_symbol);
                            pm.setUnique_id(JSONObjectHandler.getString(obj, "unique_id"));

                            posts.add(pm);

                        }

                        // Featured ads are appended after the regular ones, so they land at the
                        // end of each page's batch rather than at the top.
                        JSONArray category_featured = JSONObjectHandler.getJSONArray(jObj, "category_featured");

                        for (int i = 0; i < category_featured.length(); i++) {
                            JSONObject obj = category_featured.getJSONObject(i);

                            unique_id = JSONObjectHandler.getString(obj, "id");
                            price = JSONObjectHandler.getString(obj, "price");
                            currency_symbol = JSONObjectHandler.getString(obj, "currency_symbol");
                            featured_img = JSONObjectHandler.getString(obj, "featured_img");
                            productName = StringEscapeUtils.unescapeJava(JSONObjectHandler.getString(obj, "title"));
                            location = JSONObjectHandler.getString(obj, "area");
                            city = JSONObjectHandler.getString(obj, "city");
                            state = JSONObjectHandler.getString(obj, "state");
                            country = JSONObjectHandler.getString(obj, "country");

                            pm = new AdListModel();
                            pm.setFav(JSONObjectHandler.getInt(obj, "is_liked") == 1);
                            featured = JSONObjectHandler.getInt(obj, "featured") !=0;
                            status = JSONObjectHandler.getInt(obj, "status");

                            pm.setProductId(unique_id);
                            pm.setProductPrice(price);
                            pm.setImageUrl(featured_img);
                            pm.setProductName(productName);
                            pm.setLocation(location);
                            pm.setStatus(status);
                            pm.setFeatured(featured);
                            pm.setCurrency_symbol(currency_symbol);
                            pm.setUnique_id(JSONObjectHandler.getString(obj, "unique_id"));

                            posts.add(pm);

                        }

                    } else if (responseCode == 206) {
                        // sa, not getActivity(): the user may have left the screen before this
                        // answer, and getActivity() is null by then.
                        Toast.makeText(sa, "Data not found", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(sa, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

                // Runs after every outcome, including a JSONException, so the list always reflects
                // whatever was appended before parsing stopped.
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network error the spinner is hidden and posts is left empty, with no
                // message shown.
                loadinglyt.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();
                // Page is fixed at 0 here; later pages go through LoadMoreAds with the same keys.
                params.put("category", catid);
                params.put("page", "0");
                params.put("tag", tag);
                params.put("state_id", county);
                params.put("city_id", region);
                params.put("area_id", area);
                params.put("ward_id", ward);
                // The empty-string prefix turns the AppController values into strings for the form
                // map.
                params.put("location_id", "" + AppController.getInstance().getLocationid());
                params.put("user_id", "" + AppController.getInstance().getId());
                params.put("token", prefManager.getToken());


                // country_id comes from stored preferences, not from the bundle value kept in
                // country.
                params.put("country_id",String.valueOf(prefManager.getContryId()));
                params.put("lat",String.valueOf(latitude));
                params.put("long",String.valueOf(longitude));
                Log.e("Search",params.toString());

                return params;
            }

        };

        // Both requests use this same queue tag.
        AppController.getInstance().addToRequestQueue(strReq, "getPostsByCategoryId_TAG");
    }

    @Override
    public void onLoadMoreRequested() {
        // The check runs after delayMillis on lv's handler, on the main thread, so it reads posts
        // and total_records alongside the response listeners.
        lv.postDelayed(new Runnable() {
            @Override
            public void run() {
                // posts.size() counts regular and featured entries together. With total_records
                // 25: after page 0 adds 10 ads, page 1 is fetched; at 20 ads page 2 is fetched; at
                // 25 the adapter is told paging has ended.
                if (posts.size() < total_records) {
                    // Page 0 is always fetched by getSearchResult, so the first load-more asks for
                    // page 1, then 2, and so on. A page that fails takes the counter back down, so
                    // it is asked for again.
                    currentpage_number++;
                    LoadMoreAds(currentpage_number);
                } else {
                    // Tells the adapter there is nothing more, so it stops calling
                    // onLoadMoreRequested.
                    mAdapter.loadMoreEnd();
                }
            }
        }, delayMillis);
    }

    /* ************************************************************
    LoadMoreAds(int pagenumber) - Loads more ads and paginate
    ************************************************************ */
    public void LoadMoreAds(final int pagenumber) {
        // Fetches one later page for the same filters, appends its ads to posts and reports
        // success or failure to the adapter's load-more state.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppURL.URL_SEARCH_BY_TAG_CATEGORY, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                loadinglyt.setVisibility(View.GONE);

                try {
                    JSONObject jObj = new JSONObject(response);

                    String unique_id;
                    String price;
                    String currency_symbol;
                    String featured_img;
                    String productName;
                    String location, city, state, country;
                    int status;
                    Boolean featured;

                    int responseCode = JSONObjectHandler.getInt(jObj, "status");

                    if (responseCode == 200) {
                        JSONArray category = JSONObjectHandler.getJSONArray(jObj, "category");

                        for (int i = 0; i < category.length(); i++) {
                            JSONObject obj = category.getJSONObject(i);

                            unique_id = JSONObjectHandler.getString(obj, "id");
                            price = JSONObjectHandler.getString(obj, "price");
                            currency_symbol = JSONObjectHandler.getString(obj, "currency_symbol");
                            featured_img = JSONObjectHandler.getString(obj, "featured_img");
                            productName = StringEscapeUtils.unescapeJava(JSONObjectHandler.getString(obj, "title"));
                            location = JSONObjectHandler.getString(obj, "area");
                            city = JSONObjectHandler.getString(obj, "city");
                            state = JSONObjectHandler.getString(obj, "state");
                            country = JSONObjectHandler.getString(obj, "country");

                            pm = new AdListModel();
                            pm.setFav(JSONObjectHandler.getInt(obj, "is_liked") == 1);
                            featured = JSONObjectHandler.getInt(obj, "featured") !=0;
                            status = JSONObjectHandler.getInt(obj, "status");


                            pm.setProductId(unique_id);
                            pm.setProductPrice(price);
                            pm.setImageUrl(featured_img);
                            pm.setProductName(productName);
                            pm.setLocation(location);
                            pm.setStatus(status);
                            pm.setFeatured(featured);
                            pm.setCurrency_symbol(currency_symbol);
                            pm.setUnique_id(JSONObjectHandler.getString(obj, "unique_id"));

                            posts.add(pm);
                        }


                        JSONArray category_featured = JSONObjectHandler.getJSONArray(jObj, "category_featured");

                        for (int i = 0; i < category_featured.length(); i++) {
                            JSONObject obj = category_featured.getJSONObject(i);

                            unique_id = JSONObjectHandler.getString(obj, "id");
                            price = JSONObjectHandler.getString(obj, "price");
                            currency_symbol = JSONObjectHandler.getString(obj, "currency_symbol");
                            featured_img = JSONObjectHandler.getString(obj, "featured_img");
                            productName = StringEscapeUtils.unescapeJava(JSONObjectHandler.getString(obj, "title"));
                            location = JSONObjectHandler.getString(obj, "area");
                            city = JSONObjectHandler.getString(obj, "city");
                            state = JSONObjectHandler.getString(obj, "state");
                            country = JSONObjectHandler.getString(obj, "country");

                            pm = new AdListModel();
                            pm.setFav(JSONObjectHandler.getInt(obj, "is_liked") == 1);
                            featured = JSONObjectHandler.getInt(obj, "featured") !=0;
                            status = JSONObjectHandler.getInt(obj, "status");

                            pm.setProductId(unique_id);
                            pm.setProductPrice(price);
                            pm.setImageUrl(featured_img);
                            pm.setProductName(productName);
                            pm.setLocation(location);
                            pm.setStatus(status);
                            pm.setFeatured(featured);
                            pm.setCurrency_symbol(currency_symbol);
                            pm.setUnique_id(JSONObjectHandler.getString(obj, "unique_id"));

                            posts.add(pm);

                        }

                        // The total is refreshed from each page, so a changed server count moves
                        // the stopping point in onLoadMoreRequested.
                        int totalResults = JSONObjectHandler.getInt(jObj, "total_records");
                        total_records=totalResults;
                        // Clears the adapter's loading state so a further scroll can trigger the
                        // next page.
                        mAdapter.loadMoreComplete();


                    } else if (responseCode == 206) {
                        // Winding the counter back means the next load-more asks for this page
                        // again. The toast is wrapped because getActivity() returns null once the
                        // fragment is detached.
                        currentpage_number--;
                        mAdapter.loadMoreFail();
                        try {
                            Toast.makeText(getActivity(), "Data not found", Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException ex) {

                        }
                    } else {
                        currentpage_number--;
                        mAdapter.loadMoreFail();
                        try {
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException ex) {

                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON also marks load-more as failed; any ads
                    // parsed before the error stay in posts.
                    mAdapter.loadMoreFail();
                    e.printStackTrace();
                }

                // Notify the adapter
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network errors hide the loading layout and mark load-more as failed, so the
                // adapter can offer a retry.
                loadinglyt.setVisibility(View.GONE);
                currentpage_number--;
                mAdapter.loadMoreFail();

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();
                // The page number is captured when the request is built; later changes to
                // currentpage_number do not affect it.
                String pgn = "" + pagenumber;


                params.put("category", catid);
                params.put("page", pgn);

                params.put("tag", tag);
                params.put("state_id", county);
                params.put("city_id", region);
                params.put("area_id", area);
                params.put("ward_id", ward);
                params.put("location_id", "" + AppController.getInstance().getLocationid());
                params.put("user_id", "" + AppController.getInstance().getId());
                params.put("token", prefManager.getToken());
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));


                Log.e("LoadMoreAds", params.toString());

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "getPostsByCategoryId_TAG");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the framework to call onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_share){
            // The adapter builds the share link and returns it through the callback; its onError
            // case does nothing here.
            mAdapter.LoadAdByUniqueID(new AdListAdapter.ICallbacks() {
                @Override
                public void onResponse(String result, Boolean status, String msg) {
                    // An empty result means no link was made, and the adapter's message is shown
                    // instead.
                    if(result.isEmpty()) {
                        Toast.makeText(sa, msg, Toast.LENGTH_SHORT).show();
                    }else{
                        // The link is kept in url and sent as plain text through the system
                        // chooser.
                        url = result;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Post");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, result);
                        Log.e("Url", "" + result);
                        startActivity(Intent.createChooser(sendIntent, "Share link!"));
                    }
                }

                @Override
                public void onError(VolleyError e) {

                }
            });
            return true;
        }
        // Other menu items go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
