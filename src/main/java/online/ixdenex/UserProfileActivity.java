/*
 * Loads one seller's profile with a POST and fills a two-column grid with their ads. onCreate sets
 * up the grid and its two click listeners, then starts loadProfile. The reply fills the header
 * views and refills the shared ads list, which the adapter draws. The progress bar stays until the
 * reply or an error arrives. Liking needs a session; without one the login screen opens instead.
 */
package online.ixdenex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import online.ixdenex.Adapter.AdListAdapter;
import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.Fragments.WishListFragment;
import online.ixdenex.Helper.SessionManager;
import online.ixdenex.Model.AdListModel;

import org.json.JSONObject;

/**
 * A seller's public profile (extra "sellerid"): name, photo, member since, ad count and the
 * seller's ads. Tapping an ad opens it; the heart likes it as on the home grid.
 */
public class UserProfileActivity extends AppCompatActivity {

    /**
     * Owned here and handed to the adapter, so it is cleared and refilled in place; row positions
     * index into it.
     */
    private final List<AdListModel> ads = new ArrayList<>();
    private AdListAdapter mAdapter;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mProgressBar = findViewById(R.id.progressBar);
        RecyclerView lv = findViewById(R.id.ads_lv);
        lv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new AdListAdapter(this, ads);
        lv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(UserProfileActivity.this, PostDetailsActivity.class);
                // The detail screen gets the ad by its product id under "postid".
                intent.putExtra("postid", ads.get(position).getProductId());
                startActivity(intent);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Without a session the login screen opens with request code 1 and the heart is
                // left unchanged.
                if (new SessionManager(UserProfileActivity.this).isLoggedIn()) {
                    AdListModel ad = ads.get(position);
                    // The heart flips locally at once, before the server hears of it, and the
                    // whole grid is redrawn.
                    ad.setFav(!ad.getFav());
                    AppController.getInstance().AddFavourite(ad.getProductId());
                    mAdapter.notifyDataSetChanged();
                } else {
                    startActivityForResult(new Intent(UserProfileActivity.this, LoginActivity.class), 1);
                }
            }
        });
        // A missing extra arrives as null, and getParams then sends the text "null", since "" +
        // null gives that.
        loadProfile(getIntent().getStringExtra("sellerid"));
    }

    private void loadProfile(final String sellerId) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppURL.URL_USER_PROFILE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden first, so it goes away even when the parsing below fails.
                mProgressBar.setVisibility(View.GONE);
                try {
                    JSONObject jobj = new JSONObject(response);
                    // Success is judged by the status field in the JSON body; any other value only
                    // shows a toast and leaves the screen as it was.
                    if (JSONObjectHandler.getInt(jobj, "status") == 200) {
                        JSONObject data = JSONObjectHandler.getJSONObject(jobj, "data");
                        // First and last names are joined with one space, and the result also
                        // becomes the toolbar title.
                        String name = JSONObjectHandler.getString(data, "first_name") + " " + JSONObjectHandler.getString(data, "last_name");
                        ((TextView) findViewById(R.id.name_tv)).setText(name);
                        getSupportActionBar().setTitle(name);
                        ((TextView) findViewById(R.id.member_tv)).setText("Member since " + JSONObjectHandler.getString(data, "member_since"));
                        ((TextView) findViewById(R.id.adcount_tv)).setText(JSONObjectHandler.getString(data, "total_ads") + " Ads");
                        String photo = JSONObjectHandler.getString(data, "profile_photo");
                        // A missing photo may arrive as empty or as the text "null"; either one
                        // keeps the layout's default image.
                        if (!photo.isEmpty() && !photo.equals("null")) {
                            Picasso.with(UserProfileActivity.this).load(AppURL.PROFILE_PHOTOS + photo).into((ImageView) findViewById(R.id.profile_iv));
                        }
                        // Cleared before refilling, so a repeated reply does not duplicate ads.
                        ads.clear();
                        WishListFragment.addAds(JSONObjectHandler.getJSONArray(data, "ads"), ads);
                        // The empty view is attached to the grid's parent, and only when no ads
                        // came back.
                        if (ads.isEmpty()) mAdapter.setEmptyView(R.layout.empty_items, (ViewGroup) findViewById(R.id.ads_lv).getParent());
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(UserProfileActivity.this, "Data not found", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Bad JSON is only logged; the progress bar is already hidden by then.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                // Volley errors often carry no message, so a general text is shown in that case.
                Toast.makeText(UserProfileActivity.this, error.getMessage() != null ? error.getMessage() : "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("seller_id", "" + sellerId);
                return params;
            }
        };
        // Queued under the tag "user_profile"; Volley delivers the reply on the main thread, where
        // the views are touched.
        AppController.getInstance().addToRequestQueue(strReq, "user_profile");
    }
}
