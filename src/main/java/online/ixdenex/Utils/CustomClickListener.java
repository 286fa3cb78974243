/*
 * Callback that receives a clicked view and its list position.
 */
package online.ixdenex.Utils;

import android.view.View;

public interface CustomClickListener {

    public void ItemClicked(View view, int pos);
}
