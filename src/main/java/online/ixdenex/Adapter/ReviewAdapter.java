/*
 * Binds user reviews into rows with name, star rating, comment, profile photo and a formatted
 * posting time. convert loads the photo with Picasso when one is given. It formats the time
 * through the static getDateTimeFromTimeStamp helper.
 */
package online.ixdenex.Adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import online.ixdenex.Model.ReviewModel;
import online.ixdenex.R;
import online.ixdenex.Views.LmkTextView;

public class ReviewAdapter extends BaseQuickAdapter<ReviewModel,BaseViewHolder> {

    private Context mContext;

    public ReviewAdapter(Context context, List<ReviewModel> reviewModelList) {
        super(R.layout.adapter_review_list,reviewModelList);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ReviewModel item) {

        LmkTextView postusername = helper.getView(R.id.post_username);
        RatingBar postrating = helper.getView(R.id.post_rating);
        ImageView profileimg = helper.getView(R.id.profileimage);
        LmkTextView postcomments = helper.getView(R.id.post_comments);
        LmkTextView postdate = helper.getView(R.id.post_date);

        postusername.setText(item.getUser_name());
        // The rating arrives as a string; Float.valueOf throws NumberFormatException on a
        // non-numeric value.
        postrating.setRating(Float.valueOf(item.getRating()));
        postcomments.setText(item.getComment());

        // The literal "null" and an empty string both fall back to the default user icon. The same
        // icon is the placeholder while a real photo loads.
        if (!item.getProfile_photo().equals("null") && !item.getProfile_photo().equals("") && item.getProfile_photo().length()!=0) {
            Picasso.with(mContext).load(item.getProfile_photo()).placeholder(R.drawable.ic_user_icon).into(profileimg);
        }else {
            profileimg.setImageResource(R.drawable.ic_user_icon);
        }

        // create_time is in seconds and is scaled to milliseconds; "90" becomes 90000.
        postdate.setText(getDateTimeFromTimeStamp(Long.parseLong(item.getCreate_time()) * 1000L,"yyyy MMM dd hh:mm a"));

    }


    /**
     * Formats epoch milliseconds with the given pattern in UTC, so every device shows the same
     * clock time. Month names and AM/PM follow the default locale. A new formatter is made on each
     * call.
     */
    public static String getDateTimeFromTimeStamp(Long timeMillis, String format) {
        // format of the date
        SimpleDateFormat jdf = new SimpleDateFormat(format);
        jdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return jdf.format(new Date(timeMillis));
    }
}
