// Stand-in for FishBun: builder that opens the stand-in AlbumActivity; the picked image Uris come back under request code 27, extra "intent_path".
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

import java.util.ArrayList;

public final class FishBun {

    public static final int ALBUM_REQUEST_CODE = 27;
    public static final String INTENT_PATH = "intent_path";

    /** The options of the last startAlbum(), read by AlbumActivity. */
    static FishBun current;

    private final Activity activity;
    ImageAdapter imageAdapter;
    int maxCount = 10, minCount = 1, spanCount = 4;
    int barColor = 0xFF3F51B5, titleColor = Color.WHITE;
    ArrayList<Uri> selected = new ArrayList<>();
    boolean exceptGif, autoClose;
    String title = "Album", limitText = "Selection limit reached", nothingText = "Nothing selected";

    private FishBun(Activity activity) {
        this.activity = activity;
    }

    public static FishBun with(Activity activity) {
        return new FishBun(activity);
    }

    public FishBun setImageAdapter(ImageAdapter imageAdapter) {
        this.imageAdapter = imageAdapter;
        return this;
    }

    public FishBun setMaxCount(int count) {
        maxCount = count;
        return this;
    }

    public FishBun setMinCount(int count) {
        minCount = count;
        return this;
    }

    public FishBun setPickerSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    /**
     * The status bar color and light flag are ignored in this stub, while FishBun also applies
     * them to the status bar.
     */
    public FishBun setActionBarColor(int actionBarColor, int statusBarColor, boolean isStatusBarLight) {
        barColor = actionBarColor;
        return this;
    }

    public FishBun setActionBarTitleColor(int color) {
        titleColor = color;
        return this;
    }

    public FishBun setAlbumSpanCount(int portraitSpanCount, int landscapeSpanCount) {
        return this;
    }

    public FishBun setButtonInAlbumActivity(boolean isButton) {
        return this;
    }

    public FishBun setSelectedImages(ArrayList<Uri> selectedImages) {
        selected = selectedImages;
        return this;
    }

    /**
     * Ignored in this stub: no camera entry is offered, unlike FishBun with the camera enabled.
     */
    public FishBun setCamera(boolean isCamera) {
        return this;
    }

    public FishBun exceptGif(boolean exceptGif) {
        this.exceptGif = exceptGif;
        return this;
    }

    public FishBun setReachLimitAutomaticClose(boolean autoClose) {
        this.autoClose = autoClose;
        return this;
    }

    public FishBun setAllViewTitle(String allViewTitle) {
        return this;
    }

    public FishBun setActionBarTitle(String title) {
        this.title = title;
        return this;
    }

    public FishBun textOnImagesSelectionLimitReached(String text) {
        limitText = text;
        return this;
    }

    public FishBun textOnNothingSelected(String text) {
        nothingText = text;
        return this;
    }

    /**
     * Ignored in this stub: a tap always toggles the pick, and no detail view opens.
     */
    public FishBun setIsUseDetailView(boolean isUse) {
        return this;
    }

    public void startAlbum() {
        current = this;
        activity.startActivityForResult(new Intent(activity, AlbumActivity.class), ALBUM_REQUEST_CODE);
    }
}
