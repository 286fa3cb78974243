/*
 * Shows chat messages in two bubble layouts: each ChatModel's item type picks the layout, 1 for
 * the left bubble and 2 for the right, and convert fills the same message and time fields in
 * either.
 */
package online.ixdenex.Adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import online.ixdenex.Model.ChatModel;
import online.ixdenex.R;

public class ChatAdapter extends BaseMultiItemQuickAdapter<ChatModel, BaseViewHolder> {

    public ChatAdapter(Context context, List<ChatModel> models) {
        super(models);
        addItemType(1, R.layout.chat_left_bubble);
        addItemType(2, R.layout.chat_right_bubble);
    }


    @Override
    protected void convert(BaseViewHolder helper, ChatModel item) {
        // Both cases bind the same way because only the registered layout differs; any other type
        // matches no case and is left unbound.
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.textViewMessage, item.getmText());
                helper.setText(R.id.textViewTime, item.getmTime());
                break;
            case 2:
                helper.setText(R.id.textViewMessage, item.getmText());
                helper.setText(R.id.textViewTime, item.getmTime());
                break;
        }
    }
}
