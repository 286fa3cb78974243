/*
 * Collects a name, email and password, checks them locally, and posts them to the registration
 * endpoint, moving to the login screen on success. The submit click runs the checks and calls
 * DoRegister only when all three fields are non-blank after trimming and the email matches the
 * platform email pattern. DoRegister swaps the button for a progress bar until Volley answers,
 * then restores it. A 200 status replaces this fragment in R.id.container with LoginFragment, any
 * other status shows the server's data message, and the login row performs the same replacement
 * directly.
 */
package online.ixdenex.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.R;
import online.ixdenex.Utils.CustomRequest;
import online.ixdenex.Views.LmkButton;
import online.ixdenex.Views.LmkEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistertationFragment extends Fragment {

    private LmkEditText namedt, emailedt, passwordedt;
    private LmkButton submitbtn;
    private ProgressBar pb;
    private LinearLayout Login_lyt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_registertation, container, false);

        Login_lyt = view.findViewById(R.id.loginlyt);
        namedt = view.findViewById(R.id.fullname_edt);
        emailedt = view.findViewById(R.id.username_edt);
        passwordedt = view.findViewById(R.id.password_edt);
        submitbtn = view.findViewById(R.id.login_btn);
        pb = view.findViewById(R.id.progressBar);
        submitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = namedt.getText().toString();
                String email = emailedt.getText().toString();
                String password = passwordedt.getText().toString();

                // Only the first blank field, checked in name, email, password order, gets a
                // toast; the chain does not stop the email check below.
                if(name.trim().length()<=0){
                    Toast.makeText(getActivity(),"Enter valid name", Toast.LENGTH_SHORT).show();
                }else if (email.trim().length()<=0) {
                    Toast.makeText(getActivity(),"Enter valid email", Toast.LENGTH_SHORT).show();
                }
                else if (password.trim().length()<=0) {
                    Toast.makeText(getActivity(),"Enter valid password", Toast.LENGTH_SHORT).show();
                }
                // The email check runs even after a toast, so a blank email gets both a toast and
                // an inline error, and a malformed email stops here before any request.
                if (!validateEmail()) {
                    return;
                }
                // Blankness is judged on trimmed text but the untrimmed strings are sent, so a
                // name typed with surrounding spaces goes out with those spaces.
                if (name.trim().length()>0 && email.trim().length()>0 && password.trim().length()>0) {
                    DoRegister(name,email,password);
                }
            }
        });
        // Replaces this fragment with LoginFragment; there is no addToBackStack call, so the
        // transaction is not recorded on the back stack.
        Login_lyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginFragment loginFragment = new LoginFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, loginFragment);
                transaction.commit();
            }
        });
        return view;
    }



    /**
     * Posts the three values as form fields; the button is hidden while the request is in flight,
     * which keeps it from being pressed again.
     */
    public void DoRegister(final String name, final String emailid, final String passwd) {

        submitbtn.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);

        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                AppURL.URL_REGISTER, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The button and progress bar are reset before the activity check, so they come
                // back even when no toast or navigation follows.
                submitbtn.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                Log.e("TAG", response.toString());
                // the user may have left the screen before the answer came
                if (getActivity() == null) return;

                try {
                    // getInt throws JSONException when status is missing; the catch only prints
                    // it, and the button has already been restored.
                    if(response.getInt("status")==200) {
                        Toast.makeText(getActivity(), "Registration Successful",Toast.LENGTH_SHORT).show();


                        LoginFragment loginFragment = new LoginFragment();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, loginFragment);
                        transaction.commit();


                    }else{
                        // For any non-200 status, the server's data string is shown as the toast
                        // text.
                        Toast.makeText(getActivity(),response.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network failure restores the button and says so.
                submitbtn.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();


            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Form fields are built from the three values captured when DoRegister was called.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("first_name", name);
                params.put("user_email", emailid);
                params.put("password", passwd);
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * On failure it marks the email field with an inline error and moves focus there so the user
     * sees which field to correct.
     */
    private boolean validateEmail() {
        String email = emailedt.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            emailedt.setError("Invalid Email");
            emailedt.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * isEmpty also covers null, and the platform pattern rejects text without an @ sign and a
     * domain.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

}
