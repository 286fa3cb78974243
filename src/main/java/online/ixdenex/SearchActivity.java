/*
 * Search screen shell: a toolbar with a back arrow, a floating button that leads to the quote
 * screen, and a container that hosts the SearchTagsResult fragment. The floating button is gated
 * on the session: logged-in users go straight to QuoteActivity and everyone else is sent to
 * LoginActivity first. The bundle field is only reachable through its getter and setter; onCreate
 * never reads or writes it.
 */
package online.ixdenex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import online.ixdenex.Fragments.SearchTagsResult;
import online.ixdenex.Helper.SessionManager;

import ru.dimorinny.floatingtextbutton.FloatingTextButton;

public class SearchActivity extends AppCompatActivity {

    private FloatingTextButton fab;
    private Toolbar toolbar;
    private SessionManager session;
    Bundle b;


    public Bundle getB() {
        return b;
    }

    public void setB(Bundle b) {
        this.b = b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);


        fab = (FloatingTextButton) findViewById(R.id.fab);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // getSupportActionBar is only non-null here because setSupportActionBar ran above.
        getSupportActionBar().setTitle("Search");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session = new SessionManager(SearchActivity.this);



        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-in users go to the quote screen, others have to log in first
                if (session.isLoggedIn()) {
                    Intent intent = new Intent(SearchActivity.this, QuoteActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SearchActivity.this, LoginActivity.class);
                    // Request code 1 matches the one the other screens use when opening login.
                    startActivityForResult(intent, 1);
                }
            }
        });

        Fragment fragment = new SearchTagsResult();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out whatever fragment the container holds, so when the activity is
        // recreated the restored fragment is swapped for a fresh one rather than a second being
        // stacked on top.
        fragmentTransaction.replace(R.id.datacontainer, fragment);
        fragmentTransaction.commit();
    }



}
