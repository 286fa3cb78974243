/*
 * Binds advert rows for a RecyclerView through BaseQuickAdapter: convert fills each row from an
 * AdListModel, and taps on the favourite and tick areas are passed to the adapter's child-click
 * listener. When the adapter is built as sharable, the tick area lets the user mark adverts.
 * LoadAdByUniqueID then reads those marks from the same list the adapter displays and checks that
 * one to ten are marked. It posts their IDs to the server to get one shareable link. The result
 * comes back only through the ICallbacks passed in, and the list is redrawn once a reply has been
 * handled.
 */
package online.ixdenex.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import online.ixdenex.AppConfig.AppController;
import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.Constants;
import online.ixdenex.AppConfig.JSONObjectHandler;
import online.ixdenex.Model.AdListModel;
import online.ixdenex.R;
import online.ixdenex.Views.LmkTextView;

import org.json.JSONObject;

public class AdListAdapter extends BaseQuickAdapter<AdListModel, BaseViewHolder> implements Constants {

    /**
     * Same list object handed to the superclass, so the selection flags set on its models are what
     * LoadAdByUniqueID reads.
     */
    private List<AdListModel> posts;
    private Context mContext;
    /**
     * Decides whether the tick area is shown in every row; the two-argument constructor leaves it
     * false.
     */
    private Boolean mSharable = false;

    public AdListAdapter(Context mContext, List<AdListModel> items) {
        super(R.layout.adapter_adlist,items);
        posts = items;
        this.mContext = mContext;
    }

    public AdListAdapter(Context mContext, List<AdListModel> items, Boolean sharable) {
        super(R.layout.adapter_adlist,items);
        posts = items;
        this.mContext = mContext;
        mSharable = sharable;
    }

    /**
     * Runs on every bind, including recycled rows, so each branch below sets both the shown and
     * the hidden state of its views rather than relying on layout defaults.
     */
    @Override
    protected void convert(BaseViewHolder helper, AdListModel item) {
        LmkTextView productname = helper.getView(R.id.productname);
        LmkTextView productprice = helper.getView(R.id.productprice);
        SimpleDraweeView productimage = helper.getView(R.id.productimage);
        ImageView wishicon = helper.getView(R.id.wish_icon);
        ImageView wishicon_filled = helper.getView(R.id.wish_icon_filled);
        RelativeLayout favLyt = helper.getView(R.id.fav_lyt);
        LinearLayout mainlyt = helper.getView(R.id.mainlyt);
        LmkTextView locationtv = helper.getView(R.id.locationtv);
        LmkTextView featued_tv = helper.getView(R.id.featured_tv);
        LmkTextView sold_tv = helper.getView(R.id.sold_tv);
        RelativeLayout tickLyt = helper.getView(R.id.tick);
        ImageView tickicon = helper.getView(R.id.tick_icon);
        ImageView tickicon_filled = helper.getView(R.id.tick_icon_filled);

        productname.setText(item.getProductName());

        // Only the exact text 0.00 shows the contact label, since ignoring case does nothing for
        // digits; values such as 0 or 0.0 are shown as the currency symbol, a space and the value.
        if(item.getProductPrice()
                .equalsIgnoreCase("0.00")) {
            productprice.setText(
                    "Contact for price");
        } else {
            productprice
                    .setText(item.getCurrency_symbol()+" "+item.getProductPrice());
        }

        locationtv.setText(item.getLocation());
        // The tick area shows only in sharable mode, but the filled and empty tick icons below are
        // still set from isSelected, so the tick state is right whenever the area is visible.
        if (mSharable) {
            tickLyt.setVisibility(View.VISIBLE);
        } else {
            tickLyt.setVisibility(View.GONE);
        }
        if (item.isSelected()) {
            tickicon_filled.setVisibility(View.VISIBLE);
            tickicon.setVisibility(View.GONE);
        } else {
            tickicon_filled.setVisibility(View.GONE);
            tickicon.setVisibility(View.VISIBLE);
        }

        if (item.getFav()) {
            wishicon_filled.setVisibility(View.VISIBLE);
            wishicon.setVisibility(View.GONE);
        } else {
            wishicon_filled.setVisibility(View.GONE);
            wishicon.setVisibility(View.VISIBLE);
        }

        // Featured rows get the featured label and the ad_bg_featured background; the else branch
        // restores ad_bg so a recycled featured row does not keep it.
        if (item.getFeatured()) {
            featued_tv.setVisibility(View.VISIBLE);
            mainlyt.setBackground(
                    ContextCompat.getDrawable(mContext, R.drawable.ad_bg_featured));
        } else {
            featued_tv.setVisibility(View.GONE);
            mainlyt.setBackground(
                    ContextCompat.getDrawable(mContext, R.drawable.ad_bg));
        }

        // Only a status of exactly 5 shows the sold label.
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
        // If the name has no underscore or either part fails to parse, the catch leaves width and
        // height both at 1, giving a ratio of 1; a name such as 400_300_x.jpg gives 400/300, about
        // 1.33.
        try {
            width = Float.parseFloat(sizeParts[0]);
            height = Float.parseFloat(sizeParts[1]);
        } catch (Exception e) {
            width = 1f;
        }
        aspectRatio = width / height;
        // Images more than twice as tall as wide, e.g. 200_500 giving 0.4, are drawn square
        // instead.
        if (aspectRatio < 0.5) {
            aspectRatio = 1f;
        }
        Uri uri = Uri.parse(AppURL.IMAGE_THUMBS + item.getImageUrl());
        productimage.setAspectRatio(aspectRatio);
        // A new random colour is picked on every bind, so the colour behind the same image can
        // change each time the row is rebound.
        productimage.setBackgroundColor(getRandomMaterialColor("400"));
        productimage.setImageURI(uri);

        // Taps on these child views go to the adapter's item-child-click listener rather than
        // being handled here.
        helper.addOnClickListener(R.id.fav_lyt);
        helper.addOnClickListener(R.id.tick);


    }

    /**
     * Looks up the array resource named mdcolor_ plus the suffix, e.g. mdcolor_400, by name at run
     * time; if no such array exists the identifier is 0 and gray is returned. Math.random() is
     * below 1, so the index runs from 0 to length minus 1, and the TypedArray is recycled once the
     * colour is read.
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

    /**
     * Result channel for LoadAdByUniqueID: onResponse carries the link, a success flag and the
     * server message; onError carries network failures and replies that cannot be parsed.
     */
    public interface ICallbacks {
        void onResponse(String response, Boolean status, String msg);

        void onError(VolleyError error);
    }

    /**
     * Walks every post in list order and joins the unique IDs of selected ones with commas, e.g.
     * selected A and C give "A,C". With none or more than ten selected, no request is sent, the
     * same dialog text is shown in both cases and neither callback is called.
     */
    public void LoadAdByUniqueID(ICallbacks responses) {
        String postIDs = "";
        int selectedCnt = 0;
        for (int k = 0; k < posts.size(); k++) {
            AdListModel model = posts.get(k);
            if (model.isSelected()) {
                selectedCnt += 1;
                if (selectedCnt == 1) {
                    postIDs += model.getUnique_id();
                } else {
                    postIDs += "," + model.getUnique_id();
                }
            }
        }

        if (selectedCnt == 0) {
            // Build an AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Set a message for alert dialog
            String message = "Select up to maximum 10 adverts and then click on share";
            builder.setMessage(message);
            // On click listener for dialog buttons
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.cancel();
                            break;
                    }
                }
            };

            // Not cancelable, so the dialog closes only through the Ok button, whose listener
            // cancels it.
            builder.setCancelable(false);
            // Set the alert dialog positive button
            builder.setPositiveButton("Ok", dialogClickListener);
            // Finally, make the alert dialog using builder
            AlertDialog dialog = builder.create();
            // Display the alert dialog on app interface
            dialog.show();
        } else if (selectedCnt > 10) {
            // Build an AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Set a message for alert dialog
            String message = "Select up to maximum 10 adverts and then click on share";
            builder.setMessage(message);
            // On click listener for dialog buttons
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.cancel();
                            break;

                    }
                }
            };

            builder.setCancelable(false);
            // Set the alert dialog positive button
            builder.setPositiveButton("Ok", dialogClickListener);
            // Finally, make the alert dialog using builder
            AlertDialog dialog = builder.create();
            // Display the alert dialog on app interface
            dialog.show();
        } else {
            // Copied into a final local so the anonymous getParams override can read it.
            final String finalPostIDs = postIDs;
            Log.e("TAG", AppURL.URL_MULTI_SHARABLE_LINK);
            StringRequest strReq = new StringRequest(Request.Method.POST, AppURL.URL_MULTI_SHARABLE_LINK, new Response.Listener<String>() {
                @Override
                public void onResponse(String Response) {
                    Log.e("response", Response);
                    try {
                        JSONObject jsonObj = new JSONObject(Response);
                        // Status 200 hands over the link; any other status hands over an empty link
                        // with the server's message, and a body that fails to parse calls onError.
                        if (JSONObjectHandler.getInt(jsonObj, "status") == 200) {
                            String sharablelink = JSONObjectHandler.getString(jsonObj, "sharable_url");
                            responses.onResponse(sharablelink, true, "");
                        } else {
                            responses.onResponse("", false, JSONObjectHandler.getString(jsonObj, "message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        responses.onError(new VolleyError(e));
                    }
                    // Runs after the callback on success, on a server-side failure status and on a
                    // parse failure alike, but not on the network-error path below.
                    notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error1111", String.valueOf(error.getMessage()));
                    responses.onError(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> mHashMapPostParam = new HashMap<>();
                    // The action value names the operation, and posts_unique_ids carries the
                    // comma-joined list built above.
                    mHashMapPostParam.put("action", "sharable_posts_link");
                    mHashMapPostParam.put("posts_unique_ids", finalPostIDs);
                    Log.e("PostParam", mHashMapPostParam.toString());
                    return mHashMapPostParam;
                }
            };
            // Queued on the app-wide AppController queue under getSearchable_TAG; the listeners
            // run later, so this method returns before any callback fires.
            AppController.getInstance().addToRequestQueue(strReq, "getSearchable_TAG");
        }
    }
}
