/*
 * Binds each suggestion string straight into one adapter_chat_suggestions row, where the item
 * itself is the displayed text; no click handling or other state is set here.
 */
package online.ixdenex.Adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import online.ixdenex.R;
import online.ixdenex.Views.LmkTextView;

public class ChatSuggestionsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private Context mContext;

    public ChatSuggestionsAdapter(Context context, List<String> items) {
        super(R.layout.adapter_chat_suggestions, items);
        this.mContext = context;
    }


    @Override
    protected void convert(BaseViewHolder helper, String item) {
        LmkTextView suggestion = helper.getView(R.id.suggestion_tv);
        suggestion.setText(item);
    }
}
