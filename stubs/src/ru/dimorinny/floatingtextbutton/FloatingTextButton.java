// Stand-in for FloatingTextButton: a raised pill-shaped button showing its title (app:floating_title or android:text).
package ru.dimorinny.floatingtextbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class FloatingTextButton extends TextView {

    public FloatingTextButton(Context context) {
        this(context, null);
    }

    public FloatingTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only app:floating_title is read here; the library also takes attributes such as
        // floating_background_color and floating_title_color, which this stub ignores for a fixed
        // color.
        int titleAttr = getResources().getIdentifier("floating_title", "attr", context.getPackageName());
        if (attrs != null && titleAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{titleAttr});
            CharSequence title = a.getText(0);
            a.recycle();
            if (title != null) {
                setText(title);
            }
        }
        float dp = getResources().getDisplayMetrics().density;
        setPadding((int) (20 * dp), (int) (12 * dp), (int) (20 * dp), (int) (12 * dp));
        setGravity(Gravity.CENTER);
        setClickable(true);
        setElevation(6 * dp);
        if (getBackground() == null) {
            GradientDrawable pill = new GradientDrawable();
            pill.setColor(0xFF745EAF);
            pill.setCornerRadius(100 * dp);
            setBackground(pill);
            setTextColor(Color.WHITE);
        }
    }
}
