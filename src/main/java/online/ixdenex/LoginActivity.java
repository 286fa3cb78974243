package online.ixdenex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import online.ixdenex.Fragments.LoginFragment;

/**
 * Hosts LoginFragment in R.id.container; the fragment swaps itself for the register and forgot
 * password forms there. A successful login sets RESULT_OK with the "result" extra and finishes
 * (LoginFragment); Back leaves with RESULT_CANCELED.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new LoginFragment()).commit();
        }
    }
}
