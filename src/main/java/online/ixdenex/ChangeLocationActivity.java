/*
 * Lets a user pick a country on first launch, and otherwise forwards straight to MainActivity.
 * onCreate lists the countries already stored in SQLite and calls getLocations. That request
 * fetches the location tree and flattens each country, with its nested counties, cities, areas and
 * wards, into one REPLACE statement built through addLocations and the shared InsertLocations
 * builder. It runs the statement and rebinds the list from the database. The user either taps the
 * detect row, which matches the device locale's country name, or picks a row and taps save. Saving
 * calls launchHomeScreen, which clears the first-launch flag so later launches skip this screen.
 */
package online.ixdenex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.security.MessageDigest;
import java.util.List;

import online.ixdenex.Adapter.LocationAdapter;
import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.Model.LocationModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeLocationActivity extends AppCompatActivity {
    private static final String TAG = ChangeLocationActivity.class.getSimpleName();
    private RecyclerView rv;
    /**
     * Starts false from the constructor and only the detect handler sets it, to true, once a
     * listed name equals the locale's country name; nothing sets it back to false.
     */
    private boolean checkContry;
    LinearLayout getlocationtv_contry_lyt;
    private Toolbar toolbar;
    private ProgressDialog pDialog;
    private PrefManager prefManager;
    private LocationAdapter mAdapter;
    /**
     * The rows bound to mAdapter. They are assigned in onCreate, reassigned after a 200 response,
     * and read by the detect handler, so that handler always matches against the latest list.
     */
    private List<LocationModel> locations;
    private SQLiteHandler db;
    /**
     * Collects one REPLACE statement across many addLocations calls. getLocations empties it at
     * the start of each 200 response, so rows left over from an earlier or failed parse never
     * reach the database.
     */
    StringBuilder InsertLocations = new StringBuilder();

    public ChangeLocationActivity() {
        checkContry = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_location);


        prefManager = new PrefManager(this);
        // After a save, launchHomeScreen has already cleared this flag, so the screen hands over
        // at once. The return keeps the dialog, toolbar and request setup from running on an
        // activity that is finishing.
        if (!prefManager.isFirstTimeLaunch()) {
            launchHomeScreen();
            finish();
            return;
        }

        pDialog = new ProgressDialog(this);
        initpDialog();

        db = new SQLiteHandler(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Change Location");


        rv = (RecyclerView) findViewById(R.id.contrylist);
        getlocationtv_contry_lyt = (LinearLayout) findViewById(R.id.getlocationtv_contry_lyt);


        // Only queues the request. Its callbacks run later on the main thread, after onCreate has
        // returned and the adapter below is in place.
        getLocations();


        rv.setLayoutManager(new LinearLayoutManager(ChangeLocationActivity.this, LinearLayoutManager.VERTICAL, false));
        // getLocations is asynchronous, so until it answers (and if it fails) the list shows the
        // countries stored by an earlier load, none on a first launch. onResponse attaches the new
        // list.
        locations = db.getLocations(0);
        mAdapter = new LocationAdapter(ChangeLocationActivity.this, locations, "checkContry");
        rv.setAdapter(mAdapter);

        getlocationtv_contry_lyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getDisplayCountry gives the name in the device's language, and the match below
                // uses equals, so it is exact and case-sensitive; a stored list named in another
                // language finds no match.
                String ctr = getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry();

                Log.e("country ==> ", ctr);
                // Matches the countries listed: the stored ones until a 200 response to
                // getLocations replaces them. The loop does not break, so if several names match,
                // the last match is the one saved.
                for (int i = 0; i < locations.size(); i++) {
                    if (locations.get(i).getLname().equals(ctr)) {
                        checkContry = true;
                        // Written to preferences immediately, before the user taps save.
                        prefManager.setLocationContry(String.valueOf(locations.get(i).getLid()), locations.get(i).getLname(), locations.get(i).getLcontry_flag(), locations.get(i).getCurrency_symbol());
                    }
                }
                mAdapter.notifyDataSetChanged();

                if (checkContry) {
                    // Hands the matched name to the adapter's selection; the save action later
                    // reads the choice back through getSelected.
                    mAdapter.setSelected(ctr);
                } else {
                    Toast.makeText(ChangeLocationActivity.this, "You country is not available. Please select country from the list.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reached both when the first-launch flag is already cleared and after a save. Clearing the
     * flag here is what makes the next onCreate skip this screen, and the zero transitions switch
     * screens without animation.
     */
    private void launchHomeScreen() {
        printHashKey(this);
        prefManager.setFirstTimeLaunch(false);
        Intent intent = new Intent(ChangeLocationActivity.this, MainActivity.class);
        intent.putExtra("NOTIFICATION", false);
        this.startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Back navigation is disabled until a location is saved
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_location, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            // Without a selection nothing is saved, the screen stays open, and only a toast is
            // shown.
            if (mAdapter.getSelected() != null) {
                prefManager.setLocationContry(String.valueOf(mAdapter.getSelected().getLid()), mAdapter.getSelected().getLname(), mAdapter.getSelected().getLcontry_flag(), mAdapter.getSelected().getCurrency_symbol());
                launchHomeScreen();
            } else {
                Toast.makeText(ChangeLocationActivity.this, "Select any Contry", Toast.LENGTH_SHORT).show();
            }
        }

        // Every item, save included, still falls through to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the loading dialog and queues a GET for the location list. Both the response and the
     * error callback hide the dialog again.
     */
    public void getLocations() {
        showpDialog();

        Log.e(TAG, AppURL.URL_LOCATION_LIST);

        StringRequest strReq = new StringRequest(Request.Method.GET, AppURL.URL_LOCATION_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                hidepDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A 200 rebuilds the stored locations, a 206 ends without any message, and any
                    // other status shows the error toast.
                    int status = JSONObjectHandler.getInt(jObj, "status");

                    if (status == 200) {
                        InsertLocations.setLength(0);
                        InsertLocations.append("REPLACE INTO lmk_locations(id,name,type,parent,hasChild,country_flag,currency_name,currency_symbol,currency_code) VALUES ");

                        JSONArray jCountries = JSONObjectHandler.getJSONArray(jObj, "country");

                        for (int i = 0; i < jCountries.length(); i++) {

                            JSONObject jC = jCountries.getJSONObject(i);

                            // Ids arrive as strings. A non-numeric one throws
                            // NumberFormatException, which the catch below turns into the error
                            // toast, and the half-built statement is never run.
                            int id = Integer.parseInt(JSONObjectHandler.getString(jC, "id"));
                            String name = JSONObjectHandler.getString(jC, "name");
                            String country_flag = JSONObjectHandler.getString(jC, "country_flag");
                            String currency_name = JSONObjectHandler.getString(jC, "currency_name");
                            String currency_symbol = JSONObjectHandler.getString(jC, "currency_symbol");
                            String currency_code = JSONObjectHandler.getString(jC, "currency_code");

                            int hasChild = 0;
                            JSONArray jCounties = JSONObjectHandler.getJSONArray(jC, "county");
                            // In org.json, isNull is true both for a JSON null at index 0 and for
                            // an empty array, so either case leaves hasChild at 0 and skips the
                            // loop.
                            if (!jCounties.isNull(0)) {
                                hasChild = 1;

                                for (int j = 0; j < jCounties.length(); j++) {

                                    JSONObject jI = jCounties.getJSONObject(j);

                                    int idj = Integer.parseInt(JSONObjectHandler.getString(jI, "id"));
                                    String namej = JSONObjectHandler.getString(jI, "name");
                                    String typej = JSONObjectHandler.getString(jI, "type");
                                    int parentj = Integer.parseInt(JSONObjectHandler.getString(jI, "parent"));

                                    int hasChild1 = 0;
                                    JSONArray jCitys = JSONObjectHandler.getJSONArray(jI, "city");
                                    if (!jCitys.isNull(0)) {
                                        hasChild1 = 1;

                                        for (int k = 0; k < jCitys.length(); k++) {

                                            JSONObject jK = jCitys.getJSONObject(k);

                                            int idk = Integer.parseInt(JSONObjectHandler.getString(jK, "id"));
                                            String namek = JSONObjectHandler.getString(jK, "name");
                                            String typek = JSONObjectHandler.getString(jK, "type");
                                            int parentk = Integer.parseInt(JSONObjectHandler.getString(jK, "parent"));

                                            int hasChild2 = 0;
                                            JSONArray jAreas = JSONObjectHandler.getJSONArray(jK, "area");
                                            if (!jAreas.isNull(0)) {
                                                hasChild2 = 1;

                                                for (int z = 0; z < jAreas.length(); z++) {

                                                    JSONObject jZ = jAreas.getJSONObject(z);

                                                    int idz = Integer.parseInt(JSONObjectHandler.getString(jZ, "id"));
                                                    String namez = JSONObjectHandler.getString(jZ, "name");
                                                    String typez = JSONObjectHandler.getString(jZ, "type");
                                                    int parentz = Integer.parseInt(JSONObjectHandler.getString(jZ, "parent"));

                                                    int hasChild3 = 0;
                                                    JSONArray jWards = JSONObjectHandler.getJSONArray(jZ, "ward");
                                                    if (!jWards.isNull(0)) {
                                                        hasChild3 = 1;

                                                        for (int m = 0; m < jWards.length(); m++) {

                                                            JSONObject jM = jWards.getJSONObject(m);

                                                            int idm = Integer.parseInt(JSONObjectHandler.getString(jM, "id"));
                                                            String namem = JSONObjectHandler.getString(jM, "name");
                                                            String typem = JSONObjectHandler.getString(jM, "type");
                                                            int parentm = Integer.parseInt(JSONObjectHandler.getString(jM, "parent"));
                                                            // Wards are the deepest level read, so they are
                                                            // stored with hasChild 0 and with empty flag and
                                                            // currency fields.
                                                            addLocations(idm, namem, typem, parentm, 0, "", "", "", "", false);
                                                        }
                                                    }
                                                    // Each parent row is appended only after all of its
                                                    // descendants. Within one country the order runs
                                                    // wards, area, then city, then county, and the
                                                    // country row comes last.
                                                    addLocations(idz, namez, typez, parentz, hasChild3, "", "", "", "", false);
                                                }
                                            }
                                            addLocations(idk, namek, typek, parentk, hasChild2, "", "", "", "", false);
                                        }
                                    }
                                    addLocations(idj, namej, typej, parentj, hasChild1, "", "", "", "", false);

                                }
                            }
                            // Every country row follows its own descendants, so the last country's
                            // row is the final row of the whole statement. Only that call passes
                            // isLast true, which closes and runs the batch. With an empty country
                            // array no row is appended and nothing runs.
                            if (i == jCountries.length() - 1) {
                                addLocations(id, name, "country", 0, hasChild, country_flag, currency_name, currency_symbol, currency_code, true);
                            } else {
                                addLocations(id, name, "country", 0, hasChild, country_flag, currency_name, currency_symbol, currency_code, false);
                            }
                        }
                        // The dialog was already hidden at the top of onResponse, and the
                        // isShowing check makes this call do nothing when it is down.
                        hidepDialog();
                        // Re-read after the REPLACE so the list reflects what was just stored.
                        // From here on, the save action and the detect handler use this new
                        // adapter.
                        locations = db.getLocations(0);
                        mAdapter = new LocationAdapter(ChangeLocationActivity.this, locations, "checkContry");
                        rv.setAdapter(mAdapter);

                    } else if (status != 206) {
                        Toast.makeText(ChangeLocationActivity.this,
                                "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ChangeLocationActivity.this,
                            "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());
                // Hidden before the toast so the failure message is not left behind a modal
                // dialog.
                hidepDialog();
                Toast.makeText(ChangeLocationActivity.this,
                        "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        });

        // 500000 ms sets an initial timeout of 500 seconds per attempt. Volley's default retry
        // count and backoff multiplier apply.
        strReq.setRetryPolicy(new DefaultRetryPolicy(500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, TAG);
    }

    // Doubles the quote character so values cannot break out of their SQL literal
    private static String escapeSql(String value, String quote) {
        // Null passes through unchanged. For example, O'Neil escaped with a single quote becomes
        // O''Neil, which SQLite reads back as O'Neil.
        return value == null ? null : value.replace(quote, quote + quote);
    }

    /**
     * Appends one row to the shared REPLACE statement. Every row but the last ends with a comma;
     * the call with isLast true closes it with a semicolon and runs the whole batch once. For
     * example, (5, "Dhaka", "city", 2, 1, "", "", "", "", false) appends
     * ('5',"Dhaka",'city','2','1','','','','',) and the next row follows.
     */
    public void addLocations(int id, String name, String type, int parent, int hasChild, String flag, String cName, String cSymbol, String cCode, boolean isLast) {
        // The name sits inside double quotes in the statement, so only its double quotes are
        // doubled. The other text fields sit inside single quotes and double those instead.
        name = escapeSql(name, "\"");
        type = escapeSql(type, "'");
        flag = escapeSql(flag, "'");
        cName = escapeSql(cName, "'");
        cSymbol = escapeSql(cSymbol, "'");
        cCode = escapeSql(cCode, "'");
        if (isLast) {
            InsertLocations.append("(");
            // The numeric columns are also written as quoted literals; id 5 becomes '5'.
            InsertLocations.append("'").append(id).append("'").append(",");
            InsertLocations.append("\"").append(name).append("\"").append(",");
            InsertLocations.append("'").append(type).append("'").append(",");
            InsertLocations.append("'").append(parent).append("'").append(",");
            InsertLocations.append("'").append(hasChild).append("'").append(",");
            InsertLocations.append("'").append(flag).append("'").append(",");
            InsertLocations.append("'").append(cName).append("'").append(",");
            InsertLocations.append("'").append(cSymbol).append("'").append(",");
            InsertLocations.append("'").append(cCode).append("'");
            InsertLocations.append(")");
            // The semicolon ends the batch; rows from earlier calls each already end with a comma.
            InsertLocations.append(";");
            Log.e("TABLE_LOCATIONS ==> ", InsertLocations.toString());
            // Runs every collected row as one statement. In SQLite, REPLACE removes any row that
            // conflicts on a unique or primary key before inserting, so a reload overwrites such
            // rows rather than failing.
            db.executeSQL(InsertLocations.toString());
        } else {
            InsertLocations.append("(");
            InsertLocations.append("'").append(id).append("'").append(",");
            InsertLocations.append("\"").append(name).append("\"").append(",");
            InsertLocations.append("'").append(type).append("'").append(",");
            InsertLocations.append("'").append(parent).append("'").append(",");
            InsertLocations.append("'").append(hasChild).append("'").append(",");
            InsertLocations.append("'").append(flag).append("'").append(",");
            InsertLocations.append("'").append(cName).append("'").append(",");
            InsertLocations.append("'").append(cSymbol).append("'").append(",");
            InsertLocations.append("'").append(cCode).append("'");
            InsertLocations.append(")");
            InsertLocations.append(",");
        }
    }

    //Progress Dialog
    protected void initpDialog() {
        pDialog.setMessage(getString(R.string.msg_loading));
        // Not cancelable, so back presses and outside taps cannot dismiss it while the request is
        // running.
        pDialog.setCancelable(false);
    }

    protected void showpDialog() {
        try {
            // Showing or hiding can fail once the window is gone; such errors are logged and
            // ignored so the request flow continues.
            if (!pDialog.isShowing()) pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hidepDialog() {
        try {
            if (pDialog.isShowing()) pDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a Base64 SHA-1 hash for each signing certificate of this package. Any failure is only
     * logged, so launchHomeScreen carries on to MainActivity either way.
     */
    public void printHashKey(Context pContext) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" selects SHA-1. With Base64.DEFAULT, the encoded key hash ends
                // with a newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e(TAG, "Facebook printHashKey() Hash Key: " + hashKey);
            }
        } catch (Exception e) {
            Log.e(TAG, "printHashKey()", e);
        }
    }

}
