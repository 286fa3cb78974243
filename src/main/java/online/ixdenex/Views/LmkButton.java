package online.ixdenex.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's Button, used in layouts as online.ixdenex.Views.LmkButton.
 */
public class LmkButton extends Button {

    public LmkButton(Context context) {
        super(context);
    }

    public LmkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LmkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
