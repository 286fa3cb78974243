/*
 * Loads the logged-in user's liked ads from the server one page at a time and shows them in a
 * two-column grid, with pull-to-refresh and load-more paging. onCreateView wires the adapter and
 * its listeners and asks for page 0, onRefresh asks for page 0 again, and onLoadMoreRequested asks
 * for the next page until the list holds total_records ads. loadWishList's response callback
 * clears the shared ads list or appends to it, and on success stores the page number and total
 * that the load-more check reads. The static addAds turns each JSON record into an AdListModel and
 * adds it to whatever list it is given.
 */
package online.ixdenex.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The logged-in user's liked ads (AccountActivity "From" 2), paged like the home grid. Tapping the
 * heart unlikes the ad and drops it from the list.
 */
public class WishListFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing list of the adapter. It is final, so the adapter, the click listeners and the Volley
     * callbacks all work on this one instance.
     */
    private final List<AdListModel> ads = new ArrayList<>();
    private AdListAdapter mAdapter;
    private RecyclerView lv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Both are set only by a status-200 response. total_records is also decremented when an ad is
     * unliked. Before the first success both are 0.
     */
    private int currentpage_number = 0, total_records = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wish_list, container, false);
        lv = view.findViewById(R.id.ads_lv);
        // Staggered grid with two vertical columns, so cards of different heights pack without
        // gaps.
        lv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mSwipeRefreshLayout = view.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mAdapter = new AdListAdapter(getActivity(), ads);
        // Binds scrolling near the end of lv to onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, lv);
        lv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
                intent.putExtra("postid", ads.get(position).getProductId());
                startActivity(intent);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // AddFavourite toggles, and every ad here is liked, so this unlikes it.
                AppController.getInstance().AddFavourite(ads.remove(position).getProductId());
                // Keeps the total in step with the list so the load-more check still ends paging.
                // With all 25 of 25 ads loaded, removing one leaves 24 ads; without this line, 24
                // < 25 would request another page.
                total_records--;
                mAdapter.notifyDataSetChanged();
            }
        });
        // The first page is requested as soon as the view exists, so mSwipeRefreshLayout and
        // mAdapter must already be set.
        loadWishList(0);
        return view;
    }

    @Override
    public void onRefresh() {
        loadWishList(0);
    }

    @Override
    public void onLoadMoreRequested() {
        // Stops paging once every record counted by the server is in the list. Because
        // total_records starts at 0, a load-more before any successful response ends at once.
        if (ads.size() >= total_records) {
            mAdapter.loadMoreEnd();
        } else {
            loadWishList(currentpage_number + 1);
        }
    }

    private void loadWishList(final int page) {
        final PrefManager prefManager = new PrefManager(getActivity());
        // Only a first-page load shows the swipe spinner. Later pages rely on the adapter's
        // load-more footer.
        mSwipeRefreshLayout.setRefreshing(page == 0);
        StringRequest strReq = new StringRequest(Request.Method.POST, AppURL.URL_WISH_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Clearing happens before the status is checked, so a refresh that fails with a
                // non-200 status or bad JSON leaves the list empty and the empty view shows.
                if (page == 0) ads.clear();
                try {
                    JSONObject jobj = new JSONObject(response);
                    int status = JSONObjectHandler.getInt(jobj, "status");
                    // 200 means success. 209 reports an expired session, 206 is ended silently,
                    // and any other status shows a generic message.
                    if (status == 200) {
                        // The page is recorded only on success, so a failed page is requested
                        // again with the same number.
                        currentpage_number = page;
                        total_records = JSONObjectHandler.getInt(jobj, "total_records");
                        addAds(JSONObjectHandler.getJSONArray(jobj, "data"), ads);
                        mAdapter.loadMoreComplete();
                    } else if (status == 209) {
                        Toast.makeText(getActivity(), "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                    } else if (status != 206) {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                    // Every non-200 reply ends paging, including the silent 206.
                    if (status != 200) mAdapter.loadMoreEnd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shows the empty-list layout in lv's parent when nothing is left after this
                // response.
                if (ads.isEmpty()) mAdapter.setEmptyView(R.layout.empty_items, (ViewGroup) lv.getParent());
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSwipeRefreshLayout.setRefreshing(false);
                // A failed later page lets the footer offer a retry. A failed first page shows the
                // server-error layout but leaves any ads already in the list untouched.
                if (page > 0) mAdapter.loadMoreFail();
                else mAdapter.setEmptyView(R.layout.error_server, (ViewGroup) lv.getParent());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields: user id, session token, the saved country id ("0" when none
                // is saved) and the requested page.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", "" + AppController.getInstance().getId());
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("country_id", prefManager.getContryId());
                params.put("page", "" + page);
                return params;
            }
        };
        // Queued under the "wishlist" tag.
        AppController.getInstance().addToRequestQueue(strReq, "wishlist");
    }

    /**
     * Adds the ads of a URL_RECENT_POSTS-shaped list (post_id, title, price, currency_symbol,
     * cover_image, area/city/state/country, is_liked, featured, status) to the given list. The place
     * shown is picked as on the home grid.
     */
    public static void addAds(JSONArray data, List<AdListModel> ads) throws Exception {
        for (int i = 0; i < data.length(); i++) {
            JSONObject rec = data.getJSONObject(i);
            String area = JSONObjectHandler.getString(rec, "area");
            String city = JSONObjectHandler.getString(rec, "city");
            String state = JSONObjectHandler.getString(rec, "state");
            // Only the first empty field along the chain is replaced, and the literal string
            // "null" counts as empty. With area "", area becomes the city. With area "Kilimani"
            // and city "null", area becomes the state. With area and city set and state "", area
            // becomes the country. If area and city are both empty, area becomes the empty city.
            if (area.equals("null") || area.equals("")) {
                area = city;
            } else if (city.equals("null") || city.equals("")) {
                area = state;
            } else if (state.equals("null") || state.equals("")) {
                area = JSONObjectHandler.getString(rec, "country");
            }
            ads.add(new AdListModel(StringEscapeUtils.unescapeJava(JSONObjectHandler.getString(rec, "title")),
                    JSONObjectHandler.getString(rec, "price"), JSONObjectHandler.getString(rec, "cover_image"),
                    JSONObjectHandler.getInt(rec, "is_liked") != 0, JSONObjectHandler.getString(rec, "post_id"), area,
                    JSONObjectHandler.getInt(rec, "featured") != 0, JSONObjectHandler.getInt(rec, "status"),
                    JSONObjectHandler.getString(rec, "currency_symbol")));
        }
    }
}
