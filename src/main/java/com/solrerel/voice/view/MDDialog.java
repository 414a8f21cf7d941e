/*
 * Builds a rounded, centred dialog from a Params bundle. Builder fills a Params, and create()
 * makes the MDDialog, copies the cancel settings and listeners onto it and hands it the same
 * Params object through applyParams. Views are built only later, in onCreate, which inflates the
 * fixed layout, sizes the window and then fills in the title, buttons and content, so Params must
 * be complete before the dialog is first shown. Content is either a list of text rows split by
 * one-pixel dividers, or a custom view or inflated layout whose first child is given to a
 * ViewCallback. Button and row clicks all come back to onClick, which tells them apart by each
 * view's Integer tag: -1 for positive, -2 for negative, and 0 and up for a row index.
 */
package com.solrerel.voice.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrerel.voice.wifiassistant.R;

/**
 * Dialog that acts as its own click listener for both buttons and every list row, so onClick
 * relies on the tags set in setupViews and addItemViews.
 */
public class MDDialog extends Dialog implements View.OnClickListener {

    /**
     * The ll_content container from layout_mddialog; it stays null until onCreate has run, and
     * addItemViews fills it.
     */
    public LinearLayout contentLayout;
    /**
     * Settings read while onCreate runs; setupWindow and setupViews each replace a null value with
     * a default Params.
     */
    public Params params;

    public interface ItemAction {

    }

    public interface ButtonAction {

    }

    /**
     * 自定义内容加载完成后，回调内容区域的第一个子View
     */
    public interface ViewCallback {
        /**
         * Receives contentLayout's first child after custom content was added; it is not called
         * when items are shown or when no custom view or layout produced a child.
         */
        void bindView(View customView);
    }

    /**
     * Plain settings holder: cornerRadius, dividerMargin, itemPadding, itemHeight and maxWidth are
     * in dp and are converted with dpToPx; textSize goes to TextView.setTextSize, so it is in sp;
     * colours are ARGB ints.
     */
    public static class Params {
        public Context context;

        public CharSequence[] items;

        public ItemAction itemAction;
        public CharSequence title;
        public Drawable icon;
        public CharSequence positiveText;
        public View customView;
        public CharSequence negativeText;
        public View.OnClickListener positiveListener;
        public View.OnClickListener negativeListener;
        public ButtonAction positiveAction;
        public ButtonAction negativeAction;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        public boolean cancelable = false;
        public boolean canceledOnTouchOutside = false;

        public int layoutRes;
        public ViewCallback viewCallback;

        public boolean showTitle = true;
        public boolean showButtons = true;
        public boolean showNegative = true;
        public boolean showPositive = true;
        public boolean clickable = true;
        public boolean dismissOnClick = false;

        /**
         * Fraction of the screen width used for the window, e.g. 0.9 of a 1080 px screen gives 972
         * px.
         */
        public float widthRatio = 0.9f;
        /**
         * Upper width limit in dp; 0 means no limit.
         */
        public int maxWidth = 0;
        public int cornerRadius = 20;
        public int dividerMargin = 12;
        public int titleColor = 0xff2ca99f;
        public int contentTextColor = 0xaa111111;
        public int dividerColor = 0x44999999;

        public int itemPadding = 16;
        public int itemHeight = 56;
        public int textSize = 18;

        /**
         * Static accessors take the Params explicitly; the dialog reads its settings through them
         * rather than through the fields.
         */
        public static boolean isShowPositive(Params params) {
            return params.showPositive;
        }

        public static boolean isShowTitle(Params params) {
            return params.showTitle;
        }

        public static int getMaxWidth(Params params) {
            return params.maxWidth;
        }

        public static float getWidthRatio(Params params) {
            return params.widthRatio;
        }

        public static View.OnClickListener getNegativeListener(Params params) {
            return params.negativeListener;
        }

        public static View.OnClickListener getPositiveListener(Params params) {
            return params.positiveListener;
        }

        public static ButtonAction getNegativeAction(Params params) {
            return params.negativeAction;
        }

        public static ButtonAction getPositiveAction(Params params) {
            return params.positiveAction;
        }

        public static CharSequence getNegativeText(Params params) {
            return params.negativeText;
        }

        public static CharSequence getPositiveText(Params params) {
            return params.positiveText;
        }

        public static boolean isDismissOnClick(Params params) {
            return params.dismissOnClick;
        }

        public static int getDividerColor(Params params) {
            return params.dividerColor;
        }

        public static int getItemHeight(Params params) {
            return params.itemHeight;
        }

        public static int getItemPadding(Params params) {
            return params.itemPadding;
        }

        public static int getContentTextColor(Params params) {
            return params.contentTextColor;
        }

        public static int getTextSize(Params params) {
            return params.textSize;
        }

        public static View getCustomView(Params params) {
            return params.customView;
        }

        public static boolean isClickable(Params params) {
            return params.clickable;
        }

        public static int getLayoutRes(Params params) {
            return params.layoutRes;
        }

        public static ViewCallback getViewCallback(Params params) {
            return params.viewCallback;
        }

        public static int getCornerRadius(Params params) {
            return params.cornerRadius;
        }

        public static int getDividerMargin(Params params) {
            return params.dividerMargin;
        }

        public static CharSequence[] getItems(Params params) {
            return params.items;
        }

        public static ItemAction getItemAction(Params params) {
            return params.itemAction;
        }

        public static int getTitleColor(Params params) {
            return params.titleColor;
        }

        public static boolean isShowButtons(Params params) {
            return params.showButtons;
        }

        public static boolean isShowNegative(Params params) {
            return params.showNegative;
        }

    }

    public static class Builder {

        /**
         * Final and handed by reference to each dialog from create(), so every dialog made by one
         * builder shares this object and later builder calls also change what a not-yet-shown
         * dialog will read.
         */
        public final Params params = new Params();

        public Builder(Context context) {
            params.context = context;
        }


        /**
         * Only builds the dialog; the caller still calls show(), which triggers onCreate and the
         * view setup.
         */
        public MDDialog create() {
            MDDialog dialog = new MDDialog(params.context);
            dialog.setCancelable(params.cancelable);
            dialog.setOnCancelListener(params.cancelListener);
            dialog.setOnDismissListener(params.dismissListener);
            MDDialog.applyParams(dialog, params);

            return dialog;
        }

        @SuppressWarnings("unused")
        public Builder setCancelable(boolean b) {
            params.cancelable = b;
            return this;
        }

        @SuppressWarnings("unused")
        public Builder setContentView(int layoutRes) {
            // customView is cleared because addItemViews prefers a custom view over layoutRes;
            // without this the layout id would be ignored.
            params.customView = null;
            params.layoutRes = layoutRes;
            return this;
        }

        @SuppressWarnings("unused")
        public Builder setViewCallback(ViewCallback viewCallback) {
            params.viewCallback = viewCallback;
            return this;
        }

        @SuppressWarnings("unused")
        public Builder setButtonClickListener(View.OnClickListener listener) {
            // Sets the positive button listener only.
            params.positiveListener = listener;
            return this;
        }

        @SuppressWarnings("unused")
        public Builder setShowNegative(boolean showNegative) {
            params.showNegative = showNegative;
            return this;
        }

        @SuppressWarnings("unused")
        public Builder setShowPositive(boolean showPositive) {
            params.showPositive = showPositive;
            return this;
        }

        public Builder setShowButtons(boolean showButtons) {
            params.showButtons = showButtons;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            params.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        @SuppressWarnings("unused")
        public Builder setShowTitle(boolean showTitle) {
            params.showTitle = showTitle;
            return this;
        }

    }

    public MDDialog(Context context) {
        // Uses the app's dialog style as the window theme.
        super(context, R.style.dialog);
    }

    public static void applyParams(MDDialog dialog, Params params) {
        dialog.setParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, whose findViewById calls need those views, and
        // setupWindow sizes the window that now holds it.
        setContentView(R.layout.layout_mddialog);
        setupWindow();
        setupViews();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 13 dp at density 1.5 gives
     * 19.5 + 0.5 = 20 px.
     */
    public final int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public final Drawable roundRect(Context context, int cornerRadius, int solidColor) {
        int radius = dpToPx(context, cornerRadius);
        // RoundRectShape takes an x and a y radius for each corner, in the order top-left,
        // top-right, bottom-right, bottom-left, so all eight equal values round every corner
        // alike.
        float[] outerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        return makeShape(outerRadii, solidColor);
    }

    public final Drawable makeShape(float[] outerRadii, int solidColor) {
        // With null inset and inner radii, the shape is a solid rounded rectangle filled with
        // solidColor.
        RoundRectShape shape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        shapeDrawable.getPaint().setColor(solidColor);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    public final Drawable bottomRoundDrawable(Context context, int cornerRadius, int solidColor) {
        int radius = dpToPx(context, cornerRadius);
        // Zeros for the first two corners keep the top square, so only the bottom-right and
        // bottom-left corners are rounded.
        float[] outerRadii = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
        return makeShape(outerRadii, solidColor);
    }

    public final Drawable topRoundDrawable(Context context, int cornerRadius, int solidColor) {
        int radius = dpToPx(context, cornerRadius);
        // Only the top-left and top-right corners get the radius; the bottom ones stay square.
        float[] outerRadii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        return makeShape(outerRadii, solidColor);
    }

    public final int screenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels, the base that setupWindow multiplies by widthRatio.
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * StateListDrawable picks the first matching state set, so the pressed entry must come before
     * the empty set, which matches every state; a defaultColor of 0 is fully transparent.
     */
    public final Drawable roundRectSelector(Context context, int cornerRadius, int pressedColor, int defaultColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, roundRect(context, cornerRadius, pressedColor));
        stateListDrawable.addState(new int[]{}, roundRect(context, cornerRadius, defaultColor));
        return stateListDrawable;
    }

    public final Drawable bottomRoundSelector(Context context, int cornerRadius, int pressedColor, int defaultColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, bottomRoundDrawable(context, cornerRadius, pressedColor));
        stateListDrawable.addState(new int[]{}, bottomRoundDrawable(context, cornerRadius, defaultColor));
        return stateListDrawable;
    }

    public final Drawable topRoundSelector(Context context, int cornerRadius, int pressedColor, int defaultColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, topRoundDrawable(context, cornerRadius, pressedColor));
        stateListDrawable.addState(new int[]{}, topRoundDrawable(context, cornerRadius, defaultColor));
        return stateListDrawable;
    }

    public final void setupViews() {
        LinearLayout llContainer = findViewById(R.id.ll_container);
        RelativeLayout rlTitle = findViewById(R.id.rl_title);
        ImageView ivIcon = findViewById(R.id.iv_title);
        TextView tvTitle = findViewById(R.id.tv_title);
        contentLayout = findViewById(R.id.ll_content);
        RelativeLayout rlButtons = findViewById(R.id.rl_buttons);
        Button btnYes = findViewById(R.id.btn_yes);
        Button btnNo = findViewById(R.id.btn_no);

        // A dialog built without the Builder still gets default settings here.
        if(params == null) {
            params = new Params();
        }


        if (!Params.isShowTitle(params)) {
            rlTitle.setVisibility(View.GONE);
        }

        if (!Params.isShowButtons(params)) {
            rlButtons.setVisibility(View.GONE);
        }

        if (!Params.isShowNegative(params)) {
            btnNo.setVisibility(View.GONE);
        }

        // When the positive button is hidden, the negative button is pinned to the right edge so
        // it takes that button's place.
        if (!Params.isShowPositive(params)) {
            btnYes.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnNo.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        // With an icon, the image is shown and the title's own padding is removed so the text sits
        // next to the icon.
        if (params.icon != null) {
            ivIcon.setImageDrawable(params.icon);
            ivIcon.setVisibility(View.VISIBLE);
            tvTitle.setPadding(0, 0, 0, 0);
        }

        tvTitle.setText(params.title);
        tvTitle.setTextColor(Params.getTitleColor(params));

        // -1 标记确定按钮
        btnYes.setTag(-1);
        btnYes.setOnClickListener(this);
        // Null or empty text keeps whatever label the layout gave the button.
        if (!TextUtils.isEmpty(Params.getPositiveText(params))) {
            btnYes.setText(Params.getPositiveText(params));
        }

        // -2 标记取消按钮
        btnNo.setTag(-2);
        btnNo.setOnClickListener(this);
        if (!TextUtils.isEmpty(Params.getNegativeText(params))) {
            btnNo.setText(Params.getNegativeText(params));
        }

        // The white rounded background on the container gives the dialog its outline; the rows and
        // buttons inside draw only transparent or pressed-grey fills.
        llContainer.setBackgroundDrawable(roundRect(getContext(), Params.getCornerRadius(params), 0xffffffff));

        // Square corners, since this button is inside the rounded container rather than at its
        // edge; it is grey only while pressed.
        btnNo.setBackgroundDrawable(roundRectSelector(getContext(), 0, 0xdddddddd, 0));

        addItemViews();
    }

    public final void addItemViews() {
        // Items take priority: a custom view or layout is added only when items is null or empty.
        if (Params.getItems(params) != null && Params.getItems(params).length != 0) {

            int itemPadding = dpToPx(getContext(), Params.getItemPadding(params));

            int itemHeight = dpToPx(getContext(), Params.getItemHeight(params));
            // Each row is tagged with its index, which onClick uses to treat a tap as a row tap
            // rather than a button tap.
            for (int i = 0; i < Params.getItems(params).length; i++) {
                TextView textView = new TextView(getContext());
                textView.setText(Params.getItems(params)[i]);
                textView.setTextSize(Params.getTextSize(params));
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                textView.setOnClickListener(this);
                textView.setClickable(Params.isClickable(params));

                textView.setTextColor(Params.getContentTextColor(params));
                textView.setTag(i);
                textView.setMinHeight(itemHeight);
                // A single row touches the container's top edge when there is no title and its
                // bottom edge when there are no buttons, so only those sides get rounded corners;
                // e.g. title shown and buttons hidden gives bottom rounding.
                if (Params.getItems(params).length == 1) {
                    if (Params.isShowTitle(params) && Params.isShowButtons(params)) {
                        textView.setBackgroundDrawable(roundRectSelector(getContext(), 0, 0xdddddddd, 0));
                    } else if (Params.isShowTitle(params) && !Params.isShowButtons(params)) {
                        textView.setBackgroundDrawable(bottomRoundSelector(getContext(), Params.getCornerRadius(params), 0xdddddddd, 0));
                    } else if (!Params.isShowTitle(params) && Params.isShowButtons(params)) {
                        textView.setBackgroundDrawable(topRoundSelector(getContext(), Params.getCornerRadius(params), 0xdddddddd, 0));
                    } else {
                        textView.setBackgroundDrawable(roundRectSelector(getContext(), Params.getCornerRadius(params), 0xdddddddd, 0));
                    }

                } else {
                    // The first row gets rounded top corners only when no title sits above it;
                    // otherwise its pressed fill is square.
                    if (i == 0) {
                        if (Params.isShowTitle(params)) {
                            textView.setBackgroundDrawable(roundRectSelector(getContext(), 0, 0xdddddddd, 0));
                        } else {
                            textView.setBackgroundDrawable(topRoundSelector(getContext(), Params.getCornerRadius(params), 0xdddddddd, 0));
                        }

                    } else if (i == Params.getItems(params).length - 1) {
                        // The last row gets rounded bottom corners only when no button bar sits
                        // below it.
                        if (Params.isShowButtons(params)) {
                            textView.setBackgroundDrawable(roundRectSelector(getContext(), 0, 0xdddddddd, 0));
                        } else {
                            textView.setBackgroundDrawable(bottomRoundSelector(getContext(), Params.getCornerRadius(params), 0xdddddddd, 0));
                        }
                    } else {
                        textView.setBackgroundDrawable(roundRectSelector(getContext(), 0, 0xdddddddd, 0));
                    }
                }


                // Only horizontal padding is set; the row's height comes from the itemHeight
                // minimum.
                textView.setPadding(itemPadding, 0, itemPadding, 0);
                contentLayout.addView(textView);
                // Dividers go between rows only, so n items give n - 1 dividers, each one pixel
                // high and inset by dividerMargin dp on both sides.
                if (i != Params.getItems(params).length - 1) {
                    View view = new View(getContext());
                    view.setBackgroundColor(Params.getDividerColor(params));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    lp.setMargins(dpToPx(getContext(), Params.getDividerMargin(params)), 0, dpToPx(getContext(), Params.getDividerMargin(params)), 0);
                    view.setLayoutParams(lp);
                    contentLayout.addView(view);
                }

            }

        } else {
            // A custom view wins over layoutRes; with neither set, the content area stays empty.
            if (Params.getCustomView(params) != null) {
                contentLayout.addView(Params.getCustomView(params));
            } else if (Params.getLayoutRes(params) != 0) {
                LayoutInflater.from(getContext()).inflate(Params.getLayoutRes(params), contentLayout);
            }

            if (Params.getViewCallback(params) != null) {
                // Inflating with contentLayout as root adds the layout's root view as a child, so
                // child 0 is either that view or the custom view.
                if (contentLayout.getChildCount() != 0) {
                    Params.getViewCallback(params).bindView(contentLayout.getChildAt(0));
                }
            }
        }
    }

    public final void setupWindow() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        if (params == null) {
            params = new Params();
        }

        WindowManager.LayoutParams lp = window.getAttributes();
        // Window width is the screen width times widthRatio, e.g. 1440 px × 0.9 = 1296 px.
        lp.width = (int) (screenWidth(getContext()) * Params.getWidthRatio(params));
        if (Params.getMaxWidth(params) != 0) {
            // The limit applies only when it is smaller, e.g. a maxWidth of 320 dp at density 3 is
            // 960 px, which replaces 1296 px.
            if (lp.width > dpToPx(getContext(), Params.getMaxWidth(params))) {
                lp.width = dpToPx(getContext(), Params.getMaxWidth(params));
            }
        }
        // The height follows the content, and the window is centred on screen.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // Touches outside cancel only when the builder asked for it. The back key follows
        // setCancelable.
        setCanceledOnTouchOutside(params.canceledOnTouchOutside);
    }

    /**
     * Must be called before onCreate runs; after that, new settings do not rebuild the views.
     */
    public final void setParams(MDDialog.Params params) {
        this.params = params;
    }

    @Override
    public void onBackPressed() {
        // Outside-touch cancelling makes the platform dialog cancelable, so the back key is held
        // to params.cancelable here.
        if (!params.cancelable && params.canceledOnTouchOutside) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        // Views without an Integer tag are ignored, since the tag is the only way to tell the
        // sender.
        Object tag = v.getTag();
        if (tag == null || !(tag instanceof Integer)) {
            return;
        }
        Integer which = (Integer) tag;

        if (which == -1) {
            if (Params.getPositiveListener(params) != null) {
                Params.getPositiveListener(params).onClick(v);
            }

            Params.getPositiveAction(params);

            // Only the positive button can dismiss here, and only when dismissOnClick is set.
            if (Params.isDismissOnClick(params)) {
                dismiss();
            }
        } else if (which == -2) {
            if (Params.getNegativeListener(params) != null) {
                Params.getNegativeListener(params).onClick(v);
            }

            Params.getNegativeAction(params);

        } else if (which >= 0) {
            Params.getItemAction(params);
        }
    }

}
