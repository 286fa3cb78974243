/*
 * Sends one email address to the password reset endpoint and shows the server's message. The email
 * must first pass Android's email pattern. The send button is swapped for a progress bar while the
 * request runs, and both listeners swap them back. A status of 200, or a tap on the login link,
 * swaps LoginFragment into LoginActivity's container.
 */
package online.ixdenex.Fragments;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.R;

import org.json.JSONObject;

/**
 * Asks the server to mail a password reset for an email address. On success, and from the
 * "Back to login" link, the login form replaces it in LoginActivity's container.
 */
public class ForgotPasswordFragment extends Fragment {

    private EditText email_edt;
    private View send_btn;
    /**
     * pb and send_btn are always toggled as a pair, so exactly one of them is visible.
     */
    private ProgressBar pb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        email_edt = view.findViewById(R.id.email_edt);
        send_btn = view.findViewById(R.id.send_btn);
        pb = view.findViewById(R.id.progressBar);
        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = email_edt.getText().toString().trim();
                // An empty field fails this pattern too, so no request is sent without an address.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    email_edt.setError("Invalid Email");
                    email_edt.requestFocus();
                } else {
                    sendReset(email);
                }
            }
        });
        view.findViewById(R.id.loginlyt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLogin();
            }
        });
        return view;
    }

    private void backToLogin() {
        // This requires the host activity to have a view with id container. It replaces rather
        // than adds, so this fragment is removed.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new LoginFragment()).commit();
    }

    private void sendReset(final String email) {
        // Hiding the button until a listener runs stops a second tap from sending a duplicate
        // request.
        send_btn.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST, AppURL.URL_FORGOT_PASSWORD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                send_btn.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                try {
                    JSONObject jobj = new JSONObject(response);
                    // The server's message is shown for every status. If the key is missing, the
                    // toast shows an empty string.
                    Toast.makeText(getActivity(), JSONObjectHandler.getString(jobj, "message"), Toast.LENGTH_LONG).show();
                    if (JSONObjectHandler.getInt(jobj, "status") == 200) {
                        backToLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                send_btn.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                // Skipped when the fragment is detached, since getActivity then returns null.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), error.getMessage() != null ? error.getMessage() : "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The email was validated and trimmed before this call and is captured, not
                // re-read from the field.
                params.put("email", email);
                return params;
            }
        };
        // The "forgot_password" tag allows this request to be cancelled through
        // AppController.cancelPendingRequests.
        AppController.getInstance().addToRequestQueue(strReq, "forgot_password");
    }
}
