/*
 * Lists quote requests fetched from the server and lets the user message, call, share or play the
 * video of each entry. onCreateView builds the list and, based on the QUOTESID argument, calls one
 * of two LoadQuotes overloads: one fetches every requested quote, the other sends a quotes id to a
 * second endpoint. Each overload posts a form request through the app's Volley queue. On a 200
 * status it clears the shared quotes list, builds one Quote per JSON entry with category names
 * looked up in the local SQLite database, and tells the adapter to redraw. Other statuses and
 * network errors put an empty or error layout into the adapter instead.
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
import online.ixdenex.R;
import online.ixdenex.Services.GoogleLocationService;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuoteRequestedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView lv;
    private QuotesAdapater mAdapter;
    private FloatingActionButton fab;
    private int total_records;
    private int currentpage_number = 0;
    private int delayMillis = 1000;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Backing list handed to the adapter at construction; both loaders clear and refill this same
     * instance before calling notifyDataSetChanged, and the click listener indexes into it by
     * adapter position.
     */
    private List<Quote> quotes;
    /**
     * Local database that turns sub-category ids into names and, in the id-filtered load, a
     * numeric location id into parent location names.
     */
    private SQLiteHandler db;
    private PrefManager prefManager;
    /**
     * Latitude and longitude are read once in onCreateView and sent as lat and long with every
     * request from this view, so later requests reuse the position read at creation.
     */
    private double latitude;
    private double longitude;
    private GoogleLocationService locationHelper;


    public QuoteRequestedFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_quote_requested, container, false);
        prefManager = new PrefManager(getActivity());
        // The location service is read right after it is built; the two values taken here are what
        // both loaders send.
        locationHelper = new GoogleLocationService(getActivity());
        latitude = locationHelper.getLatitude();
        longitude = locationHelper.getLongitude();
        lv = (RecyclerView) rootView.findViewById(R.id.post_lv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        quotes = new ArrayList<>();
        db = new SQLiteHandler(getActivity());
        // The adapter receives the quotes list itself, which is why the loaders mutate that list
        // in place rather than building a new one.
        mAdapter = new QuotesAdapater(getActivity(), quotes);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        lv.setAdapter(mAdapter);



        // Requires an arguments bundle with a QUOTESID string; a missing bundle or key makes this
        // call throw. The value "all" selects the full load, and any other value is passed on as
        // quotes_id.
        if(getArguments().getString("QUOTESID").equals("all")) {

            LoadQuotes();
        }else{
            LoadQuotes(getArguments().getString("QUOTESID"));
        }

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // The position comes from the adapter that holds this same list, so it indexes the
                // entry as of the last rebuild.
                final Quote quote = quotes.get(position);
                switch (view.getId()) {

                    // The chat screen gets the quote's username and to_id as the other party, the
                    // quote id and title as context, and post_quote set to false.
                    case R.id.mesaagebtn:

                        Intent cht = new Intent(getActivity(), ChatActivity.class);
                        cht.putExtra("uname", quote.getUsername());
                        cht.putExtra("uid", quote.getTo_id());
                        cht.putExtra("pid", quote.getQuote_id());
                        cht.putExtra("pname", quote.getTitle());
                        cht.putExtra("post_quote",false);
                        startActivity(cht);

                        break;

                    case R.id.contactbtn:


                        // Only an allow_call value of exactly 1 hands a tel: URI for the stored
                        // phone to ACTION_VIEW; any other value, including 0, shows a toast
                        // instead.
                        if(quote.getAllow_call()==1){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("tel:" + quote.getPhone()));
                            startActivity(intent);
                        }
                        else{
                            Toast.makeText(getActivity(),"Call not allowed",Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case R.id.sharelyt:

                        // Shares the quote's sharable_url as plain text with a fixed subject,
                        // through a chooser so the user picks the target app.
                        Intent sharing = new Intent(android.content.Intent.ACTION_SEND);
                        sharing.setType("text/plain");
                        String shareBody = quote.getSharable_url();

                        String shareSub = "Quotation requested by customer";
                        sharing.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                        sharing.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharing, "Share link!"));

                        break;

                    case R.id.view_videoImg:

                        // Declaring the type as video/mp4 lets the system offer apps that handle
                        // that type for the quote_video URL.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(quote.getQuote_video()), "video/mp4");
                        startActivity(intent);

                        break;
                    default:
                        break;
                }

            }
        });

        return rootView;
    }




    /**
     * Fetches all requested quotes for the current user; the refresh spinner is shown here and
     * stays on until one of the two listeners turns it off.
     */
    public void LoadQuotes() {


        mSwipeRefreshLayout.setRefreshing(true);

        Log.e("TAG URL ",AppURL.URL_REQUESTED_QUOTE);
        StringRequest stringReq = new StringRequest(Request.Method.POST,
                AppURL.URL_REQUESTED_QUOTE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG response ",response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    int status = JSONObjectHandler.getInt(jObj, "status");
                    // A status of 200 rebuilds the list, 206 shows the empty layout, and any other
                    // status shows the server error layout plus a toast.
                    if (status == 200) {

                        // Clearing before the loop makes a 200 answer replace the list rather than
                        // append to it.
                        quotes.clear();
                        JSONArray feedArray = JSONObjectHandler.getJSONArray(jObj, "requested_quotes");
                        for (int i = 0; i < feedArray.length(); i++) {
                            JSONObject feedObj = feedArray.getJSONObject(i);

                            String id = JSONObjectHandler.getString(feedObj, "id");
                            String user = JSONObjectHandler.getString(feedObj, "user_id");
                            String quote_id = JSONObjectHandler.getString(feedObj, "quote_id");
                            String author = JSONObjectHandler.getString(feedObj, "name");
                            String subcat = JSONObjectHandler.getString(feedObj, "sub_cat");
                            // Splits on commas with any surrounding whitespace, e.g. "3, 7 ,12"
                            // becomes "3", "7" and "12".
                            List<String> subcat_id = Arrays.asList(JSONObjectHandler.getString(feedObj, "sub_cat_id").split("\\s*,\\s*"));
                            String title = JSONObjectHandler.getString(feedObj, "quote_title");
                            String message = JSONObjectHandler.getString(feedObj, "message");
                            // These direct org.json reads throw JSONException when the key is
                            // missing or not convertible, which ends the loop through the catch
                            // below, leaving entries added so far in the list.
                            int allow_call = feedObj.getInt("allow_call");
                            String location_id = feedObj.getString("location_id");
                            String location_name = feedObj.getString("location");
                            String phone = JSONObjectHandler.getString(feedObj, "mobile");
                            String ReqDate = JSONObjectHandler.getString(feedObj, "created_at");
                            String to_id = JSONObjectHandler.getString(feedObj, "to_id");
                            String quote_video = JSONObjectHandler.getString(feedObj, "quote_video");
                            String sharable_id = JSONObjectHandler.getString(feedObj, "sharable_id");
                            String sharable_url = JSONObjectHandler.getString(feedObj, "sharable_url");

                            List<String> res = new ArrayList<>();
                            // Each sub-category id is looked up in the local database, keeping the
                            // order of the ids in the response.
                            for (int k = 0; k < subcat_id.size(); k++) {
                                res.add(db.getCategoryName(subcat_id.get(k)));
                                Log.e("TAG", db.getCategoryName(subcat_id.get(k)));
                                Log.e("TAG2", subcat_id.get(k));
                            }



                            Quote item = new Quote();
                            item.setName(author);
                            item.setId(id);
                            item.setUser_id(user);
                            item.setQuote_id(quote_id);
                            item.setTo_id(to_id);
                            item.setTitle(title);
                            item.setMessage(message);
                            item.setLocation_id(location_id);
                            item.setLocation(location_name);
                            // The looked-up names are stored as one comma-joined string, e.g. ids
                            // "3" and "7" give something like "Paint,Tiles".
                            item.setCatid(TextUtils.join(",", res));
                            item.setSubcat(subcat);
                            item.setFromReceived(false);
                            item.setAllow_call(allow_call);
                            item.setPhone(phone);
                            item.setQuote_video(quote_video);
                            item.setSharable_url(sharable_url);

                            quotes.add(item);

                        }

                    } else if(status == 206){

                        // The adapter shows the empty-items layout in the list's parent.
                        mAdapter.setEmptyView(R.layout.empty_items, (ViewGroup) lv.getParent());
                    }
                    else {
                        mAdapter.setEmptyView(R.layout.error_server, (ViewGroup) lv.getParent());
                        Toast.makeText(getActivity(),"Something Went Wrong", Toast.LENGTH_SHORT).show();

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
                // On a network or server error the list is left unchanged; only the spinner stops
                // and the error layout is set.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.setEmptyView(R.layout.error_server, (ViewGroup) lv.getParent());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the POST body; the fields are the user id,
                // session token, country id and the position captured in onCreateView.
                HashMap<String, String> params = new HashMap<String, String>();
                // Concatenating with an empty string turns the stored id into its string form.
                params.put("user_id", ""+ AppController.getInstance().getId());
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));



                // Only the parameter names are logged so the token stays out of the log
                Log.e("TAG PARAMS ", params.keySet().toString());
                return params;
            }

        };

        // The request is queued on the app-wide queue under this tag.
        AppController.getInstance().addToRequestQueue(stringReq, "getPostsByCategoryId_TAG");
    }



    /**
     * Same flow as the full load, but posts a quotes id to the shareable-quote endpoint and also
     * resolves parent location names for each entry.
     */
    public void LoadQuotes(final String quotes_id) {


        mSwipeRefreshLayout.setRefreshing(true);

        Log.e("TAG URL ",AppURL.URL_SHARABLE_QUOTE);
        StringRequest stringReq = new StringRequest(Request.Method.POST,
                AppURL.URL_SHARABLE_QUOTE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                    Log.e("TAG response ",response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    int status = JSONObjectHandler.getInt(jObj, "status");
                    if (status == 200) {

                        quotes.clear();
                        JSONArray feedArray = JSONObjectHandler.getJSONArray(jObj, "requested_quotes");
                        for (int i = 0; i < feedArray.length(); i++) {
                            JSONObject feedObj = feedArray.getJSONObject(i);

                            String id = JSONObjectHandler.getString(feedObj, "id");
                            String user = JSONObjectHandler.getString(feedObj, "user_id");
                            String quote_id = JSONObjectHandler.getString(feedObj, "quote_id");
                            String author = JSONObjectHandler.getString(feedObj, "name");
                            String subcat = JSONObjectHandler.getString(feedObj, "sub_cat");
                            // Same comma split as the full load, e.g. "3, 7" becomes "3" and "7".
                            List<String> subcat_id = Arrays.asList(JSONObjectHandler.getString(feedObj, "sub_cat_id").split("\\s*,\\s*"));
                            String title = JSONObjectHandler.getString(feedObj, "quote_title");
                            String message = JSONObjectHandler.getString(feedObj, "message");
                            // Missing or non-numeric values for these keys throw JSONException and
                            // stop the loop through the catch.
                            int allow_call = feedObj.getInt("allow_call");
                            String location_id = feedObj.getString("location_id");
                            String location_name = feedObj.getString("location");
                            String phone = JSONObjectHandler.getString(feedObj, "mobile");
                            String ReqDate = JSONObjectHandler.getString(feedObj, "created");
                            String to_id = JSONObjectHandler.getString(feedObj, "to_id");
                            String quote_video = JSONObjectHandler.getString(feedObj, "quote_video");
                            String sharable_url = JSONObjectHandler.getString(feedObj, "sharable_url");

                            List<String> res = new ArrayList<>();
                            // Sub-category ids become names through the local database in the same
                            // order.
                            for (int k = 0; k < subcat_id.size(); k++) {
                                res.add(db.getCategoryName(subcat_id.get(k)));
                                Log.e("TAG",db.getCategoryName(subcat_id.get(k)));
                                Log.e("TAG2",subcat_id.get(k));
                            }


                            List<String> parentLocationNames = new ArrayList<String>();
                            // A non-empty location id must be numeric: parseInt throws
                            // NumberFormatException otherwise, which the generic catch below
                            // swallows after entries so far were added.
                            if(location_id.length()!=0){
                                parentLocationNames.clear();
                                parentLocationNames = db.GetLocationParentName(Integer.parseInt(location_id));
                            }else{
                                parentLocationNames.clear();
                                // An empty location id yields a one-element list so the later
                                // get(0) has an entry to read.
                                parentLocationNames.add("");
                            }

                            Quote item = new Quote();
                            item.setName(author);
                            // The quote's author is the chat partner of the message button.
                            item.setUsername(author);
                            item.setId(id);
                            item.setUser_id(user);
                            item.setQuote_id(quote_id);
                            item.setTo_id(to_id);
                            item.setTitle(title);
                            item.setMessage(message);
                            item.setLocation_id(parentLocationNames.get(0));
                            item.setLocation(location_name);
                            item.setCatid(TextUtils.join(",", res));
                            item.setSubcat(subcat);
                            item.setFromReceived(false);
                            item.setAllow_call(allow_call);
                            item.setPhone(phone);
                            item.setQuote_video(quote_video);
                            item.setSharable_url(sharable_url);

                            quotes.add(item);

                        }

                    } else if(status == 206){

                        // A 206 status shows the empty-items layout without clearing the list.
                        mAdapter.setEmptyView(R.layout.empty_items, (ViewGroup) lv.getParent());
                    }
                    else {
                        mAdapter.setEmptyView(R.layout.error_server, (ViewGroup) lv.getParent());
                        Toast.makeText(getActivity(),"Something Went Wrong", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These run whether parsing succeeded or not, so the spinner always stops after a
                // response.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A request failure stops the spinner and shows the server error layout.
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.setEmptyView(R.layout.error_server, (ViewGroup) lv.getParent());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", ""+ AppController.getInstance().getId());
                // quotes_id carries the QUOTESID argument given in onCreateView; the other fields
                // match the full load.
                params.put("quotes_id", quotes_id);
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));



                // Only the parameter names are logged so the token stays out of the log
                Log.e("TAG PARAMS ", params.keySet().toString());
                return params;
            }

        };

        // Queued under its own tag on the shared request queue.
        AppController.getInstance().addToRequestQueue(stringReq, "URL_SHARABLE_QUOTE");
    }


    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(false);
    }



}
