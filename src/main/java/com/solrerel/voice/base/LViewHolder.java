/*
 * RecyclerView holder that inflates a row layout and caches child views by id in a SparseArray. A
 * found id is looked up with findViewById only once per holder. The setters return the holder so
 * calls can be chained.
 */
package com.solrerel.voice.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class LViewHolder extends RecyclerView.ViewHolder {

	public View view;

	public SparseArray views;

	public LViewHolder(Context context, View view) {
		super(view);

		this.view = view;

		views = new SparseArray();
	}

	public static LViewHolder create(Context context, ViewGroup ListView, int layoutId) {
		// The parent supplies layout params, but attachToRoot is false because RecyclerView
		// attaches the row itself.
		View view = LayoutInflater.from(context).inflate(layoutId, ListView, false);
		return new LViewHolder(context, view);
	}

	public View findView(int viewId) {
		View v = (View) views.get(viewId);

		// An id missing from the layout stores null, so it is searched again each time, and the
		// setters then throw NullPointerException.
		if (v == null) {
			v = view.findViewById(viewId);
			views.put(viewId, v);
		}
		return v;
	}

	public LViewHolder setText2(int viewId, CharSequence text) {
		TextView textView = (TextView) findView(viewId);
		textView.setText(text);

		return this;
	}

	public LViewHolder setTextColor2(int viewId, int color) {
		TextView textView = (TextView) findView(viewId);
		textView.setTextColor(color);

		return this;
	}

	public LViewHolder setVisibility2(int viewId, int visibility) {
		findView(viewId).setVisibility(visibility);

		return this;
	}

}
