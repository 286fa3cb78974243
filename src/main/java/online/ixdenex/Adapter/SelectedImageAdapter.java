/*
 * Shows locally picked image files in a draggable list and marks the first one with a cover label.
 * convert loads each File with Picasso, showing the placeholder drawable both while loading and on
 * error. getArrayList returns the list passed to the constructor.
 */
package online.ixdenex.Adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import online.ixdenex.R;

public class SelectedImageAdapter extends BaseItemDraggableAdapter<File ,BaseViewHolder>{

    private Activity activity;
    private ArrayList<File> data;

    public SelectedImageAdapter(Activity activity, ArrayList data) {

        super(R.layout.adapter_selected_image_list,data);
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, File item) {

        ImageView image = (ImageView) helper.getView(R.id.productimage1);
        LinearLayout coverlyt = (LinearLayout) helper.getView(R.id.coverlyt);


        // The position comes from indexOf, which uses equals, so a File listed twice counts only
        // at its first occurrence. The cover label follows whichever file sits first in data.
        if (data.indexOf(item) == 0) {
            coverlyt.setVisibility(View.VISIBLE);
        } else {
            coverlyt.setVisibility(View.GONE);
        }

        // mContext is the context held by the base adapter.
        Picasso.with(mContext).load(item).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(image);
    }

    public ArrayList<File> getArrayList(){
        return data;
    }
}
