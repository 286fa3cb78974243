/*
 * Shows ads in a two-column staggered grid, filled by a server lookup when the screen is opened
 * from a VIEW intent carrying a link. The link is stripped of "www", split on "/", and one path
 * segment is sent as the unique id to look up. The response's "category" array and then its
 * "category_featured" array are converted into AdListModel items and appended to posts, the same
 * list the adapter renders. Tapping an item opens PostDetailsActivity for that ad, and the
 * floating button leads to the quote screen or, without a session, to login.
 */
package online.ixdenex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import online.ixdenex.Helper.SessionManager;
import online.ixdenex.Model.AdListModel;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dimorinny.floatingtextbutton.FloatingTextButton;

public class SearchResultActivity extends AppCompatActivity {

    Bundle b;

    private FloatingTextButton fab;
    /**
     * Shared with mAdapter: responses append to this list and then notify the adapter, and click
     * handling indexes into it by adapter position.
     */
    private List<AdListModel> posts = new ArrayList<>();
    private RecyclerView lv;
    /**
     * Reused scratch field; after a response it holds the last model built.
     */
    private AdListModel pm;
    private AdListAdapter mAdapter;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private Toolbar toolbar;
    private SessionManager session;
    private String action;
    private String data;


    public Bundle getB() {
        return b;
    }

    public void setB(Bundle b) {
        this.b = b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        fab = (FloatingTextButton) findViewById(R.id.fab);
        lv = (RecyclerView) findViewById(R.id.post_lv);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle("Search");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        action = intent.getAction();
        data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // replace removes every occurrence of "www" anywhere in the link, not only a leading
            // host prefix.
            String link = data.replace("www", "");
            // The shared post's unique id is taken from a fixed path segment of the link; a link
            // that ends before it asks for no id.
            String[] sub = link.split("/");
            getSharableResult(sub.length > 7 ? sub[7] : "");
        }

        // Two columns, scrolling vertically; items of different height are packed into the shorter
        // column.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        lv.setLayoutManager(staggeredGridLayoutManager);
        lv.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new AdListAdapter(SearchResultActivity.this, posts);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        lv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The click position indexes posts directly, which works because the adapter was
                // built on this same list.
                String postid = posts.get(position).getProductId();
                Intent intent = new Intent(SearchResultActivity.this, PostDetailsActivity.class);
                intent.putExtra("postid", postid);
                // The category id is always sent as "1" from this screen, whatever the ad's real
                // category.
                intent.putExtra("catid", "1");
                startActivity(intent);
            }
        });

        session = new SessionManager(SearchResultActivity.this);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-in users go to the quote screen, others have to log in first
                if (session.isLoggedIn()) {
                    Intent intent = new Intent(SearchResultActivity.this, QuoteActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SearchResultActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

    }

    /**
     * Posts the extracted id, which may be empty when the link was too short, and on status 200
     * appends every returned ad to posts. Nothing clears the list first, so each call adds to what
     * earlier calls loaded.
     */
    public void getSharableResult(final String post_id) {

        Log.e("Search", AppURL.GET_RESULT_BY_SHARABLE_POSTS);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppURL.GET_RESULT_BY_SHARABLE_POSTS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Search", response);
                try {
                    // Parsing json object response
                    // response will be a json object
                    JSONObject obj = new JSONObject(response);
                    int status = JSONObjectHandler.getInt(obj, "status");
                    int total_records = JSONObjectHandler.getInt(obj, "total_records");
                    if (status == 200) {
                        JSONArray arrayPosts = JSONObjectHandler.getJSONArray(obj, "category");
                        for (int i = 0; i < arrayPosts.length(); i++) {
                            JSONObject catObj = arrayPosts.getJSONObject(i);
                            String id = JSONObjectHandler.getString(catObj, "id");
                            String price = JSONObjectHandler.getString(catObj, "price");
                            String currency_symbol = JSONObjectHandler.getString(catObj, "currency_symbol");
                            String featuredImg = JSONObjectHandler.getString(catObj, "featured_img");
                            String title = JSONObjectHandler.getString(catObj, "title");
                            String area = JSONObjectHandler.getString(catObj, "area");
                            String city = JSONObjectHandler.getString(catObj, "city");
                            String state = JSONObjectHandler.getString(catObj, "state");
                            String country = JSONObjectHandler.getString(catObj, "country");
                            String th_title = StringEscapeUtils.unescapeJava(title);

                            pm = new AdListModel();
                            pm.setFav(false);

                            // Any featured value other than 0 counts as featured; for example 2
                            // gives true.
                            Boolean featured = true;
                            int is_featured = JSONObjectHandler.getInt(catObj, "featured");
                            if (is_featured == 0)
                                featured = false;
                            int post_status = JSONObjectHandler.getInt(catObj, "status");

                            pm.setProductId(id);
                            pm.setProductPrice(price);
                            pm.setImageUrl(featuredImg);
                            pm.setProductName(th_title);
                            pm.setLocation(area);
                            pm.setStatus(post_status);
                            pm.setFeatured(featured);
                            pm.setCurrency_symbol(currency_symbol);
                            pm.setUnique_id(JSONObjectHandler.getString(catObj, "unique_id"));

                            posts.add(pm);


                        }
                        // Featured ads are appended after the regular ones, so they appear below
                        // them in the grid rather than first.
                        JSONArray arrayFeaturedPosts = JSONObjectHandler.getJSONArray(obj, "category_featured");
                        for (int i = 0; i < arrayFeaturedPosts.length(); i++) {
                            JSONObject catObj = arrayFeaturedPosts.getJSONObject(i);
                            String id = JSONObjectHandler.getString(catObj, "id");
                            String price = JSONObjectHandler.getString(catObj, "price");
                            String currency_symbol = JSONObjectHandler.getString(catObj, "currency_symbol");
                            String featuredImg = JSONObjectHandler.getString(catObj, "featured_img");
                            String title = JSONObjectHandler.getString(catObj, "title");
                            String area = JSONObjectHandler.getString(catObj, "area");
                            String city = JSONObjectHandler.getString(catObj, "city");
                            String state = JSONObjectHandler.getString(catObj, "state");
                            String country = JSONObjectHandler.getString(catObj, "country");
                            String th_title = StringEscapeUtils.unescapeJava(title);

                            pm = new AdListModel();
                            pm.setFav(false);

                            Boolean featured = true;
                            int is_featured = JSONObjectHandler.getInt(catObj, "featured");
                            if (is_featured == 0)
                                featured = false;
                            int post_status = JSONObjectHandler.getInt(catObj, "status");

                            pm.setProductId(id);
                            pm.setProductPrice(price);
                            pm.setImageUrl(featuredImg);
                            pm.setProductName(th_title);
                            pm.setLocation(area);
                            pm.setStatus(post_status);
                            pm.setFeatured(featured);
                            pm.setCurrency_symbol(currency_symbol);
                            pm.setUnique_id(JSONObjectHandler.getString(catObj, "unique_id"));

                            posts.add(pm);


                        }

                    } else if (status == 206) {
                        Toast.makeText(SearchResultActivity.this, "Data not found", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SearchResultActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs for every status and after a parse error, so the grid always reflects
                // whatever is now in posts.
                mAdapter.notifyDataSetChanged();


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only shows a toast; the list stays as it was.
                Toast.makeText(SearchResultActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "get_result_by_sharable_posts");
                // posts_unique_ids carries a single id here, the path segment taken from the link.
                params.put("posts_unique_ids", post_id);
                Log.e("get_result_by_sharable", params.toString());
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "GET_RESULT_BY_SHARABLE_POSTS");
    }




}
