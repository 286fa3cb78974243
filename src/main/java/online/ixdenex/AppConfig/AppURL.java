/*
 * Holds every server address as a string built once when the class loads. Callers pass these
 * constants to Volley requests, such as AppController's favourite, view and delete posts, the
 * category list, profile update and password reset. Image and share constants are bases that
 * callers append a file name or id to. The filter constants are form values, not addresses.
 */
package online.ixdenex.AppConfig;

/**
 * Every address the app calls, built from DOMAIN_NAME. DOMAIN_NAME is a setting (system property
 * "ixdenex.domain") that defaults to the API stand-in on this machine; it ends in "/".
 */
public class AppURL {

    /**
     * DOMAIN_NAME comes from System.getProperty, so it is not a compile-time constant. It is read
     * once, when AppURL is first touched. The property must be set before that, because later
     * changes are never seen by DOMAIN_NAME or by anything built from it.
     */
    public static final String DOMAIN_NAME = System.getProperty("ixdenex.domain", "http://127.0.0.1:8080/");
    /**
     * This must stay below DOMAIN_NAME because statics initialise in text order. Since DOMAIN_NAME
     * ends in "/", this is DOMAIN_NAME plus "api/", and URL_LOGIN, for example, becomes
     * DOMAIN_NAME followed by "api/login".
     */
    private static final String API = DOMAIN_NAME + "api/";

    // images and links
    public static final String IMAGE_THUMBS = DOMAIN_NAME + "uploads/thumbs/";
    /**
     * Bases end in "/" so a file name can be appended directly. EditProfileFragment stores
     * PROFILE_PHOTOS plus the server's profile_photo value as the user's picture address.
     */
    public static final String IMAGE_GALLERY = DOMAIN_NAME + "uploads/gallery/";
    public static final String PROFILE_PHOTOS = DOMAIN_NAME + "uploads/profile_photos/";
    public static final String AD_SHARE_LINK = DOMAIN_NAME + "index.php/en/ads/";

    // recent-posts filter: form key and its values
    public static final String FILTER_CATEGORY = "filter_category";
    public static final String HOME_Filter_Category_BuySell = "1";
    public static final String HOME_Filter_Category_Services = "2";
    public static final String HOME_Filter_Category_All = "0";

    /**
     * Browsing, detail, search, review and report endpoints. CategoriesFragment posts country_id
     * to URL_CATEGORY_LIST.
     */
    public static final String URL_APPCONFIG = API + "app_config";
    public static final String URL_LOCATION_LIST = API + "location_list";
    public static final String URL_CATEGORY_LIST = API + "category_list";
    public static final String URL_RECENT_POSTS = API + "recent_posts";
    public static final String URL_GET_POSTS_BY_CATEGORY_ID = API + "posts_by_category";
    public static final String URL_GET_POST_DETAILS = API + "post_details";
    public static final String URL_AD_DETAILS_BY_UNIQUE_ID = API + "ad_details_by_unique_id";
    public static final String URL_ADD_FAVOURITE = API + "add_favourite";
    public static final String URL_INCREASE_VIEW = API + "increase_view";
    public static final String URL_WISH_LIST = API + "wish_list";
    public static final String URL_SEARCH_BY_TAG = API + "search_by_tag";
    public static final String URL_SEARCH_BY_TAG_CATEGORY = API + "search_by_tag_category";
    public static final String URL_MULTI_SHARABLE_LINK = API + "multi_sharable_link";
    public static final String GET_RESULT_BY_SHARABLE_POSTS = API + "result_by_sharable_posts";
    public static final String URL_GET_REVIEWS = API + "reviews";
    public static final String URL_WRITE_REVIEW = API + "write_review";
    public static final String URL_SUBMIT_REPORT = API + "submit_report";
    public static final String URL_USER_PROFILE = API + "user_profile";

    /**
     * Account endpoints. EditProfileFragment posts user_id, token, names, mobile and gender to
     * URL_UPDATE_PROFILE, and ForgotPasswordFragment posts only email to URL_FORGOT_PASSWORD.
     */
    public static final String URL_LOGIN = API + "login";
    public static final String URL_REGISTER = API + "register";
    public static final String URL_REGISTER_SOCIAL = API + "register_social";
    public static final String URL_FORGOT_PASSWORD = API + "forgot_password";
    public static final String URL_UPDATE_PROFILE = API + "update_profile";
    public static final String URL_GET_PAGE_CONTENT = API + "page_content";

    /**
     * Endpoints for the user's own ads and plans. AppController.DeleteMyad posts user_id, token
     * and post_id to URL_DELETE_AD.
     */
    public static final String URL_ADD_POST = API + "add_post";
    public static final String URL_UPDATE_AD = API + "update_ad";
    public static final String URL_MY_ADS = API + "my_ads";
    public static final String URL_MY_AD_DETAILS = API + "my_ad_details";
    public static final String URL_MARK_AS_SOLD = API + "mark_as_sold";
    public static final String URL_MARK_AS_UNSOLD = API + "mark_as_unsold";
    public static final String URL_DELETE_AD = API + "delete_ad";
    public static final String URL_GET_PLANS = API + "plans";
    public static final String URL_MAKE_PAYMENT = API + "make_payment";

    /**
     * Chat and quote endpoints.
     */
    public static final String URL_CHAT_LIST = API + "chat_list";
    public static final String URL_CHAT_QUOTE_LIST = API + "chat_quote_list";
    public static final String URL_CHAT_DETAILS = API + "chat_details";
    public static final String URL_QUOTE_CHAT_DETAILS = API + "quote_chat_details";
    public static final String URL_SEND_MESSAGE = API + "send_message";
    public static final String URL_SEND_QUOATE_CHAT_MESSAGE = API + "send_quote_chat_message";
    public static final String URL_ADD_QUOTE = API + "add_quote";
    public static final String URL_RECEIVED_QUOTE = API + "received_quote";
    public static final String URL_REQUESTED_QUOTE = API + "requested_quote";
    public static final String URL_SHARABLE_QUOTE = API + "sharable_quote";
}
