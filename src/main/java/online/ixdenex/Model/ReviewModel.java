/*
 * A plain holder for one review, filled through setters after the empty constructor. Every field
 * is a String.
 */
package online.ixdenex.Model;

/**
 * One review of an ad. create_time is in seconds.
 */
public class ReviewModel {
    private String user_name;
    /**
     * The rating is kept as text, so callers must parse it before comparing or averaging.
     */
    private String rating;
    private String comment;
    private String profile_photo;
    /**
     * The time is kept as text, so callers convert it before formatting.
     */
    private String create_time;
    private String id;
    private String post_id;
    private String created_by;
    private String status;

    public ReviewModel() {
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getProfile_photo() {
        return profile_photo;
    }

    public void setProfile_photo(String profile_photo) {
        this.profile_photo = profile_photo;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * This setter and the ones below have no getters, so their values cannot be read back.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
