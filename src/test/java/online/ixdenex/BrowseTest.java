/*
 * Robolectric tests that drive the browsing screens against TestApp's server and compare what each
 * list shows with what the API returns for the same request. Each test first seeds ads through the
 * API and chooses a country, then opens screens, so the expected lists already hold the seeded
 * ads. main() goes from the launcher through the location screen to MainActivity. ids and allIds
 * fetch the expected post ids straight from the API, and shown reads the ids an adapter holds.
 * card and pageTo scroll and advance the main looper so that view binding and the delayed
 * load-more run. Some tests hold the server's lock to stall its answers, or change its seed data
 * and put it back in finally.
 */
package online.ixdenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.Fragments.HomeFragment;
import online.ixdenex.Fragments.PostFragment;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Model.AdListModel;
import online.ixdenex.Model.CategoryModel;

/** Browse: home (hot deals, recent ads, filters, paging), likes, categories, category ads, shortlist. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {

    /** The app from its launcher (country already chosen) to MainActivity. */
    private static Activity main() throws Exception {
        // TestApp.server() runs before any activity is built, so the requests the screens send
        // during setup have the test server behind them.
        TestApp.server();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With a country already chosen, the location screen starts MainActivity during setup;
        // open then checks that the next started intent targets it.
        Activity first = Robolectric.buildActivity(ChangeLocationActivity.class, launch).setup().get();
        return open(MainActivity.class, shadowOf(first).getNextStartedActivity());
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // A navigation to the wrong screen fails here with both class names, instead of silently
        // building an activity the test does not expect.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Ids (post_id) of one page of a list endpoint, asked as the app asks. */
    private static List<String> ids(String url, String... kv) throws Exception {
        // optJSONArray gives null when the answer has no data array, and the loop guard then turns
        // that into an empty list.
        JSONArray data = TestApp.post(url, kv).optJSONArray("data");
        List<String> l = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) l.add(data.getJSONObject(i).getString("post_id"));
        return l;
    }

    /** Ids of every page of a list endpoint. */
    private static List<String> allIds(String url, String... kv) throws Exception {
        // page is only a holder for the last fetched page; the do-while needs it after the add.
        List<String> all = new ArrayList<>(), page;
        // copyOf pads the query with two null slots, which the next lines fill with the page key
        // and its number.
        String[] q = java.util.Arrays.copyOf(kv, kv.length + 2);
        q[kv.length] = "page";
        do {
            // The page number comes from how many ids are already collected, with 10 ids to a
            // page: after 0 ids page 0 is asked, after 10 page 1. With 23 ads the pages give 10,
            // 10 and 3 ids, and the short page ends the loop.
            q[kv.length + 1] = "" + all.size() / 10;
            all.addAll(page = ids(url, q));
        } while (page.size() == 10);
        return all;
    }

    /** Product ids of the list a card adapter shows. */
    private static List<String> shown(RecyclerView lv) throws Exception {
        // The adapter's backing list is read by reflection because getItemCount can count an empty
        // view: the no-ads test sees an item count of 1 while this list is empty.
        Field data = BaseQuickAdapter.class.getDeclaredField("mData");
        data.setAccessible(true);
        List<String> l = new ArrayList<>();
        for (Object o : (List<?>) data.get(lv.getAdapter())) l.add(((AdListModel) o).getProductId());
        return l;
    }

    private static View card(RecyclerView lv, int pos) throws Exception {
        // scrollToPosition only requests a layout, so the holder is waited for rather than read at
        // once.
        lv.scrollToPosition(pos);
        TestApp.waitFor(() -> lv.findViewHolderForAdapterPosition(pos) != null);
        return lv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Scrolls to the end and lets the delayed load-more run until the list holds n items. */
    private static void pageTo(RecyclerView lv, int n) throws Exception {
        TestApp.waitFor(() -> {
            // Each poll scrolls to the last row and advances the looper 500 ms, letting the posted
            // load-more run; the loop stops once at least n items are listed.
            lv.scrollToPosition(lv.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shown(lv).size() >= n;
        });
    }

    /** An ad by a new user in country 1, posted through the API. */
    private static JSONObject postAd(JSONObject user, String title, String price, String parent, String sub) throws Exception {
        // contact_for_price is 1 only for a price of 0, which is why the home test expects
        // "Contact for price" on its free ad.
        return TestApp.post(AppURL.URL_ADD_POST, "created_by", user.getString("id"), "token", user.getString("token"),
                "title_en", title, "descriptions_en", title, "price", price, "contact_for_price", price.equals("0") ? "1" : "0",
                "country", "1", "parent_category", parent, "sub_category", sub);
    }

    @Test
    public void homeShowsHotDealsRecentAdsAndFilters() throws Exception {
        JSONObject seller = TestApp.newUser("Seller");
        // Posted before the screen opens, this ad is the newest and is expected first in the
        // recent list.
        String free = postAd(seller, "Free quote, tiling", "0", "3", "31").getString("post_id");
        TestApp.chooseCountry("1", "United Kingdom");
        Activity main = main();
        RecyclerView hot = main.findViewById(R.id.hotdeals_lv), lv = main.findViewById(R.id.ads_lv);
        TestApp.waitFor(() -> hot.getAdapter().getItemCount() > 0 && !shown(lv).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.hotdeals_layout).getVisibility());
        // Each expected list is fetched with the parameters the screen is expected to use, so any
        // difference in filter or order fails the equality.
        assertEquals(ids(AppURL.URL_GET_POSTS_BY_CATEGORY_ID, "category_id", "213", "country_id", "1"), shown(hot));
        assertEquals(ids(AppURL.URL_RECENT_POSTS, "country_id", "1", "filter_category", "2", "page", "0"), shown(lv));
        View c = card(lv, 0);
        assertEquals(free, shown(lv).get(0));
        assertEquals("Free quote, tiling", ((TextView) c.findViewById(R.id.productname)).getText().toString());
        assertEquals("Contact for price", ((TextView) c.findViewById(R.id.productprice)).getText().toString());
        // Images load asynchronously, so both cards' drawables are waited for before the
        // screenshot.
        TestApp.waitFor(() -> ((ImageView) card(lv, 0).findViewById(R.id.productimage)).getDrawable() != null
                && ((ImageView) card(hot, 0).findViewById(R.id.productimage)).getDrawable() != null);
        TestApp.idle(300);
        TestApp.screenshot(main, "home");
        card(lv, 0).findViewById(R.id.fav_lyt).performClick();
        // A guest tapping the favourite is sent to LoginActivity instead of liking the ad.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.linear_all).performClick();
        // The all tab reloads the grid with filter_category 0, and the wait lasts until the shown
        // list equals that page.
        TestApp.waitFor(() -> shown(lv).equals(ids(AppURL.URL_RECENT_POSTS, "country_id", "1", "filter_category", "0", "page", "0")));
        card(lv, 0).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(free, details.getStringExtra("postid"));
        open(PostDetailsActivity.class, details);
        // Opening the details screen counts one view on the server, which is polled until
        // total_view reaches 1.
        TestApp.waitFor(() -> TestApp.post(AppURL.URL_GET_POST_DETAILS, "id", free).getJSONObject("data").getInt("total_view") == 1);

        main.findViewById(R.id.hotdeals_viewall).performClick();
        AppCompatActivity deals = open(CategoryPostsActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView dl = deals.findViewById(R.id.post_lv);
        TestApp.waitFor(() -> !shown(dl).isEmpty());
        assertEquals("Hot Deals", deals.getSupportActionBar().getTitle().toString());
        assertEquals(shown(hot), shown(dl));
        // Hot deals opens CategoryPostsActivity with the same items as the strip and hides its
        // quote button.
        assertEquals(View.GONE, deals.findViewById(R.id.fab).getVisibility()); // hot deals ask for no quote
    }

    /** Tab changes and refresh restart the grid's paging at page 1. */
    @Test
    public void pagingAfterTabChangesAndRefreshListsEveryPageOnce() throws Exception {
        JSONObject seller = TestApp.newUser("Pager");
        // Twenty ads give at least two full pages of 10.
        for (int i = 0; i < 20; i++) postAd(seller, "Paged ad " + i, "5", "1", "11");
        TestApp.chooseCountry("1", "United Kingdom");
        Activity main = main();
        RecyclerView lv = main.findViewById(R.id.ads_lv);
        TestApp.waitFor(() -> !shown(lv).isEmpty());
        // Switching tabs and back restarts the grid's paging each time; the short idle lets each
        // switch's request go out.
        for (int tab : new int[]{R.id.linear_all, R.id.linear_buy_sell, R.id.linear_all}) {
            main.findViewById(tab).performClick();
            TestApp.idle(300);
        }
        List<String> all = allIds(AppURL.URL_RECENT_POSTS, "country_id", "1", "filter_category", "0");
        pageTo(lv, all.size());
        // Equality with the API's full list, in order, catches both a page listed twice and a page
        // skipped.
        assertEquals(all, shown(lv));

        // onRefresh is called directly on the home fragment, as a pull to refresh would.
        for (Object f : ((MainActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) ((HomeFragment) f).onRefresh();
        TestApp.waitFor(() -> shown(lv).size() >= 10);
        pageTo(lv, 20);
        // After the refresh only the first 20 are compared, since the grid is paged to 20.
        assertEquals(all.subList(0, 20), shown(lv).subList(0, 20));
    }

    /** A next page that failed is asked for again, on home and in a category: no page is skipped. */
    @Test
    public void failedNextPageIsAskedForAgain() throws Exception {
        JSONObject seller = TestApp.newUser("Tutor");
        // Eleven ads make the list longer than one page of 10.
        for (int i = 0; i < 11; i++) postAd(seller, "Maths lesson " + i, "20", "4", "41");
        TestApp.chooseCountry("1", "United Kingdom");
        Activity main = main();
        RecyclerView lv = main.findViewById(R.id.ads_lv);
        List<String> all = allIds(AppURL.URL_RECENT_POSTS, "country_id", "1", "filter_category", "2");
        TestApp.waitFor(() -> shown(lv).equals(all.subList(0, 10)));
        // failNextPage makes the next page request fail, so pageTo only reaches the full list if
        // that page is asked for again.
        TestApp.failNextPage(lv);
        pageTo(lv, all.size());
        assertEquals(all, shown(lv));

        // The category screen is opened directly with the extras it reads, categoryId and
        // categoryName.
        AppCompatActivity cat = open(CategoryPostsActivity.class, new Intent(main, CategoryPostsActivity.class)
                .putExtra("categoryId", "41").putExtra("categoryName", "Maths"));
        RecyclerView pl = cat.findViewById(R.id.post_lv);
        List<String> maths = allIds(AppURL.URL_GET_POSTS_BY_CATEGORY_ID, "category_id", "41", "country_id", "1");
        TestApp.waitFor(() -> shown(pl).size() == 10);
        TestApp.failNextPage(pl);
        pageTo(pl, maths.size());
        assertEquals(maths, shown(pl));
    }

    /** Leaving the app ends the hot deals auto-scroll, which would keep the home screen alive. */
    @Test
    public void hotDealsAutoScrollEndsWithTheScreen() throws Exception {
        TestApp.server();
        TestApp.chooseCountry("1", "United Kingdom");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragment home = (HomeFragment) c.get().getSupportFragmentManager().getFragments().get(0);
        // handler and runnable are private fields of HomeFragment, read by reflection to see
        // whether the auto-scroll tick is still posted.
        Handler handler = (Handler) field(home, "handler");
        Runnable tick = (Runnable) field(home, "runnable");
        assertTrue(handler.hasCallbacks(tick));
        c.pause().stop().destroy();
        // After pause, stop and destroy no tick may remain queued on the handler.
        assertFalse(handler.hasCallbacks(tick));
    }

    /** Leaving the app while home's first answers are late: they time out on a screen that is gone, and nothing crashes. */
    @Test
    public void leavingHomeBeforeItsAnswersTimeOut() throws Exception {
        TestApp.chooseCountry("1", "United Kingdom");
        // Holding the server's lock keeps it from answering; after the screen is destroyed, 9 s of
        // idling lets the pending requests time out into callbacks of a screen that is gone. The
        // test passes when nothing throws.
        synchronized (TestApp.server().api) {
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            TestApp.idle(9000);
        }
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void likeShowsAfterReloadAndOnShortlist() throws Exception {
        JSONObject me = TestApp.loginAs("Liker");
        Activity main = main();
        RecyclerView lv = main.findViewById(R.id.ads_lv);
        TestApp.waitFor(() -> !shown(lv).isEmpty());
        String ad = shown(lv).get(0);
        card(lv, 0).findViewById(R.id.fav_lyt).performClick();
        // The query carries the user's id and token so that the answer holds is_liked for that
        // user.
        String[] mine = {"country_id", "1", "filter_category", "2", "page", "0", "user_id", me.getString("id"), "token", me.getString("token")};
        // The like is confirmed on the server before the screen is rebuilt.
        TestApp.waitFor(() -> TestApp.post(AppURL.URL_RECENT_POSTS, mine).getJSONArray("data").getJSONObject(0).getInt("is_liked") == 1);

        // A second MainActivity from the launcher shows the filled heart only if it comes from the
        // server's data, not from the first screen's views.
        Activity again = main();
        RecyclerView lv2 = again.findViewById(R.id.ads_lv);
        TestApp.waitFor(() -> !shown(lv2).isEmpty());
        assertEquals(View.VISIBLE, card(lv2, 0).findViewById(R.id.wish_icon_filled).getVisibility());

        again.findViewById(R.id.account_lyt).performClick();
        // The short idle lets the account tab's fragment show before its shortlist entry is
        // clicked.
        TestApp.idle(200);
        again.findViewById(R.id.shortlist_tv).performClick();
        Activity shortlist = open(AccountActivity.class, shadowOf(again).getNextStartedActivity());
        RecyclerView wl = shortlist.findViewById(R.id.ads_lv);
        TestApp.waitFor(() -> !shown(wl).isEmpty());
        assertEquals(java.util.Collections.singletonList(ad), shown(wl));
        card(wl, 0).performClick();
        assertEquals(ad, shadowOf(shortlist).getNextStartedActivity().getStringExtra("postid"));
    }

    @Test
    public void categoryFromCategoriesTabListsItsAds() throws Exception {
        JSONObject seller = TestApp.newUser("Plumber");
        // Eleven ads in sub-category 31 make its category list longer than one page.
        for (int i = 0; i < 11; i++) postAd(seller, "Plumbing job " + i, "40", "3", "31");
        TestApp.chooseCountry("1", "United Kingdom");
        Activity main = main();
        main.findViewById(R.id.categories_lyt).performClick();
        ExpandableListView cl = main.findViewById(R.id.category_lv);
        // The wait needs all 5 groups and the Plumbing child, since categories load
        // asynchronously.
        TestApp.waitFor(() -> cl.getExpandableListAdapter().getGroupCount() == 5 && child(cl, "Plumbing") > 0);
        // Group 2 is expanded because child() searches only that group.
        cl.expandGroup(2);
        TestApp.waitFor(() -> ((ImageView) cl.getChildAt(0).findViewById(R.id.parentcat_iv)).getDrawable() != null);
        int flat = cl.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, child(cl, "Plumbing")));
        // The flat position counts from the top of the whole list, while getChildAt counts from
        // the first visible row.
        View row = cl.getChildAt(flat - cl.getFirstVisiblePosition());
        assertEquals("Plumbing", ((TextView) row.findViewById(R.id.child_tv)).getText().toString());
        cl.performItemClick(row, flat, 0);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals("31", i.getStringExtra("categoryId"));
        AppCompatActivity cat = open(CategoryPostsActivity.class, i);
        assertEquals("Plumbing", cat.getSupportActionBar().getTitle().toString());
        RecyclerView pl = cat.findViewById(R.id.post_lv);
        TestApp.waitFor(() -> !shown(pl).isEmpty());
        List<String> all = allIds(AppURL.URL_GET_POSTS_BY_CATEGORY_ID, "category_id", "31", "country_id", "1");
        pageTo(pl, all.size());
        assertEquals(all, shown(pl));
        ((PostFragment) cat.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        SwipeRefreshLayout swipe = cat.findViewById(R.id.swipeLayout);
        // The refresh may be followed at once by a next page, so paging is checked only after
        // refreshing ends.
        TestApp.waitFor(() -> !swipe.isRefreshing()); // the next page may follow at once
        pageTo(pl, all.size());
        assertEquals(all, shown(pl));

        // Two ticked ads are shared as one link.
        card(pl, 0).findViewById(R.id.tick).performClick();
        // Ticking two cards selects them for one shared link.
        card(pl, 1).findViewById(R.id.tick).performClick();
        shadowOf(cat).clickMenuItem(R.id.action_share);
        TestApp.waitFor(() -> shadowOf(cat).peekNextStartedActivity() != null);
        JSONArray two = TestApp.post(AppURL.URL_GET_POSTS_BY_CATEGORY_ID, "category_id", "31", "country_id", "1").getJSONArray("data");
        // The link is AD_SHARE_LINK, then "share/", then the two ads' unique ids joined by a
        // comma, in the order the API lists them; the shared text sits in the chooser intent's
        // EXTRA_INTENT.
        assertEquals(AppURL.AD_SHARE_LINK + "share/" + two.getJSONObject(0).getString("unique_id") + "," + two.getJSONObject(1).getString("unique_id"),
                ((Intent) shadowOf(cat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The category takes quotes: the quote button shows, and a guest is asked to log in.
        View fab = cat.findViewById(R.id.fab);
        // This category shows the quote button, and a guest who taps it is sent to LoginActivity.
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(cat).getNextStartedActivity().getComponent().getClassName());
    }

    /** Position of a child of "Home Services" (group 2) by name, -1 if absent. */
    private static int child(ExpandableListView cl, String name) {
        // Only group 2 is searched, and the first child whose name matches is returned.
        for (int i = 0; i < cl.getExpandableListAdapter().getChildrenCount(2); i++)
            if (((CategoryModel) cl.getExpandableListAdapter().getChild(2, i)).getCategoryName().equals(name)) return i;
        return -1;
    }

    /** A last category without subcategories: the categories tab still lists every category. */
    @Test
    public void lastCategoryWithoutSubcategoriesIsListed() throws Exception {
        // The seed's last category loses its sub-categories for this test only.
        JSONArray cats = TestApp.server().api.seed.getJSONArray("categories");
        JSONObject last = cats.getJSONObject(cats.length() - 1);
        JSONArray subs = last.getJSONArray("subs");
        last.put("subs", new JSONArray());
        try {
            TestApp.chooseCountry("1", "United Kingdom");
            Activity main = main();
            main.findViewById(R.id.categories_lyt).performClick();
            ExpandableListView cl = main.findViewById(R.id.category_lv);
            TestApp.waitFor(() -> cl.getExpandableListAdapter().getGroupCount() == 5);
            // The emptied last group still reports one child row.
            assertEquals(1, cl.getExpandableListAdapter().getChildrenCount(4));
        } finally {
            // The seed is put back even when an assertion fails.
            last.put("subs", subs);
        }
    }

    /** A country without ads: no hot deals section (206) and the grid's empty view. */
    @Test
    public void countryWithoutAdsShowsEmptyView() throws Exception {
        // Country 99 has no seeded ads, so both lists come back empty.
        TestApp.chooseCountry("99", "Nowhere");
        Activity main = main();
        RecyclerView lv = main.findViewById(R.id.ads_lv);
        // An item count of 1 with one child view is the empty view, while shown() confirms no ads
        // are held.
        TestApp.waitFor(() -> lv.getAdapter().getItemCount() == 1 && lv.getChildCount() == 1);
        assertEquals(View.GONE, main.findViewById(R.id.hotdeals_layout).getVisibility());
        assertTrue(shown(lv).isEmpty());
    }

    @Test
    public void expiredSessionAsksForLogin() throws Exception {
        TestApp.loginAs("Stale");
        // Overwriting the stored token makes the next authenticated request be refused.
        new PrefManager(RuntimeEnvironment.getApplication()).setToken("expired");
        Activity main = main();
        TestApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // A refused session sends the user to LoginActivity with the "Session Expired" toast.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Session Expired. Please Login Again."));
    }
}
