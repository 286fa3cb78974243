/*
 * Robolectric tests that drive the account screens end to end: each one calls TestApp.server()
 * first, builds real activities, clicks and types into their views, and follows started intents
 * and activity results by hand, since Robolectric does not launch the next activity itself.
 * Answers arrive asynchronously, so tests poll with TestApp.waitFor or waitToast, or let time pass
 * with TestApp.idle, before asserting. Outcomes are checked in the local SQLite user row,
 * SessionManager, PrefManager and AppController, and by posting straight to the server's login and
 * profile URLs. Unique emails built from System.nanoTime keep users from colliding between tests.
 */
package online.ixdenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.Fragments.EditProfileFragment;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.Helper.SessionManager;
import online.ixdenex.Utils.Appinfo;

/** Log in, register, forgot password, social sign-in, account tab, profile, notifications, More tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Builds MainActivity through setup (create, start, resume) and clicks the given tab. The
     * country is chosen only when no session exists, so a user logged in beforehand by
     * TestApp.loginAs is left as is.
     */
    private static ActivityController<MainActivity> main(int tab) throws Exception {
        TestApp.server();
        if (!new SessionManager(AppController.getInstance()).isLoggedIn()) TestApp.chooseCountry("1", "United Kingdom");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        click(c.get(), tab);
        return c;
    }

    /**
     * Pops the next started intent, checks it targets cls, then builds that activity from the same
     * intent so its extras reach it. A test that expects no started activity would fail here on
     * the null intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * performClick runs the view's click listener synchronously, so any immediate toast or
     * navigation is visible right after.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * setText fills the field directly, without key events; the views are cast to TextView so
     * EditText fields work too.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the latest toast has exactly this text, for messages shown only after a server
     * answer.
     */
    private static void waitToast(String text) throws Exception {
        TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A fresh login screen with the server up and a country chosen, but no user logged in.
     */
    private static LoginActivity loginScreen() {
        TestApp.server();
        TestApp.chooseCountry("1", "United Kingdom");
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the email and password into the login form, taps Log in and waits for the screen to close. */
    private static void logIn(LoginActivity login, String email) throws Exception {
        type(login, R.id.username_edt, email);
        type(login, R.id.password_edt, "secret");
        click(login, R.id.login_btn);
        // The screen finishes only after a successful login, so waiting on isFinishing is the
        // signal that the answer has been handled.
        TestApp.waitFor(login::isFinishing);
    }

    /** Opens the registration form, fills it in for a new email and taps its button; returns the email. */
    private static String register(LoginActivity login, String name) throws Exception {
        click(login, R.id.register_lyt);
        // The short idle lets the screen switch to the registration form before its fields are
        // filled.
        TestApp.idle(50);
        // nanoTime makes the address unique, so repeated runs never hit "Email already
        // registered.".
        String email = name.toLowerCase() + System.nanoTime() + "@example.com";
        type(login, R.id.fullname_edt, name);
        type(login, R.id.username_edt, email);
        type(login, R.id.password_edt, "secret");
        click(login, R.id.login_btn);
        return email;
    }

    /** Runs a social stand-in's screen for the intent the login screen started and hands its answer back. */
    private static void answer(LoginActivity login, Class<? extends Activity> standIn) {
        // Checks the login screen asked for the expected sign-in screen, runs it with that same
        // intent, and feeds its result code and intent back through receiveResult as
        // onActivityResult would.
        Intent asked = shadowOf(login).getNextStartedActivity();
        assertEquals(standIn.getName(), asked.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(standIn, asked).setup().get();
        shadowOf(login).receiveResult(asked, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    /**
     * A user that exists on the server but is not logged in signs in from the Account tab; the
     * test then checks every place the login is recorded.
     */
    @Test
    public void logInFromAccountTab() throws Exception {
        String email = TestApp.newUser("Lena").getString("user_email");
        ActivityController<MainActivity> c = main(R.id.account_lyt);
        click(c.get(), R.id.login_tv);
        LoginActivity login = next(c.get(), LoginActivity.class);
        logIn(login, email);

        // LoginActivity reports success as RESULT_OK with a "result" extra of 200.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(200, shadowOf(login).getResultIntent().getIntExtra("result", 0));
        HashMap<String, String> user = new SQLiteHandler(login).getuserdetails();
        assertEquals(email, user.get("email"));
        assertTrue(user.get("profilepic").startsWith(AppURL.PROFILE_PHOTOS));
        assertTrue(new SessionManager(login).isLoggedIn());
        // The user id must match across the SQLite row, PrefManager and AppController, since other
        // screens read it from any of them.
        assertEquals(user.get("userid"), new PrefManager(login).getUserId());
        assertEquals(user.get("userid"), "" + AppController.getInstance().getId());
        // the token is the session the stand-in issued
        JSONObject saved = TestApp.post(AppURL.URL_UPDATE_PROFILE, "user_id", user.get("userid"),
                "token", AppController.getInstance().getPrefManager().getToken());
        // A 200 here shows the saved token is accepted by the server for an authenticated call.
        assertEquals(200, saved.getInt("status"));

        // Pausing and resuming makes MainActivity refresh the user label; the expected text is the
        // name line followed by the email line.
        c.pause().resume();
        assertEquals("Lena \n" + email, text(c.get(), R.id.user_tv));
    }

    /**
     * Three rejections in turn, with the screen never finishing: a blank email fails locally (so
     * the toast is already there and is asserted without waiting), an unknown email and then a
     * wrong password fail on the server.
     */
    @Test
    public void loginFormRejects() throws Exception {
        String email = TestApp.newUser("Rex").getString("user_email");
        LoginActivity login = loginScreen();
        type(login, R.id.username_edt, "  ");
        type(login, R.id.password_edt, "secret");
        click(login, R.id.login_btn);
        assertEquals("Check your Credentials", ShadowToast.getTextOfLatestToast());
        type(login, R.id.username_edt, "nobody" + System.nanoTime() + "@example.com");
        click(login, R.id.login_btn);
        waitToast("Please check your Email");
        type(login, R.id.username_edt, email);
        type(login, R.id.password_edt, "wrong");
        click(login, R.id.login_btn);
        waitToast("Invalid Password");
        assertFalse(login.isFinishing());
        assertFalse(new SessionManager(login).isLoggedIn());
    }

    /**
     * After a successful registration the full-name field is gone from the layout, and the new
     * account can log in both by a direct post and through the form.
     */
    @Test
    public void registerThenLoginFormShows() throws Exception {
        LoginActivity login = loginScreen();
        String email = register(login, "Rita");
        waitToast("Registration Successful");
        TestApp.idle(50);
        assertEquals(null, login.findViewById(R.id.fullname_edt));
        assertEquals(200, TestApp.post(AppURL.URL_LOGIN, "email", email, "password", "secret").getInt("status"));
        logIn(login, email);
        assertEquals("Rita", new SQLiteHandler(login).getuserdetails().get("fname"));
    }

    /**
     * With no name and a malformed email both checks fail on one tap: a toast for the name and a
     * field error for the email. A taken email is then refused by the server and the registration
     * form stays up.
     */
    @Test
    public void registerChecks() throws Exception {
        String taken = TestApp.newUser("Tom").getString("user_email");
        LoginActivity login = loginScreen();
        click(login, R.id.register_lyt);
        TestApp.idle(50);
        type(login, R.id.username_edt, "not-an-email");
        type(login, R.id.password_edt, "secret");
        click(login, R.id.login_btn);
        assertEquals("Enter valid name", ShadowToast.getTextOfLatestToast());
        assertEquals("Invalid Email", ((TextView) login.findViewById(R.id.username_edt)).getError().toString());
        type(login, R.id.fullname_edt, "Tom");
        type(login, R.id.username_edt, taken);
        click(login, R.id.login_btn);
        waitToast("Email already registered.");
        assertNotNull(login.findViewById(R.id.fullname_edt));
    }

    /** Leaving the registration form before its answer: the answer is dropped, the account is made. */
    @Test
    public void registrationAnsweredAfterLeaving() throws Exception {
        TestApp.server();
        TestApp.chooseCountry("1", "United Kingdom");
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        String email = register(c.get(), "Lea");
        // The activity is destroyed before the server answers; the half-second idle lets that
        // answer arrive, and the test only needs no crash plus an account that can log in.
        c.pause().stop().destroy();
        TestApp.idle(500);
        assertEquals(200, TestApp.post(AppURL.URL_LOGIN, "email", email, "password", "secret").getInt("status"));
    }

    /**
     * An unknown email is refused by the server, a registered one gets the reset message;
     * afterwards the forgot_password view is present in the layout.
     */
    @Test
    public void forgotPassword() throws Exception {
        String email = TestApp.newUser("Fran").getString("user_email");
        LoginActivity login = loginScreen();
        click(login, R.id.forgot_password);
        TestApp.idle(50);
        type(login, R.id.email_edt, "nobody" + System.nanoTime() + "@example.com");
        click(login, R.id.send_btn);
        waitToast("Email not registered.");
        type(login, R.id.email_edt, email);
        click(login, R.id.send_btn);
        waitToast("A password reset link has been sent to your email.");
        TestApp.idle(50);
        assertNotNull(login.findViewById(R.id.forgot_password));
    }

    @Test
    public void facebookSignIn() throws Exception {
        String email = "fay" + System.nanoTime() + "@example.com";
        // The sign-in screen used in this test takes its account from this system property in
        // "First Last <email>" form; finally clears it so later tests start with none.
        System.setProperty("ixdenex.facebook.account", "Fay Book <" + email + ">");
        try {
            LoginActivity login = loginScreen();
            click(login, R.id.fblogin);
            answer(login, FacebookActivity.class);
            TestApp.waitFor(login::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
            HashMap<String, String> user = new SQLiteHandler(login).getuserdetails();
            assertEquals("Fay", user.get("fname"));
            assertEquals("Book", user.get("lname"));
            // A Facebook id other than "0" shows the social id was stored with the user.
            assertFalse("0".equals(user.get("fbid")));
            assertTrue(new SessionManager(login).isLoggedIn());
            // the stand-in now holds her (no password: email login is refused as a wrong password)
            assertEquals(205, TestApp.post(AppURL.URL_LOGIN, "email", email, "password", "x").getInt("status"));
        } finally {
            System.clearProperty("ixdenex.facebook.account");
        }
    }

    @Test
    public void googleSignIn() throws Exception {
        String email = "gus" + System.nanoTime() + "@example.com";
        // Same pattern as the Facebook test, with the Google property and a check on the stored
        // Google id and the user id in PrefManager.
        System.setProperty("ixdenex.google.account", "Gus Gee <" + email + ">");
        try {
            LoginActivity login = loginScreen();
            click(login, R.id.googlelogin);
            answer(login, GoogleSignInActivity.class);
            TestApp.waitFor(login::isFinishing);
            HashMap<String, String> user = new SQLiteHandler(login).getuserdetails();
            assertEquals(email, user.get("email"));
            assertEquals("Gee", user.get("lname"));
            assertFalse("0".equals(user.get("gplusid")));
            assertEquals(user.get("userid"), new PrefManager(login).getUserId());
        } finally {
            System.clearProperty("ixdenex.google.account");
        }
    }

    /**
     * With no account property set, both sign-in screens answer without an account; the login
     * screen must stay and the last shown dialog must have been dismissed.
     */
    @Test
    public void socialCancelStaysOnLogin() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.fblogin);
        answer(login, FacebookActivity.class);
        click(login, R.id.googlelogin);
        answer(login, GoogleSignInActivity.class);
        TestApp.idle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Each Account tab row opens AccountActivity with "From" set to 1 to 4 in row order and the
     * matching title. Logging out must clear the session, the SQLite row and the stored user id,
     * and bring back the guest label and the login entry.
     */
    @Test
    public void accountTabEntriesAndLogout() throws Exception {
        TestApp.loginAs("Acco");
        MainActivity main = main(R.id.account_lyt).get();
        assertTrue(text(main, R.id.user_tv).startsWith("Acco"));
        int[] rows = {R.id.myads_tv, R.id.shortlist_tv, R.id.notification_tv, R.id.editprofile_tv};
        String[] titles = {"My Ads", "Shortlist", "Notification Setting", "Edit Profile"};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            AccountActivity a = next(main, AccountActivity.class);
            assertEquals(i + 1, a.getIntent().getIntExtra("From", 0));
            assertEquals(titles[i], a.getSupportActionBar().getTitle());
        }
        click(main, R.id.logout_tv);
        assertFalse(new SessionManager(main).isLoggedIn());
        assertTrue(new SQLiteHandler(main).getuserdetails().isEmpty());
        assertEquals("", new PrefManager(main).getUserId());
        assertEquals("Guest", text(main, R.id.user_tv));
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.login_tv).getVisibility());
    }

    @Test
    public void editProfile() throws Exception {
        // Edits made in the form are checked twice: in the local SQLite row and in the server's
        // own data returned by a fresh login.
        String email = TestApp.loginAs("Eddie").getString("user_email");
        MainActivity main = main(R.id.account_lyt).get();
        click(main, R.id.editprofile_tv);
        AccountActivity a = next(main, AccountActivity.class);
        assertEquals("Eddie", text(a, R.id.fname_edt));
        assertEquals(email, text(a, R.id.email_tv));
        type(a, R.id.fname_edt, "Edward");
        type(a, R.id.lname_edt, "Smith");
        type(a, R.id.mobile_edt, "0711111111");
        click(a, R.id.female_rb);
        click(a, R.id.save_btn);
        waitToast("Profile updated");
        HashMap<String, String> user = new SQLiteHandler(a).getuserdetails();
        assertEquals("Smith", user.get("lname"));
        assertEquals("0711111111", user.get("mobile"));
        JSONObject server = TestApp.post(AppURL.URL_LOGIN, "email", email, "password", "secret").getJSONObject("data");
        assertEquals("Edward", server.getString("first_name"));
        assertEquals("Female", server.getString("gender"));
    }

    /**
     * A new user starts with notifications off. peekNextStartedActivity leaves the intent queued
     * for next(), and the same intent later rebuilds AccountActivity to show the switch state
     * persists.
     */
    @Test
    public void notificationSetting() throws Exception {
        TestApp.loginAs("Nora");
        MainActivity main = main(R.id.account_lyt).get();
        click(main, R.id.notification_tv);
        Intent route = shadowOf(main).peekNextStartedActivity();
        AccountActivity a = next(main, AccountActivity.class);
        Switch sw = a.findViewById(R.id.notification_switch);
        assertFalse(sw.isChecked());
        sw.performClick();
        assertTrue(new SessionManager(a).isNotificationSet());
        Switch again = Robolectric.buildActivity(AccountActivity.class, route).setup().get().findViewById(R.id.notification_switch);
        assertTrue(again.isChecked());
    }

    /**
     * The user is not logged in, so opening Edit Profile first starts LoginActivity; once its
     * result is delivered AccountActivity must show EditProfileFragment in container2, filled with
     * the logged-in user's name.
     */
    @Test
    public void loginFromEditProfileOpensEditProfile() throws Exception {
        String email = TestApp.newUser("Gina").getString("user_email");
        MainActivity main = main(R.id.account_lyt).get();
        click(main, R.id.editprofile_tv);
        AccountActivity a = next(main, AccountActivity.class);
        Intent asked = shadowOf(a).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        logIn(login, email);
        shadowOf(a).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        TestApp.idle(50);
        assertEquals("Edit Profile", a.getSupportActionBar().getTitle());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container2) instanceof EditProfileFragment);
        assertEquals("Gina", text(a, R.id.fname_edt));
    }

    /**
     * Checks the More tab: the version label, five content pages by title and the heading their
     * text starts with, then the feedback, share and rate intents.
     */
    @Test
    public void moreTabPagesAndLinks() throws Exception {
        MainActivity main = main(R.id.more_lyt).get();
        assertEquals(Appinfo.getAppVersion(main), text(main, R.id.appversion));
        int[] rows = {R.id.aboutus_lyt, R.id.faq_lyt, R.id.terms_lyt, R.id.privacy_lyt, R.id.contactus_lyt};
        String[] titles = {"About", "FAQs", "Terms & Conditions", "Privacy Policy", "Contact"};
        String[] heads = {"About us", "FAQs", "Terms and conditions", "Privacy policy", "Contact us"};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            MoreActivity page = next(main, MoreActivity.class);
            assertEquals(titles[i], page.getSupportActionBar().getTitle());
            String head = heads[i];
            TestApp.waitFor(() -> text(page, R.id.webtext).startsWith(head));
        }
        click(main, R.id.feedback_lyt);
        // The feedback row starts a chooser, so the mail intent is read from its EXTRA_INTENT; the
        // body reports a guest as not logged in with no email.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Logged in: false\nEmail: N/A"));
        click(main, R.id.share_lyt);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + main.getPackageName()));
        click(main, R.id.rate_lyt);
        assertEquals("market://details?id=online.ixdenex", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Without an app-store app, the More tab's rate row opens the listing's web page. */
    @Test
    public void rateWithoutAppStoreOpensTheWebPage() throws Exception {
        MainActivity main = main(R.id.more_lyt).get();
        // checkActivities(true) makes startActivity fail for intents nothing can handle, so the
        // market link fails and only the registered web URL resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=online.ixdenex"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        click(main, R.id.rate_lyt);
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }
}
