/*
 * Robolectric tests drive the selling flow of the app through its real activities: posting an ad,
 * editing it, handling it from My Ads and the owner's ad screen, and buying a plan with payment.
 * Helpers chain screens together. Each takes the intent the previous screen started, builds that
 * activity from it, and answers its request with the child's result, so extras and request codes
 * reach each step unchanged. Photos come from the Media provider below or from a bitmap handed
 * back as a camera result. Uploads run by calling the service's onHandleIntent directly. Outcomes
 * are read back over HTTP through TestApp.post, and by reflection on the ApiServer's recorded
 * payments. The app's PrefManager token is shared state that several tests set to "expired" and
 * back, and setUp runs before each test.
 */
package online.ixdenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInResult;
import com.sangcomz.fishbun.AlbumActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.Model.ImageModel;
import online.ixdenex.Services.AddPostServiceNew;
import online.ixdenex.stubserver.ApiServer;

/** Selling: post and edit an ad with photos, my ads, the owner's ad screen, plans and payment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SellingTest.Geo.class)
public class SellingTest {

    /** Geocoder for the upload's address lookup (Robolectric leaves this overload unanswered). */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Every lookup gets the same single address at 51.5 / -0.1, whatever name is asked for.
         * The listener is called before the method returns, so the caller has its result without
         * any looper step. The 51.5 is the latitude postAnAdWithTwoPhotos later finds stored.
         */
        @Implementation
        protected void getFromLocationName(String name, int max, double a, double b, double c, double d, Geocoder.GeocodeListener l) {
            Address found = new Address(Locale.UK);
            found.setLatitude(51.5);
            found.setLongitude(-0.1);
            l.onGeocode(Collections.singletonList(found));
        }
    }

    /** Test-only MediaStore: rows backed by real files, for the album and the camera's insertImage. */
    public static class Media extends ContentProvider {
        /**
         * Row id i is backed by rows.get(i - 1), so ids start at 1 and the list size is always the
         * newest id issued.
         */
        final List<File> rows = new ArrayList<>();

        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data"});
            // Ids are walked from newest to oldest. The collection Uri matches every row, and a
            // row Uri matches only the id in its last segment. With two rows, the collection gives
            // (2, media1.jpg) then (1, media0.jpg), while ".../1" gives only (1, media0.jpg).
            for (int i = rows.size(); i > 0; i--)
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || uri.getLastPathSegment().equals("" + i)) c.addRow(new Object[]{i, rows.get(i - 1)});
            return c;
        }

        /** A new row; its file is written through ShadowContentResolver's output stream for the row's Uri. */
        public Uri insert(Uri uri, ContentValues v) {
            // The name uses the size before the add, so the first insert writes media0.jpg and
            // gets id 1.
            final File f = new File(getContext().getCacheDir(), "media" + rows.size() + ".jpg");
            rows.add(f);
            Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size());
            // Robolectric's resolver does not write provider data by itself. This supplier makes
            // openOutputStream on the new row's Uri open the row's cache file, which is what
            // albumPhoto writes the JPEG into.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    return new FileOutputStream(f);
                } catch (java.io.FileNotFoundException e) {
                    // A file that cannot be opened surfaces as IllegalStateException from the
                    // stream supplier.
                    throw new IllegalStateException(e);
                }
            });
            return row;
        }

        /**
         * Updates report one row changed but store nothing, deletes report none, and every Uri
         * reports image/jpeg.
         */
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }

        public int delete(Uri uri, String s, String[] a) { return 0; }

        public String getType(Uri uri) { return "image/jpeg"; }
    }

    /**
     * The Robolectric application whose shadow grants permissions and records the services and
     * activities it starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApp.server();
        // The MediaStore authority is "media", so every resolver call on EXTERNAL_CONTENT_URI in
        // the app and the album library reaches this provider.
        Robolectric.setupContentProvider(Media.class, "media");
        // What MainActivity asks for at start is granted, so it asks nothing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
    }

    /**
     * Solid single-colour bitmaps. Only the size matters, because the upload's compression decides
     * the stored names from it.
     */
    static Bitmap bitmap(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        return b;
    }

    /** An album photo: a JPEG file in the test MediaStore. */
    void albumPhoto(int w, int h) throws Exception {
        // Inserting through Media registers this row's output stream first, so the next line's
        // openOutputStream writes into the row's file.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            bitmap(w, h).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** An ad with two photos, posted to the stand-in as the app's upload service does; returns its id. */
    static String ad(JSONObject u, String title) throws Exception {
        // The same PNG bytes are sent as both gallery parts, and featured_img names a.png as the
        // cover.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap(40, 30).compress(Bitmap.CompressFormat.PNG, 100, png);
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String n : new String[]{"a.png", "b.png"})
            b.addFormDataPart("gallery[]", n, RequestBody.create(MediaType.parse("image/png"), png.toByteArray()));
        // A flat array of name and value pairs read two at a time, so its length must stay even.
        // The price of 10 is what the list row and the owner's screen later show as "£ 10.00", and
        // "1 High St" begins the owner's address line.
        String[] kv = {"created_by", "" + u.getInt("id"), "token", u.getString("token"), "title_en", title, "descriptions_en", "Good",
                "tags", "t", "price", "10", "contact_for_price", "0", "phone_no", "0700", "hide_phone_number", "0", "hide_email", "0",
                "hide_physical_address", "0", "country", "1", "state", "10", "city", "100", "area", "1000", "address", "1 High St",
                "latitude", "51.5", "longitude", "-0.1", "parent_category", "1", "sub_category", "12", "featured_img", "a.png"};
        for (int i = 0; i < kv.length; i += 2) b.addFormDataPart(kv[i], kv[i + 1]);
        Request req = new Request.Builder().url(AppURL.URL_ADD_POST).post(b.build()).build();
        // The call runs synchronously on the test thread. getString throws JSONException when the
        // answer has no post_id.
        return new JSONObject(new OkHttpClient().newCall(req).execute().body().string()).getString("post_id");
    }

    /** The ad as the owner's details endpoint holds it (status 206 once it is gone). */
    static JSONObject stored(JSONObject u, String id) throws Exception {
        // Tests read "data" from the answer, and "status" once the ad is deleted.
        return TestApp.post(AppURL.URL_MY_AD_DETAILS, "user_id", "" + u.getInt("id"), "token", u.getString("token"), "id", id);
    }

    /**
     * Depth-first search that checks the view itself first. It returns the first TextView whose
     * whole text equals the given text, or null when none does.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        // The instanceof test in the condition lets a plain view end the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** The row of a list that shows the text (waits for it). */
    static View row(ViewGroup list, String text) throws Exception {
        // Waits on the whole list, then returns the direct child holding the text. Callers
        // therefore get the entire row, whose buttons they look up by id.
        TestApp.waitFor(() -> find(list, text) != null);
        for (int i = 0; ; i++) if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
    }

    static void click(ListView lv, String text) throws Exception {
        View r = row(lv, text);
        // The row's position in the adapter is passed, so the ListView's item listener sees the
        // item that shows the text.
        lv.performItemClick(r, lv.getPositionForView(r), 0);
    }

    /** "Yes" on the confirm dialog (its click is delivered through the main looper). */
    static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(20);
    }

    /**
     * The next started intent is consumed and must target cls. The activity is then built from
     * that same intent and taken through setup, so it receives every extra the source added.
     */
    static <T extends Activity> T open(Class<T> cls, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Answers the activity's last request with what the activity started for it returned. */
    static void answer(Activity host, Intent request, Activity child) {
        // The request must be the exact intent the host started. That is why callers peek it
        // before open() consumes it.
        shadowOf(host).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** MainActivity (categories and locations stored) → Sell → AddPostActivity, category picked (unless null). */
    static AddPostActivity newAd(String parent, String child) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        online.ixdenex.Helper.SQLiteHandler db = new online.ixdenex.Helper.SQLiteHandler(main);
        // The pickers read categories and locations from the local database, so the screen waits
        // until a parent category and Camden are stored before going on.
        TestApp.waitFor(() -> db.getParentCategory().size() > 0 && db.getLocationId("Camden") > 0);
        main.findViewById(R.id.sell_lyt).performClick();
        AddPostActivity add = open(AddPostActivity.class, main);
        // With parent null, the category picker that AddPostActivity starts on opening is left
        // unanswered, and postChecksEachFieldInOrder cancels it itself.
        if (parent != null) pickCategory(add, parent, child);
        return add;
    }

    static void pickCategory(AddPostActivity add, String parent, String child) throws Exception {
        // Peeked rather than taken, so open() below still finds the same intent.
        Intent req = shadowOf(add).peekNextStartedActivityForResult().intent;
        SelectCategories sc = open(SelectCategories.class, add);
        ListView lv = sc.findViewById(R.id.category_lv);
        // Both clicks go to the same ListView: after the parent is tapped, the list shows its
        // children.
        click(lv, parent);
        click(lv, child);
        answer(add, req, sc);
    }

    /** The location field → SelectLocation (ACTION=AddPost), drilled down to London / Camden. */
    void pickLocation(AddPostActivity add) throws Exception {
        add.findViewById(R.id.input_street).performClick();
        Intent req = shadowOf(add).peekNextStartedActivityForResult().intent;
        SelectLocation sl = open(SelectLocation.class, add);
        RecyclerView rv = sl.findViewById(R.id.locationlist);
        // Each tap loads the next level into the same RecyclerView, and the idle lets that load
        // finish before the next name is looked for.
        for (String name : new String[]{"England", "London", "Camden"}) {
            row(rv, name).performClick();
            TestApp.idle(50);
        }
        answer(add, req, sl);
    }

    /** "Add Photo!" → item (0 camera, 1 album). */
    static void choosePhoto(AddPostActivity add, int item) throws Exception {
        // Once a photo is listed, the add-photo control that shows changes, so whichever of the
        // two is visible is clicked.
        add.findViewById(add.findViewById(R.id.upload_imglyt).getVisibility() == View.VISIBLE ? R.id.upload_imglyt : R.id.addphoto).performClick();
        TestApp.idle(50);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 is Take Photo and 1 is Choose Photo in the dialog's list.
        d.getListView().performItemClick(null, item, item);
    }

    /** Take Photo → the camera answers a bitmap; waits until the compressed photo is listed. */
    void cameraPhoto(AddPostActivity add, int count) throws Exception {
        // With storage already granted, Take Photo starts the capture directly, unlike the album
        // path in postAnAdWithTwoPhotos, which first asks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choosePhoto(add, 0);
        Intent cam = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // The bitmap is returned in the "data" extra, where a capture intent without an output Uri
        // puts its result.
        shadowOf(add).receiveResult(cam, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(400, 300)));
        // count is the total expected after this photo. It is 2 when an album photo is already
        // listed.
        TestApp.waitFor(() -> images(add).size() == count);
    }

    static void fill(AddPostActivity add, String title) {
        ((EditText) add.findViewById(R.id.input_title)).setText(title);
        ((EditText) add.findViewById(R.id.input_description)).setText("Works well\nCollect only");
        ((EditText) add.findViewById(R.id.input_tags)).setText("sale");
        ((EditText) add.findViewById(R.id.input_price)).setText("25");
        ((EditText) add.findViewById(R.id.input_area)).setText("12 High St");
    }

    @SuppressWarnings("unchecked")
    static List<ImageModel> images(AddPostActivity add) throws Exception {
        // Returns the activity's own list object, so the waits in cameraPhoto and the tests see
        // photos as they are added.
        Field f = AddPostActivity.class.getDeclaredField("imageModels");
        f.setAccessible(true);
        return (List<ImageModel>) f.get(add);
    }

    /** POST, then the upload service runs on its own thread (Robolectric only records started services). */
    static void post(AddPostActivity add) throws Exception {
        add.findViewById(R.id.postadbtn).performClick();
        // Robolectric records the started service without running it, so the test takes the intent
        // itself.
        Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("upload started", svc);
        // create() runs the service's onCreate before onHandleIntent is called by reflection.
        AddPostServiceNew s = Robolectric.buildService(AddPostServiceNew.class, svc).create().get();
        Method m = AddPostServiceNew.class.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        // Runs on a separate thread, as an IntentService worker would. The test thread waits for
        // it to end, then idles so that whatever it posted to the main looper is handled.
        Thread t = new Thread(() -> {
            try {
                m.invoke(s, svc);
            } catch (ReflectiveOperationException e) {
                // An exception thrown by the service itself arrives as InvocationTargetException
                // and ends only this thread.
                throw new IllegalStateException(e);
            }
        });
        t.start();
        TestApp.waitFor(() -> !t.isAlive());
        TestApp.idle(100);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A complete new-ad form: category, title and the rest, location, one camera photo. */
    AddPostActivity fullForm(String parent, String child, String title) throws Exception {
        // The category is picked first because newAd answers the picker opened with the screen.
        // The photo comes last, after the location.
        AddPostActivity add = newAd(parent, child);
        fill(add, title);
        pickLocation(add);
        cameraPhoto(add, 1);
        return add;
    }

    /** MainActivity → Account tab → My Ads (AccountActivity From=1), once the list shows the ad. */
    static AccountActivity myAds(String title) throws Exception {
        return myAdsScreen(title).get();
    }

    static ActivityController<AccountActivity> myAdsScreen(String title) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.account_lyt).performClick();
        main.findViewById(R.id.myads_tv).performClick();
        // Built from the intent MainActivity started, so the From extra reaches AccountActivity.
        ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        row((RecyclerView) c.get().findViewById(R.id.ads_lv), title);
        TestApp.idle(300); // both loads of the list (create, resume) answered
        return c;
    }

    /**
     * refused() reports the first field in this order that carries an error.
     * postChecksEachFieldInOrder expects the refusals in this same order.
     */
    static final int[] FIELDS = {R.id.input_title, R.id.input_email, R.id.input_price, R.id.input_phone, R.id.input_street, R.id.input_description};

    /** Clicks POST; returns the field put in error, else the toast shown. */
    static String refused(AddPostActivity add) {
        // Errors and toasts left by an earlier click are cleared, so only this click's refusal is
        // reported.
        for (int id : FIELDS) ((EditText) add.findViewById(id)).setError(null);
        ShadowToast.reset();
        add.findViewById(R.id.postadbtn).performClick();
        for (int id : FIELDS) if (((EditText) add.findViewById(id)).getError() != null) return add.getResources().getResourceEntryName(id);
        // Null when the click showed neither a field error nor a toast.
        return ShadowToast.getTextOfLatestToast();
    }

    static JSONObject payment(String postId) throws Exception {
        List<JSONObject> all = payments(postId);
        // The first recorded payment for the ad, or null when there is none.
        return all.isEmpty() ? null : all.get(0);
    }

    /** The stand-in's payments for the ad. */
    @SuppressWarnings("unchecked")
    static List<JSONObject> payments(String postId) throws Exception {
        // Reads the server's private "api" object and its "payments" list by reflection, keeping
        // each entry whose "post" equals the id. getString throws if an entry has no "post".
        Field f = ApiServer.class.getDeclaredField("api");
        f.setAccessible(true);
        Object api = f.get(TestApp.server());
        Field p = api.getClass().getDeclaredField("payments");
        p.setAccessible(true);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : (List<JSONObject>) p.get(api)) if (postId.equals(o.getString("post"))) found.add(o);
        return found;
    }

    /** A paid drop-in result (the drop-in stand-in never pays). */
    static Intent paid() {
        Parcel nonce = Parcel.obtain();
        nonce.writeString("test-nonce");
        // Rewinding to position 0 makes createFromParcel read from the start of what was written,
        // not from past it.
        nonce.setDataPosition(0);
        return new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, DropInResult.CREATOR.createFromParcel(nonce));
    }

    @Test
    public void postAnAdWithTwoPhotos() throws Exception {
        JSONObject u = TestApp.loginAs("Seller");
        // nanoTime makes the title unique, so rows from other tests on the same server never match
        // it.
        String title = "Bike " + System.nanoTime();
        // Stored before the screen opens, so the album finds it as its only photo.
        albumPhoto(1000, 750);
        AddPostActivity add = newAd("Electronics", "Laptops");
        fill(add, title);
        pickLocation(add);
        // Choose Photo asks for storage first; granting it opens the album (not the camera).
        choosePhoto(add, 1);
        // Choose Photo first starts the permission request, with storage write as its second
        // permission.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(add).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[1]);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Robolectric does not deliver the grant by itself, so the result is passed in by hand,
        // and this call is what starts the album.
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent albumReq = shadowOf(add).peekNextStartedActivityForResult().intent;
        AlbumActivity album = open(AlbumActivity.class, add);
        // The album is reached by child position: the root's second child is the photo grid, and
        // its first child's second child confirms the pick.
        ViewGroup root = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        ((GridView) root.getChildAt(1)).performItemClick(null, 0, 0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        answer(add, albumReq, album);
        TestApp.waitFor(() -> images(add).size() == 1);
        cameraPhoto(add, 2);
        // Drag the camera photo in front: it becomes the cover.
        RecyclerView rv = add.findViewById(R.id.selectedimageist);
        TestApp.idle(50);
        online.ixdenex.Adapter.SelectedImageAdapterNew ad = (online.ixdenex.Adapter.SelectedImageAdapterNew) rv.getAdapter();
        // Moving the camera photo from position 1 onto 0 and ending the drag makes it the first
        // image, and the first image is sent as the cover.
        ad.onItemDragMoving(rv.findViewHolderForAdapterPosition(1), rv.findViewHolderForAdapterPosition(0));
        ad.onItemDragEnd(rv.findViewHolderForAdapterPosition(0));
        TestApp.screenshot(add, "addpost");
        post(add);
        TestApp.waitFor(() -> text(add, R.id.success_desc).equals("Your ad has been successfully posted."));

        JSONObject mine = TestApp.post(AppURL.URL_MY_ADS, "user_id", "" + u.getInt("id"), "token", u.getString("token")).getJSONArray("data").getJSONObject(0);
        assertEquals(title, mine.getString("title"));
        // Parent 1, category 12, area 1000, price 25.00 and latitude 51.5 are checked in one
        // string, so a failure shows all five values.
        assertEquals("1/12/1000/25.00/51.5", mine.getString("parent_category_id") + "/" + mine.getString("category_id") + "/"
                + mine.getString("area_id") + "/" + mine.getString("price") + "/" + mine.getString("latitude"));
        // Both photos were compressed to fit 612x816; the camera one is the cover.
        assertTrue(mine.getString("cover_image"), mine.getString("cover_image").startsWith("612_612_"));
        // The 1000x750 album photo fitted to width 612 keeps its 4:3 shape: 750 × 612 / 1000 =
        // 459.
        assertTrue(mine.getString("gallery"), new JSONArray(mine.getString("gallery")).getString(0).startsWith("612_459_"));

        // A fresh home screen whose all-ads list must show the new ad.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.linear_all).performClick();
        assertNotNull(row((RecyclerView) home.findViewById(R.id.ads_lv), title));
    }

    @Test
    public void editAnAd() throws Exception {
        JSONObject u = TestApp.loginAs("Editor");
        String id = ad(u, "Old title");
        // The cover name as posted, used to check that the edit screen lists it first and that it
        // is unchanged afterwards.
        String cover = stored(u, id).getJSONObject("data").getString("cover_image");
        AccountActivity acc = myAds("Old title");
        row((RecyclerView) acc.findViewById(R.id.ads_lv), "Old title").findViewById(R.id.edit_icon).performClick();
        // Edit asks for confirmation before AddPostActivity opens.
        confirm();
        AddPostActivity edit = open(AddPostActivity.class, acc);
        assertEquals("Old title", text(edit, R.id.input_title));
        assertEquals("Electronics/Laptops/London", text(edit, R.id.input_category) + "/" + text(edit, R.id.input_subcategory) + "/" + text(edit, R.id.input_street));
        assertEquals(2, images(edit).size());
        // The cover leads the photo list, as a full gallery URL.
        assertEquals(AppURL.IMAGE_GALLERY + cover, images(edit).get(0).getUrl());
        ((EditText) edit.findViewById(R.id.input_title)).setText("New title");
        edit.findViewById(R.id.input_category).performClick();
        pickCategory(edit, "Vehicles", "Cars");
        post(edit);
        TestApp.waitFor(() -> text(edit, R.id.success_desc).equals("Your ad has been successfully posted."));
        JSONObject after = stored(u, id).getJSONObject("data");
        // Title, the new category ids 2/21, the unchanged cover and a one-photo gallery are
        // checked in one string.
        assertEquals("New title 2/21 " + cover + " 1", after.getString("title") + " " + after.getString("parent_category_id") + "/"
                + after.getString("category_id") + " " + after.getString("cover_image") + " " + new JSONArray(after.getString("gallery")).length());
    }

    @Test
    public void myAdsMarkSoldAvailableAndDelete() throws Exception {
        JSONObject u = TestApp.loginAs("Lister");
        String id = ad(u, "Lamp");
        AccountActivity acc = myAds("Lamp");
        RecyclerView list = acc.findViewById(R.id.ads_lv);
        View r = row(list, "Lamp");
        // "10" is shown with a pound sign and two decimals, next to a view count of 0.
        assertEquals("\u00a3 10.00 0", ((TextView) r.findViewById(R.id.productprice)).getText() + " " + ((TextView) r.findViewById(R.id.viewcnt)).getText());
        r.findViewById(R.id.mark_soldtv).performClick();
        confirm();
        // Marking sold is expected to store post_status 5, and marking it available again to store
        // 1.
        TestApp.waitFor(() -> stored(u, id).getJSONObject("data").getInt("post_status") == 5);
        assertNotNull(row(list, "SOLD"));
        row(list, "SOLD").findViewById(R.id.mark_soldtv).performClick();
        confirm();
        TestApp.waitFor(() -> stored(u, id).getJSONObject("data").getInt("post_status") == 1);
        row(list, "Lamp").performClick();
        // Tapping the row starts the ad's screen with the ad id in "postid".
        assertEquals(id, shadowOf(acc).getNextStartedActivity().getStringExtra("postid"));
        row(list, "Lamp").findViewById(R.id.trash_icon).performClick();
        confirm();
        // A deleted ad is answered with status 206 by the details call.
        TestApp.waitFor(() -> stored(u, id).getInt("status") == 206);
        assertNull(find(list, "Lamp"));
    }

    /** My ads: a refresh refused as session expired empties the rows shown; answers that come after leaving are dropped. */
    @Test
    public void myAdsSessionExpiredAndAnswersAfterLeaving() throws Exception {
        JSONObject u = TestApp.loginAs("Late");
        String id = ad(u, "Vase");
        online.ixdenex.Helper.PrefManager prefs = online.ixdenex.AppConfig.AppController.getInstance().getPrefManager();
        ActivityController<AccountActivity> c = myAdsScreen("Vase");
        row((RecyclerView) c.get().findViewById(R.id.ads_lv), "Vase").findViewById(R.id.mark_soldtv).performClick();
        AlertDialog yes = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's click is delivered through the looper. Running one task at a time until it
        // closes sends the request without yet handling its answer.
        yes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (yes.isShowing()) shadowOf(android.os.Looper.getMainLooper()).runOneTask(); // sent; its answer not yet handled
        // Polls the server for up to 500 × 20 ms = 10 s until the sale is stored.
        for (int i = 0; i < 500 && stored(u, id).getJSONObject("data").getInt("post_status") != 5; i++) Thread.sleep(20);
        prefs.setToken("expired");
        // The resume sends a list refresh with the expired token, and the screen is destroyed
        // before either answer is handled.
        c.pause().resume().pause().stop().destroy(); // a refresh sent, then the screen left before both answers
        // The late answers arrive here, on a destroyed screen.
        TestApp.idle(500);
        // The valid token lets the new screen load its rows before the next refresh is refused.
        prefs.setToken(u.getString("token"));
        ActivityController<AccountActivity> again = myAdsScreen("Vase");
        prefs.setToken("expired");
        again.pause().resume();
        // The refusal makes the screen start another activity, and the test waits for that start
        // before checking the list.
        TestApp.waitFor(() -> shadowOf(again.get()).peekNextStartedActivity() != null);
        TestApp.idle(50);
        assertNull(find(again.get().findViewById(R.id.ads_lv), "Vase"));
    }

    @Test
    public void ownersAdScreen() throws Exception {
        JSONObject u = TestApp.loginAs("Owner");
        String id = ad(u, "Desk");
        JSONObject data = stored(u, id).getJSONObject("data");
        AccountActivity acc = myAds("Desk");
        row((RecyclerView) acc.findViewById(R.id.ads_lv), "Desk").performClick();
        MyAdDetailActivity d = open(MyAdDetailActivity.class, acc);
        TestApp.waitFor(() -> text(d, R.id.postname_tv).equals("Desk"));
        // The address line joins street, city, region and country.
        assertEquals("\u00a3 10.00|Likes \n0|Views \n0|1 High St, London, England, United Kingdom", text(d, R.id.price_tv) + "|"
                + text(d, R.id.like_count_tv) + "|" + text(d, R.id.view_count_tv) + "|" + text(d, R.id.address_tv));
        assertTrue(text(d, R.id.ad_timetv).startsWith("Ad posted "));
        d.findViewById(R.id.sold_tv).performClick();
        confirm();
        TestApp.waitFor(() -> text(d, R.id.sold_tv).equals("Sold"));
        d.findViewById(R.id.sold_tv).performClick();
        confirm();
        TestApp.waitFor(() -> text(d, R.id.sold_tv).equals("Mark as Sold"));
        // After two toggles the ad is available again, stored as post_status 1.
        assertEquals(1, stored(u, id).getJSONObject("data").getInt("post_status"));
        d.findViewById(R.id.sharelyt).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT.
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppURL.AD_SHARE_LINK + data.getString("unique_id"), share.getStringExtra(Intent.EXTRA_TEXT));
        d.findViewById(R.id.locationlyt).performClick();
        assertEquals("51.5", shadowOf(d).getNextStartedActivity().getStringExtra("lat"));
        d.findViewById(R.id.boost_lyt).performClick();
        Intent plan = shadowOf(d).getNextStartedActivity();
        assertEquals("boost_to_top_package " + id, plan.getStringExtra("plantype") + " " + plan.getStringExtra("postid"));
        d.findViewById(R.id.delete_tv).performClick();
        confirm();
        // Deleting returns to AccountActivity with From=1, the value the My Ads route uses.
        assertEquals(1, open(AccountActivity.class, d).getIntent().getIntExtra("From", 0));
        TestApp.waitFor(() -> stored(u, id).getInt("status") == 206);
    }

    @Test
    public void planPurchaseStaysUnpaidUntilTheDropInAnswersPaid() throws Exception {
        JSONObject u = TestApp.loginAs("Buyer");
        String id = ad(u, "Sofa");
        AccountActivity acc = myAds("Sofa");
        row((RecyclerView) acc.findViewById(R.id.ads_lv), "Sofa").performClick();
        MyAdDetailActivity d = open(MyAdDetailActivity.class, acc);
        TestApp.waitFor(() -> text(d, R.id.postname_tv).equals("Sofa"));
        d.findViewById(R.id.featured_lyt).performClick();
        PlanSelectionActivity plans = open(PlanSelectionActivity.class, d);
        RecyclerView list = plans.findViewById(R.id.plan_list);
        row(list, "Featured Ad for 30 days").findViewById(R.id.select_btn).performClick();
        Intent req = shadowOf(plans).peekNextStartedActivityForResult().intent;
        // The drop-in activity returns without paying.
        answer(plans, req, open(DropInActivity.class, plans));
        // Without a paid result no payment screen opens, the two plans stay listed and the server
        // records no payment.
        assertNull(shadowOf(plans).getNextStartedActivity());
        assertEquals(2, list.getAdapter().getItemCount());
        assertNull(payment(id));
        // The drop-in stand-in never pays: the test hands back a paid drop-in result itself.
        row(list, "Featured Ad for 30 days").findViewById(R.id.select_btn).performClick();
        // Taken, not peeked, because the test answers the request itself this time.
        req = shadowOf(plans).getNextStartedActivity();
        shadowOf(plans).receiveResult(req, Activity.RESULT_OK, paid());
        PaymentStatusActivity pay = open(PaymentStatusActivity.class, plans);
        TestApp.waitFor(() -> pay.findViewById(R.id.success_lyt).getVisibility() == View.VISIBLE);
        assertEquals("featured_package 14.99", payment(id).getString("type") + " " + payment(id).getString("price"));
        // A paid featured plan leaves the ad's "featured" stored as "1".
        assertEquals("1", stored(u, id).getJSONObject("data").getString("featured"));
        pay.findViewById(R.id.home_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    /** The owner's screen of an ad that is gone: Featured, tapped once the answer came, does nothing. */
    @Test
    public void ownersAdScreenOfAGoneAd() throws Exception {
        TestApp.loginAs("Ghost");
        // No ad has this id, so the details load fails and Featured has nothing to act on.
        MyAdDetailActivity d = Robolectric.buildActivity(MyAdDetailActivity.class,
                new Intent(app, MyAdDetailActivity.class).putExtra("postid", "999999")).setup().get();
        TestApp.waitFor(() -> d.findViewById(R.id.loading_lyt).getVisibility() == View.GONE);
        d.findViewById(R.id.featured_lyt).performClick();
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    /** The plan screen recreated while the drop-in is open, then the device turned on the payment screen: one payment, for the plan chosen. */
    @Test
    public void planAndPaymentOutliveRecreation() throws Exception {
        String id = ad(TestApp.loginAs("Turner"), "Clock");
        ActivityController<PlanSelectionActivity> c = Robolectric.buildActivity(PlanSelectionActivity.class,
                new Intent(app, PlanSelectionActivity.class).putExtra("plantype", "featured_package").putExtra("postid", id)).setup();
        row((RecyclerView) c.get().findViewById(R.id.plan_list), "Featured Ad for 30 days").findViewById(R.id.select_btn).performClick();
        // The drop-in request is taken before the recreate, so the result goes to the new
        // instance, which must still know the chosen plan.
        Intent req = shadowOf(c.get()).getNextStartedActivity();
        c.recreate();
        shadowOf(c.get()).receiveResult(req, Activity.RESULT_OK, paid());
        ActivityController<PaymentStatusActivity> pay = Robolectric.buildActivity(PaymentStatusActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup();
        // Turning to landscape rebuilds the payment screen while its request may still be running.
        RuntimeEnvironment.setQualifiers("+land");
        pay.configurationChange();
        TestApp.waitFor(() -> pay.get().findViewById(R.id.success_lyt).getVisibility() == View.VISIBLE);
        TestApp.idle(300);
        // Exactly one payment despite the rebuild, for plan 2 at 14.99.
        assertEquals(1, payments(id).size());
        assertEquals("2 14.99", payment(id).getString("plan") + " " + payment(id).getString("price"));
    }

    @Test
    public void postChecksEachFieldInOrder() throws Exception {
        TestApp.loginAs("Checker");
        AddPostActivity add = newAd(null, null);
        // Cancelling the picker opened with the screen shows the toast checked next.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("Categories not selected.", ShadowToast.getTextOfLatestToast());
        EditText email = add.findViewById(R.id.input_email), street = add.findViewById(R.id.input_street);
        email.setText("not-an-email");
        ((EditText) add.findViewById(R.id.input_phone)).setText(" ");
        assertEquals("input_title", refused(add));
        ((EditText) add.findViewById(R.id.input_title)).setText("Chair");
        assertEquals("input_email", refused(add));
        email.setText("me@example.com");
        assertEquals("input_price", refused(add));
        ((EditText) add.findViewById(R.id.input_price)).setText("5");
        assertEquals("input_phone", refused(add));
        ((EditText) add.findViewById(R.id.input_phone)).setText("0700");
        assertEquals("input_street", refused(add));
        // The live check: emptying the location field shows its error at once.
        street.setError(null);
        // Typing and then deleting text fires the field's text check, which sets the error without
        // a POST.
        street.setText("x");
        street.setText("");
        assertNotNull(street.getError());
        street.setText("Somewhere");
        assertEquals("input_description", refused(add));
        ((EditText) add.findViewById(R.id.input_description)).setText("Oak");
        // Once every field passes, the checks that follow report by toast: the photo, the picked
        // location, then the address.
        assertEquals("Select atleast 1 image", refused(add));
        cameraPhoto(add, 1);
        assertEquals("Select Location", refused(add));
        pickLocation(add);
        assertEquals("Address can not be blank", refused(add));
        // None of the refused clicks started the upload.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** A backspace in the place search keeps the ad's location picker open; the result then tapped is returned. */
    @Test
    public void placeSearchBackspaceKeepsThePickerOpen() throws Exception {
        TestApp.loginAs("Typist");
        AddPostActivity add = newAd("Electronics", "Laptops");
        add.findViewById(R.id.input_street).performClick();
        Intent req = shadowOf(add).peekNextStartedActivityForResult().intent;
        SelectLocation sl = open(SelectLocation.class, add);
        EditText place = sl.findViewById(R.id.search_field);
        // The search field is given focus, as typing into it would give it.
        shadowOf(sl).setCurrentFocus(place);
        place.setText("Camdx");
        // Deleting the last character of "Camdx" acts as a backspace, which must not finish the
        // picker.
        place.getText().delete(4, 5);
        assertFalse(sl.isFinishing());
        // "Camde" then lists Camden.
        place.append("e");
        row((RecyclerView) sl.findViewById(R.id.locationlist), "Camden").performClick();
        answer(add, req, sl);
        assertEquals("Camden", text(add, R.id.input_street));
    }

    @Test
    public void failedUploadShowsTheFormAgain() throws Exception {
        TestApp.loginAs("Unlucky");
        AddPostActivity add = fullForm("Electronics", "TVs", "TV");
        // The server refuses the upload for the expired token.
        online.ixdenex.AppConfig.AppController.getInstance().getPrefManager().setToken("expired");
        post(add);
        assertEquals(View.VISIBLE, add.findViewById(R.id.myscrollview).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.success_lyt).getVisibility());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // The success toast must not appear before the server's answer.
        assertFalse("no success before the answer", ShadowToast.showedToast("Ad Successsfully Posted."));
    }

    /** Hands the intents, in order, to one instance of the service, as its queue does (on this thread). */
    static void handle(android.app.IntentService s, Intent... intents) throws Exception {
        Method m = s.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        // Invoked in order on the calling thread, so each intent finishes before the next starts.
        for (Intent i : intents) m.invoke(s, i);
    }

    /** My Ads → edit the ad (the second photo dragged in front if asked) → POST; returns the upload's intent. */
    static Intent edited(String title, boolean swap) throws Exception {
        AccountActivity acc = myAds(title);
        row((RecyclerView) acc.findViewById(R.id.ads_lv), title).findViewById(R.id.edit_icon).performClick();
        confirm();
        AddPostActivity edit = open(AddPostActivity.class, acc);
        RecyclerView rv = edit.findViewById(R.id.selectedimageist);
        TestApp.idle(50);
        // Only the move is made, without onItemDragEnd, so the edit must send the new order from
        // the move alone.
        if (swap) ((online.ixdenex.Adapter.SelectedImageAdapterNew) rv.getAdapter()).onItemDragMoving(rv.findViewHolderForAdapterPosition(1), rv.findViewHolderForAdapterPosition(0));
        edit.findViewById(R.id.postadbtn).performClick();
        // The recorded upload intent is returned without being run.
        return shadowOf(edit).getNextStartedService();
    }

    /** Two edits queued on one upload service: the second sends its own dragged-in-front cover, and home opens after each. */
    @Test
    public void queuedEditsEachSendTheirOwnCover() throws Exception {
        JSONObject u = TestApp.loginAs("Queuer");
        ad(u, "Kettle");
        String toaster = ad(u, "Toaster");
        // The gallery's first photo is the one the swap moves in front, so it must become
        // Toaster's cover.
        String second = new JSONArray(stored(u, toaster).getJSONObject("data").getString("gallery")).getString(0);
        Intent a = edited("Kettle", false), b = edited("Toaster", true);
        // One service instance, created with the first intent, handles both edits in turn.
        handle(Robolectric.buildService(AddPostServiceNew.class, a).create().get(), a, b);
        assertEquals(second, stored(u, toaster).getJSONObject("data").getString("cover_image"));
        // Each handled edit starts MainActivity with NOTIFICATION false.
        for (int i = 0; i < 2; i++) {
            Intent home = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName() + " false", home.getComponent().getClassName() + " " + home.getBooleanExtra("NOTIFICATION", true));
        }
    }

    /** The older upload service: a post refused for an expired session reports FAILED, an accepted one SUCCESS, once handled. */
    @Test
    public void olderUploadServiceReportsTheServersAnswer() throws Exception {
        JSONObject u = TestApp.loginAs("Elder");
        AddPostActivity add = fullForm("Electronics", "TVs", "Radio");
        add.findViewById(R.id.postadbtn).performClick();
        // The intent recorded for the new service is sent to AddPostService instead, carrying the
        // camera photo's file in "selectedfiles".
        Intent svc = shadowOf(app).getNextStartedService().setClass(app, online.ixdenex.Services.AddPostService.class)
                .putExtra("selectedfiles", new ArrayList<>(Collections.singletonList(images(add).get(0).getFile())));
        android.app.IntentService s = Robolectric.buildService(online.ixdenex.Services.AddPostService.class, svc).create().get();
        // The same intent is handled twice, first with an expired token, then with the valid one.
        for (String token : new String[]{"expired", u.getString("token")}) {
            online.ixdenex.AppConfig.AppController.getInstance().getPrefManager().setToken(token);
            handle(s, svc);
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // Only the latest broadcast's RESULT is checked on each pass.
            assertEquals(token.equals("expired") ? "FAILED" : "SUCCESS", sent.get(sent.size() - 1).getStringExtra("RESULT"));
        }
        assertEquals("Radio", TestApp.post(AppURL.URL_MY_ADS, "user_id", "" + u.getInt("id"), "token", u.getString("token"))
                .getJSONArray("data").getJSONObject(0).getString("title"));
    }

    @Test
    public void hotDealGoesToItsPlanWithTheNewAdsId() throws Exception {
        JSONObject u = TestApp.loginAs("Dealer");
        AddPostActivity add = fullForm("Hot Deals", "Daily Deals", "Deal");
        post(add);
        String id = TestApp.post(AppURL.URL_MY_ADS, "user_id", "" + u.getInt("id"), "token", u.getString("token"))
                .getJSONArray("data").getJSONObject(0).getString("post_id");
        // After a Hot Deals post, the screen starts the plan screen with the new ad's id and
        // finishes.
        Intent plan = shadowOf(add).getNextStartedActivity();
        assertEquals("special_deal_package " + id, plan.getStringExtra("plantype") + " " + plan.getStringExtra("postid"));
        assertTrue(add.isFinishing());
    }

    @Test
    public void paymentTheServerRefusesShowsTheFailureScreen() throws Exception {
        JSONObject u = TestApp.loginAs("Payer");
        // The server refuses this payment, so the failure layout shows.
        Intent i = new Intent(app, PaymentStatusActivity.class).putExtra("nonce", "n").putExtra("postid", ad(u, "Rug"))
                .putExtra("amt", "0.01").putExtra("planid", "99");
        PaymentStatusActivity pay = Robolectric.buildActivity(PaymentStatusActivity.class, i).setup().get();
        TestApp.waitFor(() -> pay.findViewById(R.id.failure_lyt).getVisibility() == View.VISIBLE);
        // Back from the failure screen finishes it.
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
    }
}
