package online.ixdenex.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's TextView, used in layouts as online.ixdenex.Views.LmkTextView.
 */
public class LmkTextView extends TextView {

    public LmkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
