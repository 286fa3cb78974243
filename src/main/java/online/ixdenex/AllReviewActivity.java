/*
 * Lists the reviews of one post in a paged RecyclerView. LoadReviews posts the post id, an offset,
 * the token, country and location to the reviews URL. A 200 reply appends the parsed items to the
 * list the adapter shows. When the user scrolls near the end, the adapter calls
 * onLoadMoreRequested. That method compares the list size with total_records and either ends
 * paging or asks for the next page at the offset from the last reply. The total_records and offset
 * fields carry paging state from each response to the next request.
 */
package online.ixdenex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import online.ixdenex.Adapter.ReviewAdapter;
import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Model.ReviewModel;
import online.ixdenex.Services.GoogleLocationService;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllReviewActivity extends AppCompatActivity implements BaseQuickAdapter.RequestLoadMoreListener
{

    /**
     * The adapter holds this same list, so rows appear by appending here and calling
     * notifyDataSetChanged. It is never cleared, so pages accumulate.
     */
    private List<ReviewModel> review;
    private RecyclerView lv;
    private ReviewAdapter mAdapter;
    private String postid;
    /**
     * The location is read once in onCreate, so every page request sends the same coordinates.
     */
    private double latitude, longitude;
    private Toolbar mToolbar;
    private ProgressBar mProgressBar;
    private PrefManager prefManager;
    private GoogleLocationService locationHelper;
    /**
     * This is the total from the most recent reply. onLoadMoreRequested compares it with
     * review.size() to decide whether paging is finished.
     */
    private int total_records;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_review);
        prefManager = new PrefManager(this);
        locationHelper = new GoogleLocationService(this);
        latitude = locationHelper.getLatitude();
        longitude = locationHelper.getLongitude();
        postid = getIntent().getStringExtra("postid");
        review = new ArrayList<>();


        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Ratings & Reviews");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        lv = (RecyclerView) findViewById(R.id.reviews_list);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar4);
        lv.setLayoutManager(new LinearLayoutManager(this));
        lv.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new ReviewAdapter(this, review);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        lv.setAdapter(mAdapter);
        // This registers the activity as the adapter's load-more listener for lv, which is how
        // onLoadMoreRequested gets called.
        mAdapter.setOnLoadMoreListener(this, lv);
        // The first page is requested at offset "0". Later pages use the offset the server
        // returned.
        LoadReviews("0");

    }


    /**
     * The offset is sent as a string, unchanged, in the POST parameters.
     */
    public void LoadReviews(final String off)
    {
        mProgressBar.setVisibility(View.VISIBLE);
        Log.e("TAG", AppURL.URL_GET_REVIEWS);
        // Tag used to cancel the request
        String tag_json_obj = "jobj_req_review";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppURL.URL_GET_REVIEWS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("TAG", response);
                mProgressBar.setVisibility(View.GONE);

                try {
                    JSONObject jObj = new JSONObject(response);
                    // status, total_records and offset are read before the status check, so a
                    // non-200 reply still updates the paging state.
                    int response_code = JSONObjectHandler.getInt(jObj, "status");
                    total_records = JSONObjectHandler.getInt(jObj, "total_records");
                    offset = JSONObjectHandler.getInt(jObj, "offset");

                    // Parsing json object response
                    if (response_code == 200) {
                        JSONArray arr = JSONObjectHandler.getJSONArray(jObj, "data");

                        // A missing key makes getString throw. The catch below prints it, and any
                        // items already added from this page stay in the list.
                        for (int i = 0; i < arr.length(); i++) {
                            ReviewModel reviewModel = new ReviewModel();
                            JSONObject temp = arr.getJSONObject(i);
                            reviewModel.setId(temp.getString("id"));
                            reviewModel.setComment(temp.getString("comment"));
                            reviewModel.setRating(temp.getString("rating"));
                            reviewModel.setPost_id(temp.getString("post_id"));
                            reviewModel.setCreated_by(temp.getString("created_by"));
                            reviewModel.setCreate_time(temp.getString("create_time"));
                            reviewModel.setStatus(temp.getString("status"));

                            reviewModel.setUser_name(temp.getString("user_name"));
                            reviewModel.setProfile_photo(temp.getString("profile_photo"));
                            review.add(reviewModel);
                        }
                        // This marks the current page as finished so the adapter can request the
                        // next one on a later scroll.
                        mAdapter.loadMoreComplete();

                    } else if (response_code == 206) {
                        // Status 206 means no reviews. The empty layout is placed in lv's parent
                        // view.
                        mAdapter.setEmptyView(R.layout.empty_items, (ViewGroup) lv.getParent());
                    } else if (response_code == 209) {
                        Toast.makeText(AllReviewActivity.this, "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(AllReviewActivity.this, LoginActivity.class);
                        // The login screen opens on top, and this activity stays open beneath it.
                        startActivity(intent);

                    } else {
                        Toast.makeText(AllReviewActivity.this, "Something went Wrong", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after the try/catch even when parsing failed, so the list redraws with
                // whatever was appended.
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error hides the spinner and marks load-more as failed; the list and
                // offset are unchanged, so the same page is asked for again.
                mProgressBar.setVisibility(View.GONE);
                mAdapter.loadMoreFail();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", postid);
                params.put("offset", off);
                // The token comes from AppController's preferences, and the country id comes from
                // this activity's own PrefManager.
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("country_id",String.valueOf(prefManager.getContryId()));
                params.put("lat",String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                Log.e("TAG", params.toString());
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * This is the server's returned offset, sent back as is for the next page. For example, a
     * reply with offset 10 makes the next request post offset "10".
     */
    int offset;

    @Override
    public void onLoadMoreRequested() {
        // The check and request run after mDelayMillis (1000 ms) on lv's message queue, not at
        // once.
        lv.postDelayed(new Runnable() {
            @Override
            public void run() {
                // For example, with total_records 25, a list of 25 ends paging, while a list of 20
                // requests the page at offset.
                if (review.size() >= total_records) {
                    mAdapter.loadMoreEnd();
                } else {
                    LoadReviews(String.valueOf(offset));
                }
            }
        }, mDelayMillis);
    }

    private int mDelayMillis = 1000;
}
