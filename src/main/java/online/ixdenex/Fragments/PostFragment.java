/*
 * Loads the posts of one category and shows them in a two-column staggered grid with
 * pull-to-refresh and endless loading. getPostsByCategoryId fetches page 0 and replaces the list;
 * onLoadMoreRequested waits one second, compares posts.size() with the server's total_records and
 * then calls LoadMoreAds, which appends the next page. Both requests share posts,
 * currentpage_number, total_records and the adapter. Both send the same form fields, including a
 * token and the coordinates read once at view creation. Item taps open the details screen or
 * toggle selection or favourite, and the share menu item asks the adapter for a link to hand to a
 * share chooser.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import online.ixdenex.Adapter.AdListAdapter;
import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SessionManager;
import online.ixdenex.LoginActivity;
import online.ixdenex.Model.AdListModel;
import online.ixdenex.PostDetailsActivity;
import online.ixdenex.QuoteActivity;
import online.ixdenex.R;
import online.ixdenex.Services.GoogleLocationService;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Built over the same posts instance, so each change to posts appears after
     * notifyDataSetChanged.
     */
    private AdListAdapter mAdapter;
    private RecyclerView lv;
    private FloatingActionButton fab;
    /**
     * Cleared and refilled by the first-page load and appended to by LoadMoreAds; click positions
     * index straight into it.
     */
    private List<AdListModel> posts;
    /**
     * Read once in onCreateView from UniversalPreferences, each defaulting to "" when nothing is
     * stored.
     */
    private String catid, is_quote_parent, is_quote_child;
    /**
     * Index of the last page asked for. It is set to 0 by a successful first load, raised before
     * each load-more request and lowered again on most failures.
     */
    private int currentpage_number = 0;
    /**
     * Total count reported by the server. Until a response arrives it is 0, so a load-more check
     * against an empty list ends paging at once.
     */
    private int total_records;
    /**
     * Wait in milliseconds between the adapter asking for more and the page check running.
     */
    private int delayMillis = 1000;
    private Boolean mSharable = true;
    /**
     * Reassigned for every parsed item, so it only ever holds the last post built.
     */
    private AdListModel pm;

    private SessionManager session;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    private PrefManager prefManager;
    private GoogleLocationService locationHelper;
    /**
     * Captured once in onCreateView; every later request, refreshes included, sends these same
     * values.
     */
    private double latitude;
    private double longitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_post, container, false);
        prefManager = new PrefManager(getActivity());
        locationHelper = new GoogleLocationService(getActivity());
        latitude = locationHelper.getLatitude();
        longitude = locationHelper.getLongitude();
        // The cast requires that any stored value under this key is a String.
        catid = (String) UniversalPreferences.getInstance().get("categoryId", "");
        is_quote_parent = (String) UniversalPreferences.getInstance().get("is_quote_parent", "");
        is_quote_child = (String) UniversalPreferences.getInstance().get("is_quote_child", "");

        posts = new ArrayList<>();
        session = new SessionManager(getActivity());

        lv = (RecyclerView) rootView.findViewById(R.id.post_lv);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // Only an exact, case-insensitive "1" shows the button; otherwise it keeps whatever
        // visibility the layout gives it.
        if (is_quote_child.equalsIgnoreCase("1")) {
            fab.setVisibility(View.VISIBLE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-in users go straight to the quote screen; others are sent to login with
                // request code 1.
                if (session.isLoggedIn()) {
                    Intent i = new Intent(getActivity(), QuoteActivity.class);
                    i.putExtra("is_quote_child", is_quote_child);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(i, 1);
                }
            }
        });

        // Two columns that scroll vertically, each item keeping its own height.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        lv.setLayoutManager(staggeredGridLayoutManager);
        lv.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mAdapter = new AdListAdapter(getActivity(), posts, mSharable);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Ties onLoadMoreRequested to the adapter's end-of-list detection on lv.
        mAdapter.setOnLoadMoreListener(this, lv);
        lv.setAdapter(mAdapter);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter position is used directly as an index into posts.
                AdListModel item = posts.get(position);

                // The tick view only flips a local selection flag; any other child view flips the
                // favourite flag and also reports the product id through AddFavourite.
                if (view.getId() == R.id.tick) {
                    item.setSelected(!item.isSelected());

                } else {

                    if (item.getFav()) {
                        item.setFav(false);
                    } else {
                        item.setFav(true);
                    }
                    AppController.getInstance().AddFavourite(item.getProductId());
                }
                // Redraws the whole list so the changed flag shows.
                mAdapter.notifyDataSetChanged();
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The details screen gets both the post id and the category id this list was
                // loaded with.
                String id = posts.get(position).getProductId();
                Intent i = new Intent(getActivity(), PostDetailsActivity.class);
                i.putExtra("postid", id);
                i.putExtra("catid", catid);
                startActivity(i);
            }
        });

        // The first page is requested as soon as the view is built.
        getPostsByCategoryId(catid);
        return rootView;
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh runs the same first-page load, so on a 200 status it replaces the list
        // and restarts paging.
        getPostsByCategoryId(catid);
    }

    public void getPostsByCategoryId(final String categoryId) {
        Log.e("TAG categoryId ", AppURL.URL_GET_POSTS_BY_CATEGORY_ID + " AND " + categoryId);
        // The spinner is switched off again in both the response and the error listener.
        mSwipeRefreshLayout.setRefreshing(true);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppURL.URL_GET_POSTS_BY_CATEGORY_ID, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("TAG", response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    int status = JSONObjectHandler.getInt(jobj, "status");
                    // Read before the status check, so the total is updated even when the status
                    // is not 200.
                    if (jobj.has("total_records")) {
                        total_records = JSONObjectHandler.getInt(jobj, "total_records");
                    }

                    if (status == 200) {

                        // Clearing, resetting the page and completing any pending load-more
                        // together make a refresh start paging from scratch.
                        posts.clear();
                        currentpage_number = 0;
                        mAdapter.loadMoreComplete();

                        JSONArray junodeArray = JSONObjectHandler.getJSONArray(jobj, "data");
                        for (int i = 0; i < junodeArray.length(); i++) {
                            JSONObject junoObj = junodeArray.getJSONObject(i);

                            String id = JSONObjectHandler.getString(junoObj, "id");
                            String price = JSONObjectHandler.getString(junoObj, "price");
                            String currencySymbol = JSONObjectHandler.getString(junoObj, "currency_symbol");
                            String featured_img = JSONObjectHandler.getString(junoObj, "featured_img");
                            String title = JSONObjectHandler.getString(junoObj, "title");
                            title = StringEscapeUtils.unescapeJava(title);
                            String area = JSONObjectHandler.getString(junoObj, "area");
                            String city = JSONObjectHandler.getString(junoObj, "city");
                            String state = JSONObjectHandler.getString(junoObj, "state");
                            String country = JSONObjectHandler.getString(junoObj, "country");
                            int is_liked = JSONObjectHandler.getInt(junoObj, "is_liked");

                            pm = new AdListModel();
                            // 0 means not liked; any other number marks the post as a favourite.
                            if (is_liked == 0) {
                                pm.setFav(false);
                            } else {
                                pm.setFav(true);
                            }

                            int feat = JSONObjectHandler.getInt(junoObj, "featured");
                            // This is the post's own status field, separate from the
                            // response-level status read above.
                            int postStatus = JSONObjectHandler.getInt(junoObj, "status");

                            Boolean featur = false;

                            // Same rule as is_liked: 0 is false and any other value is true.
                            if (feat == 0) {
                                featur = false;
                            } else {
                                featur = true;
                            }

                            pm.setProductId(id);
                            pm.setProductPrice(price);
                            pm.setCurrency_symbol(currencySymbol);
                            pm.setImageUrl(featured_img);
                            pm.setProductName(title);
                            pm.setLocation(area);
                            pm.setFeatured(featur);
                            pm.setStatus(postStatus);
                            pm.setUnique_id(JSONObjectHandler.getString(junoObj, "unique_id"));

                            posts.add(pm);
                        }

                        // Read again after the loop; this is the value the load-more check
                        // compares posts.size() against.
                        total_records = JSONObjectHandler.getInt(jobj, "total_records");
                        Log.e("totalRecords", "" + total_records);
                    } else if (status == 206) {
                        // A 206 status shows the empty-list layout, placed in the RecyclerView's
                        // parent.
                        mAdapter.setEmptyView(R.layout.empty_items, (ViewGroup) lv.getParent());
                    } else {
                        // Any status other than 200 or 206 shows the server-error layout and a
                        // toast.
                        mAdapter.setEmptyView(R.layout.error_server, (ViewGroup) lv.getParent());
                        Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after the try/catch whatever the status or parse result, so the spinner
                // stops even when the JSON is bad.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or Volley failure leaves posts as they were and only swaps in the
                // error layout.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.setEmptyView(R.layout.error_server, (ViewGroup) lv.getParent());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("category_id", categoryId);
                // The first load always asks for page 0; its answer restarts paging at page 1.
                params.put("page", "0");
                params.put("user_id", "" + AppController.getInstance().getId());
                params.put("location_id", "" + AppController.getInstance().getLocationid());
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                // The doubles are sent in String.valueOf form, for example 12.5 becomes "12.5".
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                // Keep the token out of the log
                Map<String, String> logParams = new HashMap<String, String>(params);
                logParams.remove("token");
                Log.e("TAG ==> getPostsByCategoryId_TAG ==> ", logParams.toString());
                return params;
            }
        };

        // Both request kinds in this class share this tag in the app's request queue.
        AppController.getInstance().addToRequestQueue(strReq, "getPostsByCategoryId_TAG");
    }

    @Override
    public void onLoadMoreRequested() {
        // Posted on lv, so the check and any request start on the main thread after delayMillis.
        lv.postDelayed(new Runnable() {
            @Override
            public void run() {
                // For example, with 20 posts loaded and total_records 45, page 1 is requested;
                // once 45 are loaded the adapter is told the list has ended.
                if (posts.size() < total_records) {
                    // The page number is incremented before the request is sent, and taken back
                    // when that page fails, so it is asked for again.
                    currentpage_number = currentpage_number + 1;
                    LoadMoreAds(currentpage_number);
                } else {
                    // Tells the adapter there are no further pages, so it stops asking.
                    mAdapter.loadMoreEnd();
                }
            }
        }, delayMillis);
    }

    /**
     * Fetches one later page and appends its posts without clearing; pagenumber is captured for
     * getParams.
     */
    public void LoadMoreAds(final int pagenumber) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppURL.URL_GET_POSTS_BY_CATEGORY_ID, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("TAG", response);

                try {
                    JSONObject jobj = new JSONObject(response);
                    int status = JSONObjectHandler.getInt(jobj, "status");

                    // Items are built exactly as in the first load but added after the existing
                    // ones.
                    if (status == 200) {

                        JSONArray junodeArray = JSONObjectHandler.getJSONArray(jobj, "data");
                        for (int i = 0; i < junodeArray.length(); i++) {
                            JSONObject junoObj = junodeArray.getJSONObject(i);

                            String id = JSONObjectHandler.getString(junoObj, "id");
                            String price = JSONObjectHandler.getString(junoObj, "price");
                            String currencySymbol = JSONObjectHandler.getString(junoObj, "currency_symbol");
                            String featured_img = JSONObjectHandler.getString(junoObj, "featured_img");
                            String title = JSONObjectHandler.getString(junoObj, "title");
                            title = StringEscapeUtils.unescapeJava(title);
                            String area = JSONObjectHandler.getString(junoObj, "area");
                            String city = JSONObjectHandler.getString(junoObj, "city");
                            String state = JSONObjectHandler.getString(junoObj, "state");
                            String country = JSONObjectHandler.getString(junoObj, "country");
                            int is_liked = JSONObjectHandler.getInt(junoObj, "is_liked");

                            pm = new AdListModel();
                            if (is_liked == 0) {
                                pm.setFav(false);
                            } else {
                                pm.setFav(true);
                            }

                            int feat = JSONObjectHandler.getInt(junoObj, "featured");
                            int postStatus = JSONObjectHandler.getInt(junoObj, "status");

                            Boolean featur = false;

                            if (feat == 0) {
                                featur = false;
                            } else {
                                featur = true;
                            }

                            pm.setProductId(id);
                            pm.setProductPrice(price);
                            pm.setCurrency_symbol(currencySymbol);
                            pm.setImageUrl(featured_img);
                            pm.setProductName(title);
                            pm.setLocation(area);
                            pm.setFeatured(featur);
                            pm.setStatus(postStatus);
                            pm.setUnique_id(JSONObjectHandler.getString(junoObj, "unique_id"));

                            posts.add(pm);
                        }

                        // The total is refreshed from each page, so later checks use the server's
                        // latest count.
                        total_records = JSONObjectHandler.getInt(jobj, "total_records");

                    } else if (status == 206) {
                        // Stepping back means the adapter's retry asks for the same page again.
                        currentpage_number--;
                        mAdapter.loadMoreFail();
                    } else if (status == 209) {
                        Toast.makeText(getActivity(), "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(i, 1);
                    } else {
                        // Any other status also steps the page back, marks the load failed and
                        // shows a toast.
                        currentpage_number--;
                        mAdapter.loadMoreFail();
                        Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {

                    // A parse failure marks the load failed but leaves currentpage_number as it
                    // is.
                    mAdapter.loadMoreFail();
                    e.printStackTrace();
                }

                // Runs after every response, whatever its status, once the try/catch has finished.
                mAdapter.notifyDataSetChanged();
                mAdapter.loadMoreComplete();
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or Volley failure also steps back so the same page is asked for on
                // retry.
                currentpage_number--;
                mAdapter.loadMoreFail();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Uses the catid field rather than a parameter, so it always matches the category
                // read in onCreateView.
                params.put("category_id", catid);
                params.put("page", "" + pagenumber);
                params.put("user_id", "" + AppController.getInstance().getId());
                params.put("location_id", "" + AppController.getInstance().getLocationid());
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                // Keep the token out of the log
                Map<String, String> logParams = new HashMap<String, String>(params);
                logParams.remove("token");
                Log.e("TAG ==> getPostsByCategoryId_TAG ==> ", logParams.toString());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "getPostsByCategoryId_TAG");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the framework to call onCreateOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The share and search items are added to whatever the superclass put in the menu.
        inflater.inflate(R.menu.menu_search_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_share:

                // The adapter looks up the link in the background and reports back through these
                // callbacks.
                mAdapter.LoadAdByUniqueID(new AdListAdapter.ICallbacks() {
                    @Override
                    public void onResponse(String url, Boolean status, String message) {
                        // The literal comes first, so a null url does not throw here; only an
                        // exact empty string counts as having no link, and then the message is
                        // shown instead.
                        if ("".equals(url)) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        } else {
                            // The link is shared as plain text with the subject "Post" through a
                            // system chooser.
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            String shareSubject = "Post";
                            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
                            Log.e("Url", "" + url);
                            startActivity(Intent.createChooser(sharingIntent, "Share link!"));
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });

                // Returning true marks the share item as handled here.
                return true;

            default:
                // Any other item, search included, goes to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
