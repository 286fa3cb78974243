/*
 * Shows search suggestions, each row binding a search text and its category text from a
 * SearchModel, with no click handling of its own.
 */
package online.ixdenex.Adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import online.ixdenex.Model.SearchModel;
import online.ixdenex.R;
import online.ixdenex.Views.LmkTextView;

public class SearchListAdapter extends BaseQuickAdapter<SearchModel,BaseViewHolder> {

    private Context mContext;

    public SearchListAdapter(Context mContext, List<SearchModel> data) {
        super(R.layout.adapter_searchlist, data);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchModel item) {

        LmkTextView stext = (LmkTextView) helper.getView(R.id.searchtext);
        LmkTextView scat = (LmkTextView) helper.getView(R.id.categorycount);

        // Both texts are set on every bind, so a recycled row never shows the previous suggestion.
        stext.setText(item.getSearchtext());
        scat.setText(item.getCategorytext());

    }
}
