package com.solrerel.voice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

import unnamed.ViewAttrs;

/**
 * The round icon of the toast, exit and SOS dialogs (content_toast). The picture is cut to a
 * circle; border_width and border_color draw a ring around it.
 */
public class CircleImageView extends RoundedImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOval(true);
        TypedArray a = context.obtainStyledAttributes(attrs, ViewAttrs.CircleImageView);
        setBorderWidth((float) a.getDimensionPixelSize(ViewAttrs.CircleImageView_border_width, 0));
        setBorderColor(a.getColor(ViewAttrs.CircleImageView_border_color, Color.BLACK));
        a.recycle();
    }
}
