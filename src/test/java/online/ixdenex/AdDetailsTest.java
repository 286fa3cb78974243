/*
 * Robolectric tests that post ads to the configured backend over HTTP. They then drive
 * PostDetailsActivity and the screens it starts, asserting on views, started intents, toasts and
 * the server's own post details. ad() uploads a multipart post and returns the server's details
 * for it. openFromHome() starts MainActivity, taps the matching card and passes the started intent
 * to open(), which waits until the title and image count are shown. next() then pops the intents
 * each tap started, and most tests begin with TestApp.chooseCountry or TestApp.loginAs.
 */
package online.ixdenex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import online.ixdenex.AppConfig.AppURL;

/** One ad: details, share link, slideshow, call/message, reviews, report, map, seller, video. */
@RunWith(RobolectricTestRunner.class)
public class AdDetailsTest {

    /**
     * Seller u posts an ad (Home Services, London, so the home grid's default filter lists it) with a cover and
     * `more` images, as a multipart add_post; returns its post_details data.
     */
    static JSONObject ad(JSONObject u, String title, String price, int more) throws Exception {
        // One placeholder image is downloaded once, and its bytes are reused for every gallery
        // file, so the upload size grows only with `more`.
        byte[] png;
        try (InputStream in = new URL(AppURL.IMAGE_GALLERY + "400_300_noimage.png").openStream()) {
            png = in.readAllBytes();
        }
        // Flat name/value pairs: even indexes are field names and odd indexes their values, so the
        // array must keep an even length or the loop below reads past its end. contact_for_price
        // is "1" only when price is exactly "0"; "Garden shed" at "0" therefore shows "Contact for
        // price", while "12" shows "£ 12.00". featured_img "p0.png" names the first gallery file
        // written below.
        String[] f = {"created_by", "" + u.getInt("id"), "token", u.getString("token"), "title_en", title,
                "descriptions_en", "<b>Fresh</b> paint", "price", price, "contact_for_price", price.equals("0") ? "1" : "0",
                "phone_no", "0711222333", "address", "12 High St", "country", "1", "state", "10", "city", "100", "area", "1000",
                "latitude", "51.539", "longitude", "-0.1426", "parent_category", "3", "sub_category", "31",
                "featured_img", "p0.png", "video_url", AppURL.DOMAIN_NAME + "uploads/videos/tour.mp4"};
        // The whole body is assembled in memory so it can be written in one call after the headers
        // are set.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Steps two at a time and turns each pair into one form-data part opened by "--B", which
        // must match boundary=B in the Content-Type header.
        for (int i = 0; i < f.length; i += 2)
            body.write(("--B\r\nContent-Disposition: form-data; name=\"" + f[i] + "\"\r\n\r\n" + f[i + 1] + "\r\n").getBytes(UTF_8));
        // The bound is inclusive, so more+1 files p0..p{more} are sent: more=2 gives the 3 images
        // the "3" imagecnt checks expect, and more=1 gives the "1 of 2" slideshow.
        for (int i = 0; i <= more; i++) {
            body.write(("--B\r\nContent-Disposition: form-data; name=\"gallery[]\"; filename=\"p" + i + ".png\"\r\n\r\n").getBytes(UTF_8));
            body.write(png);
            body.write("\r\n".getBytes(UTF_8));
        }
        // "--B--" is the closing delimiter that multipart/form-data requires after the last part.
        body.write("--B--\r\n".getBytes(UTF_8));
        // setDoOutput(true) makes HttpURLConnection send the request as a POST once the body is
        // written.
        HttpURLConnection c = (HttpURLConnection) new URL(AppURL.URL_ADD_POST).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toByteArray());
        }
        // The "\A" delimiter makes Scanner return the whole response as one token. Only post_id is
        // read from it; the ad is then fetched again so callers get server-made fields such as id,
        // unique_id, cover_image and video_url.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            String id = new JSONObject(s.useDelimiter("\\A").next()).getString("post_id");
            return details(id);
        }
    }

    /**
     * Used both to build fixtures and to poll counters such as total_view. It returns the "data"
     * object of the details answer and throws if that key is absent.
     */
    static JSONObject details(String id) throws Exception {
        return TestApp.post(AppURL.URL_GET_POST_DETAILS, "id", id).getJSONObject("data");
    }

    /**
     * Casts without a check, so id must name a TextView in a's current layout; an id not found
     * there gives a NullPointerException.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** MainActivity → tap the home card titled title → PostDetailsActivity, filled. */
    static PostDetailsActivity openFromHome(String title) throws Exception {
        // setup() runs create, start and resume, so the home list starts loading before the wait
        // below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView lv = main.findViewById(R.id.ads_lv);
        // Polls until a laid-out card shows this title, then clicks it; performClick's true result
        // ends the wait. Only children currently attached to the RecyclerView are searched, so the
        // ad must appear among the rendered cards.
        TestApp.waitFor(() -> {
            for (int i = 0; i < lv.getChildCount(); i++)
                if (title.equals(((TextView) lv.getChildAt(i).findViewById(R.id.productname)).getText().toString()))
                    return lv.getChildAt(i).performClick();
            return false;
        });
        // The click's started intent is the one that leads to the details screen.
        return open(shadowOf(main).getNextStartedActivity(), title);
    }

    /**
     * Accepts any intent that reaches the details screen: a home tap, a share link or a reused
     * getIntent(). Clearing started activities afterwards means later next() calls see only what
     * the test's own clicks start.
     */
    static PostDetailsActivity open(Intent i, String title) throws Exception {
        PostDetailsActivity d = Robolectric.buildActivity(PostDetailsActivity.class, i).setup().get();
        // Both conditions are needed: the title alone can appear before the image count is filled,
        // and the image assertions read the count.
        TestApp.waitFor(() -> title.equals(text(d, R.id.postname_tv)) && !text(d, R.id.imagecnt).isEmpty());
        shadowOf(d).clearNextStartedActivities(); // e.g. home's permission request
        return d;
    }

    /**
     * Robolectric returns the oldest started intent not yet taken and removes it, or null when
     * none is queued.
     */
    static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void adOpenedFromHomeShowsTheStandInsDataAndImages() throws Exception {
        TestApp.chooseCountry("1", "United Kingdom");
        // Price "0" selects contact-for-price, and more=2 uploads three images.
        JSONObject ad = ad(TestApp.newUser("Sam"), "Garden shed", "0", 2);
        PostDetailsActivity d = openFromHome("Garden shed");
        assertEquals("Contact for price", text(d, R.id.price_tv));
        assertEquals("Fresh paint", text(d, R.id.desc_tv));
        assertEquals("Sam", text(d, R.id.sellername_tv));
        // The seller letter is the first character of the seller's name, "Sam" giving "S".
        assertEquals("S", text(d, R.id.seller_letter));
        assertEquals("Camden, England, United Kingdom", text(d, R.id.address_tv));
        // No reviews exist yet for a new ad, so the count is zero.
        assertEquals("0 Ratings", text(d, R.id.ratings_post));
        assertEquals("3", text(d, R.id.imagecnt));
        assertEquals(View.VISIBLE, d.findViewById(R.id.video_btn).getVisibility());
        ViewPager pager = d.findViewById(R.id.pager);
        // Waits until the first slide's ImageView has a drawable, meaning the cover image finished
        // loading.
        TestApp.waitFor(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.sliderimage)).getDrawable() != null);
        // Polls the server until it has counted exactly one view for this opening.
        TestApp.waitFor(() -> details(ad.getString("id")).getString("total_view").equals("1"));
    }

    @Test
    public void shareLinkOpensTheSameAdOnce() throws Exception {
        TestApp.chooseCountry("1", "United Kingdom");
        JSONObject ad = ad(TestApp.newUser("Sam"), "Bird box", "12", 2);
        PostDetailsActivity d = openFromHome("Bird box");
        // A nonzero price is shown with a pound sign, a space and two decimals: "12" becomes "£
        // 12.00".
        assertEquals("\u00a3 12.00", text(d, R.id.price_tv));
        shadowOf(d).clickMenuItem(R.id.action_share);
        // The share action starts a chooser; the actual share intent is its EXTRA_INTENT, and the
        // link is that intent's EXTRA_TEXT.
        String link = next(d).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
        // The link is built from unique_id, not from the numeric id.
        assertEquals(AppURL.AD_SHARE_LINK + ad.getString("unique_id"), link);
        TestApp.waitFor(() -> details(ad.getString("id")).getString("total_view").equals("1"));

        // The shared link must resolve to exactly one activity, the details screen, through the
        // manifest's intent filters.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        List<ResolveInfo> to = d.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, to.size());
        assertEquals(PostDetailsActivity.class.getName(), to.get(0).activityInfo.name);
        PostDetailsActivity linked = open(view, "Bird box");
        // Gives any second load of the details time to finish before the image count is checked.
        TestApp.idle(300);
        assertEquals("3", text(linked, R.id.imagecnt)); // not every image twice
        linked.findViewById(R.id.ratings_post).performClick();
        // Although this screen was opened by unique_id, the reviews screen must receive the
        // numeric id.
        assertEquals(ad.getString("id"), next(linked).getStringExtra("postid")); // the numeric id
        // Two openings, from home and from the link, give a view count of 2.
        assertEquals("2", details(ad.getString("id")).getString("total_view")); // one view per open
    }

    @Test
    public void tapOnTheImagesOpensTheSlideshow() throws Exception {
        TestApp.chooseCountry("1", "United Kingdom");
        ad(TestApp.newUser("Sam"), "Deck chair", "5", 1);
        PostDetailsActivity d = openFromHome("Deck chair");
        ViewPager pager = d.findViewById(R.id.pager);
        // A down and an up at the same point with no delay count as a tap on the pager.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Lets the dialog fragment's transaction run so it can be found by its tag.
        TestApp.idle(100);
        DialogFragment show = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("slideshow");
        // With more=1 the ad has two images, so the counter starts at "1 of 2" and the slide
        // adapter holds two pages.
        assertEquals("1 of 2", ((TextView) show.getView().findViewById(R.id.lbl_count)).getText().toString());
        ViewPager slides = show.getView().findViewById(R.id.slide_pager);
        assertEquals(2, slides.getAdapter().getCount());
    }

    @Test
    public void callAndMessageTheSeller() throws Exception {
        TestApp.chooseCountry("1", "United Kingdom");
        JSONObject seller = TestApp.newUser("Sam");
        JSONObject ad = ad(seller, "Lawn mower", "80", 0);
        // No user is logged in here, so the call action must send the guest to login for a result
        // rather than to the dialer.
        PostDetailsActivity guest = openFromHome("Lawn mower");
        guest.findViewById(R.id.call_tv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // After logging in, the same intent is reopened so the new screen sees the session.
        TestApp.loginAs("Bea");
        PostDetailsActivity d = open(guest.getIntent(), "Lawn mower");
        d.findViewById(R.id.call_tv).performClick();
        // The dialer URI carries the phone_no sent by ad().
        assertEquals("tel:0711222333", next(d).getDataString());
        d.findViewById(R.id.message_tv).performClick();
        Intent chat = next(d);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat extras carry the seller's id and name plus the ad's id, cover image and price;
        // "80" comes back from the server as "80.00".
        assertEquals("" + seller.getInt("id"), chat.getStringExtra("uid"));
        assertEquals("Sam", chat.getStringExtra("uname"));
        assertEquals(ad.getString("id"), chat.getStringExtra("pid"));
        assertEquals(ad.getString("cover_image"), chat.getStringExtra("ppic"));
        assertEquals("80.00", chat.getStringExtra("pprice"));
    }

    @Test
    public void ownerCannotMessageHimself() throws Exception {
        // The logged-in user is also the seller, so messaging would target themselves.
        JSONObject me = TestApp.loginAs("Sam");
        ad(me, "Hedge trimmer", "30", 0);
        PostDetailsActivity d = openFromHome("Hedge trimmer");
        d.findViewById(R.id.message_tv).performClick();
        assertEquals("You can not message yourself.", ShadowToast.getTextOfLatestToast());
        // The refusal must be a toast only, with no chat screen started.
        assertNull(next(d));
    }

    @Test
    public void reviewWrittenShowsInTheListAndTheRating() throws Exception {
        TestApp.loginAs("Rita");
        ad(TestApp.newUser("Sam"), "Paddling pool", "20", 0);
        PostDetailsActivity d = openFromHome("Paddling pool");
        d.findViewById(R.id.WriteReview_post).performClick();
        // The review screen is built from the intent the details screen started, so it carries
        // whatever post data that screen passed.
        WriteReviewActivity w = Robolectric.buildActivity(WriteReviewActivity.class, next(d)).setup().get();
        ((RatingBar) w.findViewById(R.id.review_rating)).setRating(4);
        ((EditText) w.findViewById(R.id.review_comment)).setText("Holds water");
        w.findViewById(R.id.submit_btn).performClick();
        // The review screen finishes itself only after a successful submit, so this waits on the
        // server's answer.
        TestApp.waitFor(w::isFinishing);

        // Reopening reloads the details, which is when the new average and count appear.
        d = open(d.getIntent(), "Paddling pool");
        // A single rating of 4 gives an average of "4.0" and a count of "1 Ratings".
        assertEquals("4.0", text(d, R.id.avg_rating));
        assertEquals("1 Ratings", text(d, R.id.ratings_post));
        d.findViewById(R.id.ratings_post).performClick();
        AllReviewActivity all = Robolectric.buildActivity(AllReviewActivity.class, next(d)).setup().get();
        RecyclerView list = all.findViewById(R.id.reviews_list);
        TestApp.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Rita", ((TextView) list.getChildAt(0).findViewById(R.id.post_username)).getText().toString());
        assertEquals("Holds water", ((TextView) list.getChildAt(0).findViewById(R.id.post_comments)).getText().toString());
    }

    @Test
    public void reviewsPageOnAndNoneShowTheEmptyView() throws Exception {
        TestApp.chooseCountry("1", "United Kingdom");
        JSONObject ad = ad(TestApp.newUser("Sam"), "Rowing boat", "300", 0);
        // Eleven reviews written straight through the API, one more than the first page of 10 that
        // the wait below expects, so a second page is needed.
        for (int i = 0; i < 11; i++) {
            JSONObject u = TestApp.newUser("R" + i);
            TestApp.post(AppURL.URL_WRITE_REVIEW, "user_id", "" + u.getInt("id"), "token", u.getString("token"),
                    "post_id", ad.getString("id"), "rating", "5", "comment", "c" + i);
        }
        // A second ad with no reviews, used for the empty case below.
        ad(TestApp.newUser("Sam"), "Oar", "3", 0);
        PostDetailsActivity d = openFromHome("Rowing boat");
        d.findViewById(R.id.ratings_post).performClick();
        AllReviewActivity all = Robolectric.buildActivity(AllReviewActivity.class, next(d)).setup().get();
        RecyclerView list = all.findViewById(R.id.reviews_list);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Scrolling to the last loaded row triggers the adapter's load of the next page.
        list.scrollToPosition(9);
        TestApp.waitFor(() -> {
            // Each poll advances the main looper by 200 ms so posted network callbacks can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return list.getAdapter().getItemCount() == 11;
        });

        PostDetailsActivity oar = openFromHome("Oar");
        oar.findViewById(R.id.ratings_post).performClick();
        RecyclerView l2 = Robolectric.buildActivity(AllReviewActivity.class, next(oar)).setup().get().findViewById(R.id.reviews_list);
        // An empty list still reports one item: the adapter's empty view, which this check
        // identifies by its view type.
        TestApp.waitFor(() -> l2.getAdapter().getItemCount() == 1 && l2.getAdapter().getItemViewType(0) == BaseQuickAdapter.EMPTY_VIEW);
    }

    /** A next page of reviews that failed (the stand-in held busy past Volley's timeouts) is asked for again. */
    @Test
    public void failedNextPageOfReviewsIsAskedForAgain() throws Exception {
        TestApp.chooseCountry("1", "United Kingdom");
        String id = ad(TestApp.newUser("Sam"), "Canoe", "90", 0).getString("id");
        for (int i = 0; i < 11; i++) {
            JSONObject u = TestApp.newUser("V" + i);
            TestApp.post(AppURL.URL_WRITE_REVIEW, "user_id", "" + u.getInt("id"), "token", u.getString("token"),
                    "post_id", id, "rating", "4", "comment", "v" + i);
        }
        // The reviews screen is opened directly with only the postid extra, without going through
        // the details screen.
        RecyclerView list = Robolectric.buildActivity(AllReviewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AllReviewActivity.class).putExtra("postid", id)).setup().get().findViewById(R.id.reviews_list);
        // The first page of 10 must load before the next page is made to fail.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 10);
        TestApp.failNextPage(list);
        // The count reaching 11 shows the failed page was requested again and loaded.
        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return list.getAdapter().getItemCount() == 11;
        });
    }

    /**
     * Opens the report screen from the details screen and ticks the reason at list position
     * reason, which is also passed as the row id. It then types the comment and taps send,
     * returning the screen so callers can check whether it finished.
     */
    static ReportThisADActivity report(PostDetailsActivity d, int reason, String comment) {
        d.findViewById(R.id.report_this_ad_tv).performClick();
        ReportThisADActivity r = Robolectric.buildActivity(ReportThisADActivity.class, next(d)).setup().get();
        ListView reasons = r.findViewById(R.id.lvCheckBox);
        // performItemClick is given a null view; it still fires the list's item-click listener
        // with this position and id.
        reasons.performItemClick(null, reason, reason);
        ((EditText) r.findViewById(R.id.edtCommment)).setText(comment);
        r.findViewById(R.id.btnSend).performClick();
        return r;
    }

    @Test
    public void reportReachesTheStandIn() throws Exception {
        TestApp.loginAs("Rex");
        JSONObject seller = TestApp.newUser("Sam");
        JSONObject ad = ad(seller, "Fake watch", "9", 0);
        PostDetailsActivity d = openFromHome("Fake watch");
        // Reason at position 2 with a comment; success is shown by the screen finishing.
        ReportThisADActivity r = report(d, 2, "Not real");
        TestApp.waitFor(r::isFinishing); // the stand-in checked session, ad and reason
        assertEquals("Post reported.", ShadowToast.getTextOfLatestToast());

        // Deleting the ad with the seller's own credentials makes the next report refer to an ad
        // that no longer exists.
        TestApp.post(AppURL.URL_DELETE_AD, "user_id", "" + seller.getInt("id"), "token", seller.getString("token"), "post_id", ad.getString("id"));
        // The second report uses the first reason and an empty comment.
        ReportThisADActivity gone = report(d, 0, "");
        // The server's error message is shown as a toast, and a failed report keeps the screen
        // open.
        TestApp.waitFor(() -> "Required parameters are missing.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gone.isFinishing());
    }

    @Test
    public void mapShowsTheSellerAndGivesDirections() throws Exception {
        TestApp.chooseCountry("1", "United Kingdom");
        ad(TestApp.newUser("Sam"), "Tent", "40", 0);
        PostDetailsActivity d = openFromHome("Tent");
        d.findViewById(R.id.location_lyt).performClick();
        MapsActivity m = Robolectric.buildActivity(MapsActivity.class, next(d)).setup().get();
        // A one-element array lets the callback lambda store the map, since lambdas can only
        // capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> map[0] = g);
        // Waits for both the map and its single seller marker, which are added asynchronously.
        TestApp.waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1);
        Marker marker = map[0].getMarkers().get(0);
        assertEquals("Seller Location", marker.getTitle());
        // The snippet joins the street address with the city, region and country names.
        assertEquals("12 High St, London, England, United Kingdom", marker.getSnippet());
        assertEquals(51.539, marker.getPosition().latitude, 1e-9);

        // Without location permission, asking for directions only shows a toast and starts
        // nothing.
        m.findViewById(R.id.direction_lyt).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Couldn't get the location."));
        Context app = RuntimeEnvironment.getApplication();
        // Grants fine location and sets a GPS last-known fix, so the second tap can build a route.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        m.findViewById(R.id.direction_lyt).performClick();
        Intent go = next(m);
        // saddr is the device fix (51.5,-0.12) and daddr the ad's coordinates (51.539,-0.1426)
        // from ad().
        assertEquals("http://maps.google.com/maps?saddr=51.5,-0.12&daddr=51.539,-0.1426", go.getDataString());
        // The intent is pinned to the Google Maps app package instead of letting the system
        // choose.
        assertEquals("com.google.android.apps.maps", go.getPackage());
    }

    @Test
    public void sellerProfileAndVideoOpenWithTheAdsData() throws Exception {
        TestApp.chooseCountry("1", "United Kingdom");
        JSONObject ad = ad(TestApp.newUser("Sam"), "Canoe", "150", 0);
        PostDetailsActivity d = openFromHome("Canoe");
        d.findViewById(R.id.profile_lyt).performClick();
        UserProfileActivity p = Robolectric.buildActivity(UserProfileActivity.class, next(d)).setup().get();
        // Waits for the profile's ad count, which loads from the server; the seller has exactly
        // one ad.
        TestApp.waitFor(() -> text(p, R.id.adcount_tv).equals("1 Ads"));
        assertEquals("Sam", text(p, R.id.name_tv).trim());

        d.findViewById(R.id.video_btn).performClick();
        VideoPlayerActivty v = Robolectric.buildActivity(VideoPlayerActivty.class, next(d)).setup().get();
        // The VideoView is found as the first child of the content root's first child, so this
        // depends on that nesting in the player's layout.
        VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) v.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The player plays exactly the video_url stored with the ad.
        assertEquals(ad.getString("video_url"), shadowOf(video).getVideoURIString());
    }

    /** Message tapped by a signed-in user while no details have arrived (here none will): nothing opens. */
    @Test
    public void messageBeforeTheDetailsOpensNothing() throws Exception {
        TestApp.loginAs("Bea");
        // The test takes this postid to be one the server does not have, so the details never
        // arrive.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PostDetailsActivity.class).putExtra("postid", "999998");
        PostDetailsActivity d = Robolectric.buildActivity(PostDetailsActivity.class, i).setup().get();
        TestApp.waitFor(() -> "Data not found".equals(ShadowToast.getTextOfLatestToast()));
        // Drops anything queued while loading failed, so only the message tap is checked.
        shadowOf(d).clearNextStartedActivities();
        d.findViewById(R.id.message_tv).performClick();
        assertNull(next(d));
    }

    @Test
    public void missingAdSaysSo() throws Exception {
        // Without this, a guest's message tap would start a login screen instead of testing the
        // "not found" path.
        TestApp.loginAs("Bea");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PostDetailsActivity.class).putExtra("postid", "999999");
        Robolectric.buildActivity(PostDetailsActivity.class, i).setup();
        TestApp.waitFor(() -> "Data not found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
