/*
 * Hosts a PostFragment for one category chosen by the launching intent. Activity, categoryId and
 * both quote flags are copied into the Bundle b, which others can read through getB, and the
 * category values are also stored in UniversalPreferences. The toolbar shows the categoryName
 * extra. The fragment is given an empty arguments Bundle, so the category values are held in b and
 * the preferences, not in its arguments.
 */
package online.ixdenex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zookey.universalpreferences.UniversalPreferences;

import online.ixdenex.Fragments.PostFragment;

public class CategoryPostsActivity extends AppCompatActivity {

    Bundle b;
    public Bundle getB() { return b; }
    public void setB(Bundle b) { this.b = b; }

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_posts);

        Intent i = getIntent();
        // Absent extras are stored as null values under the same keys.
        b = new Bundle();
        b.putString("Activity", i.getStringExtra("Activity"));
        b.putString("categoryId", i.getStringExtra("categoryId"));
        b.putString("is_quote_parent", i.getStringExtra("is_quote_parent"));
        b.putString("is_quote_child", i.getStringExtra("is_quote_child"));
        // This assigns the same object that b already refers to.
        setB(b);

        // The category values are written to UniversalPreferences as well as to b.
        UniversalPreferences.getInstance().put("categoryId", i.getStringExtra("categoryId"));
        UniversalPreferences.getInstance().put("is_quote_parent", i.getStringExtra("is_quote_parent"));
        UniversalPreferences.getInstance().put("is_quote_child", i.getStringExtra("is_quote_child"));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(i.getStringExtra("categoryName"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        PostFragment fragment = new PostFragment();
        fragment.setArguments(new Bundle());
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // add, not replace, puts a new PostFragment into the container each time onCreate runs.
        ft.add(R.id.container, fragment);
        ft.commit();
    }
}
