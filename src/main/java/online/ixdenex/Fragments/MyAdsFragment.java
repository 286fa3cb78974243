/*
 * Lists the logged-in user's own ads in a two-column grid and lets the user edit each ad, delete
 * it, or toggle whether it is sold. onCreateView reads the user id and the device location once,
 * starts the loading animation, starts getMyAds, and wires the adapter and click handlers to the
 * shared ads list. onResume fetches again, so the list is reloaded each time the screen comes back
 * to the foreground. getMyAds posts to the my-ads endpoint and rebuilds ads from the JSON reply.
 * DoMarkAsSold posts a status change after the local item has already been updated. Both requests
 * branch on the reply's status field: 200 is success, 206 shows the empty view, 209 opens login,
 * and anything else shows a toast.
 */
package online.ixdenex.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import online.ixdenex.Adapter.MyAdListAdapter;
import online.ixdenex.AddPostActivity;
import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.Helper.SessionManager;
import online.ixdenex.LoginActivity;
import online.ixdenex.Model.AdListModel;
import online.ixdenex.MyAdDetailActivity;
import online.ixdenex.R;
import online.ixdenex.Services.GoogleLocationService;
import online.ixdenex.Views.LmkTextView;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAdsFragment extends Fragment {

    private RecyclerView lv;
    /**
     * Backing list for the grid. The click handlers index into it by adapter position, so it must
     * hold the same items in the same order that the adapter shows.
     */
    private List<AdListModel> ads;
    private MyAdListAdapter mAdapter;
    /**
     * Source of the country id sent with both requests.
     */
    private PrefManager prefManager;
    private StaggeredGridLayoutManager gaggeredGridLayoutManager;
    private LinearLayout loadinglyt;
    private ImageView loadingiv;
    private SessionManager session;
    private SQLiteHandler db;
    private GoogleLocationService locationHelper;
    /**
     * Captured once in onCreateView from the location helper and sent with every request. They are
     * not refreshed on resume.
     */
    private double latitude, longitude;
    private View notDataView;
    /**
     * Read from the local user record in onCreateView; both requests put it into their parameters.
     */
    private String user_id;
    private ProgressBar mProgressBar;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_ads, container, false);


        prefManager = new PrefManager(getActivity());
        locationHelper=new GoogleLocationService(getActivity());
        session=new SessionManager(getActivity());
        // The location is read once, when the view is created.
        latitude=locationHelper.getLatitude();
        longitude=locationHelper.getLongitude();

        loadinglyt = (LinearLayout) v.findViewById(R.id.loading_lyt);
        loadingiv = (ImageView) v.findViewById(R.id.loading_iv);
        // The loading animation starts at inflate time. The overlay around it is shown and hidden
        // by the requests, not here.
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_scale);
        loadingiv.startAnimation(hyperspaceJumpAnimation);

        db = new SQLiteHandler(getActivity());

        // The user id for both requests comes from the locally stored user record, under the key
        // "userid".
        HashMap<String, String> user = db.getuserdetails();

        user_id = user.get("userid");
        Log.e("ID", user_id);
        ads = new ArrayList<>();
        lv = v.findViewById(R.id.ads_lv);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        // Two columns with vertical scrolling. Items of different heights are packed per column
        // instead of being aligned in rows.
        gaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        lv.setLayoutManager(gaggeredGridLayoutManager);
        lv.setItemAnimator(new DefaultItemAnimator());

        // The fetch starts before mAdapter is created. mAdapter is only used inside the response
        // callback, which Volley delivers on the main thread, so that callback can only run after
        // onCreateView has returned and the adapter exists.
        getMyAds(user_id);

        mAdapter = new MyAdListAdapter(getActivity(), ads);
        // ALPHAIN fades each item in when it first appears.
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        lv.setAdapter(mAdapter);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is captured before any dialog opens, so the confirm handlers act on
                // this object even if the list is reloaded while the dialog is showing.
                final AdListModel alm = ads.get(position);
                // Only the edit, trash and sold-label child views are handled here; taps on the
                // rest of the card go to the item click listener below.
                switch (view.getId()) {
                    case R.id.edit_icon:
                        // Edit is confirmed first. Logged-in users go to AddPostActivity in update
                        // mode with the ad's values as extras; otherwise the login screen opens
                        // for a result with request code 1.
                        new AlertDialog.Builder(getActivity())
                                .setMessage("This can not be undone. Are you sure you want to edit?")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (session.isLoggedIn()) {
                                            try {
                                                Intent intent = new Intent(getActivity(), AddPostActivity.class);
                                                // Action "UPDATEADS" together with post_id marks
                                                // this as an update of an existing ad; the other
                                                // extras carry the ad's current values. Keys such as
                                                // "descriptiion" are used exactly as written.
                                                intent.putExtra("ACTION", "UPDATEADS");
                                                intent.putExtra("post_id", alm.getProductId());
                                                intent.putExtra("parentcat", alm.getParentcat());
                                                intent.putExtra("childcat", alm.getChildcat());
                                                intent.putExtra("title", alm.getProductName());
                                                intent.putExtra("descriptiion", alm.getDescription());
                                                intent.putExtra("tags", alm.getTags());
                                                intent.putExtra("location", alm.getCity());
                                                intent.putExtra("address", alm.getAddress());
                                                intent.putExtra("phone", alm.getPhone_no());
                                                intent.putExtra("price", alm.getProductPrice());
                                                intent.putExtra("currency_symbol", alm.getCurrency_symbol());
                                                intent.putExtra("contact_for_price", alm.getContact_for_price());
                                                intent.putExtra("hide_phone", alm.getHide_phone());
                                                intent.putExtra("hide_email", alm.getHide_email());
                                                intent.putExtra("hide_address", alm.getHide_address());
                                                intent.putExtra("cover_image", alm.getCover_image());
                                                intent.putExtra("gallery", alm.getGallery());
                                                intent.putExtra("video_url", alm.getVideo_url());
                                                intent.putExtra("latitude", alm.getLatitude());
                                                intent.putExtra("longitude", alm.getLongitude());
                                                intent.putExtra("parent_category", alm.getParent_category());
                                                intent.putExtra("category", alm.getCategory());
                                                intent.putExtra("ward_id", alm.getWard_id());
                                                intent.putExtra("area_id", alm.getArea_id());
                                                // The stored region id goes out as "city_id" and the
                                                // county id as "state_id". This mirrors getMyAds,
                                                // which stored the reply's city_id with setRegion_id
                                                // and state_id with setCounty_id.
                                                intent.putExtra("city_id", alm.getRegion_id());
                                                intent.putExtra("state_id", alm.getCounty_id());
                                                intent.putExtra("country_id", alm.getCountry_id());
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.getStackTrace();
                                            }
                                        } else {
                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                            startActivityForResult(intent, 1);
                                        }
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                        break;
                    // Delete also asks for confirmation, and the dialog cannot be dismissed
                    // without choosing Yes or No.
                    case R.id.trash_icon:
                        new AlertDialog.Builder(getActivity())
                                .setMessage("This can not be undone. Are you sure you want to delete?")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Deletion is handed to AppController, and the item is
                                        // removed locally at once without waiting for a reply.
                                        // remove(alm) finds the captured object by equals, not by
                                        // position.
                                        AppController.getInstance().DeleteMyad(alm.getProductId());
                                        ads.remove(alm);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                        break;
                    case R.id.mark_soldtv:
                        // The label text of the tapped view decides the direction. Exactly "MARK
                        // AS SOLD" means the ad is currently for sale; any other text takes the
                        // "make available again" path.
                        LmkTextView markassold = (LmkTextView) view.findViewById(R.id.mark_soldtv);
                        if(markassold.getText().toString().equals("MARK AS SOLD")) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("Are you sure you want to mark this item as sold?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Status 5 is set and the grid redrawn before the
                                            // request goes out, so the new state shows
                                            // immediately.
                                            alm.setStatus(5);
                                            mAdapter.notifyDataSetChanged();
                                            DoMarkAsSold(alm.getProductId(), AppURL.URL_MARK_AS_SOLD);

                                        }
                                    })
                                    .setNegativeButton("No", null)
                                    .show();
                        }
                        else{
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("Do you want it to available for sale?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Status 1 is the value set when the ad is made
                                            // available again. The order is the same as the sold
                                            // path: local change first, request after.
                                            alm.setStatus(1);
                                            mAdapter.notifyDataSetChanged();
                                            // Same method as the sold path with a different URL.
                                            // DoMarkAsSold picks its toast text by comparing this
                                            // URL.
                                            DoMarkAsSold(alm.getProductId(), AppURL.URL_MARK_AS_UNSOLD);

                                        }
                                    })
                                    .setNegativeButton("No", null)
                                    .show();
                        }
                        break;
                }

            }

        });

        // A tap anywhere else on a card opens the detail screen, passing only the post id.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AdListModel alm = ads.get(position);
                String postid = alm.getProductId();
                Intent intent = new Intent(getContext(), MyAdDetailActivity.class);
                intent.putExtra("postid", postid);
                startActivity(intent);

            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the first one right after onCreateView, so the
        // first display issues two fetches. Each reply clears ads before refilling it on the main
        // thread, so the two replies do not add duplicate items.
        getMyAds(user_id);
    }

    /**
     * Posts a sold or unsold change for one post, with url choosing the direction. The caller has
     * already updated the item locally, so the reply only produces feedback.
     */
    private void DoMarkAsSold(final String postid, final String url) {

        Log.e("TAG", AppURL.URL_MARK_AS_SOLD);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("TAG", response);
                // The overlay is hidden before the context check, so it is cleared even when the
                // fragment has already detached.
                loadinglyt.setVisibility(View.GONE);
                // the user may have left the screen before the answer came
                if (getContext() == null) return;
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Reply codes: 200 is success, 206 shows the empty-items view, 209 means the
                    // session expired and sends the user to login, and anything else shows a
                    // generic toast.
                    int response_status = JSONObjectHandler.getInt(jObj, "status");

                    if (response_status == 200) {
                        // The URL passed in, not the item's new status, decides which success
                        // message is shown.
                        if(AppURL.URL_MARK_AS_SOLD.equals(url))
                            Toast.makeText(getContext(), "Item Successfully marked as sold.", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getContext(), "Item Successfully marked as unsold.", Toast.LENGTH_SHORT).show();
                    } else if (response_status == 206) {
                        // Attaches the empty-items layout inside the grid's parent, the same view
                        // getMyAds uses for an empty list.
                        mAdapter.setEmptyView(R.layout.empty_items, (ViewGroup) lv.getParent());
                    } else if (response_status == 209) {
                        //session expired
                        Toast.makeText(getActivity(), "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // Request code 1, the same as the edit path's login.
                        startActivityForResult(intent, 1);
                    } else {
                        Toast.makeText(getActivity(), "Something went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network and HTTP errors only hide the overlay; the list and the item's local
                // status stay as they are.
                loadinglyt.setVisibility(View.GONE);
            }
        }) {

            /**
             * Form parameters of the request
             * */
            @Override
            protected Map<String, String> getParams() {
                // Volley builds these parameters when it sends the request, so the token and
                // country id are read at send time. Latitude and longitude are the fields captured
                // in onCreateView.
                Map<String, String> params = new HashMap<>();

                params.put("user_id", user_id);
                params.put("post_id", postid);
                // The token comes from the shared AppController's PrefManager, while the country
                // id uses this fragment's own prefManager.
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                Log.e("TAG", params.keySet().toString());
                return params;
            }

        };

        // The tag "jobj_req" is shared with the getMyAds request.
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }

    //fetch the user's ads
    private void getMyAds(final String user_id) {

        // The overlay is shown at the start and hidden by whichever callback runs.
        loadinglyt.setVisibility(View.VISIBLE);

        Log.e("TAG", AppURL.URL_MY_ADS);

        // A POST to the my-ads endpoint; the reply is handled as a plain string and parsed into
        // JSON inside onResponse.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppURL.URL_MY_ADS, new Response.Listener<String>() {

            @Override

            public void onResponse(String response) {
                Log.e("TAG", response);
                // The list is cleared before parsing, so every reply replaces the whole list. On a
                // 206, 209 or other non-200 reply, the grid is left empty.
                ads.clear();
                mAdapter.notifyDataSetChanged();
                loadinglyt.setVisibility(View.GONE);
                try {

                    JSONObject jObj = new JSONObject(response);
                    int response_status = JSONObjectHandler.getInt(jObj, "status");

                    if (response_status == 200) {

                        // Each element of "data" becomes one AdListModel, added in reply order.
                        JSONArray jsnaray = JSONObjectHandler.getJSONArray(jObj, "data");
                        for (int k = 0; k < jsnaray.length(); k++) {

                            JSONObject obj_one = jsnaray.getJSONObject(k);
                            String category_name = JSONObjectHandler.getString(obj_one, "category_name");
                            String parent_category_name = JSONObjectHandler.getString(obj_one, "parent_category_name");
                            String price = JSONObjectHandler.getString(obj_one, "price");
                            String currency_symbol = JSONObjectHandler.getString(obj_one, "currency_symbol");
                            String city = JSONObjectHandler.getString(obj_one, "city");
                            String address = JSONObjectHandler.getString(obj_one, "address");
                            String tags = JSONObjectHandler.getString(obj_one, "tags");
                            String description = JSONObjectHandler.getString(obj_one, "description");
                            String phone_no = JSONObjectHandler.getString(obj_one, "phone_no");
                            String contact_for_price = JSONObjectHandler.getString(obj_one, "contact_for_price");
                            // contact_for_price "1" forces the price to "0". For example, an ad
                            // with price "500" and contact_for_price "1" is stored with price "0",
                            // while contact_for_price keeps "1".
                            if (contact_for_price.equals("1"))
                                price="0";
                            String hide_phone=JSONObjectHandler.getString(obj_one, "hide_phone");
                            String hide_email=JSONObjectHandler.getString(obj_one, "hide_email");

                            // The inner try covers the fields from hide_address onward, so an
                            // exception there skips only this ad. Fields read above it are outside
                            // this try; an error there ends the whole loop in the outer catch, and
                            // ads already added stay in the list.
                            try {
                                String hide_address= JSONObjectHandler.getString(obj_one, "hide_address");
                                String StrName = StringEscapeUtils.unescapeJava(JSONObjectHandler.getString(obj_one, "title"));
                                String product_id = JSONObjectHandler.getString(obj_one, "post_id");
                                String StrViewcnt = JSONObjectHandler.getString(obj_one, "total_view");

                                String imageUrl = JSONObjectHandler.getString(obj_one, "cover_image");

                                String gallery = JSONObjectHandler.getString(obj_one, "gallery");
                                String video_url = JSONObjectHandler.getString(obj_one, "video_url");

                                String latitude = JSONObjectHandler.getString(obj_one, "latitude");
                                String longitude = JSONObjectHandler.getString(obj_one, "longitude");
                                String parent_category = JSONObjectHandler.getString(obj_one, "parent_category_id");
                                String category = JSONObjectHandler.getString(obj_one, "category_id");
                                String ward_id = JSONObjectHandler.getString(obj_one, "ward_id");
                                String area_id = JSONObjectHandler.getString(obj_one, "area_id");
                                String city_id = JSONObjectHandler.getString(obj_one, "city_id");
                                String state_id = JSONObjectHandler.getString(obj_one, "state_id");
                                String country_id = JSONObjectHandler.getString(obj_one, "country_id");
                                // This status is what the sold toggle later overwrites locally
                                // with 5 or 1.
                                int status=JSONObjectHandler.getInt(obj_one,"status");

                                // Featured is true only for the exact string "1"; "0", "true" or
                                // any other value gives false.
                                Boolean is_featured=JSONObjectHandler.getString(obj_one,"featured").equals("1");
                                AdListModel alm = new AdListModel();
                                alm.setProductName(StrName);
                                alm.setProductPrice(price);
                                alm.setImageUrl(imageUrl);
                                alm.setProductId(product_id);
                                // The user's own ads are never marked as favourites.
                                alm.setFav(false);
                                alm.setFeatured(is_featured);
                                alm.setViewcnt(StrViewcnt);
                                alm.setStatus(status);

                                alm.setCurrency_symbol(currency_symbol);
                                alm.setParentcat(parent_category_name);
                                alm.setChildcat(category_name);
                                alm.setCity(city);
                                alm.setAddress(address);
                                alm.setTags(tags);
                                alm.setDescription(description);
                                alm.setPhone_no(phone_no);
                                alm.setContact_for_price(contact_for_price);
                                alm.setHide_phone(hide_phone);
                                alm.setHide_email(hide_email);
                                alm.setHide_address(hide_address);
                                // The cover image URL is stored twice: as imageUrl for the card
                                // and as cover_image for the edit extras.
                                alm.setCover_image(imageUrl);
                                alm.setGallery(gallery);
                                alm.setVideo_url(video_url);
                                alm.setLatitude(latitude);
                                alm.setLongitude(longitude);
                                alm.setParent_category(parent_category);
                                alm.setCategory(category);
                                alm.setWard_id(ward_id);
                                alm.setArea_id(area_id);
                                // The reply's city_id is kept as the region id and state_id as the
                                // county id; the edit handler maps them back under their reply
                                // names.
                                alm.setRegion_id(city_id);
                                alm.setCounty_id(state_id);
                                alm.setCountry_id(country_id);
                                ads.add(alm);
                                // The adapter is notified after every add, so the grid updates
                                // once per item rather than once per reply.
                                mAdapter.notifyDataSetChanged();
                            }
                            catch (Exception e){
                                // a bad entry is skipped; the remaining ones are still parsed
                                e.printStackTrace();
                                continue;
                            }
                        }
                    } else if (response_status == 206) {

                        // 206 means no ads. The list was already cleared above, and the adapter
                        // now shows the empty-items layout inside the grid's parent.
                        mAdapter.setEmptyView(R.layout.empty_items, (ViewGroup) lv.getParent());
                    } else if (response_status == 209) {
                        //session expired
                        Toast.makeText(getActivity(), "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // Request code 1, the same as the other login launches in this fragment.
                        startActivityForResult(intent, 1);
                    } else {
                        Toast.makeText(getActivity(), "Something went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                    // A reply that is not JSON, or that has no readable data array, ends here,
                    // leaving ads cleared or only partly filled.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or HTTP error the list is not cleared, because clearing happens
                // only in onResponse, so the previously shown ads stay visible.
                loadinglyt.setVisibility(View.GONE);
            }
        }) {

            /**
             * Form parameters of the request
             * */
            @Override
            protected Map<String, String> getParams() {
                // user_id here is the method parameter, which hides the field of the same name.
                // Every call shown passes the field, so both hold the same value.
                Map<String, String> params = new HashMap<>();

                params.put("user_id", user_id);
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                Log.e("TAG", params.keySet().toString());
                return params;
            }

        };

        // The same "jobj_req" tag as DoMarkAsSold, so both kinds of request share one tag in
        // AppController's queue.
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");
    }

}
