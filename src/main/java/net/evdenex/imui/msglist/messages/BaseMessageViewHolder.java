/*
 * Adds shared per-row state to the generic holder: position, context, owning adapter, scale and
 * time display fields. All are public and none is set up here.
 */
package net.evdenex.imui.msglist.messages;

import android.content.Context;
import android.view.View;

import net.evdenex.imui.msglist.commons.ViewHolder;

import unnamed.Message2;

public abstract class BaseMessageViewHolder<MESSAGE extends Message2> extends ViewHolder<MESSAGE> {

    public int position;

    public Context context;

    public MsgListAdapter adapter;

    public float scale;

    public String timeText;
    public boolean showTime;

    public BaseMessageViewHolder(View itemView) {
        super(itemView);
    }
}
