/*
 * Builds a settings row of left icon, a small point image, key text, value text and right arrow
 * from an inflated layout. Each constructor stores the context and calls initView, which inflates
 * the layout into this view, copies any XML attributes into fields through readAttributes, and
 * then lets setupViews apply those fields to the child views. Visibility, drawables, sizes and
 * text gravity are all decided once there from the attribute values. Later setters change text,
 * icons, gravity and the enabled look directly on the child views.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrerel.voice.wifiassistant.R;

import unnamed.ViewAttrs;

/**
 *   左图标  key  右图标  value
 *
 ***/
public class IconKeyValueItemView extends LinearLayout implements View.OnClickListener {

    /**
     * getAll returns the values in declaration order, so array index equals ordinal, which is what
     * the alignment attribute holds and setStyle(int) compares against.
     */
    public static enum KeyValueAlignment {
        Left,
        Right,
        Mid,
        Left_Right;

        public static KeyValueAlignment[] getAll() {
            return new KeyValueAlignment[]{Left, Right, Mid, Left_Right};
        }
    }

    public static interface OnKeyValueItemListener {

    }

    public View itemView;
    public ImageView iconView;
    public ImageView pointView;
    public TextView keyView;
    public TextView valueView;
    public ImageView arrowView;

    /**
     * These fields are filled once by readAttributes; without attributes they keep Java defaults
     * (null, 0, false), so setupViews applies text size 0, color 0 and alignment 0.
     */
    public String keyText;         // attr
    public String keyHint;         // attr
    public float keyFontSize;      // attr
    public float keyWidth;         // attr
    public int keyColor;           // attr

    public String valueText;       // attr
    public float valueFontSize;    // attr
    public int valueColor;         // attr

    public boolean iconVisible;   // IconKeyValueItemView attr
    public int iconResId;         // IconKeyValueItemView attr
    public boolean pointVisible;   // IconKeyValueItemView attr
    public int pointResId;         // IconKeyValueItemView attr

    public boolean arrowVisible;   // IconKeyValueItemView attr
    public int arrowResId;         // IconKeyValueItemView attr
    public float arrowHeight;      // IconKeyValueItemView attr
    public float arrowWidth;       // IconKeyValueItemView attr
    public int alignment;          // IconKeyValueItemView attr

    public Context context;

    public IconKeyValueItemView(Context context) {
        super(context);

        this.context = context;
        initView(null);
    }

    public IconKeyValueItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initView(attrs);
    }

    public IconKeyValueItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initView(attrs);
    }

    /**
     * Inflating first lets setupViews find the child views; attributes are read before setupViews
     * because it only applies the fields.
     */
    public final void initView(AttributeSet attrs) {
        itemView = LayoutInflater.from(context).inflate(R.layout.view_icon_key_value_item, this, true);

        if (attrs != null) {
            readAttributes(attrs);
        }

        setupViews();
    }

    public final void readAttributes(AttributeSet attrs) {
        // Values are read by fixed index into ViewAttrs.IconKeyValueItemView, so each index must
        // match that array's order; recycle must stay after the last read.
        TypedArray ta = context.obtainStyledAttributes(attrs, ViewAttrs.IconKeyValueItemView);
        keyText = ta.getString(10);
        keyHint = ta.getString(7);
        keyColor = ta.getColor(11, Color.parseColor("#FF333333"));
        keyFontSize = ta.getDimension(12, getResources().getDimension(R.dimen.ikv_key_def_font_size));
        keyWidth = ta.getDimension(13, 0);

        valueText = ta.getString(15);
        valueColor = ta.getColor(16, Color.parseColor("#FF333333"));
        valueFontSize = ta.getDimension(17, getResources().getDimension(R.dimen.ikv_value_def_font_size));

        iconVisible = ta.getBoolean(5, false);
        // -1 means no resource; setupViews replaces the drawable only for a positive id, otherwise
        // the layout's own image stays.
        iconResId = ta.getResourceId(9, -1);

        pointVisible = ta.getBoolean(6, false);
        pointResId = ta.getResourceId(8, -1);

        arrowVisible = ta.getBoolean(4, false);
        arrowResId = ta.getResourceId(1, -1);
        arrowHeight = ta.getDimension(0, getResources().getDimension(R.dimen.ikv_arrow_def_height));
        arrowWidth = ta.getDimension(2, getResources().getDimension(R.dimen.ikv_arrow_def_height)); // The same as height
        // The default ordinal 0 selects Left in setStyle(int).
        alignment = ta.getInt(18, KeyValueAlignment.Left.ordinal());

        ta.recycle();
    }

    public final void setupViews() {
        iconView = (ImageView) findViewById(R.id.ImageView_icon);
        pointView = (ImageView) findViewById(R.id.ImageView_point);
        keyView = (TextView) findViewById(R.id.TextView_key);
        valueView = (TextView) findViewById(R.id.TextView_value);
        arrowView = (ImageView) findViewById(R.id.ImageView_arrow);

        // A missing text attribute shows an empty key instead of null; sizes use pixel units
        // because getDimension already converted them.
        keyView.setText(keyText == null ? "" : keyText);
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyFontSize);
        keyView.setTextColor(keyColor);
        // Only a positive width replaces the layout's width; the params are edited in place, and
        // since this runs from the constructor the change is seen at the first measure.
        if (keyWidth > 0) {
            keyView.getLayoutParams().width = (int) keyWidth;
        }
        valueView.setText(valueText != null ? valueText : "");
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueFontSize);
        valueView.setTextColor(valueColor);

        // GONE rather than INVISIBLE, so a hidden icon takes no room in the row.
        iconView.setVisibility(iconVisible ? VISIBLE : GONE);
        if (iconVisible && iconResId > 0) {
            iconView.setImageResource(iconResId);
        } else if (iconVisible) {
            iconView.setVisibility(VISIBLE);
        }

        // The point image follows the icon's rule: shown only when its attribute is true, with its
        // drawable replaced only for a positive id.
        pointView.setVisibility(pointVisible ? VISIBLE : GONE);
        if (pointVisible && pointResId > 0) {
            pointView.setImageResource(pointResId);
        } else if (pointVisible) {
            pointView.setVisibility(VISIBLE);
        }

        arrowView.setVisibility(arrowVisible ? VISIBLE : GONE);
        if (arrowVisible && arrowResId > 0) {
            arrowView.setImageResource(arrowResId);
        } else if (arrowVisible) {
            arrowView.setVisibility(VISIBLE);
        }
        // Without attributes both sizes are 0 and the arrow keeps the layout's size.
        if (arrowHeight > 0) {
            arrowView.getLayoutParams().height = (int) arrowHeight;
        }
        if (arrowWidth > 0) {
            arrowView.getLayoutParams().width = (int) arrowWidth;
        }
        // Uses the int overload because alignment holds the attribute's raw ordinal.
        setStyle(alignment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public void setKey(int res) {
        keyView.setText(res);
    }

    public void setKey(String text) {
        keyView.setText(text);
    }

    public void setValue(String text) {
        valueView.setText(text);
    }

    public String getValue() {
        return valueView.getText().toString();
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setRightIcon(int resId) {
        arrowView.setImageResource(resId);
    }

    public ImageView getRightIcon() {
        return arrowView;
    }

    /**
     * Here Mid puts the key to the right and the value to the left.
     */
    public void setStyle(KeyValueAlignment keyValueAlignment) {
        if (keyValueAlignment == KeyValueAlignment.Left) {
            keyView.setGravity(Gravity.LEFT);
            valueView.setGravity(Gravity.LEFT);

        } else if (keyValueAlignment == KeyValueAlignment.Right) {
            keyView.setGravity(Gravity.RIGHT);
            valueView.setGravity(Gravity.RIGHT);

        } else if (keyValueAlignment == KeyValueAlignment.Mid) {
            keyView.setGravity(Gravity.RIGHT);
            valueView.setGravity(Gravity.LEFT);

        } else if (keyValueAlignment == KeyValueAlignment.Left_Right) {
            keyView.setGravity(Gravity.LEFT);
            valueView.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Compares the raw int with each ordinal; values other than 0 to 3 leave gravity unchanged. In
     * this overload Mid centers the value.
     */
    public void setStyle(int style) {
        if (style == KeyValueAlignment.Left.ordinal()) {
            keyView.setGravity(Gravity.LEFT);
            valueView.setGravity(Gravity.LEFT);

        } else if (style == KeyValueAlignment.Right.ordinal()) {
            keyView.setGravity(Gravity.RIGHT);
            valueView.setGravity(Gravity.RIGHT);

        } else if (style == KeyValueAlignment.Mid.ordinal()) {
            keyView.setGravity(Gravity.RIGHT);
            valueView.setGravity(Gravity.CENTER);

        } else if (style == KeyValueAlignment.Left_Right.ordinal()) {
            keyView.setGravity(Gravity.LEFT);
            valueView.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Disabling greys both texts; enabling restores keyColor and valueColor as read by
     * readAttributes, which are 0 when the view had no attributes.
     */
    public void setEnable(boolean isEnable) {
        this.setEnabled(isEnable);
        keyView.setTextColor(isEnable ? keyColor : Color.LTGRAY);
        valueView.setTextColor(isEnable ? valueColor : Color.LTGRAY);
    }

    public void setOnIKVItemListener(OnKeyValueItemListener listener) {
    }

}
