/*
 * Binds each of the user's own ads into a row: name, price after the currency symbol, view count,
 * featured badge and background, a sold label and a thumbnail. The thumbnail's aspect ratio is
 * read from the image file name. convert runs once per bound row, and getRandomMaterialColor
 * supplies a background colour for the thumbnail. Taps on the trash, edit and sold-label views are
 * registered as child clicks, so the hosting screen handles them through the adapter's item-child
 * click listener.
 */
package online.ixdenex.Adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.Constants;
import online.ixdenex.Model.AdListModel;
import online.ixdenex.R;
import online.ixdenex.Views.LmkTextView;

public class MyAdListAdapter extends BaseQuickAdapter<AdListModel,BaseViewHolder> implements Constants {

    /**
     * Used to load the background drawables and the colour array; the constructor stores it.
     */
    private Context mContext;

    public MyAdListAdapter(Context mContext, List<AdListModel> data) {
        super(R.layout.adapter_myadlist, data);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, AdListModel item) {

        LmkTextView productName = (LmkTextView) helper.getView(R.id.productname);
        LmkTextView productPrice = (LmkTextView) helper.getView(R.id.productprice);
        SimpleDraweeView productImg = (SimpleDraweeView) helper.getView(R.id.productimage);
        LmkTextView soldtxt = (LmkTextView) helper.getView(R.id.mark_soldtv);
        LmkTextView viewcnt = (LmkTextView) helper.getView(R.id.viewcnt);
        ImageView editbtn = (ImageView) helper.getView(R.id.edit_icon);
        ImageView trashbtn = (ImageView) helper.getView(R.id.trash_icon);
        LinearLayout mainlyt = (LinearLayout) helper.getView(R.id.mainlyt);
        LmkTextView ads_fearured_txt = (LmkTextView) helper.getView(R.id.featured_tv);

        productName.setText(item.getProductName());
        productPrice.setText(item.getCurrency_symbol()+" "+item.getProductPrice());
        viewcnt.setText(item.getViewcnt());

        // image name starts with "<width>_<height>"
        String image_size[] = item.getImageUrl().split("_");

        float width1;
        float height1 = 1f;

        // Any parse failure leaves a 1:1 ratio. A name with no underscore fails on the first part
        // while height1 is still 1f. A valid width with a bad or missing height resets width1 to
        // 1f. For "800_600_x.jpg" the ratio is 800/600 ≈ 1.33.
        try {
            width1 = Float.parseFloat(image_size[0]);
            height1 = Float.parseFloat(image_size[1]);

        }catch (Exception e){
            width1 = 1f;
        }

        //Calculate your new aspect ratio
        float newaspectRatio = width1 / height1;

        // Images more than twice as tall as wide are shown square instead; for "300_800_x.jpg" the
        // ratio 0.375 becomes 1.
        if (newaspectRatio <  (1./2)) { // if aspect ratio is less than 1/2
            newaspectRatio = 1f;
        }


        // Both branches set visibility and background because rows are recycled and would
        // otherwise keep the previous ad's state.
        if (item.getFeatured()) {

            ads_fearured_txt.setVisibility(View.VISIBLE);
            mainlyt.setBackground(ContextCompat.getDrawable(mContext,R.drawable.ad_bg_featured));

         } else {

            ads_fearured_txt.setVisibility(View.GONE);
            mainlyt.setBackground(ContextCompat.getDrawable(mContext,R.drawable.ad_bg));

        }


        // Status 5 shows the SOLD label in one colour; any other status offers the mark-as-sold
        // action in another. The label stays enabled in both cases, so its click still reaches the
        // host.
        if (item.getStatus()==5){
            soldtxt.setText("SOLD");
            soldtxt.setTextColor(Color.parseColor("#AF0A0A"));
            soldtxt.setEnabled(true);
        }else {
            soldtxt.setText("MARK AS SOLD");
            soldtxt.setTextColor(Color.parseColor("#8366ea"));
            soldtxt.setEnabled(true);
        }

        Uri uri = Uri.parse(AppURL.IMAGE_THUMBS+item.getImageUrl());
        productImg.setAspectRatio(newaspectRatio);
        // The random colour fills the view behind the image while the thumbnail loads.
        productImg.setBackgroundColor(getRandomMaterialColor("400"));
        productImg.setImageURI(uri);

        helper.addOnClickListener(R.id.trash_icon);
        helper.addOnClickListener(R.id.edit_icon);
        helper.addOnClickListener(R.id.mark_soldtv);

    }

    /**
     * Looks up the array resource named "mdcolor_" plus typeColor, so "400" resolves to
     * mdcolor_400, and returns a random entry from it. If no such array exists, or the chosen
     * entry isn't a colour, it returns gray. The TypedArray is recycled after the single read.
     */
    public int getRandomMaterialColor(String typeColor) {
        int returnColor = Color.GRAY;
        int arrayId = mContext.getResources().getIdentifier("mdcolor_" + typeColor, "array", mContext.getPackageName());

        if (arrayId != 0) {
            TypedArray colors = mContext.getResources().obtainTypedArray(arrayId);
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.GRAY);
            colors.recycle();
        }
        return returnColor;
    }
}
