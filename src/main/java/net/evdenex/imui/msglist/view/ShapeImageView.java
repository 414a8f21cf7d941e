package net.evdenex.imui.msglist.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picture of a photo message, drawn with the rounded corners of a message bubble.
 */
public class ShapeImageView extends RoundImageView {

    public ShapeImageView(Context context) {
        super(context);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
