/*
 * Pages through a list of post media in a ViewPager, one inflated slide per item. instantiateItem
 * builds the slide, shows a play button over entries flagged as video, loads the image URL and
 * adds the slide to the pager. The slide view itself is the page key, so isViewFromObject matches
 * by equality and destroyItem removes that same view. The page count is the list size, read on
 * each call.
 */
package online.ixdenex.Adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import online.ixdenex.Model.PostImageSliderModel;
import online.ixdenex.R;

public class PostImageSlider extends PagerAdapter {

    private ArrayList<PostImageSliderModel> images;
    private LayoutInflater inflater;
    /**
     * Kept as the Activity so its resources can be read for the background colour.
     */
    private Activity mContext;

    public PostImageSlider(Activity context, ArrayList<PostImageSliderModel> images) {
        mContext = context;
        this.images=images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {

        View myImageLayout = inflater.inflate(R.layout.slide_post_detail, view, false);
        SimpleDraweeView myImage = (SimpleDraweeView) myImageLayout.findViewById(R.id.sliderimage);
        ImageView playBtn = (ImageView) myImageLayout.findViewById(R.id.play_button);


        PostImageSliderModel postImageSliderModel = images.get(position);

        // Visibility is set in both cases so the result doesn't depend on the layout's default for
        // the play button.
        if (postImageSliderModel.isvideo()){
            playBtn.setVisibility(View.VISIBLE);
        }else {
            playBtn.setVisibility(View.GONE);
        }

        myImage.setImageURI(Uri.parse(postImageSliderModel.getImageurl()));

        myImage.setBackgroundColor(getRandomMaterialColor("400"));

        // The slide is added to the container before it is returned; the pager later passes the
        // returned object back to destroyItem for removal.
        view.addView(myImageLayout, 0);
        return myImageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Same lookup as the ad list: a random entry of the "mdcolor_" + typeColor array, or gray when
     * the array is absent or the entry isn't a colour.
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
