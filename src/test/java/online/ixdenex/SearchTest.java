/*
 * Robolectric tests of the search flow against the test server that TestApp provides: ads are
 * posted, SearchActivity is reached from MainActivity's menu, and a keyword lists categories with
 * ad counts. Helpers chain in order: ad posts the data, openSearch stores the location tree and
 * opens the screen, search types the keyword, pickLocation drives SelectLocation and returns its
 * result, and tap or rows read the lists. Tests also cover paging, a failed page, leaving early,
 * and share links in both directions. Each test uses a nanoTime keyword so that only the ads it
 * posted match.
 */
package online.ixdenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.Helper.LocationHelper;
import online.ixdenex.Helper.SQLiteHandler;

/** Search: keyword → categories → ads, location filter, several ads shared as one link. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Posts an ad as user u: keyword in its tags, category parent/sub, place country 1 / state / city / area. */
    static String ad(JSONObject u, String kw, int parent, int sub, int state, int city, int area) throws Exception {
        // Returns the new ad's post_id so that tests can favourite it, delete it or look up its
        // unique id; featured_img is sent empty.
        return TestApp.post(AppURL.URL_ADD_POST, "created_by", "" + u.getInt("id"), "token", u.getString("token"),
                "title_en", "Item " + kw, "descriptions_en", "d", "tags", kw, "price", "10", "country", "1",
                "state", "" + state, "city", "" + city, "area", "" + area, "parent_category", "" + parent,
                "sub_category", "" + sub, "featured_img", "").getString("post_id");
    }

    /** MainActivity → menu search → SearchActivity, after the location tree is stored. */
    static SearchActivity openSearch() throws Exception {
        // Starts or reuses the test server before anything talks to it; chooseCountry stores
        // country 1 as the selected country.
        TestApp.server();
        TestApp.chooseCountry("1", "United Kingdom");
        // Granting these up front keeps runtime permission prompts from blocking MainActivity or
        // the location picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the location tree for country 1 is in SQLite, because SelectLocation lists
        // places from that store and would show nothing before it.
        TestApp.waitFor(() -> new SQLiteHandler(main).getLocations(1).size() > 0);
        shadowOf(main).clickMenuItem(R.id.action_search);
        // The menu tap only records the started intent; the SearchActivity is built from it so
        // that it gets the same extras MainActivity sent.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SearchActivity.class, next).setup().get();
    }

    /** Types kw into the search field; returns the category list once it shows n rows. */
    static RecyclerView search(SearchActivity s, String kw, int n) throws Exception {
        RecyclerView list = s.findViewById(R.id.searchlist);
        ((EditText) s.findViewById(R.id.search_field)).setText(kw);
        // Typing starts a server query, so the list fills asynchronously; n is the number of
        // category rows expected, for example 2 when ads sit in two parent categories.
        TestApp.waitFor(() -> list.getChildCount() == n);
        return list;
    }

    /**
     * Joins each row's searchtext and categorycount, giving strings such as "kw123 in Electronics
     * (2 ads)"; categorycount therefore starts with " in ".
     */
    static List<String> rows(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            out.add(((TextView) v.findViewById(R.id.searchtext)).getText() + "" + ((TextView) v.findViewById(R.id.categorycount)).getText());
        }
        return out;
    }

    /** Taps the row of a list whose text (in the row view id) is name. */
    static void tap(RecyclerView rv, int id, String name) throws Exception {
        // Retries until a row with that text exists and performClick reports a handled click,
        // since rows may still be loading when this is called.
        TestApp.waitFor(() -> {
            for (int i = 0; i < rv.getChildCount(); i++)
                if (name.equals(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString()))
                    return rv.getChildAt(i).performClick();
            return false;
        });
    }

    /**
     * Unlike Consumer, this lets picker steps throw the checked exceptions that tap and waitFor
     * throw.
     */
    interface Pick {
        void on(SelectLocation sel) throws Exception;
    }

    /** Opens the location filter, lets pick act on SelectLocation, hands its result back. */
    static void pickLocation(SearchActivity s, Pick pick) throws Exception {
        s.findViewById(R.id.filter_location).performClick();
        // The filter opens SelectLocation for a result; the same intent is reused to build the
        // picker and later to match the result.
        Intent i = shadowOf(s).getNextStartedActivityForResult().intent;
        SelectLocation sel = Robolectric.buildActivity(SelectLocation.class, i).setup().get();
        pick.on(sel);
        // The picker finishes once a place is chosen; waiting for that ensures its result code and
        // intent are set before being handed back.
        TestApp.waitFor(sel::isFinishing);
        // Delivers the picker's result to SearchActivity as onActivityResult, which is what reruns
        // the search with the new place.
        shadowOf(s).receiveResult(i, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
    }

    /** Drills down the picker to England / London / Camden. */
    static void camden(SelectLocation sel) throws Exception {
        // Each tap drills one level, so the taps must be in this order; the assertions elsewhere
        // show Camden as state 10, city 100, area 1000.
        RecyclerView rv = sel.findViewById(R.id.locationlist);
        tap(rv, R.id.lnametv, "England");
        tap(rv, R.id.lnametv, "London");
        tap(rv, R.id.lnametv, "Camden");
    }

    @Test
    public void keywordListsMatchingCategories() throws Exception {
        JSONObject u = TestApp.newUser("Sam");
        // Parents 1 and 2 show as Electronics and Vehicles, so two ads under parent 1 make "(2
        // ads)" despite their different subcategories and places.
        String kw = "kw" + System.nanoTime();
        ad(u, kw, 1, 11, 10, 100, 1000);
        ad(u, kw, 1, 12, 11, 102, 1003);
        ad(u, kw, 2, 21, 10, 100, 1001);
        SearchActivity s = openSearch();
        RecyclerView list = search(s, kw, 2);
        assertEquals("[" + kw + " in Vehicles (1 ads), " + kw + " in Electronics (2 ads)]", rows(list).toString());
    }

    @Test
    public void noMatchThenClear() throws Exception {
        SearchActivity s = openSearch();
        TextView hint = s.findViewById(R.id.seach_instruction_tv);
        RecyclerView list = s.findViewById(R.id.searchlist);
        EditText field = s.findViewById(R.id.search_field);
        field.setText("nomatch" + System.nanoTime());
        // An unmatched keyword shows the hint with this text instead of rows.
        TestApp.waitFor(() -> hint.getVisibility() == View.VISIBLE && hint.getText().toString().equals("Data not found"));
        field.setText("iphone");
        TestApp.waitFor(() -> list.getChildCount() > 0);
        // The clear button empties the field and the list, restores the instruction text and hides
        // itself.
        s.findViewById(R.id.search_x).performClick();
        TestApp.idle(200);
        assertEquals("", field.getText().toString());
        assertEquals(0, list.getChildCount());
        assertEquals("Enter your keyword to search.", hint.getText().toString());
        assertEquals(View.GONE, s.findViewById(R.id.search_x).getVisibility());
    }

    @Test
    public void locationFilterNarrowsTheSearch() throws Exception {
        JSONObject u = TestApp.newUser("Lou");
        String kw = "kw" + System.nanoTime();
        ad(u, kw, 1, 11, 10, 100, 1000);
        // Only the parent 1 ad is at Camden's ids, so the filter keeps the Electronics row and
        // drops Vehicles.
        ad(u, kw, 2, 21, 11, 102, 1003);
        SearchActivity s = openSearch();
        RecyclerView list = search(s, kw, 2);
        TextView label = s.findViewById(R.id.filter_location);
        pickLocation(s, SearchTest::camden);
        TestApp.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Camden", label.getText().toString());
        assertEquals("[" + kw + " in Electronics (1 ads)]", rows(list).toString());
        // Clearing the filter widens the search back to the whole country, so both rows return and
        // the label shows the country name.
        s.findViewById(R.id.filter_x).performClick();
        TestApp.waitFor(() -> list.getChildCount() == 2);
        assertEquals("United Kingdom", label.getText().toString());
    }

    /** Taps "my position" on the picker, with the device in the town named. */
    static void position(SelectLocation sel, String town) throws Exception {
        // Both a last-known GPS fix and a geocoder answer are needed; the coordinates are the same
        // for every town, and the town comes only from the Address set below.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.97);
        fix.setLongitude(-3.17);
        shadowOf((LocationManager) sel.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address a = new Address(Locale.UK);
        a.setLocality(town);
        // The geocoder is a private field of LocationHelper, read by reflection from the picker's
        // locationHelper so that its shadow returns this Address.
        Field g = LocationHelper.class.getDeclaredField("geocoder");
        g.setAccessible(true);
        shadowOf((Geocoder) g.get(sel.locationHelper)).setFromLocation(Arrays.asList(a));
        sel.findViewById(R.id.getlocation_lyt).performClick();
    }

    @Test
    public void locationByNameOrByPosition() throws Exception {
        JSONObject u = TestApp.newUser("Pat");
        String kw = "kw" + System.nanoTime();
        // Per the assertions, parent 3 at area 1001 is matched by Hackney and parent 4 at area
        // 1003 by Leith.
        ad(u, kw, 3, 31, 10, 100, 1001);
        ad(u, kw, 4, 41, 11, 102, 1003);
        SearchActivity s = openSearch();
        RecyclerView list = search(s, kw, 2);
        pickLocation(s, sel -> {
            EditText place = sel.findViewById(R.id.search_field);
            shadowOf(sel).setCurrentFocus(place);
            // Typing the prefix into the focused place field filters the picker's list by name, so
            // Hackney is tapped without drilling down.
            place.setText("Hackn");
            tap(sel.findViewById(R.id.locationlist), R.id.lnametv, "Hackney");
        });
        TestApp.waitFor(() -> rows(list).equals(Arrays.asList(kw + " in Home Services (1 ads)")));
        pickLocation(s, sel -> position(sel, "Leith"));
        TestApp.waitFor(() -> rows(list).equals(Arrays.asList(kw + " in Lessons (1 ads)")));
        assertEquals("Leith", ((TextView) s.findViewById(R.id.filter_location)).getText().toString());
    }

    /** A position whose town is not stored keeps the picker open; a search pick above the level drilled to drops the deeper ids. */
    @Test
    public void positionNotStoredAndPickAboveTheDrilledLevel() throws Exception {
        // Adds a state with id 12 to the seed before openSearch, so the stored location tree
        // includes Wales; the finally block removes it again.
        JSONArray states = TestApp.server().api.seed.getJSONArray("countries").getJSONObject(0).getJSONArray("states");
        states.put(new JSONObject().put("id", 12).put("name", "Wales"));
        try {
            JSONObject u = TestApp.newUser("Wyn");
            String kw = "kw" + System.nanoTime();
            ad(u, kw, 1, 11, 10, 100, 1000);
            // City and area 0 give an ad placed at state level only.
            ad(u, kw, 2, 21, 12, 0, 0);
            SearchActivity s = openSearch();
            RecyclerView list = search(s, kw, 2);
            pickLocation(s, sel -> {
                // Cardiff is not in the stored tree, so the picker stays open and shows a toast
                // instead of returning a place.
                position(sel, "Cardiff");
                assertFalse(sel.isFinishing());
                assertEquals("Your location is not available. Please select it from the list.", ShadowToast.getTextOfLatestToast());
                RecyclerView rv = sel.findViewById(R.id.locationlist);
                tap(rv, R.id.lnametv, "England");
                tap(rv, R.id.lnametv, "London");
                EditText place = sel.findViewById(R.id.search_field);
                shadowOf(sel).setCurrentFocus(place);
                // Picking Wales by name after drilling into London must drop the London city and
                // area ids; otherwise only the Camden Vehicles ad could match.
                place.setText("Wal");
                tap(rv, R.id.lnametv, "Wales");
            });
            TestApp.waitFor(() -> rows(list).equals(Arrays.asList(kw + " in Vehicles (1 ads)")));
            assertEquals("Wales", ((TextView) s.findViewById(R.id.filter_location)).getText().toString());
        } finally {
            // Removes the last state, which is the one added above, so later tests see the seed
            // unchanged.
            states.remove(states.length() - 1);
        }
    }

    @Test
    public void categoryListsItsAdsPageByPage() throws Exception {
        JSONObject me = TestApp.loginAs("Kim");
        String kw = "kw" + System.nanoTime();
        ad(me, kw, 1, 12, 11, 102, 1003);
        String newest = null;
        // After the loop, newest holds the last of the twelve Camden Electronics ads.
        for (int i = 0; i < 12; i++) newest = ad(me, kw, 1, 11, 10, 100, 1000);
        ad(me, kw, 2, 21, 10, 100, 1000);
        // Favouriting the newest ad lets the test check that the first card, which is the newest,
        // shows the filled wish icon.
        TestApp.post(AppURL.URL_ADD_FAVOURITE, "user_id", "" + me.getInt("id"), "token", me.getString("token"), "post_id", newest);
        SearchActivity s = openSearch();
        RecyclerView list = search(s, kw, 2);
        pickLocation(s, SearchTest::camden);
        // The row is found by its categorycount text; 12 counts only the Camden ads, because the
        // parent 1 ad at area 1003 is filtered out.
        tap(list, R.id.categorycount, " in Electronics (12 ads)");
        TestApp.waitFor(() -> s.findViewById(R.id.post_lv) != null);
        RecyclerView ads = s.findViewById(R.id.post_lv);
        // The first page holds 10 ads, so 2 of the 12 remain for the next page.
        TestApp.waitFor(() -> ads.getAdapter().getItemCount() == 10 && ads.findViewHolderForAdapterPosition(0) != null);
        View first = ads.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.wish_icon_filled).getVisibility());
        first.performClick();
        Intent details = shadowOf(s).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The card passes its post id as the postid extra to PostDetailsActivity.
        assertEquals(newest, details.getStringExtra("postid"));
        // Each attempt scrolls to the last card and advances the looper by a second, which lets
        // the list ask for the next page until all 12 are loaded.
        TestApp.waitFor(() -> {
            ads.scrollToPosition(ads.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ads.getAdapter().getItemCount() == 12;
        });
    }

    /** A next page of ads that failed (the stand-in held busy past Volley's timeouts) is asked for again. */
    @Test
    public void failedNextPageOfAdsIsAskedForAgain() throws Exception {
        JSONObject u = TestApp.newUser("Ned");
        String kw = "kw" + System.nanoTime();
        for (int i = 0; i < 12; i++) ad(u, kw, 1, 11, 10, 100, 1000);
        SearchActivity s = openSearch();
        tap(search(s, kw, 1), R.id.searchtext, kw);
        TestApp.waitFor(() -> s.findViewById(R.id.post_lv) != null);
        RecyclerView ads = s.findViewById(R.id.post_lv);
        TestApp.waitFor(() -> ads.getAdapter().getItemCount() == 10);
        // TestApp makes the next page request fail, so reaching 12 shows that the page is asked
        // for again.
        TestApp.failNextPage(ads);
        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ads.getAdapter().getItemCount() == 12;
        });
    }

    /** Leaving the ads of a search before their answer (the only ad deleted meanwhile: 206) crashes nothing. */
    @Test
    public void leavingTheAdsBeforeTheirAnswer() throws Exception {
        JSONObject u = TestApp.newUser("Gil");
        String kw = "kw" + System.nanoTime();
        String id = ad(u, kw, 1, 11, 10, 100, 1000);
        // Builds its own SearchActivity from the opened screen's intent to get a controller that
        // can pause, stop and destroy it.
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, openSearch().getIntent()).setup();
        RecyclerView list = search(c.get(), kw, 1);
        // After the delete, the category's ads request comes back without ads.
        TestApp.post(AppURL.URL_DELETE_AD, "user_id", "" + u.getInt("id"), "token", u.getString("token"), "post_id", id);
        // Holding the server api object's monitor stops any server code synchronized on it from
        // answering while the screen is left and destroyed.
        synchronized (TestApp.server().api) {
            tap(list, R.id.searchtext, kw);
            TestApp.waitFor(() -> c.get().findViewById(R.id.post_lv) != null);
            c.get().onBackPressed();
            c.pause().stop().destroy();
        }
        // The empty answer arrives after destruction and ends in the "Data not found" toast
        // without a crash.
        TestApp.waitFor(() -> "Data not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A share link that ends before its ads' ids opens the results screen, which finds none. */
    @Test
    public void shareLinkWithoutIds() throws Exception {
        TestApp.server();
        // The link ends at share/ with no ids, so the results screen gets nothing to show.
        Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(AppURL.DOMAIN_NAME + "index.php/en/ads/share/"))).setup();
        TestApp.waitFor(() -> "Data not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Search kw, open its only category; returns the ads grid once n cards show. */
    static RecyclerView listing(SearchActivity s, String kw, int n) throws Exception {
        tap(search(s, kw, 1), R.id.searchtext, kw);
        TestApp.waitFor(() -> s.findViewById(R.id.post_lv) != null);
        RecyclerView ads = s.findViewById(R.id.post_lv);
        TestApp.waitFor(() -> ads.getChildCount() == n);
        return ads;
    }

    static String unique(String id) throws Exception {
        // Share links carry unique_id values, not post ids, so each one is looked up from the ad's
        // details.
        return TestApp.post(AppURL.URL_GET_POST_DETAILS, "id", id).getJSONObject("data").getString("unique_id");
    }

    @Test
    public void tickedAdsShareAsOneLink() throws Exception {
        JSONObject u = TestApp.newUser("Tia");
        String kw = "kw" + System.nanoTime();
        String a = ad(u, kw, 1, 11, 10, 100, 1000), b = ad(u, kw, 1, 11, 10, 100, 1000);
        SearchActivity s = openSearch();
        RecyclerView ads = listing(s, kw, 2);
        shadowOf(s).clickMenuItem(R.id.action_share);
        // Sharing with nothing ticked only shows this instruction dialog.
        assertEquals("Select up to maximum 10 adverts and then click on share",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        for (int i = 0; i < 2; i++) {
            ads.getChildAt(i).findViewById(R.id.tick).performClick();
            // Lets each tick be processed before the next.
            TestApp.idle(100);
        }
        shadowOf(s).clickMenuItem(R.id.action_share);
        TestApp.waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        // The started activity is a chooser whose EXTRA_INTENT holds the actual ACTION_SEND.
        Intent send = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The grid lists the newest ad first, so ticking the first two cards orders the ids as b,
        // then a.
        assertEquals(AppURL.DOMAIN_NAME + "index.php/en/ads/share/" + unique(b) + "," + unique(a), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharedLinkOpensTheSameAds() throws Exception {
        JSONObject u = TestApp.newUser("Max");
        String kw = "kw" + System.nanoTime();
        String a = ad(u, kw, 1, 11, 10, 100, 1000), b = ad(u, kw, 2, 21, 11, 102, 1003);
        // This third ad shares the keyword but is not in the link, so exactly two cards shows that
        // only linked ads are loaded.
        ad(u, kw, 1, 11, 10, 100, 1000);
        String link = TestApp.post(AppURL.URL_MULTI_SHARABLE_LINK, "action", "sharable_posts_link",
                "posts_unique_ids", unique(a) + "," + unique(b)).getString("sharable_url");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Context ctx = RuntimeEnvironment.getApplication();
        // The manifest must route this link to SearchResultActivity.
        assertEquals(SearchResultActivity.class.getName(), ctx.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, view).setup().get();
        RecyclerView ads = r.findViewById(R.id.post_lv);
        TestApp.waitFor(() -> ads.getChildCount() == 2);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ads.getChildAt(i).performClick();
            ids.add(shadowOf(r).getNextStartedActivity().getStringExtra("postid"));
        }
        // Cards follow the order of the ids in the link: a, then b.
        assertEquals(Arrays.asList(a, b), ids);
    }
}
