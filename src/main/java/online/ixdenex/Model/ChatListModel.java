/*
 * Carries one chat list row: the quote it belongs to, the last message and its time, the other
 * user's name, email and id, the product name, price and post id, and an unread count. It has only
 * the default constructor, so every field starts null except color and is filled through setters.
 * It is Serializable, so a row can be handed on whole as an extra.
 */
package online.ixdenex.Model;

import android.graphics.Color;

import java.io.Serializable;

public class ChatListModel implements Serializable {

    private String quoteid;
    private String quotetitle;
    private String lastmsg;
    private String mTime;
    private String imageurl;
    private String username;
    private String useremail;
    private String uid;
    /**
     * An ARGB colour int, white until setColor is called.
     */
    private int color =Color.WHITE;
    private String prodname;
    private String pprice;
    private String postid;
    /**
     * Unread count kept as text, so a caller must parse it before comparing or adding.
     */
    private String totalunread;

    public String getPprice() {
        return pprice;
    }

    public void setPprice(String pprice) {
        this.pprice = pprice;
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getProdname() {
        return prodname;
    }

    public void setProdname(String prodname) {
        this.prodname = prodname;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Getter for mTime; the lower-case m after "get" follows the field name.
     */
    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLastmsg() {
        return lastmsg;
    }

    public void setLastmsg(String lastmsg) {
        this.lastmsg = lastmsg;
    }

    public  String getQuoteid()
    {
        return quoteid;
    }

    /**
     * Sets quoteid from qid; unlike the other setters the parameter name differs from the field.
     */
    public void setQuoteid(String qid)
    {
        quoteid  = qid;
    }

    public String getQuotetitle() {
        return quotetitle;
    }

    public void setQuotetitle(String quotetitle) {
        this.quotetitle = quotetitle;
    }

    public String getTotalunread() {
        return totalunread;
    }

    public void setTotalunread(String totalunread) {
        this.totalunread = totalunread;
    }

    public String getUseremail() {
        return useremail;
    }

    public void setUseremail(String useremail) {
        this.useremail = useremail;
    }
}
