/*
 * Shows a full-screen, swipeable gallery. onCreateView reads the image list from the arguments,
 * backs a ViewPager with an adapter that creates one ImageView per page, and keeps the counter
 * label in step through a page-change listener. The arguments must be set before the fragment is
 * shown, because newInstance passes none and onCreateView reads them without a check.
 */
package online.ixdenex.Views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import online.ixdenex.Model.PostImageSliderModel;
import online.ixdenex.R;

/**
 * Full-screen pager over an ad's images (argument "images", an ArrayList of PostImageSliderModel;
 * optional "position" to start at) with an "n of m" counter.
 */
public class SlideshowDialogFragment extends DialogFragment {

    private ArrayList<PostImageSliderModel> images;
    private TextView lblCount;

    public static SlideshowDialogFragment newInstance() {
        return new SlideshowDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme_Black_NoTitleBar_Fullscreen makes the dialog fill the screen with no title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_slideshow, container, false);
        images = (ArrayList<PostImageSliderModel>) getArguments().getSerializable("images");
        lblCount = v.findViewById(R.id.lbl_count);
        ViewPager pager = v.findViewById(R.id.slide_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built on demand; Picasso fetches each image asynchronously and fills
                // the view once it arrives, while the pager keeps only nearby pages attached.
                ImageView image = new ImageView(getActivity());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Picasso.with(getActivity()).load(images.get(position).getImageurl()).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Because instantiateItem returns the ImageView itself, destroyItem can remove it
                // directly and isViewFromObject can match it by identity.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCount(position);
            }
        });
        // The label is set directly here because onPageSelected does not fire for a page that is
        // already current, such as position 0 on a fresh pager.
        int position = getArguments().getInt("position", 0);
        pager.setCurrentItem(position, false);
        showCount(position);
        return v;
    }

    private void showCount(int position) {
        // Example: position 2 with five images shows "3 of 5". An empty list is skipped, which
        // would otherwise read "1 of 0".
        if (!images.isEmpty()) lblCount.setText((position + 1) + " of " + images.size());
    }
}
