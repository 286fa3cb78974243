package online.ixdenex.Model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * One chat bubble. The type is the row's view type: 1 for an incoming message, 2 for the user's
 * own.
 */
public class ChatModel implements MultiItemEntity, Serializable {

    private int type;
    private String mText;
    private String mTime;
    private String id;

    public ChatModel(int type, String text, String time, String id) {
        this.type = type;
        this.mText = text;
        this.mTime = time;
        this.id = id;
    }

    public String getmText() {
        return mText;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }

    public String getmTime() {
        return mTime;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
