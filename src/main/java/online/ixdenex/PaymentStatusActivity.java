/*
 * Runs one payment call and shows its result. onCreate reads the device location and the nonce,
 * postid, amt and planid extras, then posts them through the shared Volley queue. The response
 * shows one of three layouts (loading, success, failure), or, on status 209, sends the user to
 * login in a cleared task. Back is blocked until a non-200 response or a network error sets
 * shouldAllowBack. After success, the home button is the way out: it restarts MainActivity as the
 * root of a new task.
 */
package online.ixdenex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Services.GoogleLocationService;

import org.json.JSONObject;

public class PaymentStatusActivity extends AppCompatActivity {

    private PrefManager prefManager;

    private String postid;
    private String amt;
    private double latitude, longitude;
    /**
     * getStringExtra returns null for a missing extra, so neither this default nor planid's
     * survives onCreate.
     */
    private String nonce = "none";
    private String planid = "0";

    private LinearLayout loadinglyt;
    private LinearLayout successlyt;
    private LinearLayout failurelyt;
    /**
     * A 200 status never sets this, so after a successful payment Back does nothing and only
     * home_btn leaves the screen.
     */
    private Boolean shouldAllowBack = false;
    private Button homebtn;
    private GoogleLocationService locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_status);
        prefManager = new PrefManager(this);
        locationHelper = new GoogleLocationService(this);
        // The location is read once here, and getParams sends these stored values rather than a
        // fresh fix.
        latitude = locationHelper.getLatitude();
        longitude = locationHelper.getLongitude();
        Intent intent = getIntent();
        nonce = intent.getStringExtra("nonce");
        postid = intent.getStringExtra("postid");
        amt = intent.getStringExtra("amt");
        planid = intent.getStringExtra("planid");

        loadinglyt = (LinearLayout)findViewById(R.id.loading_lyt);
        successlyt = (LinearLayout)findViewById(R.id.success_lyt);
        failurelyt = (LinearLayout)findViewById(R.id.failure_lyt);
        homebtn = (Button)findViewById(R.id.home_btn);

        // The request is queued before the listener below is attached. Volley delivers its result
        // later on the main thread, so the button is wired by the time any layout changes.
        InitiatePayment();
        homebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaymentStatusActivity.this,MainActivity.class);
                intent.putExtra("NOTIFICATION",false);
                // CLEAR_TASK with NEW_TASK drops this screen and everything beneath it from the
                // back stack, so MainActivity becomes the task root.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

    }

    public void InitiatePayment() {
        // Only the loading layout is shown while the request is in flight; every response branch
        // except 209 replaces it with success or failure.
        loadinglyt.setVisibility(View.VISIBLE);
        successlyt.setVisibility(View.GONE);
        failurelyt.setVisibility(View.GONE);
        Log.e("TAG", AppURL.URL_MAKE_PAYMENT);
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
                AppURL.URL_MAKE_PAYMENT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("TAG", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The status selects the branch. 200 shows success, 206 shows failure, 209
                    // leaves for login, and any other value shows failure with a toast.
                    int status = JSONObjectHandler.getInt(jObj, "status");
                    if (status == 200) {
                        loadinglyt.setVisibility(View.GONE);
                        successlyt.setVisibility(View.VISIBLE);
                        failurelyt.setVisibility(View.GONE);
                    } else if (status == 206) {
                        shouldAllowBack = true;
                        loadinglyt.setVisibility(View.GONE);
                        successlyt.setVisibility(View.GONE);
                        failurelyt.setVisibility(View.VISIBLE);
                    } else if (status == 209) {
                        shouldAllowBack = true;
                        Toast.makeText(PaymentStatusActivity.this, "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PaymentStatusActivity.this, LoginActivity.class);
                        // The login screen opens as the root of a cleared task, and this screen
                        // finishes as well.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        shouldAllowBack = true;
                        loadinglyt.setVisibility(View.GONE);
                        successlyt.setVisibility(View.GONE);
                        failurelyt.setVisibility(View.VISIBLE);
                        Toast.makeText(PaymentStatusActivity.this, "Something went Wrong", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    // A body that fails to parse is treated like a failure status, but without the
                    // toast.
                    shouldAllowBack = true;
                    loadinglyt.setVisibility(View.GONE);
                    successlyt.setVisibility(View.GONE);
                    failurelyt.setVisibility(View.VISIBLE);
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and the timeout below land here, show the failure layout and
                // unlock Back.
                shouldAllowBack = true;
                loadinglyt.setVisibility(View.GONE);
                successlyt.setVisibility(View.GONE);
                failurelyt.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the form-encoded POST body, so the values are
                // read at send time, not when the request was created.
                Map<String, String> params = new HashMap<String, String>();


                params.put("user_id", "" + AppController.getInstance().getId());
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("nonce", nonce);
                params.put("package_id", planid);
                params.put("amount", amt);
                params.put("post_id", postid);
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));


                return params;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(12500,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy above gives one attempt of 12500 ms with zero retries, so a slow
        // payment call is not re-sent automatically and a timeout reaches onErrorResponse. The tag
        // names the request in the shared queue.
        AppController.getInstance().addToRequestQueue(strReq, "PaymentCall");
    }

    @Override
    public void onBackPressed() {
        // While the flag is false, Back is swallowed so the user cannot leave mid-payment.
        if (shouldAllowBack) {
            super.onBackPressed();
        } else {
            return;
        }
    }
}
