/*
 * Binds quote requests into list rows: title, message, optional location and phone, subcategory,
 * an optional video image and action buttons. Which actions appear depends on whether the quote's
 * user id matches the signed-in user id read from PrefManager. Button taps are registered as child
 * clicks for the hosting screen to handle.
 */
package online.ixdenex.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Model.Quote;
import online.ixdenex.R;
import online.ixdenex.Views.LmkTextView;

public class QuotesAdapater extends BaseQuickAdapter<Quote,BaseViewHolder> {

    private Context mContext;
    /**
     * Created once per adapter and read on every bind for the current user id.
     */
    private PrefManager prefManager;

    public QuotesAdapater(Context mContext, List<Quote> data) {
        super(R.layout.adapter_quote_list, data);
        this.mContext = mContext;
        prefManager=new PrefManager(mContext);
    }

    @Override
    protected void convert(BaseViewHolder helper, Quote item) {

        LmkTextView qtitle = helper.getView(R.id.qtitle);
        LmkTextView qmessage = helper.getView(R.id.qmessage);
        LmkTextView qlocation = helper.getView(R.id.qlocation);
        LmkTextView qcategories = helper.getView(R.id.qcategories);
        LmkTextView qmobile = helper.getView(R.id.qmobile);
        LinearLayout qmobilelyt = helper.getView(R.id.linear_mobile);
        ImageView quoteImage = helper.getView(R.id.view_videoImg);
        ImageView sharebtn = helper.getView(R.id.sharelyt);
        RelativeLayout quoteImagelyt = helper.getView(R.id.upload_videolyt);
        ImageView contactbtn = helper.getView(R.id.contactbtn);
        ImageView chatbtn = helper.getView(R.id.mesaagebtn);

        qtitle.setText(item.getTitle());
        qmessage.setText(item.getMessage());

        // Each optional view is set visible or gone in both branches, because recycled rows would
        // otherwise keep the previous quote's state.
        if (item.getLocation().length() != 0) {
            qlocation.setVisibility(View.VISIBLE);
            qlocation.setText(item.getLocation());
        } else {
            qlocation.setVisibility(View.GONE);
        }

        qcategories.setText(item.getSubcat());

        if (!item.getPhone().equals("")) {
            qmobilelyt.setVisibility(View.VISIBLE);
            qmobile.setText(item.getPhone());
        } else {
            qmobilelyt.setVisibility(View.GONE);
        }

        // For the owner's own quote, the share button appears only when a sharable URL exists, and
        // contact and chat are hidden.
        if (prefManager.getUserId().equalsIgnoreCase(item.getUser_id())) {

            if (!item.getSharable_url().equals("")) {
                sharebtn.setVisibility(View.VISIBLE);
                helper.addOnClickListener(R.id.sharelyt);
            } else {
                sharebtn.setVisibility(View.GONE);
            }

            contactbtn.setVisibility(View.GONE);
            chatbtn.setVisibility(View.GONE);
        } else {

            // For another user's quote, the contact button needs both allow_call equal to 1 and a
            // non-empty phone. Chat and share are always offered.
            if(item.getAllow_call() ==1 && !item.getPhone().equals("")) {
                contactbtn.setVisibility(View.VISIBLE);
                helper.addOnClickListener(R.id.contactbtn);
            }else {
                contactbtn.setVisibility(View.GONE);
            }

            chatbtn.setVisibility(View.VISIBLE);
            sharebtn.setVisibility(View.VISIBLE);

            helper.addOnClickListener(R.id.mesaagebtn);
            helper.addOnClickListener(R.id.sharelyt);
        }

        // The null test comes first, so the length and equals calls can't throw on a missing
        // value. When a value is present, Glide loads quote_video into the image view.
        if(item.getQuote_video() !=null && item.getQuote_video().length()!=0 && !item.getQuote_video().equals("")){

            quoteImagelyt.setVisibility(View.VISIBLE);

            Glide.with(mContext).load(item.getQuote_video())
                    .into(quoteImage);
            helper.addOnClickListener(R.id.contactbtn);

        }else {
            quoteImagelyt.setVisibility(View.GONE);
        }

        // Message and video-image taps are registered for every row, whichever branch ran above.
        helper.addOnClickListener(R.id.mesaagebtn);
        helper.addOnClickListener(R.id.view_videoImg);
    }
}
