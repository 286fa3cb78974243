/*
 * Lists locations in one of two modes chosen by the type string. With checkContry, each row shows
 * a flag and a name. The adapter keeps one checked row in checkedPosition, taken first from the
 * country saved in PrefManager and then moved by row taps; getSelected returns that row's model.
 * With any other type, rows show only the name, plus the haschildiv icon for entries that have
 * children, and there is no selection.
 */
package online.ixdenex.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

import online.ixdenex.Helper.PrefManager;
import online.ixdenex.Model.LocationModel;
import online.ixdenex.R;
import online.ixdenex.Views.LmkTextView;

public class LocationAdapter extends BaseQuickAdapter<LocationModel, BaseViewHolder> {

    private Context mContext;
    /**
     * Index of the checked country row in locations, or -1 when no row is checked, in which case
     * getSelected returns null.
     */
    private int checkedPosition = -1;
    private List<LocationModel> locations;
    private String type;
    private PrefManager prefManager;

    public LocationAdapter(Context mContext, List<LocationModel> items, String type) {
        super(R.layout.adapter_location, items);
        this.mContext = mContext;
        locations = items;
        this.type = type;
        prefManager = new PrefManager(mContext);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocationModel item) {
        if (type.equals("checkContry")) {
            LinearLayout regionlyt = helper.getView(R.id.regionlyt);
            LmkTextView lname = helper.getView(R.id.lnametv);
            ImageView flagimage = helper.getView(R.id.lcontry_flag);
            ImageView haschildiv = helper.getView(R.id.haschildiv);
            ImageView hasselected = helper.getView(R.id.hasselected);
            haschildiv.setVisibility(View.GONE);

            try {
                // An exception while starting the flag load is printed, and the row still binds.
                Picasso.with(mContext).load(item.getLcontry_flag()).into(flagimage);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A row whose name matches the saved country claims checkedPosition when it is bound,
            // so the saved choice appears checked when the list is first shown.
            if (prefManager.getLocationContry().equals(item.getLname())) {
                hasselected.setVisibility(View.VISIBLE);
                checkedPosition = helper.getAdapterPosition();
            } else {
                hasselected.setVisibility(View.GONE);
            }

            // checkedPosition makes the final choice and overrides the saved-country check above;
            // -1 hides the tick.
            if (checkedPosition == -1) {
                hasselected.setVisibility(View.GONE);
            } else {
                if (checkedPosition == helper.getAdapterPosition()) {
                    hasselected.setVisibility(View.VISIBLE);
                } else {
                    hasselected.setVisibility(View.GONE);
                }
            }

            lname.setText(item.getLname());
            regionlyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the saved country stops the match above from taking the check back
                    // when rows rebind. The old row is refreshed to drop its tick before
                    // checkedPosition moves to the tapped row.
                    prefManager.clearLocationContry();
                    hasselected.setVisibility(View.VISIBLE);
                    if (checkedPosition != helper.getAdapterPosition()) {
                        notifyItemChanged(checkedPosition);
                        checkedPosition = helper.getAdapterPosition();
                    }
                }
            });

        } else {
            LmkTextView lname = helper.getView(R.id.lnametv);
            ImageView haschildiv = helper.getView(R.id.haschildiv);
            ImageView hasselected = helper.getView(R.id.hasselected);
            // Flag and tick are always hidden in this mode; only a hasChild value of 1 shows the
            // haschildiv icon.
            hasselected.setVisibility(View.GONE);
            ImageView flagimage = helper.getView(R.id.lcontry_flag);
            flagimage.setVisibility(View.GONE);

            lname.setText(item.getLname());
            if (item.getHasChild() == 1) {
                haschildiv.setVisibility(View.VISIBLE);
            } else {
                haschildiv.setVisibility(View.GONE);
            }
        }
    }

    public LocationModel getSelected() {
        if (checkedPosition != -1) {
            return locations.get(checkedPosition);
        }
        return null;
    }

    /**
     * Checks every row whose name equals the given one, and with duplicates the last match wins.
     * Only the newly checked rows are refreshed, not the row that was checked before.
     */
    public void setSelected(String name) {
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i).getLname().equals(name)) {
                checkedPosition = i;
                notifyItemChanged(checkedPosition);
            }
        }
    }
}
