/*
 * Draws a count badge: setCount stores the text and decides whether anything is drawn, then
 * invalidates so draw runs again. draw sizes the circle from the current bounds and centres the
 * text in it, so the badge scales with whatever bounds the host gives it.
 */
package online.ixdenex.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A red circle with the count in white, drawn in the top right corner of its bounds. Nothing is
 * drawn for an empty count or "0".
 */
public class BadgeDrawable extends Drawable {

    private final Paint mBadgePaint;
    private final Paint mTextPaint;
    private final Rect mTxtRect = new Rect();
    private String mCount = "";
    private boolean mWillDraw;

    public BadgeDrawable(Context context) {
        // scaledDensity applies the user's font-size setting as well as screen density, so the
        // text is 12sp.
        float textSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;

        mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgePaint.setColor(Color.RED);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mWillDraw) {
            return;
        }
        Rect bounds = getBounds();
        // Example: 48x48 bounds give radius 48/4 + 5 = 17; the centre lands 12 px in from the
        // right and top edges, so the circle pokes 5 px past both.
        float radius = Math.max(bounds.width(), bounds.height()) / 4F + 5;
        float centerX = bounds.right - radius + 5;
        float centerY = bounds.top + radius - 5;
        canvas.drawCircle(centerX, centerY, radius, mBadgePaint);

        // The baseline sits half the measured text height below the centre, which puts the glyphs
        // roughly in the middle of the circle; CENTER alignment handles the horizontal.
        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
        float textHeight = mTxtRect.bottom - mTxtRect.top;
        canvas.drawText(mCount, centerX, centerY + (textHeight / 2F), mTextPaint);
    }

    public void setCount(String count) {
        // Null is stored as empty so draw can measure mCount without a null check.
        mCount = count == null ? "" : count;
        mWillDraw = !mCount.isEmpty() && !mCount.equals("0");
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
