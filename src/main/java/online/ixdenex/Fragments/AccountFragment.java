/*
 * Shows who is signed in and routes each account row to AccountActivity. onResume redraws the
 * header from SessionManager's login flag and the stored user row, so a login finished on another
 * screen appears on return. Log out clears the session flag, the SQLite user, the saved user id
 * and token, and the id held by AppController, then redraws the header in place.
 */
package online.ixdenex.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import online.ixdenex.AccountActivity;
import online.ixdenex.AppConfig.AppController;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.Helper.SessionManager;
import online.ixdenex.LoginActivity;
import online.ixdenex.R;

/**
 * Account tab (MainActivity page 2): rows that open AccountActivity with "From" 1 my ads,
 * 2 shortlist, 3 notification setting, 4 edit profile (AccountActivity asks guests to log in),
 * plus "Log in" for guests or "Log out" for a logged-in user.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

    /**
     * The session flag and the SQLite user row are read together; either one alone can show
     * "Guest".
     */
    private SessionManager session;
    private SQLiteHandler db;
    private TextView user_tv, login_tv, logout_tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        session = new SessionManager(getActivity());
        db = new SQLiteHandler(getActivity());
        user_tv = view.findViewById(R.id.user_tv);
        login_tv = view.findViewById(R.id.login_tv);
        logout_tv = view.findViewById(R.id.logout_tv);
        view.findViewById(R.id.myads_tv).setOnClickListener(this);
        view.findViewById(R.id.shortlist_tv).setOnClickListener(this);
        view.findViewById(R.id.notification_tv).setOnClickListener(this);
        view.findViewById(R.id.editprofile_tv).setOnClickListener(this);
        login_tv.setOnClickListener(this);
        logout_tv.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login state may have changed on another screen.
        showState();
    }

    private void showState() {
        boolean loggedIn = session.isLoggedIn();
        HashMap<String, String> user = db.getuserdetails();
        // The name is shown only when the session says logged in and the user table returned a
        // row. For example, logged in with fname "Ana", lname "Ruiz" and an email gives two lines,
        // while logged in with an empty table still shows "Guest".
        user_tv.setText(loggedIn && user.size() > 0 ? user.get("fname") + " " + user.get("lname") + "\n" + user.get("email") : "Guest");
        login_tv.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        logout_tv.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_tv) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (id == R.id.logout_tv) {
            // Every stored identity is cleared, so later requests that read the token or user id
            // from PrefManager or AppController send empty values or 0.
            session.setLogin(false);
            db.DeleteAllData();
            PrefManager prefManager = new PrefManager(getActivity());
            prefManager.setUserId("");
            prefManager.setToken("");
            AppController.getInstance().setId(0);
            Toast.makeText(getActivity(), "Logged out", Toast.LENGTH_SHORT).show();
            // The fragment stays visible after logout, so the header and buttons must be redrawn
            // here rather than waiting for onResume.
            showState();
        } else {
            // Any clicked id that is not my ads, shortlist or notification falls through to 4,
            // which covers the edit profile row.
            int from = id == R.id.myads_tv ? 1 : id == R.id.shortlist_tv ? 2 : id == R.id.notification_tv ? 3 : 4;
            Intent intent = new Intent(getActivity(), AccountActivity.class);
            intent.putExtra("From", from);
            startActivity(intent);
        }
    }
}
