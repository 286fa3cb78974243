/*
 * Runs the login screen. Email and password login posts to the login endpoint through checkLogin.
 * Facebook and Google sign-ins collect the user's profile and post it to the social endpoint
 * through SigninBySocial. Both server replies are read the same way: on status 200 the token, user
 * id and email are stored in the preference manager and AppController, the user is added to the
 * local SQLite store, the session is marked logged in, and the host activity finishes with
 * RESULT_OK and a "result" extra of 200. The helpers and progress dialog built in onCreateView are
 * used by every callback, so onCreateView must run before any click, network reply or activity
 * result. The Google client is built in onCreate and connected in onStart, and Facebook results
 * reach their callback through callbackManager in onActivityResult.
 */
package online.ixdenex.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.Helper.SessionManager;
import online.ixdenex.LoginActivity;
import online.ixdenex.R;
import online.ixdenex.Services.GoogleLocationService;
import online.ixdenex.Views.LmkButton;
import online.ixdenex.Views.LmkEditText;
import online.ixdenex.Views.LmkTextView;

import org.json.JSONObject;

/**
 * Lives inside the host activity's R.id.container, which its register and forgot-password links
 * replace with other fragments.
 */
public class LoginFragment extends Fragment {
    /**
     * Uses the login activity's simple name, so this fragment's log lines share that activity's
     * tag.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Request code for the Google sign-in intent; onActivityResult uses it to separate Google
     * results from all others, which go to the Facebook callbackManager.
     */
    private static final int RC_SIGN_IN =9001 ;
    /**
     * The only read permission asked of Facebook; the Graph reply may still lack "email", which is
     * why the parser checks has("email").
     */
    private static final String EMAIL = "email";
    private LinearLayout register_lyt;
    private ProgressBar mProgressBar;
    private LmkButton loginbtn;
    private LoginButton fbloginButton;
    private SignInButton googleButton;
    private ImageView fb_login,google_login;
    private ProgressDialog pDialog;
    private AccessToken mAccessToken ;
    private LmkEditText mEmail,mPassword;
    private LmkTextView mForgotPassword;
    private GoogleApiClient mGoogleApiClient;
    /**
     * The Facebook fields start as empty strings, so a key missing from the Graph reply leaves ""
     * in place, and an empty facebookId stops the server call.
     */
    String password,username,facebookId="",facebookName="",facebookEmail="",FBfirst_name="",FBlast_name="",FBdp_url="";
    private SessionManager session;
    private GoogleLocationService locationHelper;
    private PrefManager prefManager;
    private SQLiteHandler db;
    /**
     * Filled once in onCreateView from GoogleLocationService and sent unchanged with every login
     * request from this view.
     */
    private double longitude,latitude;
    private Boolean loading=false;
    /**
     * Created in onCreateView and fed in onActivityResult, which routes Facebook's activity result
     * to the registered LoginManager callback.
     */
    private CallbackManager callbackManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Google sign-in is set to ask for an ID token and the user's email along with the default
        // profile.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        // enableAutoManage ties the client to the host activity's lifecycle; onDestroy, onPause
        // and onStop call stopAutoManage to release that tie.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        session = new SessionManager(getActivity());
        db = new SQLiteHandler(getActivity());
        callbackManager = CallbackManager.Factory.create();
        prefManager=new PrefManager(getActivity());
        locationHelper= new GoogleLocationService(getActivity());
        // Coordinates are whatever the location service holds at this moment; they are not read
        // again later.
        latitude=locationHelper.getLatitude();
        longitude=locationHelper.getLongitude();
        // The dialog must exist before any showpDialog or hidepDialog call, since both use pDialog
        // without a null check.
        initpDialog();

        register_lyt = (LinearLayout) view.findViewById(R.id.register_lyt);
        loginbtn= (LmkButton) view.findViewById(R.id.login_btn);
        mEmail=(LmkEditText)view.findViewById(R.id.username_edt);
        mPassword=(LmkEditText)view.findViewById(R.id.password_edt);
        mProgressBar=(ProgressBar)view.findViewById(R.id.progressBar);
        fb_login=(ImageView)view.findViewById(R.id.fblogin);
        google_login=(ImageView)view.findViewById(R.id.googlelogin);
        mForgotPassword=(LmkTextView) view.findViewById(R.id.forgot_password);

        fbloginButton=(LoginButton) view.findViewById(R.id.login_button);
        fbloginButton.setReadPermissions(Arrays.asList(EMAIL));
        // With the fragment set, the Facebook login result is delivered to this fragment's
        // onActivityResult.
        fbloginButton.setFragment(this);
        // The image only forwards its click to the SDK LoginButton, so the Facebook flow and its
        // callback stay the same.
        fb_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fbloginButton.performClick();
            }
        });


        googleButton=(SignInButton)view.findViewById(R.id.login_with_google);
        google_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opened here is closed in onActivityResult when Google sign-in fails,
                // or by the SigninBySocial callbacks after the server replies.
                showpDialog();
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                // Started from the fragment so the result comes back to this fragment's
                // onActivityResult with RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
        loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = mEmail.getText().toString();
                String password = mPassword.getText().toString();
                if(username.trim().length() > 0 && password.trim().length() > 0){
                    checkLogin(username, password);
                }else{
                    Toast.makeText(getActivity(), "Check your Credentials", Toast.LENGTH_SHORT).show();
                }

            }
        });
        register_lyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // replace without addToBackStack, so Back does not return to this fragment.
                RegistertationFragment registertationFragment = new RegistertationFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container,registertationFragment);
                fragmentTransaction.commit();
            }
        });
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container,forgotPasswordFragment);
                fragmentTransaction.commit();
            }
        });

        // The callback is registered on the LoginManager singleton and fed through callbackManager
        // from onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        // When offline, nothing happens: no dialog is shown and no message
                        // appears.
                        if(AppController.getInstance().isConnected()) {

                            loading = true;
                            showpDialog();
                            // Fetches the current user's profile with the fields set in the
                            // parameters below, then calls the server from onCompleted.
                            GraphRequest request = GraphRequest.newMeRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                                            Log.e("TAG", String.valueOf(jsonObject));
                                            try {
                                                // A null object or a missing "id" throws into the
                                                // catch, which only logs; facebookId then keeps its
                                                // prior value.
                                                facebookId = jsonObject.getString("id");
                                                if (jsonObject.has("email")) {
                                                    facebookEmail = jsonObject.getString("email");
                                                }
                                                if (jsonObject.has("first_name")) {
                                                    FBfirst_name = jsonObject.getString("first_name");
                                                    // The first name alone becomes the display name, and
                                                    // is replaced by "first last" when a last name is
                                                    // present; for example, "Ana" and "Ruiz" give "Ana
                                                    // Ruiz".
                                                    facebookName = FBfirst_name;

                                                }
                                                if (jsonObject.has("last_name")) {
                                                    FBlast_name = jsonObject.getString("last_name");
                                                    facebookName = FBfirst_name + " " + FBlast_name;
                                                }

                                            } catch (Throwable t) {
                                                Log.e("Profile", "Could not parse malformed JSON: \"" + jsonObject + "\"");
                                            } finally {
                                                // Runs whether parsing succeeded or not, and logs
                                                // out of Facebook after the profile is read, so the
                                                // SDK token does not stay current.
                                                if (AccessToken.getCurrentAccessToken() != null) {
                                                    LoginManager.getInstance().logOut();
                                                }

                                                Log.d("Profile", String.valueOf(jsonObject));
                                                if (AppController.getInstance().isConnected()) {

                                                    // With no id there is nothing to send, so the dialog
                                                    // is closed and no request is made.
                                                    if (facebookId.equals("")) {
                                                        loading = false;
                                                        hidepDialog();
                                                    } else {

                                                        // The large profile picture is addressed by the
                                                        // Facebook id itself; it is sent as profile_photo.
                                                        FBdp_url = "https://graph.facebook.com/" + facebookId + "/picture?type=large";
                                                        // Profile type "1" is sent from this Facebook path;
                                                        // the Google path sends "0".
                                                        SigninBySocial(FBfirst_name, FBlast_name, facebookEmail, facebookId, "1", FBdp_url);

                                                    }

                                                } else {
                                                    loading = false;
                                                    hidepDialog();
                                                }
                                            }
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            // The requested Graph fields; email and names can still be absent,
                            // which is why each is read behind a has() check.
                            parameters.putString("fields", "id,first_name, last_name,link,email");
                            request.setParameters(parameters);
                            request.executeAsync();


                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error are only logged; no dialog was opened before them,
                        // since showpDialog runs only inside onSuccess.
                        Log.e("Facebook", "Cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("Facebook", exception.toString());
                    }
                });



        return view;
    }

    /**
     * Posts a Facebook or Google profile to the social registration endpoint and handles the reply
     * like checkLogin does. It also maps "null" social profile ids to "0". The progress dialog is
     * closed on every reply, whether success or error.
     */
    public void SigninBySocial(final String sfname, final String slname, final String socialemail, final String socialid, final String socialtype, final String profilepic) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppURL.URL_REGISTER_SOCIAL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is hidden before parsing, so it closes even when the JSON throws.
                hidepDialog();
                try {
                    JSONObject jobj = new JSONObject(response);
                    // A missing or non-numeric status throws into the catch, which prints a stack
                    // trace and shows no message.
                    int success = jobj.getInt("status");

                    // Status 200 means the sign-in succeeded
                    if (success==200) {

                        String message=jobj.getString("message");
                        Log.e("message",message);
                        // Now store the user in SQLite
                        JSONObject user = jobj.getJSONObject("data");
                        String fist_name = user.getString("first_name");
                        String last_name = user.getString("last_name");
                        String mail = user.getString("user_email");
                        String phone="";
                        // org.json's getString returns the text "null" for a JSON null, so a phone
                        // with no value is stored as "".
                        if(user.getString("phone").equalsIgnoreCase("null")){
                            phone="";
                        }else{
                            phone = user.getString("phone");
                        }
                        String gender=user.getString("gender");
                        // A social profile id the server reports as null is stored as "0" rather
                        // than the text "null".
                        String fb_id="0";
                        if(user.getString("fb_profile").equalsIgnoreCase("null")){
                            fb_id="0";
                        }else{
                            fb_id = user.getString("fb_profile");
                        }

                        String gp_id = "0";
                        if(user.getString("gp_profile").equalsIgnoreCase("null")){
                            gp_id="0";
                        }else{
                            gp_id = user.getString("gp_profile");

                        }
                        // The server token goes to AppController's preference manager, separate
                        // from this fragment's own prefManager.
                        String token = user.getString("token");
                        //store token value
                        AppController.getInstance().getPrefManager().setToken(token);
                        // The server returns the photo name, which is prefixed with the
                        // PROFILE_PHOTOS base.
                        String dp_url=AppURL.PROFILE_PHOTOS+user.getString("profile_photo");
                        int user_id = user.getInt("id");
                        // The id is kept in two places: as a string in prefManager and as an int
                        // in AppController.
                        prefManager.setUserId(String.valueOf(user_id));
                        AppController.getInstance().setId(user_id);
                        AppController.getInstance().setEmail(mail);

                        // The user row is written before the session flag is set, so a logged-in
                        // session has local user data.
                        db.addUser(user_id, fist_name, last_name, mail, phone, gender, dp_url, gp_id, fb_id);


                        session.setLogin(true);

                        //set FCM token after successful login
                        SharedPreferences pref = getActivity().getSharedPreferences("lmk_firebase", Context.MODE_PRIVATE);
                        String regId = pref.getString("regId", null);

                        if (!TextUtils.isEmpty(regId)){
                            AppController.getInstance().setFcmToken(regId);
                        }else {
                            Log.e("FCM", "FCM id not recieved yet.");
                        }

                        // The caller reads "result" 200 together with RESULT_OK to learn that
                        // login succeeded.
                        Intent data = new Intent();

                        // Adding values to the Intent.
                        data.putExtra("result", 200);
                        // Setting the result for the calling activity
                        getActivity().setResult(Activity.RESULT_OK, data);
                        // Finishing the host activity also destroys this fragment, so no further
                        // UI work follows on success.
                        getActivity().finish();

                    } else if(success==208){
                        // Status 208 and 205 get their own messages; any other non-200 status
                        // shows the generic text.
                        Toast.makeText(getActivity(), "Please check your Email", Toast.LENGTH_LONG).show();
                    }else if(success==205){
                        Toast.makeText(getActivity(), "Invalid Password", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // getActivity() can be null when the reply arrives after the fragment has
                // detached, so the toast is skipped then.
                hidepDialog();
                Log.e(TAG, "Login Error: " + error.getMessage());
                if (getActivity() != null)
                    Toast.makeText(getActivity(), error.getMessage() != null ? error.getMessage() : "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                params.put("first_name", sfname);
                params.put("last_name", slname);
                params.put("email", socialemail);
                // profile_id is the provider's own user id: the Facebook Graph id, or the Google
                // account id.
                params.put("profile_id",socialid);
                params.put("profile_type", socialtype);
                params.put("profile_photo", profilepic);
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }


    /**
     * Posts email, password, country and coordinates to the login endpoint. The login button is
     * swapped for the progress bar until either callback restores it. Unlike SigninBySocial, it
     * stores gp_profile and fb_profile exactly as returned.
     */
    public void checkLogin(final String email, final String Password) {

        mProgressBar.setVisibility(View.VISIBLE);
        loginbtn.setVisibility(View.GONE);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppURL.URL_LOGIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The button is restored before parsing, so a JSON failure does not leave the
                // spinner showing.
                mProgressBar.setVisibility(View.GONE);
                loginbtn.setVisibility(View.VISIBLE);
                try {
                    JSONObject jobj = new JSONObject(response);
                    int success = jobj.getInt("status");
                    Log.e("status",""+success);
                    // Status 200 means the login succeeded
                    if (success==200) {

                        String message=jobj.getString("message");
                        Log.e("message",message);
                        // Now store the user in SQLite
                        JSONObject user = jobj.getJSONObject("data");
                        String fist_name = user.getString("first_name");
                        String last_name = user.getString("last_name");
                        String mail = user.getString("user_email");
                        String phone="";
                        if(user.getString("phone").equalsIgnoreCase("null")){
                            phone="";
                        }else{
                            phone = user.getString("phone");
                        }
                        String token = user.getString("token");
                        //store token value
                        AppController.getInstance().getPrefManager().setToken(token);
                        // Stored as returned, so a JSON null here is saved as the text "null".
                        String gp_id = user.getString("gp_profile");
                        String fb_id = user.getString("fb_profile");
                        String gender=user.getString("gender");
                        String dp_url=AppURL.PROFILE_PHOTOS+user.getString("profile_photo");
                        int user_id = user.getInt("id");
                        prefManager.setUserId(String.valueOf(user_id));
                        AppController.getInstance().setId(user_id);
                        AppController.getInstance().setEmail(mail);
                        // Same local row layout as the social path: id, names, email, phone,
                        // gender, photo URL, then Google and Facebook profile ids.
                        db.addUser(user_id, fist_name, last_name, mail, phone,gender, dp_url,gp_id,fb_id);



                        session.setLogin(true);

                        //set FCM token after successful login
                        SharedPreferences pref = getActivity().getSharedPreferences("lmk_firebase", Context.MODE_PRIVATE);
                        String regId = pref.getString("regId", null);

                        if (!TextUtils.isEmpty(regId)){
                            AppController.getInstance().setFcmToken(regId);
                        }else {
                            Log.e("FCM", "FCM id not recieved yet.");
                        }


                        Intent data = new Intent();

                        // Adding values to the Intent.
                        data.putExtra("result", 200);
                        // Setting the result for the calling activity
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();

                    } else if(success==208){
                        Toast.makeText(getActivity(), "Please check your Email", Toast.LENGTH_LONG).show();
                    }else if(success==205){
                        Toast.makeText(getActivity(), "Invalid Password", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The same restore as on success, so the user can retry after a network or server
                // error.
                mProgressBar.setVisibility(View.GONE);
                loginbtn.setVisibility(View.VISIBLE);
                Log.e(TAG, "Login Error: " + error.getMessage());
                if (getActivity() != null)
                    Toast.makeText(getActivity(), error.getMessage() != null ? error.getMessage() : "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                // The password is sent as a form field in the POST body, untrimmed.
                params.put("password", Password);
                params.put("country_id", String.valueOf(prefManager.getContryId()));
                params.put("lat", String.valueOf(latitude));
                params.put("long", String.valueOf(longitude));
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // Turns the returned intent into a result whose status is logged and then checked with
            // isSuccess.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.e("TAG", result.getStatus().toString());
            if (result.isSuccess()) {

                // Signed in successfully with Google
                String gmail_id=result.getSignInAccount().getId();
                result.getSignInAccount().getDisplayName();
                String email = result.getSignInAccount().getEmail();
                Uri personPhotoUrl = result.getSignInAccount().getPhotoUrl();
                // Given and family names are sent as the account returns them; a missing photo URL
                // is sent as "", and "0" marks the Google profile type.
                SigninBySocial(result.getSignInAccount().getGivenName(), result.getSignInAccount().getFamilyName(), email, gmail_id, "0", personPhotoUrl != null ? personPhotoUrl.toString() : "");

            }else{
                // Closes the dialog opened by the Google click, since no server request follows a
                // failed or cancelled sign-in.
                hidepDialog();
            }

        }else {
                    // hidepDialog is guarded by isShowing, so this call does nothing when no
                    // dialog is open.
                    hidepDialog();
                    super.onActivityResult(requestCode, resultCode, data);
                    callbackManager.onActivityResult(requestCode, resultCode, data);

                }
    }



    /**
     * The dialog cannot be cancelled by the user; only hidepDialog closes it, so every path that
     * shows it must reach a hide.
     */
    protected void initpDialog(){
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(R.string.msg_loading));
        pDialog.setCancelable(false);

    }
    protected void showpDialog(){
        // The isShowing guard makes repeated show calls harmless, so one dialog stays open however
        // many paths call this.
        if(!pDialog.isShowing()){
            pDialog.show();
        }

    }
    protected void hidepDialog(){
        // Likewise guarded, so the error and non-Google result paths can call this even when the
        // dialog was never shown.
        if(pDialog.isShowing()){
            pDialog.dismiss();
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Connects on every start; onPause and onStop disconnect it when connected.
        mGoogleApiClient.connect();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the auto-manage tie to the host activity and disconnects the client as the
        // fragment is destroyed.
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The isConnected guard means whichever of onPause or onStop runs second finds the client
        // already disconnected and skips the release.
        if (mGoogleApiClient!= null) {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage(getActivity());
            mGoogleApiClient.disconnect();
        }
    }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same release as onPause, guarded so it acts only if the client is still connected at
        // this point.
        if (mGoogleApiClient!= null) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.stopAutoManage(getActivity());
                mGoogleApiClient.disconnect();
            }
        }
    }


    }
