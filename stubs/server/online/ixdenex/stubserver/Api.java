/*
 * Keeps users, sessions, ads, reviews, quotes and chats in memory only, filled from a seed JSON
 * object, and answers each endpoint method with a JSONObject whose status is 200. Errors are
 * thrown as Fail, which carries a status code such as 201, 206 or 209. New records get their ids
 * from a single counter, seq, which starts at 100. Endpoints that need a login call auth, which
 * checks the sent token against sessions. Ad lists go through find for filtering and slice for
 * paging.
 */
package online.ixdenex.stubserver;

import online.ixdenex.stubserver.ApiServer.Part;
import online.ixdenex.stubserver.ApiServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Part of the API stand-in (see ApiServer): the state in memory and one public method per endpoint /api/name.
 * Lists page by PAGE (10) items (chat messages by CHAT_PAGE, 20), newest first.
 */
public class Api {
    static final int PAGE = 10, CHAT_PAGE = 20, SOLD = 5, AVAILABLE = 1, HOT_DEALS = 213;
    static final String[] IN = {"states", "cities", "areas"}, TYPE = {"state", "city", "area"}, OUT = {"county", "city", "area", "ward"};

    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message, null, false, false); this.status = status; }
    }

    static class User { int id; String first, last, email, password, mobile = "", gender = "", photo, fb = "0", gp = "0"; long since; }

    static class Ad {
        int id, user, country, state, city, area, parent, sub, status = AVAILABLE, views;
        String unique, title, desc, tags, phone, address, lat, lng, cover, video = "";
        double price; boolean contact, hidePhone, hideEmail, hideAddress, featured, special; long created, bumped;
        List<String> images = new ArrayList<>(); Set<Integer> likes = new LinkedHashSet<>();
    }

    static class Review { int id, post, user; String rating, comment; long time; }

    static class Quote { int id, user, country, state, city, area, allowCall; String title, message, cats, phone, video; long created; }

    static class Msg { int id, from, to; String text; long time; }

    static class Chat { String kind; int ref, a, b; List<Msg> msgs = new ArrayList<>(); }

    final ApiServer srv;
    public final JSONObject seed;
    final String noImage, avatar;
    final Map<Integer, JSONObject> locs = new HashMap<>(), cats = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<Integer, Ad> ads = new LinkedHashMap<>();
    final Map<Integer, Quote> quotes = new LinkedHashMap<>();
    final Map<String, Chat> chats = new LinkedHashMap<>();
    final List<Review> reviews = new ArrayList<>();
    final List<JSONObject> reports = new ArrayList<>(), payments = new ArrayList<>();
    int seq = 100;

    Api(ApiServer srv, JSONObject seed) throws Exception {
        this.srv = srv;
        this.seed = seed;
        noImage = srv.image(400, 300, "noimage");
        avatar = srv.image(96, 96, "avatar");
        JSONArray cs = seed.getJSONArray("countries");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            srv.image(60, 40, "flag_" + c.getString("code"));
            index(c.put("type", "country").put("parent", 0), 0);
        }
        JSONArray cl = seed.getJSONArray("categories");
        for (int i = 0; i < cl.length(); i++) {
            JSONObject c = cl.getJSONObject(i);
            cats.put(c.getInt("id"), c.put("parent", 0));
            srv.files.put(c.getString("fa_icon"), srv.files.remove(srv.image(48, 48, c.getString("fa_icon")))); // served under ICONS
            for (int j = 0; j < c.getJSONArray("subs").length(); j++)
                cats.put(c.getJSONArray("subs").getJSONObject(j).getInt("id"), c.getJSONArray("subs").getJSONObject(j).put("parent", c.getInt("id")));
        }
        JSONArray us = seed.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject o = us.getJSONObject(i);
            User u = new User();
            u.id = o.getInt("id"); u.first = o.getString("first_name"); u.last = o.getString("last_name"); u.email = o.getString("email");
            u.password = o.getString("password"); u.mobile = o.getString("mobile"); u.gender = o.getString("gender");
            u.photo = avatar; u.since = now() - 86400L * 400;
            users.put(u.id, u);
        }
        JSONArray as = seed.getJSONArray("ads");
        for (int i = 0; i < as.length(); i++) {
            JSONObject o = as.getJSONObject(i);
            Ad a = newAd(o.getInt("user"));
            a.created = a.bumped = now() - 3600L * (i + 1);
            a.title = o.getString("title"); a.desc = o.getString("description"); a.tags = o.getString("tags");
            a.price = o.getDouble("price"); a.parent = o.getInt("category"); a.sub = o.getInt("sub");
            a.country = o.getInt("country"); a.state = o.getInt("state"); a.city = o.getInt("city"); a.area = o.getInt("area");
            a.address = o.getString("address"); a.lat = o.getString("lat"); a.lng = o.getString("lng");
            a.phone = users.get(a.user).mobile;
            a.featured = o.optBoolean("featured"); a.special = o.optBoolean("special");
            if (o.optBoolean("sold")) a.status = SOLD;
            a.cover = srv.image(i % 2 == 0 ? 400 : 300, i % 2 == 0 ? 300 : 400, "ad" + a.id + "_1");
            a.images.add(srv.image(400, 300, "ad" + a.id + "_2"));
        }
    }

    private void index(JSONObject node, int depth) throws Exception {
        locs.put(node.getInt("id"), node);
        JSONArray kids = depth < 3 ? node.optJSONArray(IN[depth]) : null;
        for (int i = 0; kids != null && i < kids.length(); i++)
            index(kids.getJSONObject(i).put("type", TYPE[depth]).put("parent", node.getInt("id")), depth + 1);
    }

    // ---- helpers ----

    static long now() { return System.currentTimeMillis() / 1000; }

    static JSONObject ok() throws Exception { return new JSONObject().put("status", 200); }

    static Fail fail(int status, String message) { return new Fail(status, message); }

    Ad newAd(int user) {
        Ad a = new Ad();
        a.id = seq++; a.user = user; a.unique = String.format("%08x", UUID.randomUUID().getMostSignificantBits() >>> 32);
        a.created = a.bumped = now();
        ads.put(a.id, a);
        return a;
    }

    /** The session check: the user named by idKey must hold the token sent. */
    User auth(Req r, String idKey) {
        User u = users.get(r.i(idKey));
        Integer owner = sessions.get(r.s("token"));
        if (u == null || owner == null || owner != u.id) throw fail(209, "Session expired. Please login again.");
        return u;
    }

    /** Optional login: anonymous when idKey is 0 or empty, else the session must match. */
    User viewer(Req r, String idKey) { return r.i(idKey) > 0 ? auth(r, idKey) : null; }

    /** An ad by numeric id or unique id. */
    Ad ad(String id) {
        if (id.matches("\\d+") && ads.containsKey(Integer.parseInt(id))) return ads.get(Integer.parseInt(id));
        for (Ad a : ads.values()) if (a.unique.equals(id)) return a;
        return null;
    }

    Ad own(Req r, User u, String key) {
        Ad a = ad(r.s(key));
        if (a == null || a.user != u.id) throw fail(206, "Ad not found.");
        return a;
    }

    String name(int locId) { JSONObject l = locs.get(locId); return l == null ? "" : l.optString("name"); }

    String catName(int id) { JSONObject c = cats.get(id); return c == null ? "" : c.optString("name"); }

    String currency(int country) { JSONObject l = locs.get(country); return l == null ? "" : l.optString("currency_symbol"); }

    static String fullName(User u) { return u == null ? "" : (u.first + " " + u.last).trim(); }

    static String price(double p) { return String.format(Locale.US, "%.2f", p); }

    /** Ads matching the request's country / location filters and f, newest (or last boosted) first. */
    List<Ad> find(Req r, Predicate<Ad> f) {
        int c = r.i("country_id"), loc = r.i("location_id"), st = r.i("state_id"), ci = r.i("city_id"), ar = r.i("area_id");
        List<Ad> l = new ArrayList<>();
        for (Ad a : ads.values())
            if ((c <= 0 || a.country == c) && (st <= 0 || a.state == st) && (ci <= 0 || a.city == ci) && (ar <= 0 || a.area == ar)
                    && (loc <= 0 || Arrays.asList(a.country, a.state, a.city, a.area).contains(loc)) && f.test(a)) l.add(a);
        l.sort((x, y) -> x.bumped != y.bumped ? Long.compare(y.bumped, x.bumped) : y.id - x.id);
        return l;
    }

    boolean matches(Ad a, String tag) {
        String t = tag.toLowerCase(Locale.ROOT);
        for (String s : new String[]{a.title, a.tags, a.desc, catName(a.parent), catName(a.sub)})
            if (s.toLowerCase(Locale.ROOT).contains(t)) return true;
        return false;
    }

    static <T> List<T> slice(List<T> l, int page, int size) {
        int from = Math.max(0, page) * size;
        return from >= l.size() ? new ArrayList<T>() : l.subList(from, Math.min(l.size(), from + size));
    }

    /** The list item every ad list uses (keys of recent posts and of the category / search lists). */
    JSONObject item(Ad a, User v) throws Exception {
        return new JSONObject().put("post_id", "" + a.id).put("id", "" + a.id).put("unique_id", a.unique).put("title", a.title)
                .put("price", price(a.price)).put("currency_symbol", currency(a.country)).put("cover_image", a.cover).put("featured_img", a.cover)
                .put("area", name(a.area)).put("city", name(a.city)).put("state", name(a.state)).put("country", name(a.country))
                .put("is_liked", v != null && a.likes.contains(v.id) ? 1 : 0).put("featured", a.featured ? 1 : 0).put("status", a.status);
    }

    /** An ad in full: post details, my ads and my ad details. */
    JSONObject full(Ad a, User v) throws Exception {
        boolean mine = v != null && v.id == a.user;
        User s = users.get(a.user);
        Review r = null;
        double sum = 0;
        int n = 0;
        for (Review x : reviews) if (x.post == a.id) { sum += Double.parseDouble(x.rating); n++; if (v != null && x.user == v.id) r = x; }
        JSONObject imgs = new JSONObject();
        for (int i = 0; i < a.images.size(); i++) imgs.put("img" + (i + 1), a.images.get(i));
        return item(a, v).put("description", a.desc).put("phone_no", a.hidePhone && !mine ? "" : a.phone).put("seller_name", fullName(s))
                .put("seller_id", "" + a.user).put("seller_profile_pic", s == null ? "" : s.photo).put("latitude", a.lat).put("longitude", a.lng)
                .put("video_url", a.video).put("address", a.hideAddress && !mine ? "" : a.address).put("total_view", "" + a.views)
                .put("user_rating", r == null ? "" : r.rating).put("user_comment", r == null ? "" : r.comment)
                .put("rating", String.format(Locale.US, "%.1f", n == 0 ? 0 : sum / n)).put("post_review_count", "" + n)
                .put("images", imgs).put("image_count", a.images.size()).put("gallery", new JSONArray(a.images).toString())
                .put("tags", a.tags).put("category_id", "" + a.sub).put("parent_category_id", "" + a.parent)
                .put("category_name", catName(a.sub)).put("parent_category_name", catName(a.parent))
                .put("contact_for_price", a.contact ? "1" : "0").put("hide_phone", a.hidePhone ? "1" : "0")
                .put("hide_email", a.hideEmail ? "1" : "0").put("hide_address", a.hideAddress ? "1" : "0")
                .put("ward_id", "0").put("area_id", "" + a.area).put("city_id", "" + a.city).put("state_id", "" + a.state)
                .put("country_id", "" + a.country).put("post_status", a.status).put("total_likes", "" + a.likes.size())
                .put("create_time", a.created);
    }

    /** {status, total_records, key: [items]} for one page; 206 when there is nothing at all and empty206. */
    JSONObject page(List<Ad> l, int page, User v, String key, boolean empty206) throws Exception {
        if (l.isEmpty() && empty206) throw fail(206, "No data found.");
        JSONArray data = new JSONArray();
        for (Ad a : slice(l, page, PAGE)) data.put(item(a, v));
        return ok().put("total_records", l.size()).put(key, data);
    }

    /** The search shape: regular ads under "category", featured ones under "category_featured". */
    JSONObject searchPage(List<Ad> l, int page, User v) throws Exception {
        if (l.isEmpty()) throw fail(206, "No data found.");
        JSONArray reg = new JSONArray(), feat = new JSONArray();
        for (Ad a : slice(l, page, PAGE)) (a.featured ? feat : reg).put(item(a, v));
        return ok().put("total_records", l.size()).put("category", reg).put("category_featured", feat);
    }

    JSONObject userJson(User u, String token) throws Exception {
        return new JSONObject().put("id", u.id).put("first_name", u.first).put("last_name", u.last).put("user_email", u.email)
                .put("phone", u.mobile).put("token", token).put("gp_profile", u.gp).put("fb_profile", u.fb).put("gender", u.gender)
                .put("profile_photo", u.photo);
    }

    JSONObject session(User u) throws Exception {
        // Tokens here are random and never expire. No endpoint removes an entry from sessions, so
        // every login adds a token that stays valid until the process ends.
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        return ok().put("message", "Login successful.").put("data", userJson(u, token));
    }

    User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    JSONObject quote(Quote q, Req r) throws Exception {
        User o = users.get(q.user);
        int loc = q.area > 0 ? q.area : q.city > 0 ? q.city : q.state;
        List<String> place = new ArrayList<>(), names = new ArrayList<>();
        for (int id : new int[]{q.area, q.city, q.state}) if (!name(id).isEmpty()) place.add(name(id));
        for (String c : q.cats.split("\\s*,\\s*")) if (c.matches("\\d+")) names.add(catName(Integer.parseInt(c)));
        return new JSONObject().put("id", "" + q.id).put("quote_id", "" + q.id).put("user_id", "" + q.user).put("to_id", "" + q.user)
                .put("name", fullName(o)).put("to_name", fullName(o)).put("post_title", q.title).put("quote_title", q.title)
                .put("message", q.message).put("sub_cat", String.join(", ", names)).put("sub_cat_id", q.cats)
                .put("location_id", loc > 0 ? "" + loc : "").put("location", String.join(", ", place)).put("allow_call", q.allowCall)
                .put("mobile", q.phone).put("created", "" + q.created).put("created_at", "" + q.created).put("post_id", "")
                .put("currency_symbol", currency(q.country)).put("price", "").put("featured_img", "")
                .put("quote_video", q.video.isEmpty() ? "" : r.base + "uploads/videos/" + q.video)
                .put("sharable_id", "" + q.id).put("sharable_url", r.base + "index.php/en/quote/" + q.id);
    }

    JSONObject quotes(Req r, String key, Predicate<Quote> f) throws Exception {
        JSONArray out = new JSONArray();
        List<Quote> l = new ArrayList<>(quotes.values());
        Collections.reverse(l);
        for (Quote q : l) if (f.test(q)) out.put(quote(q, r));
        if (out.length() == 0) throw fail(206, "No quotes found.");
        return ok().put(key, out);
    }

    /** A quote reaches the users who have an ad in its country and one of its categories. */
    boolean sells(User u, Quote q) {
        List<String> cs = Arrays.asList(q.cats.split("\\s*,\\s*"));
        for (Ad a : ads.values()) if (a.user == u.id && a.country == q.country && (cs.contains("" + a.sub) || cs.contains("" + a.parent))) return true;
        return false;
    }

    JSONObject chatList(Req r, String kind) throws Exception {
        User me = auth(r, "user_id");
        List<Chat> l = new ArrayList<>();
        for (Chat c : chats.values()) if (c.kind.equals(kind) && (c.a == me.id || c.b == me.id)) l.add(c);
        l.sort((x, y) -> Long.compare(y.msgs.get(y.msgs.size() - 1).time, x.msgs.get(x.msgs.size() - 1).time));
        JSONArray data = new JSONArray();
        for (Chat c : l) {
            Msg last = c.msgs.get(c.msgs.size() - 1);
            int other = c.a == me.id ? c.b : c.a;
            JSONObject o = new JSONObject().put("id", "" + other).put("to_name", fullName(users.get(other)))
                    .put("last_msg", last.text).put("m_time", "" + last.time);
            if (kind.equals("p")) {
                Ad a = ads.get(c.ref);
                if (a == null) continue;
                o.put("seller_id", "" + a.user).put("seller_name", fullName(users.get(a.user))).put("featured_img", a.cover)
                        .put("post_id", "" + a.id).put("post_title", a.title).put("currency_symbol", currency(a.country)).put("price", price(a.price));
            } else {
                Quote q = quotes.get(c.ref);
                o.put("quote_id", "" + c.ref).put("quote_title", q == null ? "null" : q.title);
            }
            data.put(o);
        }
        if (data.length() == 0) throw fail(206, "No chats found.");
        return ok().put("total_count", data.length()).put("data", data);
    }

    Chat chat(String kind, int ref, int u1, int u2, boolean create) {
        String key = kind + ":" + ref + ":" + Math.min(u1, u2) + ":" + Math.max(u1, u2);
        Chat c = chats.get(key);
        if (c == null && create) {
            c = new Chat(); c.kind = kind; c.ref = ref; c.a = u1; c.b = u2;
            chats.put(key, c);
        }
        return c;
    }

    JSONObject messages(Req r, String kind, int ref) throws Exception {
        User me = auth(r, "from_id");
        Chat c = chat(kind, ref, me.id, r.i("to_id"), false);
        List<Msg> l = c == null ? new ArrayList<Msg>() : new ArrayList<>(c.msgs);
        Collections.reverse(l);
        JSONArray data = new JSONArray();
        for (Msg m : slice(l, r.i("page"), CHAT_PAGE))
            data.put(new JSONObject().put("id", "" + m.id).put("from_id", m.from).put("to_id", m.to).put("message", m.text).put("m_time", m.time));
        if (data.length() == 0) throw fail(206, "No previous messages found.");
        return ok().put("total_count", l.size()).put("data", data);
    }

    JSONObject send(Req r, String kind, int ref) throws Exception {
        User me = auth(r, "from_id");
        User to = users.get(r.i("to_id"));
        if (to == null || to.id == me.id || ref == 0 || r.s("message").isEmpty()) throw fail(201, "Required parameters are missing.");
        Msg m = new Msg();
        m.id = seq++; m.from = me.id; m.to = to.id; m.text = r.s("message"); m.time = now();
        chat(kind, ref, me.id, to.id, true).msgs.add(m);
        return ok().put("message_id", m.id);
    }

    /** Saves add_post / update_ad fields and gallery[] files into a (a new ad when null). */
    JSONObject savePost(Req r, User u, Ad a) throws Exception {
        if (r.s("title_en").isEmpty()) throw fail(201, "Required parameters are missing.");
        if (a == null) a = newAd(u.id);
        a.title = r.s("title_en"); a.desc = r.s("descriptions_en"); a.tags = r.s("tags"); a.contact = r.s("contact_for_price").equals("1");
        try { a.price = a.contact ? 0 : Double.parseDouble(r.s("price")); } catch (NumberFormatException e) { a.price = 0; }
        a.phone = r.s("phone_no"); a.hidePhone = r.s("hide_phone_number").equals("1"); a.hideEmail = r.s("hide_email").equals("1");
        a.hideAddress = r.s("hide_physical_address").equals("1"); a.address = r.s("address"); a.video = r.s("video_url");
        a.country = r.i("country"); a.state = r.i("state"); a.city = r.i("city"); a.area = r.i("area");
        a.lat = r.s("latitude").isEmpty() ? "0.0" : r.s("latitude"); a.lng = r.s("longitude").isEmpty() ? "0.0" : r.s("longitude");
        a.parent = r.i("parent_category"); a.sub = r.i("sub_category");
        List<String> all = new ArrayList<>(a.images);
        if (a.cover != null && !a.cover.equals(noImage)) all.add(0, a.cover);
        String fi = r.s("featured_img").substring(r.s("featured_img").lastIndexOf('/') + 1), cover = all.contains(fi) ? fi : null;
        for (Part p : r.files("gallery[]")) {
            String n = srv.save(p, seq++, true);
            all.add(n);
            if (p.filename.equals(fi)) cover = n;
        }
        a.cover = cover != null ? cover : all.isEmpty() ? noImage : all.get(0);
        all.remove(a.cover);
        a.images = all;
        return ok().put("post_id", a.id);
    }

    /** Small HTML pages behind the share links; null when the link names nothing. */
    String linkPage(String path) {
        StringBuilder b = new StringBuilder();
        if (path.startsWith("/index.php/en/ads/share/")) {
            for (String id : path.substring(24).split(",")) { Ad a = ad(id); if (a != null) b.append("<li>").append(a.title).append("</li>"); }
        } else if (path.startsWith("/index.php/en/ads/")) {
            Ad a = ad(path.substring(18));
            if (a != null) b.append("<h1>").append(a.title).append("</h1><p>").append(a.desc).append("</p>");
        } else if (path.startsWith("/index.php/en/quote/")) {
            Quote q = path.substring(20).matches("\\d+") ? quotes.get(Integer.parseInt(path.substring(20))) : null;
            if (q != null) b.append("<h1>").append(q.title).append("</h1><p>").append(q.message).append("</p>");
        }
        return b.length() == 0 ? null : "<!DOCTYPE html><html><body>" + b + "</body></html>";
    }

    // ---- endpoints ----

    public JSONObject app_config(Req r) throws Exception {
        return ok().put("data", new JSONArray().put(seed.getJSONObject("config")));
    }

    public JSONObject location_list(Req r) throws Exception {
        JSONArray out = new JSONArray(), cs = seed.getJSONArray("countries");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            out.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                    .put("country_flag", r.base + "uploads/flags/60_40_flag_" + c.getString("code") + ".png")
                    .put("currency_name", c.getString("currency_name")).put("currency_symbol", c.getString("currency_symbol"))
                    .put("currency_code", c.getString("currency_code")).put("county", tree(c, 0)));
        }
        return ok().put("country", out);
    }

    private JSONArray tree(JSONObject node, int depth) throws Exception {
        JSONArray out = new JSONArray(), kids = node.optJSONArray(IN[depth]);
        for (int i = 0; kids != null && i < kids.length(); i++) {
            JSONObject k = kids.getJSONObject(i);
            out.put(new JSONObject().put("id", k.getInt("id")).put("name", k.getString("name")).put("type", TYPE[depth])
                    .put("parent", node.getInt("id")).put(OUT[depth + 1], depth < 2 ? tree(k, depth + 1) : new JSONArray()));
        }
        return out;
    }

    public JSONObject category_list(Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : cats.values()) {
            if (c.getInt("parent") != 0) continue;
            JSONArray subs = new JSONArray(), sl = c.getJSONArray("subs");
            for (int j = 0; j < sl.length(); j++) {
                final int sid = sl.getJSONObject(j).getInt("id");
                subs.put(new JSONObject().put("sub_category", sl.getJSONObject(j).getString("name")).put("sub_category_id", "" + sid)
                        .put("total_sub_cat_post", "" + find(r, a -> a.sub == sid).size()).put("is_quote", sl.getJSONObject(j).getString("is_quote")));
            }
            final int id = c.getInt("id");
            out.put(new JSONObject().put("parent_category", c.getString("name")).put("id", "" + id).put("fa_icon", c.getString("fa_icon"))
                    .put("total_cat_post", "" + find(r, a -> a.parent == id).size()).put("is_quote", c.getString("is_quote")).put("sub_category", subs));
        }
        return ok().put("data", out);
    }

    public JSONObject recent_posts(Req r) throws Exception {
        User v = viewer(r, "user_id");
        final String filter = r.s("filter_category");
        List<Ad> l = find(r, a -> filter.isEmpty() || filter.equals("0") || filter.equals(cats.containsKey(a.parent) ? cats.get(a.parent).optString("filter") : ""));
        return page(l, r.i("page"), v, "data", false);
    }

    public JSONObject posts_by_category(Req r) throws Exception {
        User v = viewer(r, "user_id");
        final int c = r.i("category_id");
        return page(find(r, a -> a.parent == c || a.sub == c || (c == HOT_DEALS && a.special)), r.i("page"), v, "data", true);
    }

    public JSONObject search_by_tag(Req r) throws Exception {
        final String tag = r.s("tag");
        if (tag.isEmpty()) throw fail(202, "Enter your keyword to search.");
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Ad a : find(r, a -> matches(a, tag))) counts.merge(a.parent, 1, Integer::sum);
        if (counts.isEmpty()) throw fail(206, "Data not found.");
        JSONArray out = new JSONArray();
        for (Map.Entry<Integer, Integer> e : counts.entrySet())
            out.put(new JSONObject().put("category_id", "" + e.getKey()).put("category_name", catName(e.getKey())).put("total_count", e.getValue()));
        return ok().put("category", out);
    }

    public JSONObject search_by_tag_category(Req r) throws Exception {
        final String tag = r.s("tag");
        final int c = r.i("category");
        return searchPage(find(r, a -> (c <= 0 || a.parent == c || a.sub == c) && matches(a, tag)), r.i("page"), viewer(r, "user_id"));
    }

    public JSONObject multi_sharable_link(Req r) throws Exception {
        List<String> ids = new ArrayList<>();
        for (String id : r.s("posts_unique_ids").split("\\s*,\\s*")) if (ad(id) != null) ids.add(ad(id).unique);
        if (ids.isEmpty()) throw fail(206, "No ads found.");
        return ok().put("sharable_url", r.base + "index.php/en/ads/share/" + String.join(",", ids));
    }

    public JSONObject result_by_sharable_posts(Req r) throws Exception {
        List<Ad> l = new ArrayList<>();
        for (String id : r.s("posts_unique_ids").split("\\s*,\\s*")) if (ad(id) != null) l.add(ad(id));
        return searchPage(l, 0, null);
    }

    public JSONObject post_details(Req r) throws Exception {
        Ad a = ad(r.s("id"));
        if (a == null) throw fail(206, "Data not found.");
        return ok().put("data", full(a, users.get(r.i("user_id"))));
    }

    public JSONObject ad_details_by_unique_id(Req r) throws Exception {
        Ad a = ad(r.s("unique_id"));
        if (a == null) throw fail(206, "Data not found.");
        return ok().put("data", full(a, users.get(r.i("user_id"))));
    }

    public JSONObject add_favourite(Req r) throws Exception {
        User u = auth(r, "user_id");
        Ad a = ad(r.s("post_id"));
        if (a == null) throw fail(206, "Ad not found.");
        if (!a.likes.remove(u.id)) a.likes.add(u.id);
        return ok().put("is_liked", a.likes.contains(u.id) ? 1 : 0);
    }

    public JSONObject increase_view(Req r) throws Exception {
        Ad a = ad(r.s("post_id"));
        if (a == null) throw fail(206, "Ad not found.");
        return ok().put("total_view", ++a.views);
    }

    public JSONObject wish_list(Req r) throws Exception {
        final User u = auth(r, "user_id");
        return page(find(r, a -> a.likes.contains(u.id)), r.i("page"), u, "data", true);
    }

    public JSONObject reviews(Req r) throws Exception {
        Ad a = ad(r.s("id"));
        List<Review> l = new ArrayList<>();
        for (Review x : reviews) if (a != null && x.post == a.id) l.add(0, x);
        int off = Math.max(0, r.i("offset"));
        JSONArray data = new JSONArray();
        for (Review x : l.subList(Math.min(off, l.size()), Math.min(l.size(), off + PAGE))) {
            User u = users.get(x.user);
            data.put(new JSONObject().put("id", "" + x.id).put("comment", x.comment).put("rating", x.rating).put("post_id", "" + x.post)
                    .put("created_by", "" + x.user).put("create_time", "" + x.time).put("status", "1").put("user_name", fullName(u))
                    .put("profile_photo", u == null ? "" : r.base + "uploads/profile_photos/" + u.photo));
        }
        if (data.length() == 0) return new JSONObject().put("status", 206).put("total_records", l.size()).put("offset", off);
        return ok().put("total_records", l.size()).put("offset", off + data.length()).put("data", data);
    }

    public JSONObject write_review(Req r) throws Exception {
        User u = auth(r, "user_id");
        Ad a = ad(r.s("post_id"));
        double rating;
        try { rating = Double.parseDouble(r.s("rating")); } catch (NumberFormatException e) { rating = 0; }
        if (a == null || rating < 1 || rating > 5) throw fail(201, "Required parameters are missing.");
        reviews.removeIf(x -> x.post == a.id && x.user == u.id);
        Review x = new Review();
        x.id = seq++; x.post = a.id; x.user = u.id; x.rating = r.s("rating"); x.comment = r.s("comment"); x.time = now();
        reviews.add(x);
        return ok();
    }

    public JSONObject submit_report(Req r) throws Exception {
        User u = auth(r, "user_id");
        boolean post = r.s("action").equals("report_post");
        if (r.s("reason").isEmpty() || (post ? ad(r.s("unique_id")) == null : !users.containsKey(r.i("to_user_id"))))
            throw fail(201, "Required parameters are missing.");
        reports.add(new JSONObject().put("from", u.id).put("about", post ? r.s("unique_id") : r.s("to_user_id")).put("action", r.s("action"))
                .put("reason", r.s("reason")).put("comment", r.s("comment")).put("time", now()));
        return ok().put("message", "Thank you, your report has been submitted.");
    }

    public JSONObject user_profile(Req r) throws Exception {
        final User u = users.get(r.i("seller_id"));
        if (u == null) throw fail(206, "User not found.");
        List<Ad> l = new ArrayList<>();
        for (Ad a : ads.values()) if (a.user == u.id) l.add(0, a);
        JSONArray list = new JSONArray();
        for (Ad a : l) list.put(item(a, null));
        return ok().put("data", new JSONObject().put("user_id", "" + u.id).put("first_name", u.first).put("last_name", u.last)
                .put("profile_photo", u.photo).put("mobile", u.mobile).put("email", u.email)
                .put("member_since", new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(u.since * 1000)))
                .put("total_ads", l.size()).put("ads", list));
    }

    public JSONObject login(Req r) throws Exception {
        User u = byEmail(r.s("email"));
        if (u == null) throw fail(208, "Please check your Email");
        if (u.password == null || !u.password.equals(r.p.get("password"))) throw fail(205, "Invalid Password");
        return session(u);
    }

    public JSONObject register(Req r) throws Exception {
        if (r.s("first_name").isEmpty() || !r.s("user_email").contains("@") || r.s("password").isEmpty())
            return new JSONObject().put("status", 201).put("data", "Required parameters are missing.");
        if (byEmail(r.s("user_email")) != null) return new JSONObject().put("status", 202).put("data", "Email already registered.");
        User u = new User();
        u.id = seq++; u.first = r.s("first_name"); u.last = ""; u.email = r.s("user_email"); u.password = r.p.get("password");
        u.photo = avatar; u.since = now();
        users.put(u.id, u);
        return ok().put("data", "Registration successful. Please login.");
    }

    public JSONObject register_social(Req r) throws Exception {
        String pid = r.s("profile_id");
        boolean fb = r.s("profile_type").equals("1");
        if (pid.isEmpty()) throw fail(201, "Required parameters are missing.");
        User u = null;
        for (User x : users.values()) if (pid.equals(fb ? x.fb : x.gp)) u = x;
        if (u == null && !r.s("email").isEmpty()) u = byEmail(r.s("email"));
        if (u == null) {
            u = new User();
            u.id = seq++; u.first = r.s("first_name"); u.last = r.s("last_name"); u.email = r.s("email"); u.photo = avatar; u.since = now();
            users.put(u.id, u);
        }
        if (fb) u.fb = pid; else u.gp = pid;
        return session(u);
    }

    public JSONObject forgot_password(Req r) throws Exception {
        // Only checks that the address belongs to a user. No reset link is sent here, although the
        // reply says one was.
        if (r.s("email").isEmpty() || byEmail(r.s("email")) == null) throw fail(201, "Email not registered.");
        return ok().put("message", "A password reset link has been sent to your email.");
    }

    public JSONObject update_profile(Req r) throws Exception {
        User u = auth(r, "user_id");
        if (r.p.containsKey("first_name")) u.first = r.s("first_name");
        if (r.p.containsKey("last_name")) u.last = r.s("last_name");
        if (r.p.containsKey("mobile")) u.mobile = r.s("mobile");
        if (r.p.containsKey("gender")) u.gender = r.s("gender");
        return ok().put("data", new JSONObject().put("user", userJson(u, r.s("token"))));
    }

    public JSONObject page_content(Req r) throws Exception {
        String html = seed.getJSONObject("pages").optString(r.s("page_id"), null);
        if (html == null) throw fail(206, "Page not found.");
        return ok().put("data", new JSONObject().put("content", html));
    }

    public JSONObject add_post(Req r) throws Exception {
        return savePost(r, auth(r, "created_by"), null);
    }

    public JSONObject update_ad(Req r) throws Exception {
        User u = auth(r, "created_by");
        return savePost(r, u, own(r, u, "post_id"));
    }

    public JSONObject my_ads(Req r) throws Exception {
        User u = auth(r, "user_id");
        JSONArray data = new JSONArray();
        List<Ad> l = new ArrayList<>(ads.values());
        Collections.reverse(l);
        for (Ad a : l) if (a.user == u.id) data.put(full(a, u));
        if (data.length() == 0) throw fail(206, "No ads found.");
        return ok().put("data", data);
    }

    public JSONObject my_ad_details(Req r) throws Exception {
        User u = auth(r, "user_id");
        return ok().put("data", full(own(r, u, "id"), u));
    }

    public JSONObject mark_as_sold(Req r) throws Exception { own(r, auth(r, "user_id"), "post_id").status = SOLD; return ok(); }

    public JSONObject mark_as_unsold(Req r) throws Exception { own(r, auth(r, "user_id"), "post_id").status = AVAILABLE; return ok(); }

    public JSONObject delete_ad(Req r) throws Exception { ads.remove(own(r, auth(r, "user_id"), "post_id").id); return ok(); }

    public JSONObject plans(Req r) throws Exception {
        auth(r, "user_id");
        JSONArray l = seed.getJSONObject("plans").optJSONArray(r.s("type"));
        if (l == null || l.length() == 0) throw fail(206, "No plans found.");
        // The client token is a fixed string here.
        return ok().put("token", "stand-in-client-token").put("message", l);
    }

    public JSONObject make_payment(Req r) throws Exception {
        User u = auth(r, "user_id");
        Ad a = own(r, u, "post_id");
        JSONObject plans = seed.getJSONObject("plans"), plan = null;
        String type = null;
        for (String t : new String[]{"featured_package", "boost_to_top_package", "special_deal_package"})
            for (int i = 0; i < plans.getJSONArray(t).length(); i++)
                if (plans.getJSONArray(t).getJSONObject(i).getString("id").equals(r.s("package_id"))) { plan = plans.getJSONArray(t).getJSONObject(i); type = t; }
        // Any non-empty nonce counts as a successful payment here, and no charge is made. The
        // matching plan only sets the ad's flag or bump time and adds a record to payments.
        if (plan == null || r.s("nonce").isEmpty()) throw fail(206, "Payment failed.");
        if (type.startsWith("featured")) a.featured = true;
        else if (type.startsWith("boost")) a.bumped = now();
        else a.special = true;
        payments.add(new JSONObject().put("user", u.id).put("post", a.id).put("plan", plan.getString("id")).put("type", type)
                .put("price", plan.getString("price")).put("time", now()));
        return ok().put("message", "Payment successful.");
    }

    public JSONObject chat_list(Req r) throws Exception { return chatList(r, "p"); }

    public JSONObject chat_quote_list(Req r) throws Exception { return chatList(r, "q"); }

    public JSONObject chat_details(Req r) throws Exception {
        Ad a = ad(r.s("post_id"));
        return messages(r, "p", a == null ? 0 : a.id);
    }

    public JSONObject quote_chat_details(Req r) throws Exception { return messages(r, "q", r.i("quote_id")); }

    public JSONObject send_message(Req r) throws Exception {
        Ad a = ad(r.s("ad_id"));
        return send(r, "p", a == null ? 0 : a.id);
    }

    public JSONObject send_quote_chat_message(Req r) throws Exception {
        return send(r, "q", quotes.containsKey(r.i("quote_id")) ? r.i("quote_id") : 0);
    }

    public JSONObject add_quote(Req r) throws Exception {
        User u = auth(r, "user_id");
        if (r.s("title").isEmpty() || r.s("category_id").isEmpty()) throw fail(201, "Required parameters are missing.");
        Quote q = new Quote();
        q.id = seq++; q.user = u.id; q.country = r.i("country_id"); q.title = r.s("title"); q.message = r.s("message");
        q.cats = r.s("category_id"); q.state = r.i("state"); q.city = r.i("city"); q.area = r.i("area");
        q.allowCall = r.i("allow_call"); q.phone = r.s("phone"); q.created = now();
        q.video = r.files("video").isEmpty() ? "" : srv.save(r.files("video").get(0), seq++, false);
        quotes.put(q.id, q);
        return ok().put("quote_id", q.id);
    }

    public JSONObject received_quote(Req r) throws Exception {
        final User u = auth(r, "user_id");
        final int c = r.i("country_id");
        return quotes(r, "received_quotes", q -> q.user != u.id && q.country == c && sells(u, q));
    }

    public JSONObject requested_quote(Req r) throws Exception {
        final User u = auth(r, "user_id");
        return quotes(r, "requested_quotes", q -> q.user == u.id);
    }

    public JSONObject sharable_quote(Req r) throws Exception {
        viewer(r, "user_id");
        final int id = r.i("quotes_id");
        return quotes(r, "requested_quotes", q -> q.id == id);
    }
}
