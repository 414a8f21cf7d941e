/*
 * Row holder for event messages. bind shows the message text in eventText and collapses or
 * restores the row by the adapter's hidden flag, while applyStyle applies no style.
 */
package net.evdenex.imui.msglist.messages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.MessageStyle;
import unnamed.Message2;

public class EventViewHolder<MESSAGE extends Message2> extends BaseMessageViewHolder<MESSAGE>
        implements MsgListAdapter.StyleListener {

    public TextView eventText;

    @Override
    public void applyStyle(MessageStyle style) {
    }

    @Override
    public void bind(Message2 message) {
        eventText.setText(message.getText());
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // A hidden row gets zero height and GONE so it takes no space; WRAP_CONTENT brings it back
        // when a reused row is bound with the flag cleared.
        if (adapter.isHidden()) {
            layoutParams.height = 0;
            itemView.setVisibility(View.GONE);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
        }

    }

    protected EventViewHolder(View itemView) {
        super(itemView);
    }
}
