/*
 * Shows an expandable category tree from the local SQLite table first, then posts country_id to
 * the server and, on status 200, writes the returned categories into SQLite and redraws from
 * there. The parent list and the children map are owned here and handed to CategoryAdapter once,
 * so every redraw refills them in place and notifies the adapter. A failed or unreadable response
 * leaves the cached tree showing.
 */
package online.ixdenex.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import online.ixdenex.Adapter.CategoryAdapter;
import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.CategoryPostsActivity;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.Model.CategoryModel;
import online.ixdenex.R;

import org.json.JSONObject;

/**
 * Category tree (MainActivity page 1). Shows what SQLite holds at once, then refreshes the table
 * from the server. A child row opens CategoryPostsActivity; the "All Ads" row lists the parent.
 */
public class CategoriesFragment extends Fragment {

    private SQLiteHandler db;
    private CategoryAdapter mAdapter;
    private final List<CategoryModel> parents = new ArrayList<>();
    /**
     * Each parent's child list is keyed by the parent's name, and showCategories always rebuilds
     * this map together with parents.
     */
    private final HashMap<String, List<CategoryModel>> children = new HashMap<>();
    private ProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        db = new SQLiteHandler(getActivity());
        mProgressBar = view.findViewById(R.id.progressBar);
        ExpandableListView lv = view.findViewById(R.id.category_lv);
        // The adapter keeps these same collections, so they are never reassigned, only cleared and
        // refilled.
        mAdapter = new CategoryAdapter(getActivity(), parents, children);
        lv.setAdapter(mAdapter);
        lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A child row that is tapped uses its group's parent for the name and quote flag
                // of row 0.
                CategoryModel p = parents.get(groupPosition);
                CategoryModel c = (CategoryModel) mAdapter.getChild(groupPosition, childPosition);
                // Row 0 is the "All Ads" entry, which carries the parent id and no quote flag.
                Intent intent = new Intent(getActivity(), CategoryPostsActivity.class);
                intent.putExtra("Activity", "CategoriesFragment");
                intent.putExtra("categoryId", c.getCategoryId());
                // For row 0, the screen title and child quote flag come from the parent, while
                // categoryId is read from the row itself.
                intent.putExtra("categoryName", childPosition == 0 ? p.getCategoryName() : c.getCategoryName());
                intent.putExtra("is_quote_parent", p.getIs_quote());
                intent.putExtra("is_quote_child", childPosition == 0 ? p.getIs_quote() : c.getIs_quote());
                startActivity(intent);
                return true;
            }
        });
        // The cached tree is drawn before the network call, so an offline user still gets a list
        // at once.
        showCategories();
        loadCategories();
        return view;
    }

    private void showCategories() {
        parents.clear();
        children.clear();
        parents.addAll(db.getParentCategory());
        for (CategoryModel p : parents) {
            children.put(p.getCategoryName(), db.getChildCategories(p.getCategoryId()));
        }
        mAdapter.notifyDataSetChanged();
    }

    private void loadCategories() {
        final PrefManager prefManager = new PrefManager(getActivity());
        mProgressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST, AppURL.URL_CATEGORY_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressBar.setVisibility(View.GONE);
                try {
                    JSONObject jobj = new JSONObject(response);
                    if (JSONObjectHandler.getInt(jobj, "status") == 200) {
                        // The database is updated even if the fragment has gone. Redrawing is
                        // skipped then because the fragment no longer has an activity.
                        db.addCategory(JSONObjectHandler.getJSONArray(jobj, "data"));
                        if (isAdded()) showCategories();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Offline: the list keeps what SQLite held.
                mProgressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // country_id is read when Volley builds the body, not when the request is created.
                params.put("country_id", prefManager.getContryId());
                return params;
            }
        };
        // The "categories" tag lets AppController.cancelPendingRequests cancel this call; string
        // literals are interned, so the same literal matches by identity.
        AppController.getInstance().addToRequestQueue(strReq, "categories");
    }
}
