/*
 * Binds advert cards for the hdlist layout from AdListModel items. Each card shows the name, the
 * price or a contact label, the favourite icon, featured styling, the sold label and a thumbnail
 * sized from the width and height in its file name. The adapter keeps no state of its own beyond
 * the context. Only the favourite area is registered for child clicks, so favourite taps reach the
 * adapter's child-click listener.
 */
package online.ixdenex.Adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

public class HdListAdapter extends BaseQuickAdapter<AdListModel, BaseViewHolder>
        implements Constants {

    private Context mContext;

    public HdListAdapter(Context mContext, List<AdListModel> items) {
        super(R.layout.recyclerview_items_hdlist, items);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, AdListModel item) {
        LmkTextView productname = helper.getView(R.id.productname);
        LmkTextView productprice = helper.getView(R.id.productprice);
        SimpleDraweeView productimage = helper.getView(R.id.productimage);
        ImageView wishicon = helper.getView(R.id.wish_icon);
        ImageView wishicon_filled = helper.getView(R.id.wish_icon_filled);
        RelativeLayout favLyt = helper.getView(R.id.fav_lyt);
        LinearLayout mainlyt = helper.getView(R.id.mainlyt);
        LmkTextView featued_tv = helper.getView(R.id.featured_tv);
        LmkTextView sold_tv = helper.getView(R.id.sold_tv);

        productname.setText(item.getProductName());

        // Only the exact string 0.00 becomes the contact label; other zero forms such as 0 keep
        // the currency symbol and a space before the value.
        if(item.getProductPrice()
                .equalsIgnoreCase("0.00")) {
            productprice.setText(
                    "Contact for price");
        } else {
            productprice
                    .setText(item.getCurrency_symbol()+" "+item.getProductPrice());
        }
        if (item.getFav()) {
            wishicon_filled.setVisibility(View.VISIBLE);
            wishicon.setVisibility(View.GONE);
        } else {
            wishicon_filled.setVisibility(View.GONE);
            wishicon.setVisibility(View.VISIBLE);
        }

        // Both branches set the background so a recycled row never keeps the previous item's
        // styling.
        if (item.getFeatured()) {
            featued_tv.setVisibility(View.VISIBLE);
            mainlyt.setBackground(
                    ContextCompat.getDrawable(mContext, R.drawable.ad_bg_featured));
        } else {
            featued_tv.setVisibility(View.GONE);
            mainlyt.setBackground(
                    ContextCompat.getDrawable(mContext, R.drawable.ad_bg));
        }

        if (item.getStatus() == 5) {
            sold_tv.setVisibility(View.VISIBLE);
        } else {
            sold_tv.setVisibility(View.GONE);
        }

        // The image name starts with "<width>_<height>", used for the aspect ratio
        float aspectRatio = 1f;
        String imageName = item.getImageUrl();
        String[] sizeParts = imageName.split("_");
        float width = 1f;
        float height = 1f;
        // Any parse failure leaves both sides at 1, so a name with no underscore gives ratio 1; a
        // name such as 600_400_a.jpg gives 1.5.
        try {
            width = Float.parseFloat(sizeParts[0]);
            height = Float.parseFloat(sizeParts[1]);
        } catch (Exception e) {
            width = 1f;
        }
        aspectRatio = width / height;
        // Ratios under 0.5, e.g. 300_800 giving 0.375, fall back to a square image.
        if (aspectRatio < 0.5) {
            aspectRatio = 1f;
        }
        Uri uri = Uri.parse(AppURL.IMAGE_THUMBS + item.getImageUrl());
        productimage.setAspectRatio(aspectRatio);
        // A new random colour from the mdcolor_400 array is chosen on each bind.
        productimage.setBackgroundColor(getRandomMaterialColor("400"));
        productimage.setImageURI(uri);

        helper.addOnClickListener(R.id.fav_lyt);
    }

    /**
     * Resolves the colour array by resource name at run time and returns gray when no mdcolor_
     * array with that suffix exists; the random index stays below the array length because
     * Math.random() is below 1.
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
