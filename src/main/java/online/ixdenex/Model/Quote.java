/*
 * A plain holder for one quote request. Its fields are filled through setters after the empty
 * constructor. Some fields have getters and setters, while others, from name down to fromReceived,
 * can only be written.
 */
package online.ixdenex.Model;

/**
 * A quote request, as listed on the received and requested quote screens.
 */
public class Quote {
    private String title;
    private String message;
    private String location;
    private String subcat;
    private String phone;
    private String user_id;
    private String sharable_url;
    private String quote_video;
    private String username;
    private String to_id;
    private String quote_id;
    /**
     * Separate from username; the two can hold different values.
     */
    private String name;
    /**
     * Separate from quote_id, which has a getter while this one does not.
     */
    private String id;
    private String location_id;
    private String catid;
    private String post_id;
    /**
     * The price is kept as text.
     */
    private String pprice;
    private String imageurl;
    /**
     * Stored as an int rather than a boolean; the class does not say which values permit a call.
     */
    private int allow_call;
    /**
     * Starts false and has no getter.
     */
    private boolean fromReceived;

    public Quote() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSubcat() {
        return subcat;
    }

    public void setSubcat(String subcat) {
        this.subcat = subcat;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSharable_url() {
        return sharable_url;
    }

    public void setSharable_url(String sharable_url) {
        this.sharable_url = sharable_url;
    }

    public String getQuote_video() {
        return quote_video;
    }

    public void setQuote_video(String quote_video) {
        this.quote_video = quote_video;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTo_id() {
        return to_id;
    }

    public void setTo_id(String to_id) {
        this.to_id = to_id;
    }

    public String getQuote_id() {
        return quote_id;
    }

    public void setQuote_id(String quote_id) {
        this.quote_id = quote_id;
    }

    public int getAllow_call() {
        return allow_call;
    }

    public void setAllow_call(int allow_call) {
        this.allow_call = allow_call;
    }

    /**
     * This setter and all the ones below have no matching getter, so their values cannot be read
     * back through this class.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public void setPprice(String pprice) {
        this.pprice = pprice;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setFromReceived(boolean fromReceived) {
        this.fromReceived = fromReceived;
    }
}
