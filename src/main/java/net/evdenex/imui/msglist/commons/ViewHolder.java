/*
 * Base RecyclerView row holder whose subclasses fill their item view from one data item in bind.
 */
package net.evdenex.imui.msglist.commons;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewHolder<DATA> extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(DATA data);
}
