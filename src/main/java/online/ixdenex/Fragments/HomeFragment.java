/*
 * Runs a home screen with two lists, each filled by Volley POST requests: a horizontal row of hot
 * deals from category 213, and a two-column staggered grid of recent posts filtered by one of
 * three category tabs. Each JSON reply is parsed into AdListModel entries held in posts (the row)
 * or ads (the grid), and its status field decides between new items, a toast, the login screen, or
 * an empty or error view. The grid pages on demand: onLoadMoreRequested compares ads.size() with
 * total_records and calls LoadMoreAds with currentpage_number. LoadRecentsAds, run at start, on a
 * tab tap and on pull to refresh, resets both to page 0. A Handler loop started in onCreateView
 * scrolls the hot deals row back and forth until onDestroyView removes it.
 */
package online.ixdenex.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import online.ixdenex.Adapter.HdListAdapter;
import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.CategoryPostsActivity;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.Helper.SessionManager;
import online.ixdenex.LoginActivity;
import online.ixdenex.MainActivity;
import online.ixdenex.Model.AdListModel;
import online.ixdenex.PostDetailsActivity;
import online.ixdenex.QuoteActivity;
import online.ixdenex.R;
import online.ixdenex.Services.GoogleLocationService;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.dimorinny.floatingtextbutton.FloatingTextButton;

/**
 * Serves as the grid's load-more listener and the swipe layout's refresh listener, and both
 * callbacks read mFilterCategoryValue, so paging and refreshing stay on the selected tab.
 */
public class HomeFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener,SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG =HomeFragment.class.getSimpleName();
    private SQLiteHandler db;
    private SessionManager session;
    LinearLayout hotdeals_layout;
    private FloatingTextButton fab_home;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * hotdeals_lv is the horizontal hot deals row and lv is the two-column grid of recent posts.
     */
    RecyclerView hotdeals_lv,lv;
    /**
     * Backs HdAdapter; only getPostsByCategoryId and onRefresh change it. The row's click handlers
     * index it by adapter position, so it must stay in display order.
     */
    private List<AdListModel> posts;
    private AdListAdapter mAdapter;
    private HdListAdapter HdAdapter;
    /**
     * Backs mAdapter. A page 0 reply replaces its content and LoadMoreAds appends to it. The grid
     * click handlers index it by adapter position.
     */
    private List<AdListModel> ads;
    private AdListModel pm;
    /**
     * Last page number requested for the grid; back to 0 with each page 0 answer and down by one
     * when a page fails, sent as "page" by LoadMoreAds.
     */
    private int currentpage_number = 0;
    /**
     * Holds the total reported by the latest 200 reply of either grid request. It starts at 0, so
     * a load-more check before any reply sees 0 >= 0 and ends paging.
     */
    int total_records;
    private Boolean restore=false;
    private StaggeredGridLayoutManager gaggeredGridLayoutManager;
    private   Runnable runnable;
    private LinearLayout mLinearLayoutBuySell,mLinearLayoutServices,mLinearLayoutAll;
    private TextView mTextViewBuySell,mTextViewServices,mTextViewAll;
    /**
     * The grid starts on the services tab, and the first LoadRecentsAds in onCreateView uses this
     * value; the tab listeners overwrite it.
     */
    private String mFilterCategoryValue = AppURL.HOME_Filter_Category_Services;
    private   Handler handler = new Handler();
    /**
     * count is the row position the auto-scroll moves to next, and getPostsByCategoryId resets it
     * to 0. delayMillis is the wait in milliseconds before onLoadMoreRequested checks for another
     * page.
     */
    int count = 0, delayMillis =1000;
    /**
     * Sets the auto-scroll direction: true moves toward the last deal and false moves back toward
     * the first.
     */
    boolean flag = true;
    PrefManager prefManager;
    GoogleLocationService locationHelper;
    /**
     * Both are read once in onCreateView, and every request sends these same values, so a later
     * change of position is picked up only when the view is created again.
     */
    double latitude,longitude;
    TextView hotdeals_viewall;
    MainActivity mainActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_home, container, false);

        db = new SQLiteHandler(getActivity());
        session = new SessionManager(getActivity());
        prefManager = new PrefManager(getActivity());
        locationHelper = new GoogleLocationService(getActivity());
        // Reads the location before any request is queued, so the lat and long parameters of the
        // first loads carry these values.
        latitude = locationHelper.getLatitude();
        longitude = locationHelper.getLongitude();
        posts=new ArrayList<>();
        ads=new ArrayList<>();
        hotdeals_layout =view.findViewById(R.id.hotdeals_layout);
        hotdeals_viewall =view.findViewById(R.id.hotdeals_viewall);
        lv= view.findViewById(R.id.ads_lv);
        hotdeals_lv= view.findViewById(R.id.hotdeals_lv);
        fab_home=(FloatingTextButton)view.findViewById(R.id.fab_home);
        mProgressBar = view.findViewById(R.id.progressBar);
        mLinearLayoutBuySell = view.findViewById(R.id.linear_buy_sell);
        mLinearLayoutServices = view.findViewById(R.id.linear_service);
        mLinearLayoutAll = view.findViewById(R.id.linear_all);

        mTextViewBuySell = view.findViewById(R.id.txt_buy_sell);
        mTextViewServices = view.findViewById(R.id.txt_service);
        mTextViewAll = view.findViewById(R.id.txt_all);

        // The hot deals row scrolls sideways, one item after another, which is what the
        // auto-scroll's smoothScrollToPosition relies on.
        hotdeals_lv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false));
        hotdeals_lv.setItemAnimator(new DefaultItemAnimator());
        HdAdapter = new HdListAdapter(getActivity(),posts);
        hotdeals_lv.setAdapter(HdAdapter);

        // The grid has two columns that scroll vertically, with items of uneven height.
        gaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        lv.setLayoutManager(gaggeredGridLayoutManager);
        lv.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout=view.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,R.color.colorPrimary,R.color.colorPrimary);

        mAdapter = new AdListAdapter(getActivity(),ads);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // Ties the load-more trigger to lv, so onLoadMoreRequested runs when the grid is scrolled
        // near its end.
        mAdapter.setOnLoadMoreListener(this, lv);
        lv.setAdapter(mAdapter);

        // Both first loads run in parallel. Each one turns the refresh spinner on, but only the
        // LoadRecentsAds handlers turn it off again.
        getPostsByCategoryId("213"); //Hot Deals category id 213
        LoadRecentsAds(mFilterCategoryValue);
        ClickListenerFunction();


        hotdeals_viewall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full hot deals category with the same id 213 that the row is loaded
                // from, plus the caller and parent flags that CategoryPostsActivity reads.
                Intent intent = new Intent(getActivity(),CategoryPostsActivity.class);
                intent.putExtra("Activity","HomeFragment");
                intent.putExtra("categoryId","213");
                intent.putExtra("categoryName","Hot Deals");
                intent.putExtra("is_quote_parent","1");
                intent.putExtra("is_quote_child","");
                startActivity(intent);
            }
        });

        fab_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user goes straight to QuoteActivity. Anyone else is sent to login
                // with request code 1, which onActivityResult checks for.
                if (session.isLoggedIn()) {
                    Intent intent=new Intent(getActivity(), QuoteActivity.class);
                    startActivity(intent);
                }   else {
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
               // The tapped position indexes ads directly. For a logged-in user the flag is
               // flipped locally and AddFavourite is called with the same product id whichever way
               // it flipped, then the grid is redrawn. Otherwise the login screen opens with
               // request code 1.
               final AdListModel ad= ads.get(position);
                if (session.isLoggedIn()) {
                    if (ad.getFav()) {
                        ad.setFav(false);
                    } else {
                        ad.setFav(true);
                    }
                    AppController.getInstance().AddFavourite(ad.getProductId());
                    mAdapter.notifyDataSetChanged();
                } else {
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
               // Opens the detail screen for the tapped grid post, passing its post_id under the
               // postid extra.
               final  String postid= ads.get(position).getProductId();
                Intent intent=new Intent(getActivity(), PostDetailsActivity.class);
                intent.putExtra("postid", postid);
                startActivity(intent);
            }
        });

        HdAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Works the same way as the grid favourite handler, but on posts and HdAdapter, so
                // a favourite change in the row does not redraw the grid.
                final AdListModel ad= posts.get(position);
                if (session.isLoggedIn()) {
                    if (ad.getFav()) {
                        ad.setFav(false);
                    } else {
                        ad.setFav(true);
                    }
                    AppController.getInstance().AddFavourite(ad.getProductId());
                    HdAdapter.notifyDataSetChanged();
                } else {
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

        HdAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final  String postid= posts.get(position).getProductId();
                Intent intent=new Intent(getActivity(), PostDetailsActivity.class);
                intent.putExtra("postid", postid);
                startActivity(intent);
            }
        });

        // Auto-scrolls the hot deals list back and forth every 2 seconds
        runnable = new Runnable() {
            public void run() {

                try {
                    // Posting the next tick first keeps the loop running even when the body below
                    // throws, because the catch only prints the error.
                    handler.postDelayed(this, 2000);

                    // Scroll only while count is a valid position; with fewer than two deals
                    // this tick does nothing and just waits for the next one.
                    if (HdAdapter.getItemCount() > 1 && count<HdAdapter.getItemCount()) {


                        // Turns around at either end. With 3 deals: count 0 goes to 1, then 1 goes
                        // to 2; at 2, flag turns false and count goes to 1, then 0; at 0, flag
                        // turns true again, so the row bounces between positions 0 and 2.
                        if (count == (HdAdapter.getItemCount()-1)) {
                            flag = false;
                        }
                        else if (count == 0)
                        {
                            flag = true;

                        }


                        if (flag) {
                            count++;
                        } else {
                            count--;

                        }
                        // Scrolls only far enough for position count to come into view, animating
                        // the move.
                        hotdeals_lv.smoothScrollToPosition(count);

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };



        // The first tick runs as soon as the main thread handles it; after that, each tick
        // schedules the next one 2000 ms later.
        handler.postDelayed(runnable, 0);



        return view;
    }

    /**
     * Wires the three filter tabs. Each tap gives its own tab the selected background and white
     * text, turns the other two white with black text, stores its filter value and reloads the
     * grid from page 0.
     */
    public void ClickListenerFunction(){

        mLinearLayoutBuySell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearLayoutBuySell.setBackground(getResources().getDrawable(R.drawable.post_selector));
                mLinearLayoutServices.setBackground(getResources().getDrawable(R.drawable.post_selector_white));
                mLinearLayoutAll.setBackground(getResources().getDrawable(R.drawable.post_selector_white));

                mTextViewBuySell.setTextColor(getResources().getColor(R.color.White));
                mTextViewAll.setTextColor(getResources().getColor(R.color.black));
                mTextViewServices.setTextColor(getResources().getColor(R.color.black));

                // Storing the value in the field matters beyond this call, because
                // onLoadMoreRequested and onRefresh read the field for the tab to use.
                mFilterCategoryValue = AppURL.HOME_Filter_Category_BuySell;

                LoadRecentsAds(mFilterCategoryValue);
            }
        });

        mLinearLayoutServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearLayoutServices.setBackground(getResources().getDrawable(R.drawable.post_selector));
                mLinearLayoutBuySell.setBackground(getResources().getDrawable(R.drawable.post_selector_white));
                mLinearLayoutAll.setBackground(getResources().getDrawable(R.drawable.post_selector_white));

                mTextViewServices.setTextColor(getResources().getColor(R.color.White));
                mTextViewBuySell.setTextColor(getResources().getColor(R.color.black));
                mTextViewAll.setTextColor(getResources().getColor(R.color.black));

                mFilterCategoryValue = AppURL.HOME_Filter_Category_Services;
                LoadRecentsAds(mFilterCategoryValue);
            }
        });

        mLinearLayoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinearLayoutAll.setBackground(getResources().getDrawable(R.drawable.post_selector));
                mLinearLayoutBuySell.setBackground(getResources().getDrawable(R.drawable.post_selector_white));
                mLinearLayoutServices.setBackground(getResources().getDrawable(R.drawable.post_selector_white));

                mTextViewAll.setTextColor(getResources().getColor(R.color.White));
                mTextViewServices.setTextColor(getResources().getColor(R.color.black));
                mTextViewBuySell.setTextColor(getResources().getColor(R.color.black));


                mFilterCategoryValue = AppURL.HOME_Filter_Category_All;
                LoadRecentsAds(mFilterCategoryValue);
            }
        });



    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the hot deals auto-scroll, which would otherwise keep this view alive.
        handler.removeCallbacks(runnable);
    }

    //Actions after login..
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is used by every login launch in this fragment: the floating button, both
        // favourite handlers and the session-expired replies.
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {

                data.getStringExtra("result");


            }
        }
    }

    /**
     * Loads page 0 of recent posts for the given filter and replaces the grid's content. The
     * parameter is final and captured by getParams, so the request keeps the filter from call time
     * even if a later tap changes the field.
     */
    public void LoadRecentsAds(final String mFilterCategoryValue) {

        // Shows the spinner until a reply or error arrives; both handlers turn it off.
        mSwipeRefreshLayout.setRefreshing(true);
        // This request always asks for page 0; later pages go through LoadMoreAds.
        final int page = 0;

        Log.e(TAG, AppURL.URL_RECENT_POSTS);


        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppURL.URL_RECENT_POSTS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // ads is cleared when the reply arrives, not when the request is made, so earlier
                // items stay on screen while the request is pending unless onRefresh already
                // emptied the list.
                ads.clear();
                // Resets paging so the next onLoadMoreRequested asks for page 1. loadMoreComplete
                // clears any load-more state left from the earlier list.
                currentpage_number = 0;
                mAdapter.loadMoreComplete();
                Log.e("TAG", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    int status = jObj.getInt("status");

                    if (status == 200) {


                        JSONArray data = jObj.getJSONArray("data");
                        // isNull(0) is true when data is empty, since the index is out of range,
                        // or when its first entry is null. The empty view is set, and any records
                        // that follow are still parsed.
                        if (data.isNull(0)) {

                            mAdapter.setEmptyView(R.layout.empty_items, (ViewGroup) lv.getParent());
                        }
                        // This total counts every post for the filter, not just this page. For
                        // example, 45 with 20 items loaded lets paging continue.
                        total_records = jObj.getInt("total_records");
                        for (int i = 0; i < data.length(); ++i) {
                            // getString and getInt throw when a key is missing. That jumps to the
                            // catch below, so the records added before the bad one stay and the
                            // rest of the page is dropped.
                            JSONObject rec = data.getJSONObject(i);

                            final String productId = rec.getString("post_id");
                            // unescapeJava turns Java-style escape sequences in the title into the
                            // characters they stand for before display.
                            String pname = StringEscapeUtils.unescapeJava(rec.getString("title"));
                            String pprice = rec.getString("price");

                            String productCurrency;
                            // currency_symbol is the only key checked with has; a record without
                            // it gets an empty symbol instead of ending the parse.
                            if (rec.has("currency_symbol")){
                                productCurrency = rec.getString("currency_symbol");
                            }else {
                                productCurrency = "";
                            }

                            String pimage = rec.getString("cover_image");
                            String area = rec.getString("area");
                            String city = rec.getString("city");
                            String state = rec.getString("state");
                            String country = rec.getString("country");

                            // Picks the location shown, treating empty text and the literal "null"
                            // (what getString returns for a JSON null) alike. If area, city and
                            // state are all set, area is kept. If area and city are set but state
                            // is missing, country is used. If area is set and city is missing,
                            // state is used. If area is missing, city is used, even if it is
                            // empty.
                            if (!area.equals("null") && !area.equals("")) {
                                if (!city.equals("null") && !city.equals("")) {
                                    if (state.equals("null") || state.equals("")) {
                                        area = country;
                                    }
                                } else {
                                    area = state;
                                }
                            } else {
                                area = city;
                            }

                            Boolean favourite;
                            Boolean featured;

                            // Any nonzero is_liked counts as liked, and the same holds for
                            // featured below.
                            if (rec.getInt("is_liked") == 0) {
                                favourite = false;
                            } else {
                                favourite = true;
                            }
                            if (rec.getInt("featured") == 0) {
                                featured = false;
                            } else {
                                featured = true;
                            }

                            // This is the post's own status field, separate from the reply-level
                            // status checked above.
                            int postStatus = rec.getInt("status");

                            AdListModel ad = new AdListModel(pname, pprice, pimage, favourite, productId, area,featured,postStatus,productCurrency);
                            ads.add(ad);


                        }
                    } else if (status == 208) {
                        Toast.makeText(getActivity(), "Please check your Email", Toast.LENGTH_LONG).show();
                    } else if (status == 205) {
                        Toast.makeText(getActivity(), "Invalid Password", Toast.LENGTH_LONG).show();
                    } else if (status == 209) {
                        // On 209 the user is sent to login with request code 1, and the grid stays
                        // cleared.
                        Toast.makeText(getActivity(), "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, 1);
                    } else {
                        // Any other status replaces the grid's empty state with the server error
                        // layout.
                        mAdapter.setEmptyView(R.layout.error_server, (ViewGroup) lv.getParent());
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure ads is left as it was, and the error layout shows only when
                // the list is empty. The toast is skipped once the fragment is detached, since
                // getActivity is then null.
                mAdapter.setEmptyView(R.layout.error_server, (ViewGroup) lv.getParent());
                mSwipeRefreshLayout.setRefreshing(false);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), error.getMessage() != null ? error.getMessage() : "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("page", "" + page);
                params.put("user_id", "" + AppController.getInstance().getId());
                params.put("location_id", "" + AppController.getInstance().getLocationid());
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("country_id", prefManager.getContryId());
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                params.put(AppURL.FILTER_CATEGORY, mFilterCategoryValue);

                // Log without the session token
                Map<String, String> logParams = new HashMap<String, String>(params);
                logParams.remove("token");
                Log.e(TAG, logParams.toString());

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "homeposts");
    }
    /**
     * Fetches one more page for the filter and appends it to ads. It never clears the list or
     * touches the refresh spinner, and it relies on onLoadMoreRequested having already raised
     * currentpage_number to pagenumber.
     */
    public void LoadMoreAds(int pagenumber, final String mFilterCategoryValue) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppURL.URL_RECENT_POSTS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("LoadMoreAds", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    int status = jObj.getInt("status");
                    if (status == 200) {
                        JSONArray data = jObj.getJSONArray("data");

                        // Refreshes the total with each page, so paging keeps up if the server's
                        // count changes between pages.
                        total_records = jObj.getInt("total_records");
                        for (int i = 0; i < data.length(); ++i) {
                            JSONObject rec = data.getJSONObject(i);

                            final String productId = rec.getString("post_id");
                            String pname = StringEscapeUtils.unescapeJava(rec.getString("title"));
                            String pprice = rec.getString("price");
                            // Same fallback as the page 0 parser: a record without currency_symbol
                            // gets an empty symbol.
                            String productcurrency = rec.has("currency_symbol") ? rec.getString("currency_symbol") : "";
                            String pimage = rec.getString("cover_image");
                            Boolean favourite;
                            Boolean featured;
                            if (rec.getInt("is_liked") == 0) {
                                favourite = false;
                            } else {
                                favourite = true;
                            }
                            if (rec.getInt("featured") == 0) {
                                featured = false;
                            } else {
                                featured = true;
                            }
                            int postStatus = rec.getInt("status");
                            String area = rec.getString("area");
                            String city = rec.getString("city");
                            String state = rec.getString("state");
                            String country = rec.getString("country");

                            // Applies the same location precedence as the page 0 parser, with
                            // empty or literal "null" text treated as missing.
                            if (!area.equals("null") && !area.equals("")) {
                                if (!city.equals("null") && !city.equals("")) {
                                    if (state.equals("null") || state.equals("")) {
                                        area = country;
                                    }
                                } else {
                                    area = state;
                                }
                            } else {
                                area = city;
                            }
                            AdListModel ad = new AdListModel(pname, pprice, pimage, favourite, productId, area,featured,postStatus,productcurrency);

                            // Appends after the existing items; nothing checks for posts that an
                            // earlier page already returned.
                            ads.add(ad);


                        }


                    } else if (status == 209) {
                        Toast.makeText(getActivity(), "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, 1);
                    } else{
                        // Rolls the page back so the next load-more attempt asks for the same page
                        // again; loadMoreFail marks the attempt as failed in the adapter.
                        currentpage_number--;
                        mAdapter.loadMoreFail();
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // This runs after every reply, including the status and exception branches above.
                mAdapter.notifyDataSetChanged();
                mAdapter.loadMoreComplete();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure also rolls the page back, so a retry asks for the same page
                // number.
                currentpage_number--;
                mAdapter.loadMoreFail();
                // getContext is null once the fragment is detached, so the toast is skipped then.
                if (getContext() != null)
                    Toast.makeText(getContext(), error.getMessage() != null ? error.getMessage() : "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sends the page number given by onLoadMoreRequested, which is currentpage_number
                // after its increment.
                params.put("page", "" + pagenumber);
                params.put("user_id", "" + AppController.getInstance().getId());
                params.put("location_id", "" + AppController.getInstance().getLocationid());
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                params.put(AppURL.FILTER_CATEGORY, mFilterCategoryValue);

                // Log without the session token
                Map<String, String> logParams = new HashMap<String, String>(params);
                logParams.remove("token");
                Log.e("Param", logParams.toString());


                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "homeposts1");
    }
    /**
     * Loads page 0 of one category into posts for the hot deals row. It sends no filter value, and
     * its JSON keys differ from the grid's: "id" and "featured_img" instead of "post_id" and
     * "cover_image".
     */
    public void getPostsByCategoryId(final String categoryId) {


        Log.e("TAG categoryId ", categoryId);

        // Turns the shared spinner on but never off; only LoadRecentsAds's handlers turn it off.
        mSwipeRefreshLayout.setRefreshing(true);
        final int page = 0;
        Log.e(TAG, AppURL.URL_GET_POSTS_BY_CATEGORY_ID);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppURL.URL_GET_POSTS_BY_CATEGORY_ID, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e(TAG, response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    int status = JSONObjectHandler.getInt(jObj, "status");
                    if (status == 200) {

                        // A 200 reply makes the hot deals section visible again after an earlier
                        // 206 hid it.
                        hotdeals_layout.setVisibility(View.VISIBLE);
                        Log.e("status", "" + status);
                        // Cleared only on a 200 reply, so other statuses keep the previous deals
                        // in place. The auto-scroll starts again from the first deal.
                        posts.clear();
                        count = 0;
                        JSONArray data = JSONObjectHandler.getJSONArray(jObj, "data");
                        for (int i = 0; i < data.length(); ++i) {
                            JSONObject rec = data.getJSONObject(i);

                            String productId = JSONObjectHandler.getString(rec, "id");
                            String pprice = JSONObjectHandler.getString(rec, "price");
                            String pimage = JSONObjectHandler.getString(rec, "featured_img");
                            String pname = StringEscapeUtils.unescapeJava(JSONObjectHandler.getString(rec, "title"));

                            String area = JSONObjectHandler.getString(rec, "area");
                            String productcurrency = JSONObjectHandler.getString(rec, "currency_symbol");
                            String city = JSONObjectHandler.getString(rec, "city");
                            String state = JSONObjectHandler.getString(rec, "state");
                            String country = JSONObjectHandler.getString(rec, "country");
                            int favourite = JSONObjectHandler.getInt(rec, "is_liked");

                            // A new model is made for each record, so each entry in posts is a
                            // separate object; the pm field only ends up holding the last one.
                            pm = new AdListModel();

                            if (favourite == 0) {
                                pm.setFav(false);
                            } else {
                                pm.setFav(true);
                            }

                            int postStatus = JSONObjectHandler.getInt(rec, "status");
                            Boolean featured;
                            if (JSONObjectHandler.getInt(rec, "featured") == 0) {
                                featured = false;
                            } else {
                                featured = true;
                            }
                            pm.setProductId(productId);
                            pm.setProductPrice(pprice);
                            pm.setImageUrl(pimage);
                            pm.setProductName(pname);

                            // Applies the same precedence as the grid parsers through setLocation:
                            // area when area, city and state are all present; country when state
                            // is missing; state when city is missing; city when area is missing.
                            if (!area.equals("null") && !area.equals("")) {
                                if (!city.equals("null") && !city.equals("")) {
                                    if (!state.equals("null") && !state.equals("")) {
                                        pm.setLocation(area);
                                    } else {
                                        pm.setLocation(country);
                                    }
                                } else {
                                    pm.setLocation(state);
                                }
                            } else {
                                pm.setLocation(city);
                            }

                            pm.setFeatured(featured);
                            pm.setStatus(postStatus);
                            pm.setCurrency_symbol(productcurrency);

                            posts.add(pm);


                        }

                    } else if (status == 206) {

                       // A 206 reply hides the whole hot deals section and leaves posts as it was.
                       hotdeals_layout.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // Runs after every reply, including the error and exception paths, so the row
                // redraws whatever posts holds.
                HdAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();


                // Always asks for page 0 of the given category; the row never loads further pages.
                params.put("category_id", categoryId);
                params.put("page", "" + page);
                params.put("user_id", "" + AppController.getInstance().getId());
                params.put("location_id", "" + AppController.getInstance().getLocationid());
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("country_id", "" + prefManager.getContryId());
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));

                // Log without the session token
                Map<String, String> logParams = new HashMap<String, String>(params);
                logParams.remove("token");
                Log.e(TAG, logParams.toString());
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG);
    }
    @Override
    public void onLoadMoreRequested() {
        // Waits delayMillis (1000 ms) before checking, so a reply still in flight can update ads
        // and total_records first.
        lv.postDelayed(new Runnable() {


            @Override
            public void run() {

                // With 20 posts loaded and total_records 45, the else branch asks for the next
                // page. With 45 loaded, loadMoreEnd tells the adapter no more pages exist.
                if (ads.size() >= total_records) {
                    mAdapter.loadMoreEnd();


                } else {
                    // The counter is raised before the request, and LoadMoreAds lowers it again on
                    // a failure, so a retry repeats the same page.
                    currentpage_number++;
                    LoadMoreAds(currentpage_number, mFilterCategoryValue);
                }


            }

        }, delayMillis);


    }
    @Override
    public void onRefresh() {
        // Both lists are emptied before the reloads. The grid returns to page 0.
        ads.clear();
        posts.clear();
        // Reloads the grid with the stored filter, so a refresh keeps the selected tab and starts
        // again from page 0.
        LoadRecentsAds(mFilterCategoryValue);
        getPostsByCategoryId("213");
    }
}
