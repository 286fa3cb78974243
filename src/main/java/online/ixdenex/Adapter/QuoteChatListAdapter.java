/*
 * Lists quote conversations and filters them by user name. Each row shows the other user's name,
 * the quote title, the last message and a relative time. chatList keeps the full list given at
 * construction and chatListFiltered the list currently shown. getFilter's Filter builds a match
 * list, and publishResults hands it to setNewData, which replaces the adapter's rows. An empty
 * query puts the full list back.
 */
package online.ixdenex.Adapter;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import online.ixdenex.AppConfig.Constants;
import online.ixdenex.Model.ChatListModel;
import online.ixdenex.R;
import online.ixdenex.Utils.Utils;
import online.ixdenex.Views.LmkTextView;

public class QuoteChatListAdapter extends BaseQuickAdapter<ChatListModel,BaseViewHolder> implements Constants, Filterable {

    private ArrayList<ChatListModel> chatListFiltered;
    private ArrayList<ChatListModel> chatList;

    public QuoteChatListAdapter(Context mContext, ArrayList<ChatListModel> items) {
        super(R.layout.chat_row, items);

        // mContext is the field inherited from the base adapter; it is set here because this class
        // declares none of its own.
        this.mContext=mContext;
        // Both fields start as the same list object passed in.
        this.chatListFiltered = items;
        this.chatList = items;

    }

    @Override
    protected void convert(BaseViewHolder helper, ChatListModel item) {

        LmkTextView username = (LmkTextView) helper.getView(R.id.user_name);
        LmkTextView lastmsg = (LmkTextView) helper.getView(R.id.last_msg);
        LmkTextView firstletterlyt = (LmkTextView) helper.getView(R.id.first_ltr_lyt);
        SimpleDraweeView profilepic = (SimpleDraweeView) helper.getView(R.id.profile_pic);
        LmkTextView timestamp = (LmkTextView) helper.getView(R.id.timestamp);
        SimpleDraweeView productpic = (SimpleDraweeView) helper.getView(R.id.prod_pic);
        LmkTextView productname = (LmkTextView) helper.getView(R.id.prod_name);

        username.setText(item.getUsername());

        // A quote title equal to the string "null", in any letter case, is shown as blank.
        if (item.getQuotetitle().equalsIgnoreCase("null")){
            productname.setText("");
        }else {
            productname.setText(item.getQuotetitle());
        }

        lastmsg.setText(item.getLastmsg());
        // mTime must be a numeric string; otherwise Long.parseLong throws NumberFormatException
        // and the bind fails.
        timestamp.setText(Utils.getTimeAgo(Long.parseLong(item.getmTime())));

    }


    @Override
    public Filter getFilter() {

        // A new Filter is returned on each call. By the Filter contract, performFiltering runs on
        // a worker thread and publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                if (charString.isEmpty()) {
                    chatListFiltered = chatList;
                } else {
                    ArrayList<ChatListModel> filteredList = new ArrayList<>();
                    // Matching is a case-insensitive substring test on user names only; query
                    // "Shop" matches user name "myshop01".
                    for (ChatListModel row : chatList) {

                        // match on user name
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
                // Takes the list from the results rather than the field, then replaces the adapter
                // data with it.
                chatListFiltered = (ArrayList<ChatListModel>) filterResults.values;
                setNewData(chatListFiltered);
            }
        };
    }
}
