/*
 * Same draggable selected-image list, but each ImageModel is either a local file or a remote URL.
 * The item at index 0 of data gets the cover label. Picasso loads the file or the URL according to
 * isFile, with the placeholder drawable used while loading and on error. getArrayList returns the
 * list passed to the constructor.
 */
package online.ixdenex.Adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import online.ixdenex.Model.ImageModel;
import online.ixdenex.R;

public class SelectedImageAdapterNew extends BaseItemDraggableAdapter<ImageModel ,BaseViewHolder> {

    private Activity activity;
    private ArrayList<ImageModel> data;


    public SelectedImageAdapterNew(Activity activity, ArrayList data) {

        super(R.layout.adapter_selected_image_list,data);
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, ImageModel item) {

        ImageView image = (ImageView) helper.getView(R.id.productimage1);
        LinearLayout coverlyt = (LinearLayout) helper.getView(R.id.coverlyt);

        // indexOf relies on ImageModel's equals, so a duplicate entry counts only at its first
        // occurrence.
        if (data.indexOf(item) == 0) {
            coverlyt.setVisibility(View.VISIBLE);
        } else {
            coverlyt.setVisibility(View.GONE);
        }

        // isFile decides which getter is read, and the file and the URL go through separate
        // Picasso load overloads.
        if (item.isFile()){
            Picasso.with(mContext).load(item.getFile()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(image);
        }else {
            Picasso.with(mContext).load(item.getUrl()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(image);
        }

    }

    public ArrayList<ImageModel> getArrayList(){
        return data;
    }
}
