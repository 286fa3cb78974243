/*
 * Fills a form from the single local user row and posts the edited name, mobile and gender with
 * the user id and saved token. On status 200, the local row is rebuilt from data.user in the
 * response, so the device holds what the server accepted rather than what was typed. Status 209
 * reports an expired session; any other status reports a generic failure. The progress dialog is
 * shown before the request and dismissed in both listeners.
 */
package online.ixdenex.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.R;

import org.json.JSONObject;

/**
 * Shows the stored user (AccountActivity "From" 4) and saves name, mobile and gender to the server,
 * then replaces the local user row with the one the server returns.
 */
public class EditProfileFragment extends Fragment {

    private SQLiteHandler db;
    private EditText fname_edt, lname_edt, mobile_edt;
    private RadioButton female_rb;
    private ProgressDialog pDialog;
    /**
     * The row read at creation supplies user_id for the request, so it reflects the user as stored
     * when the screen opened.
     */
    private HashMap<String, String> user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        db = new SQLiteHandler(getActivity());
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please Wait ...");
        pDialog.setCancelable(false);
        fname_edt = view.findViewById(R.id.fname_edt);
        lname_edt = view.findViewById(R.id.lname_edt);
        mobile_edt = view.findViewById(R.id.mobile_edt);
        female_rb = view.findViewById(R.id.female_rb);
        RadioButton male_rb = view.findViewById(R.id.male_rb);

        user = db.getuserdetails();
        fname_edt.setText(user.get("fname"));
        lname_edt.setText(user.get("lname"));
        mobile_edt.setText(user.get("mobile"));
        ((TextView) view.findViewById(R.id.email_tv)).setText(user.get("email"));
        // Gender is matched case-insensitively, so "Female" and "female" check the female button;
        // anything else, including a missing value, checks male.
        if ("female".equalsIgnoreCase(user.get("gender"))) female_rb.setChecked(true); else male_rb.setChecked(true);
        String pic = user.get("profilepic");
        // An empty or missing picture skips Picasso, and the image view keeps its layout default.
        if (pic != null && !pic.isEmpty()) {
            Picasso.with(getActivity()).load(pic).into((ImageView) view.findViewById(R.id.profile_iv));
        }

        view.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first name is required. Last name and mobile may be sent empty.
                if (fname_edt.getText().toString().trim().isEmpty()) {
                    fname_edt.setError("Enter your first name");
                    fname_edt.requestFocus();
                } else {
                    updateProfile();
                }
            }
        });
        return view;
    }

    private void updateProfile() {
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, AppURL.URL_UPDATE_PROFILE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    JSONObject jobj = new JSONObject(response);
                    int status = JSONObjectHandler.getInt(jobj, "status");
                    if (status == 200) {
                        // Missing data or user objects become empty objects, so the fields read as
                        // "" and id as 0 instead of throwing.
                        JSONObject u = JSONObjectHandler.getJSONObject(JSONObjectHandler.getJSONObject(jobj, "data"), "user");
                        // JSONObjectHandler turns a JSON null into the text "null", which is
                        // mapped back to "" before the phone is stored.
                        String phone = JSONObjectHandler.getString(u, "phone");
                        // The user table has no update for these fields, so the one row is replaced.
                        db.DeleteAllData();
                        db.addUser(JSONObjectHandler.getInt(u, "id"), JSONObjectHandler.getString(u, "first_name"),
                                JSONObjectHandler.getString(u, "last_name"), JSONObjectHandler.getString(u, "user_email"),
                                phone.equals("null") ? "" : phone, JSONObjectHandler.getString(u, "gender"),
                                AppURL.PROFILE_PHOTOS + JSONObjectHandler.getString(u, "profile_photo"),
                                JSONObjectHandler.getString(u, "gp_profile"), JSONObjectHandler.getString(u, "fb_profile"));
                        Toast.makeText(getActivity(), "Profile updated", Toast.LENGTH_SHORT).show();
                    } else if (status == 209) {
                        Toast.makeText(getActivity(), "Session Expired. Please Login Again.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                // The error can arrive after the fragment has left its activity. A Toast then has
                // no context, so it is skipped.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), error.getMessage() != null ? error.getMessage() : "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", "" + user.get("userid"));
                params.put("token", AppController.getInstance().getPrefManager().getToken());
                params.put("first_name", fname_edt.getText().toString().trim());
                params.put("last_name", lname_edt.getText().toString().trim());
                params.put("mobile", mobile_edt.getText().toString().trim());
                // The values written here are the capitalised forms that the case-insensitive
                // check in onCreateView reads back.
                params.put("gender", female_rb.isChecked() ? "Female" : "Male");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "update_profile");
    }
}
