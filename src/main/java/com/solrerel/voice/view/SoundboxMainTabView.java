/*
 * A LinearLayout that inflates a fixed tab layout and turns chosen child views into selectable
 * tabs. setTabs takes view ids from that layout, shows those views, wires a click handler to each
 * and marks the tab at currentIndex as selected. A click asks the OnTabChangeListener whether to
 * switch, while setCurrentItem switches without asking it. Both paths move the selected state and
 * pick a text colour set based on whether the new tab is Tab_tfcard. setTabs must run first,
 * because tabViews stays null until it does.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.solrerel.voice.wifiassistant.R;

import java.util.List;

/**
 * main 切换view
 *
 */

public class SoundboxMainTabView extends LinearLayout {

	private OnTabChangeListener tabChangeListener;
	private View[] tabViews;
	private int currentIndex = 0;
	private final Context context;

	public interface OnTabChangeListener {
		boolean onTabChange(boolean isTouchIn, int position);
	}

	public SoundboxMainTabView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public SoundboxMainTabView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public SoundboxMainTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	public final void initView() {
		LayoutInflater.from(context).inflate(R.layout.view_soundbox_main_tab, this, true);
	}

	/**
	 * res holds Integer view ids from the inflated layout. A null or empty list leaves the tabs
	 * unchanged, and an id that is not found makes findViewById return null, which fails at
	 * setVisibility.
	 */
	public void setTabs(List res) {
		if (res == null || res.isEmpty()) {
			return;
		}
		tabViews = new View[res.size()];

		for (int i = 0; i < res.size(); i++) {
			View rootView = findViewById((Integer) res.get(i));
			rootView.setVisibility(VISIBLE);
			tabViews[i] = rootView;
		}

		// The starting colour set depends only on the first tab in the list.
		if (tabViews[0].getId() == R.id.Tab_tfcard) {
			setTabTextColor(R.color.main_tab_txt_2);
		} else {
			setTabTextColor(R.color.main_tab_txt);
		}
		int index = 0;
		for (View view : tabViews) {
			// The loop counter is copied into a final variable so each listener keeps its own tab
			// index.
			final int finalIndex = index;
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isAccept = true;
					if (tabChangeListener != null) {
						// isTouchIn is always true here. Returning false vetoes the switch.
						isAccept = tabChangeListener.onTabChange(true, finalIndex);
					}
					if (isAccept) {
						if (tabViews[finalIndex].getId() == R.id.Tab_tfcard) {
							setTabTextColor(R.color.main_tab_txt_2);
						} else {
							setTabTextColor(R.color.main_tab_txt);
						}
						// The old tab is deselected before currentIndex moves, so exactly one tab
						// stays selected.
						tabViews[currentIndex].setSelected(false);
						tabViews[finalIndex].setSelected(true);
						currentIndex = finalIndex;
					}
				}
			});
			index++;
		}
		tabViews[currentIndex].setSelected(true);
	}

	public void setCurrentItem(int itemPosition) {
		// Asking for the tab that is already current does nothing, and the listener is never
		// called on this path.
		if (itemPosition == currentIndex) {
			return;
		}
		if (tabViews[itemPosition].getId() == R.id.Tab_tfcard) {
			setTabTextColor(R.color.main_tab_txt_2);
		} else {
			setTabTextColor(R.color.main_tab_txt);
		}
		tabViews[currentIndex].setSelected(false);
		tabViews[itemPosition].setSelected(true);
		currentIndex = itemPosition;
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		this.tabChangeListener = listener;
	}

	/**
	 * colorRes is read as a colour state list, so a selected tab can show a different colour. The
	 * same list is applied to four fixed text views, whichever tabs are shown.
	 */
	public void setTabTextColor(@ColorRes int colorRes) {
		TextView textView1 = findViewById(R.id.tv_bluetooth);
		TextView textView2 = findViewById(R.id.tv_music);
		TextView textView3 = findViewById(R.id.tv_fm);
		TextView textView4 = findViewById(R.id.tv_record);

		textView1.setTextColor(ContextCompat.getColorStateList(context, colorRes));
		textView2.setTextColor(ContextCompat.getColorStateList(context, colorRes));
		textView3.setTextColor(ContextCompat.getColorStateList(context, colorRes));
		textView4.setTextColor(ContextCompat.getColorStateList(context, colorRes));

	}

}
