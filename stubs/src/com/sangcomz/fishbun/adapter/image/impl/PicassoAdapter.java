// Stand-in for FishBun: album thumbnails loaded with Picasso.
package com.sangcomz.fishbun.adapter.image.impl;

import android.net.Uri;
import android.widget.ImageView;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;
import com.squareup.picasso.Picasso;

public class PicassoAdapter implements ImageAdapter {
    @Override
    public void loadImage(ImageView target, Uri uri) {
        Picasso.with(target.getContext()).load(uri).fit().centerCrop().into(target);
    }
}
