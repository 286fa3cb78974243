package online.ixdenex.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's Button, used in layouts as online.ixdenex.Views.LmkButton.
 */
public class LmkButton extends Button {

    public LmkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
