/*
 * Lists paid plans for a post and takes the chosen one through Braintree Drop-in to
 * PaymentStatusActivity. onCreate reads plantype and postid from the intent, restores any saved
 * selection, sets up the list and calls LoadPlans. A 200 response fills the shared plans list and
 * stores the Drop-in client token in paymentToken. Tapping a plan's select button records its
 * price and id, then opens Drop-in with that token; onActivityResult forwards the resulting nonce
 * with postid, amt and packageid. A plan can only be chosen after a 200 response, because both the
 * rows and paymentToken come from that response.
 */
package online.ixdenex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import online.ixdenex.Adapter.PlanAdapter;
import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Model.PlanModel;
import online.ixdenex.Services.GoogleLocationService;
import online.ixdenex.Views.LmkTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanSelectionActivity extends AppCompatActivity {

    private RecyclerView lv;
    private Toolbar mToolbar;
    private ProgressBar mProgressBar;
    private PlanAdapter mAdapter;
    /**
     * This is the same list instance handed to PlanAdapter; LoadPlans appends to it and notifies
     * the adapter, so it must not be reassigned.
     */
    private List<PlanModel> plans;
    private LmkTextView TandC;
    private PrefManager prefManager;

    private String postid;
    private String packageid;
    private String amt;
    private double latitude, longitude;
    /**
     * This stays empty until LoadPlans gets a 200, and Drop-in is built from whatever it holds
     * when a plan is tapped.
     */
    private String paymentToken = "";
    /**
     * The intent extra replaces this default in onCreate, and LoadPlans calls equalsIgnoreCase on
     * the result.
     */
    private String plantype = "featured_boost";
    private GoogleLocationService locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_selection);
        prefManager = new PrefManager(this);
        locationHelper = new GoogleLocationService(this);
        latitude = locationHelper.getLatitude();
        longitude = locationHelper.getLongitude();
        Intent intent = getIntent();
        plantype = intent.getStringExtra("plantype");
        postid = intent.getStringExtra("postid");
        // A screen recreated while Drop-in was open gets back the plan selected before.
        if (savedInstanceState != null) {
            amt = savedInstanceState.getString("amt");
            packageid = savedInstanceState.getString("packageid");
        }
        plans = new ArrayList<PlanModel>();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Select Plan");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        lv = (RecyclerView) findViewById(R.id.plan_list);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar4);
        TandC = (LmkTextView) findViewById(R.id.tandc_tv);

        lv.setLayoutManager(new LinearLayoutManager(this));
        lv.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new PlanAdapter(this, plans);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        lv.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter shares the plans list, so position indexes it directly. Only
                // select_btn is handled; other child clicks fall through the switch.
                PlanModel planModel = plans.get(position);
                switch (view.getId()) {
                    case R.id.select_btn:
                        // These fields are set before Drop-in opens because onActivityResult
                        // forwards them to the payment screen.
                        amt = planModel.getPlanPrice();
                        packageid = planModel.getPlanId();
                        onBraintreeSubmit(amt);
                        break;
                }
            }
        });

        // Plans are fetched on every onCreate, including after recreation; only the selection is
        // restored from the bundle.
        LoadPlans();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // postid and plantype need no saving, since a recreated activity reads them again from its
        // intent.
        outState.putString("amt", amt);
        outState.putString("packageid", packageid);
    }


    public void LoadPlans() {

        mProgressBar.setVisibility(View.VISIBLE);

        Log.e("TAG", AppURL.URL_GET_PLANS);
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
                AppURL.URL_GET_PLANS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("TAG", response);
                // The progress bar is hidden in both the response and error paths, whatever the
                // status.
                mProgressBar.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    int status = JSONObjectHandler.getInt(jObj, "status");
                    if (status == 200) {
                        // The terms text is shown only on a 200 status.
                        TandC.setVisibility(View.VISIBLE);
                        // The client token comes from the same response as the plan list, so a
                        // failed load leaves the token empty.
                        paymentToken = JSONObjectHandler.getString(jObj, "token");
                        JSONArray jsonArray = JSONObjectHandler.getJSONArray(jObj,"message");
                        // Each entry needs id, expiration_time and price. If one is missing,
                        // getString throws and the catch below ends the loop, keeping the entries
                        // already added. For example, a bad third entry leaves two plans listed.
                        for(int i = 0;i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // The first PlanModel argument is BOOST for "boost_to_top_package",
                            // compared ignoring case, and FEATURED for any other type.
                            if(plantype.equalsIgnoreCase("boost_to_top_package")) {
                                PlanModel planModel = new PlanModel(PlanModel.BOOST, jsonObject.getString("id"), jsonObject.getString("expiration_time"), jsonObject.getString("price"));
                                plans.add(planModel);
                            }
                            else {
                                PlanModel planModel = new PlanModel(PlanModel.FEATURED, jsonObject.getString("id"), jsonObject.getString("expiration_time"), jsonObject.getString("price"));
                                plans.add(planModel);
                            }
                        }
                    }  else if (status == 206) {
                        // Status 206 puts the empty_items layout into the list's parent instead of
                        // rows.
                        mAdapter.setEmptyView(R.layout.empty_items, (ViewGroup) lv.getParent());
                    } else if (status == 209) {
                        Toast.makeText(PlanSelectionActivity.this, "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PlanSelectionActivity.this, LoginActivity.class);
                        // Login opens on top of this screen without clearing the task or finishing
                        // this activity, so Back from login returns here.
                        startActivity(intent);
                    } else {
                        Toast.makeText(PlanSelectionActivity.this, "Something went Wrong", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {

                    e.printStackTrace();

                }
                // This runs after every branch, including a caught exception, so whatever was
                // appended is displayed.
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list stays empty with no message, and the terms text
                // stays in whatever state the layout gives it.
                mProgressBar.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", "" + AppController.getInstance().getId());
                // plantype is sent as the type, so the server's list matches the BOOST or FEATURED
                // models built above.
                params.put("type", plantype);
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "jobj_req");

    }

    public void onBraintreeSubmit(String amt) {
        DropInRequest dropInRequest = new DropInRequest()
                .clientToken(paymentToken);
        // 8927 is the request code matched in onActivityResult; any other code there is ignored.
        startActivityForResult(dropInRequest.getIntent(this), 8927);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8927) {
            if (resultCode == RESULT_OK) {
                // The Drop-in result carries the nonce. amt and packageid come from the tapped
                // plan, or from the saved state if the activity was recreated meanwhile.
                DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                String nonce = result.getPaymentMethodNonce().getNonce();
                Intent intent = new Intent(this,PaymentStatusActivity.class);
                intent.putExtra("nonce",nonce);
                intent.putExtra("postid",postid);
                intent.putExtra("amt",amt);
                intent.putExtra("planid",packageid);
                // This screen stays in the back stack under the payment screen until that screen's
                // home button clears the task.
                startActivity(intent);
                // PaymentStatusActivity sends the payment method nonce to the server
            } else if (resultCode == RESULT_CANCELED) {
                // the user canceled
            } else {
                // an exception may be available in the result
                Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                // Any result code other than OK or CANCELED shows a generic toast and leaves the
                // plan list open for another try.
                Toast.makeText(PlanSelectionActivity.this, "Something went Wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
