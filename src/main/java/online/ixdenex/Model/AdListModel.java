/*
 * A plain mutable holder for ad data. The nine-argument constructor fills what a list card shows;
 * every other field stays null until its setter is called. Getters and setters only read and write
 * fields, with no checks or conversions.
 */
package online.ixdenex.Model;

/**
 * One ad card in the lists, and the fields of the user's own ad that the edit screen needs.
 * fav, featured and selected start false.
 */
public class AdListModel {
    /**
     * In cards built by WishListFragment.addAds this is the title with Java escapes already
     * undone.
     */
    private String productName;
    private String productPrice;
    /**
     * Filled from the list's cover_image field by the constructor. It is separate from cover_image
     * below, which only setCover_image fills.
     */
    private String imageUrl;
    private String productId;
    /**
     * The single place name that addAds picks from area, city, state or country.
     */
    private String location;
    private String currency_symbol;
    /**
     * Neither this nor viewcnt has a constructor argument; both are null unless their setters are
     * called.
     */
    private String unique_id;
    private String viewcnt;
    /**
     * True when the server's is_liked was non-zero.
     */
    private boolean fav;
    /**
     * True when the server's featured was non-zero.
     */
    private boolean featured;
    /**
     * No constructor sets this; it starts false and only setSelected changes it.
     */
    private boolean selected;
    /**
     * The server's integer status, stored as received.
     */
    private int status;
    /**
     * This field and the ones below up to country_id hold edit-screen data. All are Strings, even
     * the ids and coordinates, and none is set by a constructor.
     */
    private String parentcat;
    private String childcat;
    private String city;
    private String address;
    private String tags;
    private String description;
    private String phone_no;
    private String contact_for_price;
    private String hide_phone;
    private String hide_email;
    private String hide_address;
    /**
     * Distinct from imageUrl: the constructor fills imageUrl, while this is filled only by
     * setCover_image.
     */
    private String cover_image;
    private String gallery;
    private String video_url;
    private String latitude;
    /**
     * Latitude and longitude are kept as text, so callers parse them before doing any arithmetic.
     */
    private String longitude;
    private String parent_category;
    private String category;
    private String ward_id;
    private String area_id;
    private String region_id;
    private String county_id;
    private String country_id;

    /**
     * Leaves every String null, every boolean false and status 0.
     */
    public AdListModel() {
    }

    /**
     * The argument order differs from the field order: fav comes before productId and location,
     * and currency_symbol is last. With this many Strings in a row, a swapped argument still
     * compiles.
     */
    public AdListModel(String productName, String productPrice, String imageUrl, boolean fav, String productId,
                       String location, boolean featured, int status, String currency_symbol) {
        this.productName = productName;
        this.productPrice = productPrice;
        this.imageUrl = imageUrl;
        this.fav = fav;
        this.productId = productId;
        this.location = location;
        this.featured = featured;
        this.status = status;
        this.currency_symbol = currency_symbol;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getViewcnt() {
        return viewcnt;
    }

    public void setViewcnt(String viewcnt) {
        this.viewcnt = viewcnt;
    }

    /**
     * Named with get rather than is, unlike isSelected.
     */
    public boolean getFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public boolean getFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any integer is accepted; no range is checked here.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getParentcat() {
        return parentcat;
    }

    public void setParentcat(String parentcat) {
        this.parentcat = parentcat;
    }

    public String getChildcat() {
        return childcat;
    }

    public void setChildcat(String childcat) {
        this.childcat = childcat;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public String getContact_for_price() {
        return contact_for_price;
    }

    public void setContact_for_price(String contact_for_price) {
        this.contact_for_price = contact_for_price;
    }

    public String getHide_phone() {
        return hide_phone;
    }

    public void setHide_phone(String hide_phone) {
        this.hide_phone = hide_phone;
    }

    public String getHide_email() {
        return hide_email;
    }

    public void setHide_email(String hide_email) {
        this.hide_email = hide_email;
    }

    public String getHide_address() {
        return hide_address;
    }

    public void setHide_address(String hide_address) {
        this.hide_address = hide_address;
    }

    public String getCover_image() {
        return cover_image;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public String getGallery() {
        return gallery;
    }

    public void setGallery(String gallery) {
        this.gallery = gallery;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getParent_category() {
        return parent_category;
    }

    public void setParent_category(String parent_category) {
        this.parent_category = parent_category;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getWard_id() {
        return ward_id;
    }

    public void setWard_id(String ward_id) {
        this.ward_id = ward_id;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getCounty_id() {
        return county_id;
    }

    public void setCounty_id(String county_id) {
        this.county_id = county_id;
    }

    /**
     * The country id is held as a String, unlike the int status.
     */
    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }
}
