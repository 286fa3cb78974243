package online.ixdenex.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Decodes and scales images to fit inside a target size, keeping the aspect ratio.
 */
public class ScalingUtilities {

    /**
     * FIT: the whole image fits inside the target size.
     */
    public enum ScalingLogic {
        FIT
    }

    /**
     * Decodes with the largest sample size that keeps the image at least as large as needed to
     * fit dstWidth x dstHeight.
     */
    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight);
        return decode(path, options);
    }

    /**
     * Reads through a plain FileInputStream (BitmapFactory.decodeFile closes its own stream
     * through libcore, which the Robolectric host on JDK 17 cannot do); null if unreadable.
     */
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A new bitmap of the largest size with the source's aspect ratio that fits dstWidth x
     * dstHeight.
     */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        float srcAspect = (float) unscaledBitmap.getWidth() / unscaledBitmap.getHeight();
        float dstAspect = (float) dstWidth / dstHeight;
        Rect dstRect = srcAspect > dstAspect
                ? new Rect(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)))
                : new Rect(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
        Rect srcRect = new Rect(0, 0, unscaledBitmap.getWidth(), unscaledBitmap.getHeight());
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        new Canvas(scaledBitmap).drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        float srcAspect = (float) srcWidth / srcHeight;
        float dstAspect = (float) dstWidth / dstHeight;
        int sample = srcAspect > dstAspect ? srcWidth / dstWidth : srcHeight / dstHeight;
        return Math.max(1, sample);
    }
}
