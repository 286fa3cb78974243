/*
 * Hosts a WebViewFragment under a toolbar and picks its page title from the integer extra "From".
 * Values 1 to 5 each create the fragment, set a title, and store a Bundle whose "from" key repeats
 * the same number. That Bundle stays in the extras field, where getB returns it. The fragment is
 * then placed in R.id.container.
 */
package online.ixdenex;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import online.ixdenex.Fragments.WebViewFragment;

public class MoreActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    Bundle extras;


    /**
     * Returns the Bundle built in onCreate. It is null before onCreate runs and afterwards holds
     * only the "from" key, and only for values 1 to 5.
     */
    public Bundle getB() {
        return extras;
    }

    public void setB(Bundle extras) {
        this.extras = extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        mToolbar=(Toolbar)findViewById(R.id.toolbar2);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A missing extra gives 0, which matches no case. The fragment then stays null, nothing is
        // added, and the title stays the empty one set above. Example: From = 3 stores from = 3
        // and sets the title "Terms & Conditions".
        int from = getIntent().getIntExtra("From", 0);
        extras = new Bundle();
        WebViewFragment fragment = null;

        String tool_title = getString(R.string.app_name);

        switch (from) {
            case 1:
                fragment = new WebViewFragment();
                extras.putInt("from", 1);
                setB(extras);
                tool_title = "About";
                break;

            case 2:
                fragment = new WebViewFragment();
                extras.putInt("from", 2);
                setB(extras);
                tool_title = "FAQs";
                break;

            case 3:
                fragment = new WebViewFragment();
                extras.putInt("from", 3);
                setB(extras);
                tool_title = "Terms & Conditions";
                break;

            case 4:
                fragment = new WebViewFragment();
                extras.putInt("from", 4);
                setB(extras);
                tool_title = "Privacy Policy";
                break;

            case 5:
                fragment = new WebViewFragment();
                extras.putInt("from", 5);
                setB(extras);
                tool_title = "Contact";
                break;
        }


        // The title changes only when a fragment was chosen, so unknown values leave the toolbar
        // without a title.
        if (fragment != null) {
            setB(extras);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.commit();
            getSupportActionBar().setTitle(tool_title);
        }
    }



}
