// Stand-in for FishBun: loads one album thumbnail into an ImageView.
package com.sangcomz.fishbun.adapter.image;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageAdapter {
    void loadImage(ImageView target, Uri uri);
}
