/*
 * Lists chat conversations and filters them by user name. convert fills each row with the user,
 * product, last message, relative time and the user's initial. getFilter builds a Filter that
 * computes the matching subset of the full list and hands it to the adapter with setNewData. The
 * full list stays in chatList, so an empty query restores every row.
 */
package online.ixdenex.Adapter;

import android.content.Context;
import android.net.Uri;
import android.widget.Filter;
import android.widget.Filterable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import online.ixdenex.AppConfig.AppURL;
import online.ixdenex.AppConfig.Constants;
import online.ixdenex.Model.ChatListModel;
import online.ixdenex.R;
import online.ixdenex.Utils.Utils;
import online.ixdenex.Views.LmkTextView;

public class ChatListAdapter extends BaseQuickAdapter<ChatListModel, BaseViewHolder>
        implements Constants, Filterable {

    /**
     * Starts as the same list as chatList; after a non-empty query it points to a new list holding
     * only the matches.
     */
    private ArrayList<ChatListModel> chatListFiltered;
    private ArrayList<ChatListModel> chatList;

    public ChatListAdapter(Context mContext, ArrayList<ChatListModel> list) {
        super(R.layout.chat_row, list);
        // Assigns the context field inherited from BaseQuickAdapter, as this class declares none.
        this.mContext = mContext;
        chatListFiltered = list;
        chatList = list;
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatListModel item) {
        LmkTextView user_name = helper.getView(R.id.user_name);
        LmkTextView last_msg = helper.getView(R.id.last_msg);
        LmkTextView first_ltr_lyt = helper.getView(R.id.first_ltr_lyt);
        SimpleDraweeView profilePic = helper.getView(R.id.profile_pic);
        LmkTextView timestamp = helper.getView(R.id.timestamp);
        SimpleDraweeView prodpic = helper.getView(R.id.prod_pic);
        LmkTextView prod_name = helper.getView(R.id.prod_name);

        user_name.setText(item.getUsername());
        prod_name.setText(item.getProdname());
        last_msg.setText(item.getLastmsg());
        // The stored time must be a numeric string, or parseLong throws while the row is bound.
        timestamp.setText(Utils.getTimeAgo(Long.parseLong(item.getmTime())));
        profilePic.setColorFilter(item.getColor());
        // First character of the user name in upper case, e.g. a name starting with k shows K; an
        // empty name throws here.
        first_ltr_lyt.setText(item.getUsername().substring(0, 1).toUpperCase());
        prodpic.setImageURI(
                Uri.parse(AppURL.IMAGE_THUMBS + item.getImageurl()));
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Runs off the main thread. Each query filters the full chatList, not the previous
                // result, so both narrowing and widening a query work.
                if (charString.isEmpty()) {
                    chatListFiltered = chatList;
                } else {
                    ArrayList<ChatListModel> filteredList = new ArrayList<>();
                    for (ChatListModel row : chatList) {
                        // case-insensitive match on the user name
                        if (row.getUsername().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    chatListFiltered = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = chatListFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                chatListFiltered = (ArrayList<ChatListModel>) filterResults.values;
                // Replaces the adapter's data with the result on the main thread, so later binds
                // and positions refer to the filtered list.
                setNewData(chatListFiltered);
            }
        };
    }
}
