/*
 * Robolectric tests for the app's first screens: the country picker, which the launcher opens and
 * which saves the chosen country, and the MainActivity shell. The shell tests cover tab switching,
 * login-gated actions, start-up update and maintenance checks from the server config and system
 * properties, and the quote-upload banner driven by AppController's observer. Most tests call
 * TestApp.server() first so screens can load. Tests that change the server's seed data, its
 * running state or system properties restore them in finally blocks, so later tests start from the
 * defaults.
 */
package online.ixdenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import online.ixdenex.AppConfig.AppController;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.common.ObserverActionID;

/** The app's start: first launch, the country, the main shell and its start-up checks. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The README's start command: the launcher activity from the manifest, as a fresh install opens it. */
    @Test
    public void launcherShowsCountries() throws Exception {
        TestApp.server();
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is read from the manifest, so the test follows whatever activity is
        // declared as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // try-with-resources closes the ActivityController when the test ends.
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(launcher, launch).setup()) {
            RecyclerView list = c.get().findViewById(R.id.contrylist);
            TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            // Extra idle time lets row images settle before the screenshot is taken.
            TestApp.idle(500);
            TestApp.screenshot(c.get(), "launcher");
            // The seeded server data yields two countries.
            assertEquals(2, list.getAdapter().getItemCount());
        }
    }

    /**
     * Opens the country picker and waits until the row at position 1 has a ViewHolder, since
     * callers click that row.
     */
    private static ChangeLocationActivity countries() throws Exception {
        TestApp.server();
        ChangeLocationActivity a = Robolectric.buildActivity(ChangeLocationActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.contrylist);
        TestApp.waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        return a;
    }

    /**
     * Class name of the next started activity; this throws a NullPointerException if nothing was
     * started.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void chosenCountryIsSavedAndLaterLaunchesGoHome() throws Exception {
        ChangeLocationActivity a = countries();
        // Saving with no country selected only shows a toast.
        shadowOf(a).clickMenuItem(R.id.action_save);
        assertEquals("Select any Contry", ShadowToast.getTextOfLatestToast());

        RecyclerView list = a.findViewById(R.id.contrylist);
        // Position 1 is India in the seeded list, saved with country id "2".
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.regionlyt).performClick();
        shadowOf(a).clickMenuItem(R.id.action_save);
        PrefManager prefs = new PrefManager(a);
        assertEquals("India", prefs.getLocationContry());
        assertEquals("2", prefs.getContryId());
        assertEquals(MainActivity.class.getName(), next(a));
        // Saving also stores two location rows in SQLite, read here with the argument 0.
        assertEquals(2, new SQLiteHandler(a).getLocations(0).size());

        // Only create() runs: once a country is saved, a later launch finishes at once and
        // forwards to MainActivity.
        Activity later = Robolectric.buildActivity(ChangeLocationActivity.class).create().get();
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), next(later));
    }

    @Test
    public void detectMyCountryUsesTheDeviceLocale() throws Exception {
        // A French locale names a country the list does not offer, so detection refuses it with a
        // toast.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        ChangeLocationActivity a = countries();
        a.findViewById(R.id.getlocationtv_contry_lyt).performClick();
        assertEquals("You country is not available. Please select country from the list.", ShadowToast.getTextOfLatestToast());

        // Switching the same screen to en-GB lets detection select United Kingdom, which save then
        // stores.
        RuntimeEnvironment.setQualifiers("en-rGB");
        a.findViewById(R.id.getlocationtv_contry_lyt).performClick();
        shadowOf(a).clickMenuItem(R.id.action_save);
        assertEquals("United Kingdom", new PrefManager(a).getLocationContry());
        assertEquals(MainActivity.class.getName(), next(a));
    }

    /** A failed country load (an error answer, then no server) hides the loading dialog and the screen still answers. */
    @Test
    public void failedCountryLoadLeavesTheScreenUsable() throws Exception {
        // Removing currency_code from the first seeded country makes the country load fail. The
        // finally block puts it back even if the check throws.
        JSONObject uk = TestApp.server().api.seed.getJSONArray("countries").getJSONObject(0);
        Object code = uk.remove("currency_code");
        try {
            failedLoad();
        } finally {
            uk.put("currency_code", code);
        }
        // The second failure has no server at all; finally restarts it for later tests.
        TestApp.server().stop();
        try {
            failedLoad();
        } finally {
            TestApp.server();
        }
    }

    private static void failedLoad() throws Exception {
        ChangeLocationActivity a = Robolectric.buildActivity(ChangeLocationActivity.class).setup().get();
        // Waits until the latest dialog, the loading dialog, is no longer showing.
        TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
        // After a failed load the save action still answers with its toast instead of hanging.
        shadowOf(a).clickMenuItem(R.id.action_save);
        assertEquals("Select any Contry", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainShellSwitchesPagesAndOpensScreens() throws Exception {
        TestApp.server();
        TestApp.chooseCountry("1", "United Kingdom");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.container_lyt);
        assertEquals("Home", a.getSupportActionBar().getTitle());
        // Tabs are clicked in the order Categories, Account, More, Home. The pager index (i+1)%4
        // gives 1, 2, 3 and finally 0 for Home.
        int[] tabs = {R.id.categories_lyt, R.id.account_lyt, R.id.more_lyt, R.id.home_lyt};
        String[] titles = {"Categories", "Account", "More", "Home"};
        for (int i = 0; i < tabs.length; i++) {
            a.findViewById(tabs[i]).performClick();
            assertEquals(titles[i], a.getSupportActionBar().getTitle());
            assertEquals((i + 1) % 4, pager.getCurrentItem());
        }

        // As a guest, both sell and chat lead to login.
        a.findViewById(R.id.sell_lyt).performClick();
        assertEquals(LoginActivity.class.getName(), next(a));
        shadowOf(a).clickMenuItem(R.id.action_chat);
        assertEquals(LoginActivity.class.getName(), next(a));
        shadowOf(a).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), next(a));
        // The flag opens the country picker, finishes the shell and sets the first-launch flag
        // again, so the picker will not forward straight back.
        a.findViewById(R.id.action_contry_flag).performClick();
        assertEquals(ChangeLocationActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
        assertTrue(new PrefManager(a).isFirstTimeLaunch());

        // Once logged in, sell opens AddPostActivity with ACTION "NEWADS" and chat opens the chat
        // list.
        TestApp.loginAs("Sam");
        a.findViewById(R.id.sell_lyt).performClick();
        Intent sell = shadowOf(a).getNextStartedActivity();
        assertEquals(AddPostActivity.class.getName(), sell.getComponent().getClassName());
        assertEquals("NEWADS", sell.getStringExtra("ACTION"));
        shadowOf(a).clickMenuItem(R.id.action_chat);
        assertEquals(ChatListActivity.class.getName(), next(a));

        // Back asks for confirmation in an alert dialog instead of closing at once.
        a.onBackPressed();
        assertEquals("Would you like to close Let Me Know App ?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void startUpChecksFollowTheServersConfig() throws Exception {
        JSONObject config = TestApp.server().api.seed.getJSONObject("config");
        TestApp.chooseCountry("1", "United Kingdom");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the start-up load, which stores two location rows. The extra idle confirms
        // that the default config raises no dialog.
        TestApp.waitFor(() -> new SQLiteHandler(a).getLocations(0).size() == 2);
        TestApp.idle(300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        try {
            // A higher android_version with force_update_android "1" produces the update dialog
            // without a visible negative button, so it cannot be dismissed.
            config.put("android_version", "2.20").put("force_update_android", "1");
            Robolectric.buildActivity(MainActivity.class).setup();
            TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(config.getString("android_update_message"), shadowOf(update).getMessage().toString());
            assertFalse(update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);

            // Maintenance mode produces a different dialog, so the wait is for one other than the
            // update dialog.
            config.put("android_maintenance", "true");
            Robolectric.buildActivity(MainActivity.class).setup();
            TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != update);
            assertEquals(config.getString("android_maintenance_message"),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            // Restores the seed config to the values the other tests rely on.
            config.put("android_maintenance", "false").put("android_version", "2.16").put("force_update_android", "0");
        }
    }

    @Test
    public void remoteConfigAsksForAnUpdateOnTheNextStart() throws Exception {
        TestApp.server();
        TestApp.chooseCountry("1", "United Kingdom");
        // These system properties are read as remote config values; a minimum version of 999 is
        // above any installed version.
        System.setProperty("ixdenex.remoteconfig.force_update_application", "true");
        System.setProperty("ixdenex.remoteconfig.min_application_version", "999");
        try {
            // The first start shows no update toast; the request appears only on the following
            // start.
            Robolectric.buildActivity(MainActivity.class).setup();
            assertFalse(ShadowToast.showedToast("Please Update your application."));
            MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals("Please Update your application.", ShadowToast.getTextOfLatestToast());
            // The second start opens the store page for the app's package.
            assertEquals("market://details?id=online.ixdenex", shadowOf(second).getNextStartedActivity().getDataString());
        } finally {
            // Starts once more with the flag off before clearing the properties, so a value
            // carried to the next start is the off one.
            System.setProperty("ixdenex.remoteconfig.force_update_application", "false");
            Robolectric.buildActivity(MainActivity.class).setup();
            System.clearProperty("ixdenex.remoteconfig.force_update_application");
            System.clearProperty("ixdenex.remoteconfig.min_application_version");
        }
    }

    @Test
    public void quoteUploadBannerFollowsTheObserver() throws Exception {
        TestApp.server();
        TestApp.chooseCountry("1", "United Kingdom");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View banner = a.findViewById(R.id.layout_compressingVideo);
        TextView text = a.findViewById(R.id.txt_compressingVideo);
        // The shell follows this shared observer; each value set here is delivered to it on the
        // main looper.
        AppController.ActionObservable observer = AppController.getInstance().getObserver();

        observer.setValue(ObserverActionID.nShowTxtVideoCompress);
        // Each idle lets the posted update run before the banner is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Quote video compressing...", text.getText().toString());
        observer.setValue(ObserverActionID.nShowTxtVideoUpload);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Quote video uploading...", text.getText().toString());
        observer.setValue(ObserverActionID.nShowTxtQuoteComplete);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Quote Submitted", text.getText().toString());
        // Two seconds after completion the banner hides itself.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, banner.getVisibility());
        observer.setValue(ObserverActionID.nShowTxtQuoteFail);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Something Went Wrong", text.getText().toString());
        // A failure turns the banner red and also hides it after two seconds.
        assertEquals(a.getColor(R.color.red), ((ColorDrawable) banner.getBackground()).getColor());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, banner.getVisibility());
        observer.setValue(ObserverActionID.nShowTxtVideoUpload);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A new upload resets the banner's background to colorPrimaryDark.
        assertEquals(a.getColor(R.color.colorPrimaryDark), ((ColorDrawable) banner.getBackground()).getColor());
    }

    /** A main screen that is destroyed (rotation, back) stops following the quote upload. */
    @Test
    public void destroyedMainScreenLeavesTheObserver() throws Exception {
        TestApp.server();
        TestApp.chooseCountry("1", "United Kingdom");
        AppController.ActionObservable observer = AppController.getInstance().getObserver();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // A set-up shell registers exactly one observer and must remove it on destroy; a leftover
        // would count 1 here.
        assertEquals(1, observer.countObservers());
        c.pause().stop().destroy();
        assertEquals(0, observer.countObservers());
    }
}
