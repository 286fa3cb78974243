/*
 * Gathers a quote request on this screen and hands it to an upload that keeps running after the
 * screen closes. onCreate builds the list of quote-taking child categories and a matching tick
 * array, and prefills the phone. For a shared link, it swaps the form for a single-quote fragment.
 * The category dialog, the location screen and the video picker each fill one part of the form,
 * the last two through onActivityResult. submit checks the fields in a fixed order and packs them
 * into form parameters for sendQuote, which works on a new thread and reports start, success or
 * failure through report.
 */
package online.ixdenex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;
import online.ixdenex.Adapter.QuotesFragmentPagerAdapter;
import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.Fragments.QuoteRequestedFragment;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.Model.CategoryModel;
import online.ixdenex.common.ObserverActionID;

import org.json.JSONObject;

/**
 * Ask for a quote (title, message, categories that take quotes, location, call permission with
 * phone, optional video), and the user's requested and received quotes in two tabs; a shared
 * quote link (ACTION_VIEW) shows that one quote. A quote is
 * uploaded in the background after the screen closes; its progress shows on MainActivity's banner
 * through AppController's observer.
 */
public class QuoteActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes that let onActivityResult tell the location screen's result from the video
     * picker's.
     */
    private static final int RC_LOCATION = 198, RC_VIDEO = 200;
    private EditText title_edt, message_edt, phone_edt;
    private TextView categories_tv, location_tv, video_tv;
    private CheckBox allow_call_cb;
    private Button switch_btn;
    private View form_lyt, lists_lyt;
    private ViewPager pager;
    /**
     * Quote-taking categories in the order the dialog shows them; index i here matches checked[i],
     * and selected() reads both by that index.
     */
    private final List<CategoryModel> quoteCategories = new ArrayList<>();
    /**
     * Tick state per category, sized once in onCreate after quoteCategories is filled, and kept
     * between dialog openings so earlier ticks show again.
     */
    private boolean[] checked;
    /**
     * Location ids as text; they stay empty until a location result arrives, and submit treats an
     * empty state as no location chosen.
     */
    private String state = "", city = "", area = "";
    /**
     * The picked video, or null when none; sendQuote adds a video part only when it is set.
     */
    private Uri videoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Ask for a Quote");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title_edt = findViewById(R.id.quote_title);
        message_edt = findViewById(R.id.quote_message);
        phone_edt = findViewById(R.id.quote_phone);
        categories_tv = findViewById(R.id.quote_categories);
        location_tv = findViewById(R.id.quote_location);
        video_tv = findViewById(R.id.quote_video);
        allow_call_cb = findViewById(R.id.allow_call);
        switch_btn = findViewById(R.id.switch_btn);
        form_lyt = findViewById(R.id.form_lyt);
        lists_lyt = findViewById(R.id.lists_lyt);
        pager = findViewById(R.id.quote_pager);
        categories_tv.setOnClickListener(this);
        location_tv.setOnClickListener(this);
        video_tv.setOnClickListener(this);
        switch_btn.setOnClickListener(this);
        findViewById(R.id.quote_submit).setOnClickListener(this);

        // Walks every parent and keeps only those children flagged "1" for quotes, so the list
        // holds child categories grouped in parent order.
        SQLiteHandler db = new SQLiteHandler(this);
        for (CategoryModel parent : db.getParentCategory()) {
            for (CategoryModel child : db.getChildCategoriesonly(parent.getCategoryId())) {
                if ("1".equals(child.getIs_quote())) quoteCategories.add(child);
            }
        }
        // Must follow the loop: the array length has to equal the final list size, or the dialog
        // and selected() would index past one of them.
        checked = new boolean[quoteCategories.size()];
        // Prefills the phone from the stored user details; the user can still change it before
        // sending.
        phone_edt.setText(db.getuserdetails().get("mobile"));

        // A shared quote link (the server's sharable_url, ending in the quote id) shows that one quote.
        Uri link = getIntent().getData();
        if (link != null) {
            Bundle args = new Bundle();
            // The link's last path segment becomes the quote id, so a link ending in /57 passes
            // "57" to the fragment.
            args.putString("QUOTESID", link.getLastPathSegment());
            QuoteRequestedFragment shared = new QuoteRequestedFragment();
            shared.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.shared_quote_lyt, shared).commit();
            getSupportActionBar().setTitle("Quote");
            // Only the shared quote stays in view: the form and the switch button are hidden, so
            // the lists can't be reached from this screen.
            form_lyt.setVisibility(View.GONE);
            switch_btn.setVisibility(View.GONE);
            findViewById(R.id.shared_quote_lyt).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // quote_submit is the only other view given this listener, so the final else branch sends
        // the quote.
        if (id == R.id.quote_categories) {
            chooseCategories();
        } else if (id == R.id.quote_location) {
            Intent intent = new Intent(this, SelectLocation.class);
            intent.putExtra("ACTION", "Quote");
            startActivityForResult(intent, RC_LOCATION);
        } else if (id == R.id.quote_video) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), RC_VIDEO);
        } else if (id == R.id.switch_btn) {
            // The button toggles between the form and the lists, judged by whether the lists are
            // showing now.
            boolean showLists = lists_lyt.getVisibility() != View.VISIBLE;
            // The pager and its tabs are built the first time the lists open and are reused on
            // later toggles, so only one adapter is ever created.
            if (showLists && pager.getAdapter() == null) {
                pager.setAdapter(new QuotesFragmentPagerAdapter(this, getSupportFragmentManager()));
                ((TabLayout) findViewById(R.id.quote_tabs)).setupWithViewPager(pager);
            }
            lists_lyt.setVisibility(showLists ? View.VISIBLE : View.GONE);
            form_lyt.setVisibility(showLists ? View.GONE : View.VISIBLE);
            switch_btn.setText(showLists ? "Ask for a Quote" : "My Quotes");
            getSupportActionBar().setTitle(showLists ? "My Quotes" : "Ask for a Quote");
        } else {
            submit();
        }
    }

    private void chooseCategories() {
        // With no quote-taking categories the dialog would have no items, so a toast is shown
        // instead.
        if (quoteCategories.isEmpty()) {
            Toast.makeText(this, "No categories take quotes", Toast.LENGTH_SHORT).show();
            return;
        }
        final String[] names = new String[quoteCategories.size()];
        for (int i = 0; i < names.length; i++) names[i] = quoteCategories.get(i).getCategoryName();
        new AlertDialog.Builder(this)
                .setTitle("Select categories")
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Writes straight into checked, so ticks are kept even when the dialog is
                        // dismissed without OK; only the label waits for OK.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shows the ticked names; pressing OK with nothing ticked leaves the label
                        // empty.
                        categories_tv.setText(selected(true));
                    }
                })
                .show();
    }

    /** Names (", ") or ids (",") of the ticked categories. */
    private String selected(boolean names) {
        // Walks checked and quoteCategories by the same index, putting the separator only between
        // items. With ticks at 0 and 2 of A(4), B(7), C(9), names give "A, C" and ids give "4,9";
        // with no ticks the result is "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < checked.length; i++) {
            if (!checked[i]) continue;
            if (sb.length() > 0) sb.append(names ? ", " : ",");
            sb.append(names ? quoteCategories.get(i).getCategoryName() : quoteCategories.get(i).getCategoryId());
        }
        return sb.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the earlier location or video choice as it was.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == RC_LOCATION) {
            // The ids arrive as ints and are turned into text. An absent extra reads as 0, so
            // state becomes "0", which is not empty and passes submit's check.
            state = "" + data.getIntExtra("state", 0);
            city = "" + data.getIntExtra("city", 0);
            area = "" + data.getIntExtra("area", 0);
            location_tv.setText(data.getStringExtra("locationname"));
        } else if (requestCode == RC_VIDEO && data.getData() != null) {
            // Only the URI is kept; nothing is read from it until sendQuote copies it.
            videoUri = data.getData();
            video_tv.setText("Video attached");
        }
    }

    private void submit() {
        String title = title_edt.getText().toString().trim();
        String message = message_edt.getText().toString().trim();
        String phone = phone_edt.getText().toString().trim();
        // Checks run in this order and stop at the first failure: title, message, at least one
        // category, location, then phone, which is required only when calls are allowed.
        if (title.isEmpty()) {
            title_edt.setError("Enter a title");
            title_edt.requestFocus();
        } else if (message.isEmpty()) {
            message_edt.setError("Enter your message");
            message_edt.requestFocus();
        } else if (selected(false).isEmpty()) {
            Toast.makeText(this, "Select at least one category", Toast.LENGTH_SHORT).show();
        } else if (state.isEmpty()) {
            Toast.makeText(this, "Select Location", Toast.LENGTH_SHORT).show();
        } else if (allow_call_cb.isChecked() && phone.isEmpty()) {
            phone_edt.setError("Enter your phone number");
            phone_edt.requestFocus();
        } else {
            Map<String, String> params = new HashMap<>();
            // Every value goes as a plain form field; phone is sent even when calls are not
            // allowed, and allow_call tells the two cases apart.
            params.put("user_id", "" + AppController.getInstance().getId());
            params.put("token", AppController.getInstance().getPrefManager().getToken());
            params.put("country_id", new PrefManager(this).getContryId());
            params.put("title", title);
            params.put("message", message);
            params.put("category_id", selected(false));
            params.put("state", state);
            params.put("city", city);
            params.put("area", area);
            params.put("allow_call", allow_call_cb.isChecked() ? "1" : "0");
            params.put("phone", phone);
            // The upload thread keeps using the context after finish() below, so it gets the
            // application context rather than this activity.
            sendQuote(getApplicationContext(), params, videoUri);
            Toast.makeText(this, "Sending your quote...", Toast.LENGTH_SHORT).show();
            // The screen closes at once; the outcome reaches the user only through the observer.
            finish();
        }
    }

    /** Posts the quote (multipart, with the video copied to a file first) on a background thread. */
    private static void sendQuote(final Context app, final Map<String, String> params, final Uri video) {
        // Being static, the method and its Runnable hold no reference to the closed activity. The
        // video-upload notice is sent on the caller's thread before the work starts, and only when
        // a video is attached.
        if (video != null) report(ObserverActionID.nShowTxtVideoUpload);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false unless the server's JSON answers status 200; any exception along the
                // way, from the copy to the parse, leaves it false and reports failure.
                boolean ok = false;
                try {
                    MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    for (Map.Entry<String, String> e : params.entrySet()) body.addFormDataPart(e.getKey(), e.getValue());
                    if (video != null) {
                        // The picked content is copied into one fixed cache file so it can be sent
                        // as a file body; each video send writes over that same file.
                        File file = new File(app.getCacheDir(), "quote_video.mp4");
                        Source in = Okio.source(app.getContentResolver().openInputStream(video));
                        BufferedSink out = Okio.buffer(Okio.sink(file));
                        out.writeAll(in);
                        out.close();
                        in.close();
                        // The part is labelled video/mp4 whatever type the picker returned.
                        body.addFormDataPart("video", file.getName(), RequestBody.create(MediaType.parse("video/mp4"), file));
                    }
                    // Connect, read and write may each take up to 120 seconds, far longer than
                    // OkHttp's defaults, so a long video upload is not cut short.
                    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                            .readTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).build();
                    // execute() blocks this thread until the reply arrives; success is judged by
                    // the body's status field, not by the HTTP code.
                    Response response = client.newCall(new Request.Builder().url(AppURL.URL_ADD_QUOTE).post(body.build()).build()).execute();
                    ok = JSONObjectHandler.getInt(new JSONObject(response.body().string()), "status") == 200;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Exactly one completion report is sent per call, from this background thread.
                report(ok ? ObserverActionID.nShowTxtQuoteComplete : ObserverActionID.nShowTxtQuoteFail);
            }
        }).start();
    }

    /** The observer tells its watchers, which touch views, on the main thread. */
    private static void report(int state) {
        AppController.getInstance().getObserver().setValue(state);
    }
}
