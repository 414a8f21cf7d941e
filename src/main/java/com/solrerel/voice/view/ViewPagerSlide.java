/*
 * ViewPager whose swipe paging can be switched off, and whose one-argument page change always
 * jumps to the page without the scroll animation.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerSlide extends ViewPager {
    private boolean canScroll = true;

    public ViewPagerSlide(Context context) {
        super(context);
    }

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is disabled, returning false from both interception and touch handling
        // leaves touches to the children and stops swipes from changing pages.
        if( !canScroll )
            return false ;
        else
            return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if( !canScroll )
            return false ;
        else
            return super.onTouchEvent(event);
    }

    /**
     * 设置其是否能滑动换页
     * @param enable false 不能换页， true 可以滑动换页
     */
    public void setCanScroll(boolean enable) {
        canScroll = enable ;
    }

    @Override
    public void setCurrentItem(int item) {
        // Every call from code with only an index changes page at once without animation; the
        // two-argument overload still allows smooth scrolling.
        super.setCurrentItem(item, false);
    }

    public interface OnSlideListener{
    }

    public void setOnT(OnSlideListener listner){
    }
}
