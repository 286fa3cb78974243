/*
 * One slider entry: an image URL, an optional video URL and an isvideo flag telling which one
 * applies.
 */
package online.ixdenex.Model;

import java.io.Serializable;

public class PostImageSliderModel implements Serializable {

    String imageurl;
    String videourl;
    boolean isvideo;

    /**
     * Leaves both URLs null and isvideo false.
     */
    public PostImageSliderModel()
    {

    }

    /**
     * Argument order is image URL, video URL, then flag.
     */
    public PostImageSliderModel(String image, String videourl,boolean isvideo){
        imageurl = image;
        this.isvideo = isvideo;
        this.videourl = videourl;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public boolean isvideo() {
        return isvideo;
    }

    public void setIsvideo(boolean isvideo) {
        this.isvideo = isvideo;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }
}
