/*
 * Shows one list that first holds the parent categories and then, after a tap, that parent's
 * children. The parent field switches between the two modes: null means the parents are shown, and
 * a value means its children are. show swaps the rows in place, done packs the choice into the
 * result, and onBackPressed steps from the children back to the parents.
 */
package online.ixdenex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.Model.CategoryModel;

/**
 * Picks a category for an ad from the local category table: first the parent, then one of its
 * children. Returns RESULT_OK with "parentcat", "childcat", "parentcatid", "childcatid"; Back on the
 * parent list cancels.
 */
public class SelectCategories extends AppCompatActivity {

    private SQLiteHandler db;
    /**
     * The models behind the rows; a list-view position indexes this list, which show keeps in step
     * with names.
     */
    private List<CategoryModel> shown = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private CategoryModel parent;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_categories);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        db = new SQLiteHandler(this);
        ListView lv = findViewById(R.id.category_lv);
        // The adapter holds names itself, so show must clear and refill that list rather than
        // assign a new one.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CategoryModel picked = shown.get(position);
                if (parent == null) {
                    parent = picked;
                    show(db.getChildCategoriesonly(parent.getCategoryId()), parent.getCategoryName());
                    // A parent without children is returned on its own.
                    if (shown.isEmpty()) done(null);
                } else {
                    done(picked);
                }
            }
        });
        show(db.getParentCategory(), "Select Category");
    }

    private void show(List<CategoryModel> list, String title) {
        shown = list;
        names.clear();
        for (CategoryModel c : list) names.add(c.getCategoryName());
        mAdapter.notifyDataSetChanged();
        getSupportActionBar().setTitle(title);
    }

    private void done(CategoryModel child) {
        Intent data = new Intent();
        // When child is null, as for a parent without children, childcat and childcatid are empty
        // strings.
        data.putExtra("parentcat", parent.getCategoryName());
        data.putExtra("parentcatid", parent.getCategoryId());
        data.putExtra("childcat", child == null ? "" : child.getCategoryName());
        data.putExtra("childcatid", child == null ? "" : child.getCategoryId());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // From the child list, Back, and the toolbar arrow that calls this method, return to the
        // parents and clear the choice.
        if (parent != null) {
            parent = null;
            show(db.getParentCategory(), "Select Category");
        } else {
            super.onBackPressed();
        }
    }
}
