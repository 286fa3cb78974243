package online.ixdenex.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's EditText, used in layouts as online.ixdenex.Views.LmkEditText.
 */
public class LmkEditText extends EditText {

    public LmkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
