package online.ixdenex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's backend: a small working replacement on the JDK's HTTP server, state in memory,
 * seeded from stubs/server/seed.json (system property "ixdenex.seed"), port from "ixdenex.port" (8080).
 * Every reply is HTTP 200, application/json; charset=utf-8, with the app's status inside (200 ok, 206 no data,
 * 209 session expired, 201/202/205/208 for the error branches the app expects).
 * Endpoints (POST forms unless noted; one method each in {@link Api}): /api/app_config (GET), location_list (GET),
 * category_list, recent_posts, posts_by_category, post_details, ad_details_by_unique_id, add_favourite,
 * increase_view, wish_list, search_by_tag, search_by_tag_category, multi_sharable_link, result_by_sharable_posts,
 * reviews, write_review, submit_report, user_profile, login, register, register_social, forgot_password,
 * update_profile, page_content, add_post and update_ad (multipart), my_ads, my_ad_details, mark_as_sold,
 * mark_as_unsold, delete_ad, plans, make_payment, chat_list, chat_quote_list, chat_details, quote_chat_details,
 * send_message, send_quote_chat_message, add_quote (multipart or form), received_quote, requested_quote,
 * sharable_quote. Files: GET /uploads/{thumbs,gallery,profile_photos,flags,videos}/name (one store; images
 * generated at start-up or uploaded; category icons, named fa_icon, under ICONS). Links: /index.php/en/ads/unique_id,
 * /index.php/en/ads/share/id1,id2, /index.php/en/quote/quote_id (small HTML pages).
 */
public class ApiServer {
    /** Where the app looks for category icons (named by fa_icon). */
    static final String ICONS = "/application/modules/themes/views/main/assets/images/icon/";
    private static ApiServer running;
    private HttpServer http;
    private ExecutorService pool;
    final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    public Api api;

    /** Starts the server once per class loader; a port already taken counts as "already running". */
    public static synchronized ApiServer start(int port) {
        if (running != null) return running;
        System.setProperty("java.awt.headless", "true");
        ApiServer s = new ApiServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            return running = s; // another instance serves this port
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            s.api = new Api(s, new JSONObject(new String(Files.readAllBytes(
                    Paths.get(System.getProperty("ixdenex.seed", "stubs/server/seed.json"))), UTF_8)));
        } catch (Exception e) {
            s.http.stop(0);
            throw new IllegalStateException("seed: " + e, e);
        }
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "api-stand-in"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return running = s;
    }

    public synchronized void stop() {
        synchronized (ApiServer.class) {
            if (http != null) { http.stop(0); pool.shutdownNow(); http = null; }
            if (running == this) running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("ixdenex.port", 8080);
        start(port);
        System.out.println("API stand-in on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/api/")) {
                Req r = new Req(ex, body);
                JSONObject out;
                try {
                    out = call(path.substring(5), r);
                } catch (Api.Fail f) {
                    out = new JSONObject().put("status", f.status).put("message", f.getMessage());
                }
                if (out == null) { reply(ex, 404, "text/plain", "no such endpoint".getBytes(UTF_8)); return; }
                reply(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(UTF_8));
            } else if (path.startsWith("/uploads/") || path.startsWith(ICONS)) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                byte[] f = files.get(name);
                String type = name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg"
                        : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
                if (f == null) reply(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                else reply(ex, 200, type, f);
            } else {
                String html;
                synchronized (api) { html = api.linkPage(path); }
                if (html == null) reply(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                else reply(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 200, "application/json; charset=utf-8", ("{\"status\":500,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Runs the public Api method named like the path, under the Api lock; null if there is none. */
    private JSONObject call(String name, Req r) throws Exception {
        Method m;
        try {
            m = Api.class.getDeclaredMethod(name, Req.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
        if (!Modifier.isPublic(m.getModifiers())) return null;
        synchronized (api) {
            try {
                return (JSONObject) m.invoke(api, r);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    /** Makes a solid-colour PNG named "<w>_<h>_<tag>.png" and stores it; returns the name. */
    String image(int w, int h, String tag) {
        String name = w + "_" + h + "_" + tag + ".png";
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", b); } catch (IOException e) { throw new IllegalStateException(e); }
        files.put(name, b.toByteArray());
        return name;
    }

    /** Stores an uploaded file; images get the "<w>_<h>_" prefix the cards parse. */
    String save(Part p, int seq, boolean isImage) {
        String name = seq + "_" + p.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        if (isImage) {
            int w = 400, h = 300;
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(p.data));
                if (img != null) { w = img.getWidth(); h = img.getHeight(); }
            } catch (Exception ignored) { }
            name = w + "_" + h + "_" + name;
        }
        files.put(name, p.data);
        return name;
    }

    static class Part {
        final String filename; final byte[] data;
        Part(String filename, byte[] data) { this.filename = filename; this.data = data; }
    }

    /** A request's form fields (query, urlencoded or multipart), its file parts and the base URL it came to. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, List<Part>> files = new HashMap<>();
        final String base;

        Req(HttpExchange ex, byte[] body) {
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
            form(ex.getRequestURI().getRawQuery());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) multipart(ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), body);
            else form(new String(body, UTF_8));
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }

        private void multipart(String boundary, byte[] body) {
            for (String part : new String(body, ISO_8859_1).split("--" + Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), val = part.substring(h + 4);
                if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
                String name = attr(head, "[;\\s]name"), fn = attr(head, "filename");
                if (name == null) continue;
                byte[] b = val.getBytes(ISO_8859_1);
                if (fn != null) files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Part(fn, b));
                else p.put(name, new String(b, UTF_8));
            }
        }

        private static String attr(String head, String key) {
            Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

        int i(String k) { try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return 0; } }

        List<Part> files(String k) { List<Part> l = files.get(k); return l == null ? new ArrayList<Part>() : l; }
    }
}
