package online.ixdenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Helper.SQLiteHandler;
import online.ixdenex.Helper.SessionManager;

import online.ixdenex.stubserver.ApiServer;

/** Test helpers: the API stand-in in-process, a bounded wait on the main looper, screenshots. */
public final class TestApp {

    private TestApp() {
    }

    /** The API stand-in; also drops Picasso's singleton, which would outlive each test's app and clock. */
    public static ApiServer server() {
        try {
            java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return ApiServer.start(Integer.getInteger("ixdenex.port", 8080));
    }

    private static final AtomicInteger users = new AtomicInteger();

    /** POSTs a form to the API stand-in (as another device would) and returns its JSON. */
    public static JSONObject post(String url, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** Registers a new user on the stand-in and returns the login answer's user object. */
    public static JSONObject newUser(String name) throws Exception {
        server();
        String email = name.toLowerCase() + System.nanoTime() + "-" + users.incrementAndGet() + "@example.com";
        post(AppURL.URL_REGISTER, "first_name", name, "user_email", email, "password", "secret", "mobile", "0700000000");
        return post(AppURL.URL_LOGIN, "email", email, "password", "secret").getJSONObject("data");
    }

    /** Chooses the first country and stores a signed-in user the way LoginFragment does. */
    public static JSONObject loginAs(String name) throws Exception {
        JSONObject user = newUser(name);
        chooseCountry("1", "United Kingdom");
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        int id = user.getInt("id");
        AppController.getInstance().getPrefManager().setToken(user.getString("token"));
        new PrefManager(ctx).setUserId(String.valueOf(id));
        AppController.getInstance().setId(id);
        AppController.getInstance().setEmail(user.getString("user_email"));
        new SQLiteHandler(ctx).addUser(id, user.getString("first_name"), user.getString("last_name"),
                user.getString("user_email"), "0700000000", "", "", "", "");
        new SessionManager(ctx).setLogin(true);
        return user;
    }

    /** Stores a chosen country as ChangeLocationActivity's Save does. */
    public static void chooseCountry(String id, String name) {
        PrefManager pm = new PrefManager(RuntimeEnvironment.getApplication());
        pm.setLocationContry(id, name, AppURL.DOMAIN_NAME, "\u00a3");
        pm.setFirstTimeLaunch(false);
    }

    /**
     * Runs the main looper until the condition holds (Volley and OkHttp answer on other threads). The
     * clock moves on as it waits, so delayed messages (Picasso's batches) are delivered as on a device.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /**
     * Scrolls the list to its last row while the stand-in is held busy past Volley's timeouts (2.5 s + 5 s), so
     * the next page it asks for fails; then rebinds that row: the stand-in adapter draws no retry footer to tap,
     * a rebind of the last row is its retry.
     */
    public static void failNextPage(RecyclerView lv) throws Exception {
        synchronized (ApiServer.start(Integer.getInteger("ixdenex.port", 8080)).api) {
            lv.scrollToPosition(lv.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
            idle(9000);
        }
        lv.getAdapter().notifyItemChanged(lv.getAdapter().getItemCount() - 1);
    }

    public static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Saves the activity's window as target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
