/*
 * Shows one of four account screens in the container2 area, picked by the launching intent's
 * integer "From" extra: 1 My Ads, 2 Shortlist, 3 Notification Setting, 4 Edit Profile. If the
 * session is not logged in, onCreate shows nothing and starts LoginActivity for a result instead.
 * onActivityResult then either shows the screen for the same route or, on a cancelled login, opens
 * MainActivity and closes. The fragment and title fields carry the chosen screen from the switch
 * to the shared commit step.
 */
package online.ixdenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import online.ixdenex.Fragments.EditProfileFragment;
import online.ixdenex.Fragments.MyAdsFragment;
import online.ixdenex.Fragments.NotificationSettingFragment;
import online.ixdenex.Fragments.WishListFragment;
import online.ixdenex.Helper.SessionManager;

public class AccountActivity extends AppCompatActivity {

    /**
     * This class only reads and writes b through getB and setB.
     */
    Bundle b;
    public Bundle getB() { return b; }
    public void setB(Bundle b) { this.b = b;  }

    private SessionManager session;
    private Toolbar mToolbar;
    /**
     * This stays null when a login is needed. The commit block then skips, and the container stays
     * empty until onActivityResult fills it.
     */
    private Fragment fragment = null;
    /**
     * Starts as the app name and is replaced only in a branch that also picks a fragment, so it is
     * shown only with a fragment.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        mToolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(mToolbar);
        // The title is blank until a fragment is committed, so the toolbar stays empty while login
        // is pending.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        session = new SessionManager(this);
        title = getString(R.string.app_name);
        // A missing extra gives 0. A route of 0, or anything outside 1–4, matches no case, leaves
        // fragment null, and shows an empty screen.
        int route = getIntent().getIntExtra("From",0);
        switch (route) {
            case 1: // my ads
                if (session.isLoggedIn()) {
                    fragment = new MyAdsFragment();
                    title = "My Ads";
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    // Request code 1 sends routes 1 and 2 back to the first branch of
                    // onActivityResult.
                    startActivityForResult(intent, 1);
                }
                break;
            case 2: // shortlist
                if (session.isLoggedIn()) {
                    fragment = new WishListFragment();
                    title = "Shortlist";
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case 3: // notification setting
                if (session.isLoggedIn()) {
                    fragment = new NotificationSettingFragment();
                    title = "Notification Setting";
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    // Routes 3 and 4 use request code 2. onActivityResult handles code 2 by
                    // showing the route's fragment.
                    startActivityForResult(intent, 2);
                }
                break;
            case 4: // edit profile
                if (session.isLoggedIn()) {
                    fragment = new EditProfileFragment();
                    title = "Edit Profile";
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 2);
                }
                break;


        }

        // The commit is shared by all four routes. It runs only when a logged-in branch chose a
        // fragment.
        if (fragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.container2, fragment);
            ft.commit();
            getSupportActionBar().setTitle(title);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                data.getStringExtra("result");
                // The route is read again from this activity's own launch intent, which the login
                // round trip leaves untouched. Only routes 1 and 2 use code 1, so only those cases
                // are handled here.
                int route = getIntent().getIntExtra("From",0);
                switch (route) {
                    case 1: // my ads
                        // RESULT_OK alone is not trusted. If the session is still not logged in,
                        // login is started again with code 1, and this repeats until login
                        // succeeds or is cancelled.
                        if (session.isLoggedIn()) {
                            fragment = new MyAdsFragment();
                            title = "My Ads";
                        } else {
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivityForResult(intent, 1);
                        }
                        break;
                    case 2: // shortlist
                        if (session.isLoggedIn()) {
                            fragment = new WishListFragment();
                            title = "Shortlist";
                        } else {
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivityForResult(intent, 1);
                        }
                        break;

                }
                if (fragment != null) {
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction ft = manager.beginTransaction();
                    ft.replace(R.id.container2, fragment);
                    ft.commit();
                    getSupportActionBar().setTitle(title);
                }
            }
            // A cancelled login opens MainActivity with NOTIFICATION set to false and closes this screen.
            if (resultCode == Activity.RESULT_CANCELED) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("NOTIFICATION", false);
                startActivity(intent);
                finish();
            }
        }
        // Unlike the code-1 branch, this one shows the screen on RESULT_OK without asking the
        // session again.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                boolean edit = getIntent().getIntExtra("From",0) == 4;
                // For example, From=4 gives EditProfileFragment titled "Edit Profile", while
                // From=3 (or any other value) gives NotificationSettingFragment. This local
                // variable shadows the fragment field.
                Fragment fragment = edit ? new EditProfileFragment() : new NotificationSettingFragment();
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ft.replace(R.id.container2, fragment);
                ft.commit();
                getSupportActionBar().setTitle(edit ? "Edit Profile" : "Notification Setting");


            }
            // This handles a cancel the same way as the code-1 branch.
            if (resultCode == Activity.RESULT_CANCELED) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("NOTIFICATION", false);
                startActivity(intent);
                finish();
            }

        }

    }
}
