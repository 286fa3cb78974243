/*
 * Fetches the user's received quotes from the server and shows them in a swipe-refreshable list
 * whose rows offer call, share, chat and video actions. onCreateView builds the views, reads the
 * device location once, binds an adapter to the shared quotes list and starts LoadQuotes.
 * LoadQuotes posts the user id, token, country and coordinates with Volley, then rebuilds the
 * quotes list in place from the "received_quotes" array. It adds location and category names
 * looked up in the local SQLite database. Child-view clicks on a row read the Quote at that
 * position and start the matching intent.
 */
package online.ixdenex.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import online.ixdenex.Adapter.QuotesAdapater;
import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.ChatActivity;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.Model.Quote;
import online.ixdenex.PlayQuoteVideoActivity;
import online.ixdenex.R;
import online.ixdenex.Services.GoogleLocationService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteReceivedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {
    private int currentpage_number = 0;
    /**
     * Backs the adapter directly: it is passed to QuotesAdapater once and later cleared and
     * refilled in place, so adapter positions always index into this same list.
     */
    private List<Quote> quotes;
    private SQLiteHandler db;
    private QuotesAdapater mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView lv;
    private int total_records, delayMillis = 1000;
    private FloatingActionButton fab;
    /**
     * Captured once in onCreateView and sent with every request built by LoadQuotes; they are not
     * updated afterwards.
     */
    private double latitude, longitude;
    private GoogleLocationService locationHelper;
    private PrefManager prefManager;


    /**
     * The framework recreates fragments through this no-argument constructor, so any state must
     * come from onCreateView rather than constructor arguments.
     */
    public QuoteReceivedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quote_received, container, false);
        prefManager = new PrefManager(getActivity());
        locationHelper = new GoogleLocationService(getActivity());
        // Coordinates are read here, before LoadQuotes runs, because getParams reads these fields
        // when the request is sent.
        latitude = locationHelper.getLatitude();
        longitude = locationHelper.getLongitude();
        lv = (RecyclerView) view.findViewById(R.id.post_lv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        quotes = new ArrayList<>();
        Log.e("TOKEN", "" + AppController.getInstance().getId());
        db = new SQLiteHandler(getActivity());
        // The adapter shares the quotes list, so later changes only appear after
        // notifyDataSetChanged in the response handler.
        mAdapter = new QuotesAdapater(getActivity(), quotes);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        lv.setAdapter(mAdapter);
        LoadQuotes();

        
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position comes from the adapter, which holds this same list, so it maps
                // straight to the Quote for the tapped row.
                Quote obj = quotes.get(position);
                switch (view.getId()) {
                    case R.id.contactbtn:
                        // Only an allow_call value of 1 opens the dialer; ACTION_VIEW with a tel:
                        // URI shows the number without placing the call. Any other value shows a
                        // toast instead.
                        if (obj.getAllow_call() == 1) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("tel:" + obj.getPhone()));
                            startActivity(intent);
                        } else
                            Toast.makeText(getActivity(), "Call not allowed", Toast.LENGTH_SHORT).show();

                        break;
                    case R.id.sharelyt:


                        // Shares the quote's sharable URL as plain text through a system chooser,
                        // with a fixed subject line.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Quotation requested by customer");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, obj.getSharable_url());
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share link!"));
                        break;
                    case R.id.mesaagebtn:
                        // Opens the chat screen with the other party's name and to_id plus the
                        // quote id and title; post_quote is set false for this screen.
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("uname", obj.getUsername());
                        intent.putExtra("uid", obj.getTo_id());
                        intent.putExtra("pid", obj.getQuote_id());
                        intent.putExtra("pname", obj.getTitle());
                        intent.putExtra("post_quote", false);
                        startActivity(intent);
                        break;
                    case R.id.view_videoImg:
                       // Hands the quote's video value to the player activity under the QUOTEVIDEO
                       // key.
                       Intent play_video = new Intent(getActivity(), PlayQuoteVideoActivity.class);
                         play_video.putExtra("QUOTEVIDEO",obj.getQuote_video());
                          startActivity(play_video);
                        break;
                }
            }
        });


        return view;
    }

    public void LoadQuotes() {
        // The spinner is shown before the request is queued and turned off in both the success and
        // the error callback.
        mSwipeRefreshLayout.setRefreshing(true);
        Log.e("TAG", AppURL.URL_RECEIVED_QUOTE);
        StringRequest strreq = new StringRequest(Request.Method.POST, AppURL.URL_RECEIVED_QUOTE, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.e("TAG", response);
                try {
                    JSONObject root = new JSONObject(response);
                    // A status of 200 rebuilds the list, 206 shows the empty layout, and any other
                    // code shows the server-error layout plus a toast. With 206 or another code
                    // the list is not cleared.
                    int code = JSONObjectHandler.getInt(root, "status");

                    if (code == 200) {
                        // Clearing here, only on a 200 response, keeps earlier items visible when
                        // the server reports no data or an error.
                        quotes.clear();
                        JSONArray array = JSONObjectHandler.getJSONArray(root, "received_quotes");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            String id = JSONObjectHandler.getString(object, "id");
                            String user_id = JSONObjectHandler.getString(object, "user_id");
                            String post_title = JSONObjectHandler.getString(object, "post_title");
                            String quote_id = JSONObjectHandler.getString(object, "quote_id");
                            String subcat = JSONObjectHandler.getString(object, "sub_cat");
                            // Splits on commas and trims the spaces around them, so "3, 7,12"
                            // gives ["3","7","12"]. Each piece is later looked up as a category
                            // id.
                            List<String> subcatid = Arrays.asList(JSONObjectHandler.getString(object, "sub_cat_id").split("\\s*,\\s*"));
                            String quote_title = JSONObjectHandler.getString(object, "quote_title");
                            String message = JSONObjectHandler.getString(object, "message");
                            // Unlike the JSONObjectHandler reads, these org.json getters throw
                            // JSONException when a key is absent. The catch below then stops the
                            // loop, and quotes parsed so far stay in the list.
                            String location_id = object.getString("location_id");
                            String location = object.getString("location");
                            int allowcall = object.getInt("allow_call");
                            String phone = JSONObjectHandler.getString(object, "mobile");
                            JSONObjectHandler.getString(object, "created");
                            String to_id = JSONObjectHandler.getString(object, "to_id");
                            String post_id = JSONObjectHandler.getString(object, "post_id");
                            String to_username = JSONObjectHandler.getString(object, "to_name");
                            String  currency_symbol = JSONObjectHandler.getString(object, "currency_symbol");
                            String  price= JSONObjectHandler.getString(object, "price");

                            String featured_img = JSONObjectHandler.getString(object, "featured_img");
                            String quoteVideo = JSONObjectHandler.getString(object, "quote_video");
                            String sharable_url = JSONObjectHandler.getString(object, "sharable_url");

                            List<String> parentLocationNames = new ArrayList<>();

                            // A non-empty location id is parsed to an int and resolved to parent
                            // names in the local database. An empty id adds one empty string
                            // instead, so the get(0) below always has an element on that branch.
                            if (location_id.length()!=0){
                                parentLocationNames.clear();
                                parentLocationNames = db.GetLocationParentName(Integer.parseInt(location_id));
                            }else {
                                parentLocationNames.clear();
                                parentLocationNames.add("");
                            }
                            List<String> subCatNames=new ArrayList<>();
                            // Each sub-category id is resolved to a name from the local database,
                            // keeping the id order. Two ids give two names, which are joined with
                            // a comma below.
                            for(int j=0;j<subcatid.size();j++){
                                subCatNames.add(db.getCategoryName(subcatid.get(j)));
                            }

                            Quote quote = new Quote();
                            quote.setName(post_title);
                            quote.setId(id);
                            quote.setUser_id(user_id);
                            quote.setQuote_id(quote_id);
                            quote.setTitle(quote_title);
                            quote.setMessage(message);
                            // Only the first parent location name is kept, and it is stored
                            // through setLocation_id rather than the raw id.
                            quote.setLocation_id(parentLocationNames.get(0));
                            quote.setLocation(location);
                            quote.setCatid(TextUtils.join(",", subCatNames));
                            quote.setSubcat(subcat);
                            quote.setAllow_call(allowcall);
                            quote.setPhone(phone);
                            // Flags the quote as coming from the received list.
                            quote.setFromReceived(true);
                            quote.setTo_id(to_id);
                            quote.setPost_id(post_id);
                            quote.setUsername(to_username);
                            // The currency symbol is prefixed with no separator, so "$" and "25"
                            // become "$25".
                            quote.setPprice(currency_symbol+price);
                            quote.setImageurl(featured_img);
                            quote.setQuote_video(quoteVideo);
                            quote.setSharable_url(sharable_url);
                            quotes.add(quote);

                        }

                    } else if (code == 206) {
                        // The empty layout is inflated into the RecyclerView's parent, which the
                        // adapter uses when it has no items.
                        mAdapter.setEmptyView(R.layout.empty_items, (ViewGroup) lv.getParent());
                    } else {
                        mAdapter.setEmptyView(R.layout.error_server, (ViewGroup) lv.getParent());
                        Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after every parse outcome, including a caught JSONException, so the spinner
                // always stops and the list is redrawn with whatever was parsed.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the list is left unchanged and the error layout is
                // set as the adapter's empty view.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.setEmptyView(R.layout.error_server, (ViewGroup) lv.getParent());
            }
        }) {

            //passing parameters to post.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes these values into the POST body. The user id and token come
                // from the app-wide controller, the country from preferences, and the coordinates
                // from the fields set in onCreateView.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", AppController.getInstance().getId() + "");
                params.put("token", AppController.getInstance().getPrefManager().getToken());

                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                return params;
            }

        };
        // Queued with a tag on the shared request queue. Volley delivers the callbacks above on
        // the main thread, so they can touch views directly.
        AppController.getInstance().addToRequestQueue(strreq, "getPostsByCategoryId_TAG");
    }

    @Override
    public void onRefresh() {

        // Only hides the refresh indicator; it does not call LoadQuotes, so a pull-down leaves the
        // list contents as they are.
        mSwipeRefreshLayout.setRefreshing(false);
    }

}
