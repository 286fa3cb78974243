/*
 * Lets the signed-in user report either an ad or another user, chosen by the "report_this" intent
 * extra: "PostDetails" selects ad mode with six reasons, and any other value selects user mode
 * with five. onCreate reads the location once, builds a single-choice reason list with the first
 * row preselected, and wires the send button, which opens login instead when there is no session.
 * submitReport posts the choice as form fields through the shared Volley queue while a
 * non-cancelable progress dialog blocks the screen. Every response path hides that dialog, and
 * only a 200 status closes the activity.
 */
package online.ixdenex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SessionManager;
import online.ixdenex.Services.GoogleLocationService;
import online.ixdenex.Views.LmkButton;
import online.ixdenex.Views.LmkEditText;

import org.json.JSONObject;

public class ReportThisADActivity extends AppCompatActivity {

    private ListView lvCheckBox;
    private String[] arr;
    private LmkEditText edtCommment;
    private LmkButton btnSend;
    private Toolbar mToolbar;
    private ProgressDialog pDialog;
    private SessionManager session;
    private PrefManager prefManager;
    private GoogleLocationService locationHelper;
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_this_ad);

        session = new SessionManager(ReportThisADActivity.this);
        prefManager = new PrefManager(ReportThisADActivity.this);
        locationHelper = new GoogleLocationService(ReportThisADActivity.this);
        // Location is captured once here, so a report always carries the coordinates from when the
        // screen opened, not from when it was sent.
        latitude = locationHelper.getLatitude();
        longitude = locationHelper.getLongitude();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The "report_this" extra is dereferenced without a null check in this and three other
        // places, so callers must always supply it.
        if (getIntent().getStringExtra("report_this").equals("PostDetails")) {
            getSupportActionBar().setTitle("Report Ad");
            arr = new String[]{"Product Already Sold", "Spam", "Fake", "Forgery", "Offensive", "Others"};
        } else {
            getSupportActionBar().setTitle("Report User");
            arr = new String[]{"Spam", "Fake", "Forgery", "Offensive", "Others"};
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pDialog = new ProgressDialog(this);
        // Non-cancelable so the user cannot dismiss the dialog and tap send again while a request
        // is still in flight.
        pDialog.setCancelable(false);

        lvCheckBox = (ListView) findViewById(R.id.lvCheckBox);
        // Single-choice mode means checking one row unchecks the others, even though the row
        // layout draws checkboxes.
        lvCheckBox.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvCheckBox.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, arr));
        // Preselecting row 0 gives getCheckedItemPosition a valid index before the user touches
        // the list; in user mode that default reason is "Spam", in ad mode "Product Already Sold".
        lvCheckBox.setItemChecked(0, true);

        edtCommment = (LmkEditText) findViewById(R.id.edtCommment);
        btnSend = (LmkButton) findViewById(R.id.btnSend);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.isLoggedIn()) {
                    // Both modes pass the "ad_uniqueid" extra; in user mode getParams sends it as
                    // to_user_id, so there it must hold the reported user's id.
                    if (getIntent().getStringExtra("report_this").equals("PostDetails")) {
                        submitReport("report_post", getIntent().getStringExtra("ad_uniqueid")
                                , arr[lvCheckBox.getCheckedItemPosition()], edtCommment.getText().toString());
                    } else {
                        submitReport("report_user", getIntent().getStringExtra("ad_uniqueid")
                                , arr[lvCheckBox.getCheckedItemPosition()], edtCommment.getText().toString());
                    }
                } else {
                    // Without a session nothing is sent; the login screen opens with request code
                    // 1.
                    Intent intent = new Intent(ReportThisADActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

    }

    /***
     * Sends a report about the ad or the user to the server
     */

    private void submitReport(final String action, final String unique_id, final String reason, final String comment) {

        // The message is set before showDialog so the dialog never appears with stale or empty
        // text.
        pDialog.setMessage("Please Wait ...");
        showDialog();
        StringRequest jsonReq = new StringRequest(Request.Method.POST, AppURL.URL_SUBMIT_REPORT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = JSONObjectHandler.getInt(obj, "status");
                    // 200 means the report was stored: the dialog is hidden before finish so it is
                    // not left attached to a closing window.
                    if (status == 200) {
                        hideDialog();
                        if (getIntent().getStringExtra("report_this").equals("PostDetails")) {
                            Toast.makeText(ReportThisADActivity.this, "Post reported.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ReportThisADActivity.this, "User reported.", Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    } else if (status == 201) {
                        Toast.makeText(ReportThisADActivity.this, "Required parameters are missing.", Toast.LENGTH_SHORT).show();
                        hideDialog();
                    } else {
                        Toast.makeText(ReportThisADActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        hideDialog();
                    }


                } catch (Exception e) {
                    // A response that is not valid JSON lands here, and the dialog is still hidden
                    // so the screen does not stay blocked.
                    e.printStackTrace();
                    Toast.makeText(ReportThisADActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    hideDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("ER", "Error: " + error.getMessage());
                // Falls back to a generic text when Volley gives no message, as it can for
                // timeouts or connection failures.
                Toast.makeText(ReportThisADActivity.this, error.getMessage() != null ? error.getMessage() : "Something Went Wrong", Toast.LENGTH_SHORT).show();
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (getIntent().getStringExtra("report_this").equals("PostDetails")) {
                    params.put("action", action);
                    params.put("user_id", "" + AppController.getInstance().getId());
                    params.put("unique_id", "" + unique_id);
                    params.put("reason", reason);
                    params.put("comment", comment);
                    params.put("token", AppController.getInstance().getPrefManager().getToken());
                    params.put("country_id", String.valueOf(prefManager.getContryId()));
                    params.put("lat", String.valueOf(latitude));
                    params.put("long", String.valueOf(longitude));

                } else {
                    params.put("action", action);
                    params.put("from_user_id", "" + AppController.getInstance().getId());
                    params.put("to_user_id", "" + unique_id);
                    params.put("reason", reason);
                    params.put("comment", comment);
                    params.put("user_id", "" + AppController.getInstance().getId());
                    params.put("token", AppController.getInstance().getPrefManager().getToken());
                    params.put("country_id", String.valueOf(prefManager.getContryId()));
                    params.put("lat", String.valueOf(latitude));
                    params.put("long", String.valueOf(longitude));
                }

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq, "jreq");
    }

    /**
     * The isShowing guard lets callers invoke this repeatedly without showing the dialog twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Guarded so every response path can call it even if the dialog is already gone.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

}
