/*
 * Collects a star rating and optional comment for an ad, then posts them with the stored user id
 * and token through Volley. onCreate fills the form from the intent extras and wires the submit
 * button, which refuses a zero rating. submitReview shows a blocking progress dialog that each
 * response path dismisses. The server's status decides the outcome: 200 finishes with RESULT_OK,
 * 209 sends the user to log in, anything else shows a generic toast.
 */
package online.ixdenex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;

import org.json.JSONObject;

/**
 * Rates and comments an ad (extra "postid"), prefilled with the user's earlier review (extras
 * "user_rating", "user_comment"). A saved review finishes with RESULT_OK.
 */
public class WriteReviewActivity extends AppCompatActivity {

    private RatingBar ratingBar;
    private EditText comment_edt;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_review);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Write a Review");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow behaves like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait ...");
        // Not cancelable, so the form can't be touched while a request is in flight; both Volley
        // listeners dismiss it.
        pDialog.setCancelable(false);
        ratingBar = findViewById(R.id.review_rating);
        comment_edt = findViewById(R.id.review_comment);

        // No earlier review comes as "", "null" or 0.
        try {
            // A missing extra makes parseFloat throw on null and a non-numeric string throws
            // NumberFormatException; either way the rating falls back to 0.
            ratingBar.setRating(Float.parseFloat(getIntent().getStringExtra("user_rating")));
        } catch (Exception e) {
            ratingBar.setRating(0);
        }
        String comment = getIntent().getStringExtra("user_comment");
        // Both null and the literal text "null" leave the comment box empty.
        if (comment != null && !comment.equals("null")) comment_edt.setText(comment);

        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero stars counts as no rating, so at least one step must be chosen before
                // anything is sent.
                if (ratingBar.getRating() == 0) {
                    Toast.makeText(WriteReviewActivity.this, "Please give a rating", Toast.LENGTH_SHORT).show();
                } else {
                    submitReview();
                }
            }
        });
    }

    private void submitReview() {
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, AppURL.URL_WRITE_REVIEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    // Only the response's "status" decides the outcome; JSON that fails to parse
                    // lands in the catch below, with the dialog already dismissed and no message
                    // shown.
                    int status = JSONObjectHandler.getInt(new JSONObject(response), "status");
                    if (status == 200) {
                        Toast.makeText(WriteReviewActivity.this, "Review submitted", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else if (status == 209) {
                        Toast.makeText(WriteReviewActivity.this, "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                        // The form stays open, so after logging in the review goes out only when
                        // submit is tapped again.
                        startActivityForResult(new Intent(WriteReviewActivity.this, LoginActivity.class), 1);
                    } else {
                        Toast.makeText(WriteReviewActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                // Volley errors such as timeouts can carry no message, hence the fallback text.
                Toast.makeText(WriteReviewActivity.this, error.getMessage() != null ? error.getMessage() : "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", "" + AppController.getInstance().getId());
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                // Concatenating with "" turns the extra into a string; a missing "postid" extra
                // becomes the text "null".
                params.put("post_id", "" + getIntent().getStringExtra("postid"));
                // The cast truncates: a half-star rating of 3.5 is sent as "3".
                params.put("rating", String.valueOf((int) ratingBar.getRating()));
                params.put("comment", comment_edt.getText().toString().trim());
                return params;
            }
        };
        // Queued under the tag "write_review".
        AppController.getInstance().addToRequestQueue(strReq, "write_review");
    }
}
