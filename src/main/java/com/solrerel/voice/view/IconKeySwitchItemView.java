/*
 * Builds a settings row of left icon, key text, value text, right arrow and a toggle switch from
 * an inflated layout. Each constructor stores the context and calls initView, which inflates the
 * layout into this view, copies any XML attributes into fields through readAttributes, and then
 * lets setupViews apply those fields to the child views and wire the switch. The switch's open and
 * close callbacks update switchOn and forward it to the registered OnKeySwitchItemListener. Later
 * setters change text, icons, gravity, enabled look and switch state directly on the child views.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alex.alexswitch.ISwitch;
import com.solrerel.voice.wifiassistant.R;

import unnamed.ViewAttrs;

/**
 *   左图标  key  右图标  开关
 *
 ***/
public class IconKeySwitchItemView extends LinearLayout {

    /**
     * getAll returns the values in declaration order, so array index equals ordinal; the ordinal
     * is what the alignment attribute holds and what setStyle(int) compares against.
     */
    public static enum KeySwitchAlignment {
        Left,
        Right,
        Mid,
        Left_Right;

        public static KeySwitchAlignment[] getAll() {
            return new KeySwitchAlignment[]{Left, Right, Mid, Left_Right};
        }
    }

    /**
     * Names the part of the row an event came from; in this class only switchBtn is ever reported.
     */
    public static enum KeySwitchButton {
        leftBtnIcon,    // left icon
        rightBtnIcon,   // right icon
        keyBtnTxt,
        valueBtnTxt,
        switchBtn;

        public static KeySwitchButton[] getAll() {
            return new KeySwitchButton[] {leftBtnIcon, rightBtnIcon, keyBtnTxt, valueBtnTxt, switchBtn};
        }
    }

    public static interface OnKeySwitchItemListener {

        /**
         * isSwitchOn is the value switchOn was just set to by the switch callback.
         */
        void onItemClick(KeySwitchButton btn, boolean isSwitchOn);

    }

    public View itemView;
    public ImageView iconView;
    public TextView keyView;
    public TextView valueView;
    public ImageView arrowView;

    public ISwitch switchView;
    public OnKeySwitchItemListener itemListener;

    /**
     * These fields are filled once by readAttributes; when the view is built without attributes
     * they keep Java defaults (null, 0, false), so setupViews applies text size 0, color 0 and
     * alignment 0.
     */
    public String keyText;             // attr
    public String keyHint;             // attr
    public float keyFontSize;          // attr
    public float keyWidth;             // attr
    public int keyColor;               // attr

    public String valueText;           // attr
    public float valueFontSize;        // attr
    public int valueColor;             // attr

    public boolean iconVisible;        // attr
    public int iconResId;          // attr

    public boolean arrowVisible;   // attr
    public int arrowResId;         // attr
    public float arrowHeight;      // attr
    public float arrowWidth;       // attr
    public int alignment;          // attr

    /**
     * Set from the attribute and by the switch callbacks only; setSwitchOpen does not change it.
     */
    public boolean switchOn;

    public Context context;

    public IconKeySwitchItemView(Context context) {
        super(context);
        this.context = context;

        initView(null);
    }

    public IconKeySwitchItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView(attrs);
    }

    public IconKeySwitchItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initView(attrs);
    }

    /**
     * Inflating first lets setupViews find the child views; attributes are read before setupViews
     * because it only applies what the fields hold.
     */
    public final void initView(AttributeSet attrs) {
        itemView = LayoutInflater.from(context).inflate(R.layout.view_icon_key_switch_item, this, true);

        if (attrs != null) {
            readAttributes(attrs);
        }

        setupViews();
    }

    public final void readAttributes(AttributeSet attrs) {
        // Values are read by fixed index into ViewAttrs.IconKeySwitchItemView, so each index must
        // match that array's order; recycle must stay after the last read.
        TypedArray ta = context.obtainStyledAttributes(attrs, ViewAttrs.IconKeySwitchItemView);
        keyText = ta.getString(9);
        keyHint = ta.getString(6);
        keyColor = ta.getColor(10, Color.parseColor("#FF333333"));
        keyFontSize = ta.getDimension(11, getResources().getDimension(R.dimen.ikv_key_def_font_size));
        keyWidth = ta.getDimension(12, 0);

        valueText = ta.getString(15);
        valueColor = ta.getColor(16, Color.parseColor("#FF333333"));
        valueFontSize = ta.getDimension(17, getResources().getDimension(R.dimen.ikv_value_def_font_size));

        iconVisible = ta.getBoolean(5, false);
        // -1 means no resource; setupViews replaces the drawable only for a positive id, otherwise
        // the layout's own image stays.
        iconResId = ta.getResourceId(7, -1);

        arrowVisible = ta.getBoolean(4, false);
        arrowResId = ta.getResourceId(1, -1);
        arrowHeight = ta.getDimension(0, getResources().getDimension(R.dimen.ikv_arrow_def_height));
        arrowWidth = ta.getDimension(2, getResources().getDimension(R.dimen.ikv_arrow_def_height)); // The same as height
        // The default ordinal 0 selects Left in setStyle(int).
        alignment = ta.getInt(14, KeySwitchAlignment.Left.ordinal());

        switchOn = ta.getBoolean(8, false);

        ta.recycle();
    }

    public final void setupViews() {
        iconView = (ImageView) findViewById(R.id.ImageView_icon);
        keyView = (TextView) findViewById(R.id.TextView_key);
        valueView = (TextView) findViewById(R.id.TextView_value);
        arrowView = (ImageView) findViewById(R.id.ImageView_arrow);
        switchView = (ISwitch) findViewById(R.id.ISwitchView);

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

        switchView.setIsOpen(switchOn);
        // Each callback sets switchOn before notifying, so the listener always receives the new
        // state.
        switchView.setOnISwitchOnClickListener(new ISwitch.b() {
            @Override
            public void close() {
                switchOn = false;
                if (itemListener != null) {
                    itemListener.onItemClick(KeySwitchButton.switchBtn, switchOn);
                }
            }

            @Override
            public void open() {
                switchOn = true;
                if (itemListener != null) {
                    itemListener.onItemClick(KeySwitchButton.switchBtn, switchOn);
                }
            }
        });
        // Returning true for ACTION_MOVE keeps move events from the switch's own touch handling,
        // while down, up and other events still reach it.
        switchView.setOnTouchListener((View v, MotionEvent ev) -> {
            return ev.getAction() == MotionEvent.ACTION_MOVE; // 消耗滑动事件
        });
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
    public void setStyle(KeySwitchAlignment keyValueAlignment) {
        if (keyValueAlignment == KeySwitchAlignment.Left) {
            keyView.setGravity(Gravity.LEFT);
            valueView.setGravity(Gravity.LEFT);

        } else if (keyValueAlignment == KeySwitchAlignment.Right) {
            keyView.setGravity(Gravity.RIGHT);
            valueView.setGravity(Gravity.RIGHT);

        } else if (keyValueAlignment == KeySwitchAlignment.Mid) {
            keyView.setGravity(Gravity.RIGHT);
            valueView.setGravity(Gravity.LEFT);

        } else if (keyValueAlignment == KeySwitchAlignment.Left_Right) {
            keyView.setGravity(Gravity.LEFT);
            valueView.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Compares the raw int with each ordinal; values other than 0 to 3 leave gravity unchanged. In
     * this overload Mid centers the value.
     */
    public void setStyle(int style) {
        if (style == KeySwitchAlignment.Left.ordinal()) {
            keyView.setGravity(Gravity.LEFT);
            valueView.setGravity(Gravity.LEFT);

        } else if (style == KeySwitchAlignment.Right.ordinal()) {
            keyView.setGravity(Gravity.RIGHT);
            valueView.setGravity(Gravity.RIGHT);

        } else if (style == KeySwitchAlignment.Mid.ordinal()) {
            keyView.setGravity(Gravity.RIGHT);
            valueView.setGravity(Gravity.CENTER);

        } else if (style == KeySwitchAlignment.Left_Right.ordinal()) {
            keyView.setGravity(Gravity.LEFT);
            valueView.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Disabling greys both texts; enabling restores keyColor and valueColor as read by
     * readAttributes, then the switch is updated to match.
     */
    public void setEnable(boolean isEnable) {
        this.setEnabled(isEnable);
        keyView.setTextColor(isEnable ? keyColor : Color.LTGRAY);
        valueView.setTextColor(isEnable ? valueColor : Color.LTGRAY);

        setSwitchEnable(isEnable);
    }

    public void setSwitchEnable(boolean isEnable) {
        switchView.setEnabled(isEnable);
        // Swaps the button and open colors between an enabled pair and a disabled pair of fixed
        // ARGB values.
        switchView.setButtonColor(isEnable ? 0xFFFFFFFF : -235802127);
        switchView.setOpenColor(isEnable ? -15407339 : Color.LTGRAY);
    }

    /**
     * Reads the widget itself, so it reflects setSwitchOpen calls that the switchOn field does
     * not.
     */
    public boolean getSwitchOpen() {
        return switchView.getIsOpen();
    }

    public void setSwitchOpen(boolean isOpen) {
        switchView.setIsOpen(isOpen);
    }

    /**
     * Holds a single listener; a new call replaces it and null stops notifications, since both
     * callbacks check for null.
     */
    public void setOnIKVItemListener(OnKeySwitchItemListener listener) {
        itemListener = listener;
    }

}
