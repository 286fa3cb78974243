/*
 * Builds the "more" menu screen: it inflates the layout, shows the app version, and gives each
 * menu row its own click handler. Five rows open MoreActivity with a different int extra "From" (1
 * to 5), and that number is the only thing that tells them apart. The feedback row opens a mail
 * chooser with app, device and account details filled in. The share row sends a plain-text invite,
 * and the rate row opens the store listing. The session and the local user database are created
 * here but only read when feedback is clicked, so login state is checked at click time.
 */
package online.ixdenex.Fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.Helper.SessionManager;
import online.ixdenex.MoreActivity;
import online.ixdenex.R;
import online.ixdenex.Utils.Appinfo;
import online.ixdenex.Views.LmkTextView;

public class MoreFragment extends Fragment {
    /**
     * Local user store; it is read only by the feedback handler, which takes the logged-in user's
     * email and mobile from it.
     */
    private SQLiteHandler db;
    private SessionManager   session;
    private LinearLayout     aboutus_lyt, faq_lyt, termslyt, privacy_lyt, feedbacklyt, contactus_lyt,
                             share_lyt, rate_lyt;
    private LmkTextView appver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_more,container,false);

        // Both helpers get the application context, which outlives the hosting activity.
        // getActivity() is non-null here because onCreateView only runs while the fragment is
        // attached.
        session= new SessionManager(getActivity().getApplicationContext());
        db = new SQLiteHandler(getActivity().getApplicationContext());

        aboutus_lyt = (LinearLayout) v.findViewById(R.id.aboutus_lyt);
        faq_lyt= (LinearLayout)v.findViewById(R.id.faq_lyt);
        termslyt= (LinearLayout)v.findViewById(R.id.terms_lyt);
        privacy_lyt= (LinearLayout) v.findViewById(R.id.privacy_lyt);
        feedbacklyt= (LinearLayout) v.findViewById(R.id.feedback_lyt);
        contactus_lyt = (LinearLayout) v.findViewById(R.id.contactus_lyt);
        share_lyt = (LinearLayout) v.findViewById(R.id.share_lyt);
        rate_lyt = (LinearLayout) v.findViewById(R.id.rate_lyt);

        appver=(LmkTextView)v.findViewById(R.id.appversion);
        // The version text is computed once, when the view is inflated; the feedback handler calls
        // Appinfo again at click time for the mail body.
        appver.setText(Appinfo.getAppVersion(getActivity()));

        aboutus_lyt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MoreActivity.class);
                // MoreActivity receives only this number, so each row's value must stay unique:
                // about us 1, FAQ 2, terms 3, privacy 4, contact us 5.
                intent.putExtra("From", 1);
                startActivity(intent);
            }
        });

        faq_lyt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MoreActivity.class);
                intent.putExtra("From", 2);
                startActivity(intent);
            }
        });

        termslyt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MoreActivity.class);
                intent.putExtra("From", 3);
                startActivity(intent);
            }
        });


        privacy_lyt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MoreActivity.class);
                intent.putExtra("From", 4);
                startActivity(intent);
            }
        });

        feedbacklyt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String email,mobile;
                // Login state is read at click time. When logged out, the placeholder "N/A" goes
                // into both email and mobile instead of stored user data.
                if(session.isLoggedIn()){
                    HashMap<String, String> user = db.getuserdetails();
                    email= user.get("email");
                    mobile= user.get("mobile");
                }
                else{
                    email="N/A";
                    mobile="N/A";
                }

                String appvers=Appinfo.getAppVersion(getActivity());
                // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mailto
                // links. createChooser below shows the picker even when a default mail app is set.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Ixdenex Android app feedback");
                // Example body: a separator line, "App Details", then App Version from Appinfo,
                // Android Version as the numeric API level (for instance 33), Logged in as true or
                // false, then the email and mobile chosen above.
                intent.putExtra(Intent.EXTRA_TEXT,"==========================="
                        + "\nApp Details"
                        + "\n\nApp Version: "+appvers
                        + "\nAndroid Version: " + Build.VERSION.SDK_INT
                        +"\nLogged in: "+session.isLoggedIn()
                        +"\nEmail: "+email
                        +"\nMobile: "+mobile+"\n");
                startActivity(Intent.createChooser(intent, "Send email..."));

            }
        });

        contactus_lyt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MoreActivity.class);
                intent.putExtra("From", 5);
                startActivity(intent);
            }
        });



        // The invite text is built once, when the view is created: the invite string, a space,
        // then the store URL ending in this build's package name. The rate row below uses a fixed
        // package name instead.
        String content= getString(R.string.invite_content)+" https://play.google.com/store/apps/details?id="+getActivity().getPackageName();
        share_lyt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent sharing_intent = new Intent();
                sharing_intent.setAction(Intent.ACTION_SEND);
                sharing_intent.putExtra(Intent.EXTRA_TEXT,content);
                sharing_intent.setType("text/plain");
                startActivity(sharing_intent);
            }
        });


        rate_lyt.setOnClickListener(new View.OnClickListener() {
            final String appPackageName = "online.ixdenex";
            public void onClick(View v) {

                // The market: scheme is tried first so that a store app opens the listing. Only an
                // ActivityNotFoundException from that call leads to the https fallback.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    // No app-store app on the device: the listing opens as a web page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        return  v;
    }
}
