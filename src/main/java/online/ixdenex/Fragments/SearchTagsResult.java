/*
 * Runs a tag search as the user types and lists the matching categories, each with its ad count,
 * through SearchListAdapter. Each text change cancels any queued request tagged "searchreq" and
 * posts the query to the tag-search endpoint, together with the country, the
 * ward/area/region/county filters and the coordinates. The filters start at "0" and are set from
 * the SelectLocation result for request 198. The filter_x control resets them to "0". Tapping a
 * category sends the query and the same filters in a Bundle to SearchListingFragment, which
 * replaces this fragment.
 */
package online.ixdenex.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import online.ixdenex.Adapter.SearchListAdapter;
import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Model.SearchModel;
import online.ixdenex.R;
import online.ixdenex.SearchActivity;
import online.ixdenex.SelectLocation;
import online.ixdenex.Services.GoogleLocationService;
import online.ixdenex.Views.LmkTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTagsResult extends Fragment {
    private SearchListAdapter mAdapter;
    private List<SearchModel> ads;
    private RecyclerView lv;
    private String TAG = "SearchActivity";
    private InputMethodManager imm;
    private EditText SearchField;
    private View rootView;
    private LmkTextView searchTv;
    private TextView XMark;
    private ProgressBar pb;
    private PrefManager prefManager;
    private AdView mAdView;
    /**
     * Supplies latitude and longitude only once, in onCreateView; they are not read again, so
     * every search sends the position known when the view was created.
     */
    GoogleLocationService locationHelper;
    double latitude;
    double longitude;
    private TextView filter_location,filter_x;
    private String selectedLocation;
    /**
     * Each filter holds a location id as a string, with "0" meaning not set. The same strings go
     * into every search request and into the Bundle for SearchListingFragment.
     */
    private String ward="0", area="0", region="0",county="0";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_search_tags_result, container, false);
        // Used only to hide the soft keyboard before the location picker opens.
        imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        prefManager = new PrefManager(getActivity());
        locationHelper = new GoogleLocationService(getActivity());
        latitude = locationHelper.getLatitude();
        longitude = locationHelper.getLongitude();
        SearchField = (EditText) rootView.findViewById(R.id.search_field);
        XMark = (TextView) rootView.findViewById(R.id.search_x);
        filter_location= (TextView) rootView.findViewById(R.id.filter_location);
        filter_x= (TextView) rootView.findViewById(R.id.filter_x);
        pb = (ProgressBar) rootView.findViewById(R.id.progressBar2);
        searchTv = (LmkTextView) rootView.findViewById(R.id.seach_instruction_tv);
        ads = new ArrayList<>();
        lv = (RecyclerView) rootView.findViewById(R.id.searchlist);
        mAdapter = new SearchListAdapter(getActivity(), ads);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        lv.setLayoutManager(new LinearLayoutManager(getActivity()));
        lv.setAdapter(mAdapter);
        mAdView=(AdView)rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SearchModel model = ads.get(position);
            }
        });
        // The filter label starts as the stored country name, and filter_x restores it to that
        // name.
        filter_location.setText(prefManager.getLocationContry());

        filter_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                PermissionListener permissionlistener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                            Intent intent = new Intent(getActivity(), SelectLocation.class);
                            intent.putExtra("ACTION", "Search");

                            // Sends the most specific filter that is set, checked in the order
                            // ward, area, region, county, and then the stored country id. ISCONTRY
                            // is true only for the country fallback. Example: county "5", region
                            // "12", area "0", ward "0" gives LOCATION "12" with ISCONTRY false. If
                            // every filter and the country id are "0", neither extra is added.
                            if (!ward.equals("0")) {
                                intent.putExtra("LOCATION", ward);
                                intent.putExtra("ISCONTRY", false);
                            } else if (!area.equals("0")) {
                                intent.putExtra("LOCATION", area);
                                intent.putExtra("ISCONTRY", false);
                            } else if (!region.equals("0")) {
                                intent.putExtra("LOCATION", region);
                                intent.putExtra("ISCONTRY", false);
                            } else if (!county.equals("0")) {
                                intent.putExtra("LOCATION", county);
                                intent.putExtra("ISCONTRY", false);
                            } else if (!prefManager.getContryId().equals("0")) {
                                intent.putExtra("LOCATION", String.valueOf(prefManager.getContryId()));
                                intent.putExtra("ISCONTRY", true);
                            }
                            // 198 is the request code that onActivityResult matches to read the
                            // picked location.
                            startActivityForResult(intent, 198);

                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                    }
                };

                // The picker opens only after both coarse and fine location are granted; the
                // denial callback is empty, so a refusal leaves the screen as it was.
                TedPermission.with(getActivity())
                        .setPermissionListener(permissionlistener)
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                        .check();

            }
        });
        XMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires onTextChanged at once, which cancels pending searches, clears
                // the list and makes the X visible, so hiding the X must come after this call.
                SearchField.setText("");
                ads.clear();
                mAdapter.notifyDataSetChanged();
                searchTv.setVisibility(View.VISIBLE);
                searchTv.setText("Enter your keyword to search.");
                XMark.setVisibility(View.GONE);

            }
        });
        filter_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Clearing the filters reruns the search with the current text, even when that
                 // text is empty.
                 ward = "0";
                 area = "0";
                 region = "0";
                 county ="0";
                 filter_location.setText(null);
                filter_x.setVisibility(View.GONE);
                filter_location.setText(prefManager.getLocationContry());
                getSearchByTag(SearchField.getText().toString());
            }
        });
        // setOnItemClickListener keeps only this later listener.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SearchModel model = ads.get(position);
                String catid = model.getCategoryid();
                String stext = model.getSearchtext();
                // The Bundle is stored on the host through setB and also passed as the new
                // fragment's arguments; the cast requires the host to be SearchActivity.
                Bundle b = new Bundle();
                b.putString("catid", catid);
                b.putString("tag", stext);
                b.putString("country_id", String.valueOf(prefManager.getContryId()));
                b.putString("state_id", county);
                b.putString("city_id", region);
                b.putString("area_id", area);
                b.putString("ward_id", ward);
                ((SearchActivity) getActivity()).setB(b);
                SearchListingFragment slst = new SearchListingFragment();
                slst.setArguments(b);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.datacontainer, slst);
                fragmentTransaction.commit();
            }
        });

        SearchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every character. Cancelling "searchreq" first means Volley does not
                // deliver the responses of earlier queries, so the list normally reflects only the
                // latest text.
                XMark.setVisibility(View.VISIBLE);
                AppController.getInstance().cancelPendingRequests("searchreq");
                String query = s.toString();
                // A query of only spaces counts as empty, but a non-empty query is sent untrimmed.
                if (query.trim().length() > 0) {
                    pb.setVisibility(View.VISIBLE);
                    searchTv.setVisibility(View.GONE);
                    getSearchByTag(query);
                } else {
                    pb.setVisibility(View.GONE);
                    ads.clear();
                    mAdapter.notifyDataSetChanged();
                    searchTv.setVisibility(View.VISIBLE);
                    searchTv.setText("Enter your keyword to search.");

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return rootView;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case (198) : {
                if (resultCode == Activity.RESULT_OK) {

                    // getIntExtra defaults to 0, so a missing extra becomes "0", the same as
                    // unset; for example, a state of 7 becomes "7".
                    county = data.getIntExtra("state", 0)+"";
                    region = data.getIntExtra("city", 0)+"";
                    area = data.getIntExtra("area", 0)+"";
                    // The picker result carries no ward, so any earlier ward is dropped and the
                    // area becomes the most specific filter.
                    ward = "0";
                    selectedLocation = data.getStringExtra("locationname");
                    filter_location.setText(selectedLocation);
                    filter_x.setVisibility(View.VISIBLE);
                    // Reruns the search with the current text so the list matches the new
                    // location.
                    getSearchByTag(SearchField.getText().toString());
                }
                break;
            }
        }
    }
    public void getSearchByTag(final String searchquery) {
        // Hides the list and the hint until a callback arrives; the success, parse-error and
        // network-error paths all show the list again.
        pb.setVisibility(View.VISIBLE);
        lv.setVisibility(View.GONE);
        searchTv.setVisibility(View.GONE);
        int len = searchquery.length();
        Log.e(TAG, AppURL.URL_SEARCH_BY_TAG);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppURL.URL_SEARCH_BY_TAG, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pb.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
                Log.e("TAg", response);
                try {
                    JSONObject root = new JSONObject(response);
                    int status = root.getInt("status");
                    Log.e("status", "" + status);
                    // Status 200 rebuilds the list, 202 clears it and shows the prompt, and 206
                    // clears it and shows "Data not found". Any other status leaves the previous
                    // rows in place.
                    if (status == 200) {
                        ads.clear();
                        JSONArray cat = root.getJSONArray("category");
                        for (int i = 0; i < cat.length(); i++) {
                            JSONObject jObj = cat.getJSONObject(i);
                            SearchModel model = new SearchModel();
                            // Each row keeps the query it came from, so a tap passes this tag
                            // rather than whatever the field holds by then.
                            model.setSearchtext(searchquery);
                            String categoryid = jObj.getString("category_id");
                            // Example: category_name "Cars" with total_count 14 gives the row text
                            // " in Cars (14 ads)".
                            String catText = jObj.getString("category_name")+" ("
                                    +jObj.getString("total_count") + " ads)";
                            model.setCategorytext(" in " + catText);
                            model.setCategoryid(categoryid);
                            ads.add(model);
                        }
                    } else if (status == 202) {
                        ads.clear();
                        mAdapter.notifyDataSetChanged();
                        searchTv.setVisibility(View.VISIBLE);
                        searchTv.setText("Enter your keyword to search.");
                    } else if (status == 206) {
                        ads.clear();
                        mAdapter.notifyDataSetChanged();
                        searchTv.setVisibility(View.VISIBLE);
                        searchTv.setText("Data not found");
                    }
                } catch (JSONException e) {
                    // If parsing fails partway through the loop, the rows added before the failure
                    // stay in ads and are shown by the notify below.
                    pb.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
                // Runs after every branch, including a parse failure, so the adapter always
                // redraws from ads.
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list reappears with its previous contents and the error
                // message is toasted.
                pb.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
                Log.e(TAG, "Login Error: " + error.getMessage());
                Toast.makeText(getActivity(),
                        error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when the request is sent, so the filter fields are read
                // at that moment and not when the request was queued. location_id comes from
                // AppController.
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", searchquery);
                params.put("location_id",""+AppController.getInstance().getLocationid());
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("state_id", county);
                params.put("city_id", region);
                params.put("area_id", area);
                params.put("ward_id", ward);
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                Log.e(TAG, params.toString());
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "searchreq");
    }
}
