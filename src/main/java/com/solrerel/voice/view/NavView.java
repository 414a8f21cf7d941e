/*
 * Custom title bar: a RelativeLayout that inflates view_nav into itself, reads XML attributes into
 * its public fields, then applies them to the inflated views in setupViews, with every constructor
 * running the same initView sequence. When asked, it sizes a placeholder view to the status bar
 * height and makes the activity window draw under a transparent status bar. Taps on the left menu
 * area, the right text and the two right icons are mapped to NavButton values and sent to a single
 * NavListener. The fields are read only during setupViews, so later changes go through the setter
 * methods, which update the views directly.
 */
package com.solrerel.voice.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrerel.voice.wifiassistant.R;

import unnamed.BluetoothUtil;
import unnamed.DisplayUtils;
import unnamed.ViewAttrs;

/**
 * 自定义的标题栏
 *
 * 系统状态栏透明 添加占位view高度与状态栏相同
 */
public class NavView extends RelativeLayout implements View.OnClickListener {
    /**
     * Defaults apply when the view is created in code without attributes; readAttrs overwrites
     * them from XML.
     */
    public boolean showLeftIcon = true;
    public boolean showRightIcon = false;
    public boolean showRightIcon2 = false;
    public boolean showStatusBar = false;

    /**
     * Drawable resource ids; 0 leaves the image the layout already has.
     */
    public int leftIconRes;
    public int rightIconRes;
    public int rightIcon2Res;
    public int backgroundRes;

    public String title;
    public String rightText;

    public float titleSize;
    public float rightTextSize;

    public int titleColor;
    public int leftPadding;
    public int rightPadding;
    public int rightIcon2Padding;

    public ImageView leftIcon;
    public ImageView rightIcon;
    public ImageView leftSmallIcon;
    public ImageView rightSmallIcon;
    public ImageView rightIcon2;
    public TextView leftTextView;
    public TextView titleView;
    public TextView smallTitleView;
    public TextView rightTextView;
    public View unreadTip;
    /**
     * Stored by every constructor before initView, because inflation and attribute reading both
     * use it.
     */
    public final Context context;

    public NavListener listener;

    /**
     * Looks up the platform status_bar_height dimension by name and gives the placeholder that
     * height; the window flags below are applied even when appBarPadding is null.
     */
    public static void applyStatusBarPadding(Activity activity, View appBarPadding) {
        if (appBarPadding != null) {
            Resources res = activity.getResources();
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId); // 获取状态栏高度
            if (statusBarHeight > 0) {
                ViewGroup.LayoutParams layoutParams = appBarPadding.getLayoutParams(); // 动态修改占位view的高度，加入状态栏高度。
                layoutParams.height = statusBarHeight;
            }
        }
        //  设置状态栏通透和布局充满整个屏幕。
        Window window = activity.getWindow();
        // Lets the content lay out under the status bar; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // needed for setStatusBarColor to take effect.
        window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public final void initView(AttributeSet attrs) {
        // Inflates directly into this view, so the findViewById calls in setupViews find the bar's
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_nav, this, true);
        if (attrs != null) {
            readAttrs(attrs);
        }
        setupViews();
    }

    public final void readAttrs(AttributeSet attrs) {
        // Values are read by their position in the ViewAttrs.NavView array, and defaults are used
        // where an attribute is missing; the size defaults are converted to pixels through
        // DisplayUtils.
        TypedArray ta = context.obtainStyledAttributes(attrs, ViewAttrs.NavView);
        showLeftIcon = ta.getBoolean(3, false);
        showRightIcon = ta.getBoolean(4, false);
        showRightIcon2 = ta.getBoolean(5, false);
        title = ta.getString(15);
        titleSize = ta.getDimension(17, DisplayUtils.sp2px(context, 18.0F));
        titleColor = ta.getColor(16, 0xffffffff);
        // Icon ids fall back to the current field values, which are 0 unless set earlier.
        leftIconRes = ta.getResourceId(7, leftIconRes);
        rightIconRes = ta.getResourceId(10, rightIconRes);
        rightIcon2Res = ta.getResourceId(11, rightIcon2Res);
        rightText = ta.getString(12);
        rightTextSize = ta.getDimension(13, DisplayUtils.sp2px(context, 14.0F));
        backgroundRes = ta.getResourceId(0, R.drawable.tool_bar_bg);

        showStatusBar = ta.getBoolean(14, false);

        leftPadding = ta.getDimensionPixelSize(6, DisplayUtils.dp2px(context, 12.0F));
        rightPadding = ta.getDimensionPixelSize(8, DisplayUtils.dp2px(context, 12.0F));
        rightIcon2Padding = ta.getDimensionPixelSize(9, DisplayUtils.dp2px(context, 12.0F));

        // The TypedArray is returned to the pool and must not be used after this.
        ta.recycle();
    }

    public final void setupViews() {
        View statusBarPlaceholder = findViewById(R.id.v_status_bar);
        // The placeholder is resized only when the context is an Activity; otherwise it is shown
        // at the height the layout gives it.
        if (showStatusBar) {
            if (context instanceof Activity) {
                applyStatusBarPadding((Activity) context, statusBarPlaceholder);
            }
            statusBarPlaceholder.setVisibility(View.VISIBLE);
        } else {
            statusBarPlaceholder.setVisibility(View.GONE);

        }
        // When BluetoothUtil.shouldHideStatusBar() is true, the placeholder is hidden whatever
        // showStatusBar says, and an Activity still gets full-screen layout.
        if (BluetoothUtil.shouldHideStatusBar()) {
            statusBarPlaceholder.setVisibility(View.GONE);

            if (context instanceof Activity) {
                ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }

        // With no attributes, backgroundRes is 0, and setBackgroundResource(0) removes the
        // background.
        View rlRoot = findViewById(R.id.rl_root);
        rlRoot.setBackgroundResource(backgroundRes);

        FrameLayout llMenus = findViewById(R.id.ll_menus);
        leftTextView = findViewById(R.id.Nav_left_txt);
        leftIcon = findViewById(R.id.Nav_left_icon);

        titleView = findViewById(R.id.Nav_title_txt);
        smallTitleView = findViewById(R.id.tv_title_small);

        rightTextView = findViewById(R.id.Nav_right_txt);
        rightIcon = findViewById(R.id.Nav_right_icon);
        rightIcon2 = findViewById(R.id.Nav_right2_icon);

        leftSmallIcon = findViewById(R.id.iv_left_small_icon);
        rightSmallIcon = findViewById(R.id.iv_right_small_icon);

        unreadTip = findViewById(R.id.v_unread_tip);
        // The left tap target is the whole ll_menus container, not just the icon, which has no
        // listener of its own.
        llMenus.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        rightIcon2.setOnClickListener(this);

        // Leaves 180 dp of the screen width for the side controls, e.g. a 1080 px screen at
        // density 3 gives the title 1080 - 540 = 540 px.
        titleView.setMaxWidth(DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 180.0F));
        titleView.setText(title);  // 标题 文本
        // The paint's text size is in pixels, matching the pixel value from getDimension or sp2px.
        titleView.getPaint().setTextSize(titleSize);
        titleView.setTextColor(titleColor);

        if (showLeftIcon) {
            if (leftIconRes != 0) {
                leftIcon.setImageResource(leftIconRes);
            }
            leftIcon.setVisibility(View.VISIBLE);
            leftIcon.setPaddingRelative(leftPadding, leftPadding, leftPadding, leftPadding);
        } else {
            leftIcon.setVisibility(View.GONE);
        }
        if (showRightIcon) {
            if (rightIconRes != 0) {
                rightIcon.setImageResource(rightIconRes);
            }
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setPaddingRelative(rightPadding, rightPadding, rightPadding, rightPadding);
        } else {
            rightIcon.setVisibility(View.GONE);
        }
        if (showRightIcon2) {
            if (rightIcon2Res != 0) {
                rightIcon2.setImageResource(rightIcon2Res);
            }
            rightIcon2.setVisibility(View.VISIBLE);
            rightIcon2.setPaddingRelative(rightIcon2Padding, rightIcon2Padding, rightIcon2Padding, rightIcon2Padding);
        } else {
            rightIcon2.setVisibility(View.GONE);
        }
        // The right text button is shown only when the attribute supplied a string.
        if (rightText != null) {
            rightTextView.setText(rightText);
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.getPaint().setTextSize(rightTextSize);
        } else {
            rightTextView.setVisibility(View.GONE);
        }
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public ImageView getRightIcon2() {
        return rightIcon2;
    }

    public TextView getSmallTitle() {
        return smallTitleView;
    }

    public TextView getTitle() {
        return titleView;
    }

    public View getUnreadTip() {
        return unreadTip;
    }

    @Override
    public void onClick(View v) {

        // Each clickable view's id is mapped to one NavButton; without a listener, taps do
        // nothing.
        switch (v.getId()) {
            case R.id.ll_menus:  // 左边按钮
                if (listener != null) {
                    listener.onNavClick(NavButton.LeftBtnIcon);
                }
                break;
            case R.id.Nav_right_txt:  //右边文字按钮
                if (listener != null) {
                    listener.onNavClick(NavButton.RightBtnTxt);
                }
                break;
            case R.id.Nav_right_icon:  //右边图标按钮
                if (listener != null) {
                    listener.onNavClick(NavButton.RightBtnIcon);
                }
                break;
            case R.id.Nav_right2_icon:  // 右边第二个图标按钮
                if (listener != null) {
                    listener.onNavClick(NavButton.RightBtnIcon2);
                }
            default:
                break;
        }
    }

    /**
     * Unlike setRightIcon, this also makes the icon visible.
     */
    public void setLeftIcon(int src) {
        leftIcon.setImageResource(src);
        leftIcon.setVisibility(VISIBLE);
    }

    public void setLeftSmallIconGone(boolean gone) {
        leftSmallIcon.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public void setLeftSmallIconResource(int iconRes) {
        leftSmallIcon.setImageResource(iconRes);
    }

    public void setLeftTxt(int res) {
        leftTextView.setText(res);
    }

    public void setLeftTxtColor(int color) {
        leftTextView.setTextColor(color);
    }
    public void setNavTitle(String title) {
        this.titleView.setText(title);
    }

    public void setOnNavListener(NavListener listener) {
        this.listener = listener;
    }

    /**
     * Changes only the image; visibility is controlled by setShowRightIcon.
     */
    public void setRightIcon(int icon) {
        rightIcon.setImageResource(icon);
    }

    public void setRightSmallIconResource(int res) {
        rightSmallIcon.setImageResource(res);
    }

    public void setRightSmallIconVisible(boolean visible) {
        rightSmallIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightTxt(String txt) {
        rightTextView.setText(txt);
    }

    public void setRightTxtBtnEnable(boolean enable) {
        rightTextView.setEnabled(enable);
    }

    public void setRightTxtColor(int color) {
        rightTextView.setTextColor(color);
    }

    public void setShowRightIcon(boolean show) {
        rightIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowRightTxt(boolean show) {
        rightTextView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setSmallTitle(int res) {
        smallTitleView.setText(res);
    }

    public void setSmallTitleColor(int color) {
        smallTitleView.setTextColor(color);
    }
    /**
     * A single callback for all four tap targets, told apart by NavButton.
     */
    public interface NavListener {
        void onNavClick(NavButton btn);
    }

    public void setNavTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void setRightTxt(int res) {
        rightTextView.setText(res);
    }

    public enum NavButton {LeftBtnIcon, RightBtnIcon, RightBtnTxt, RightBtnIcon2}

    /**
     * Code-only construction skips readAttrs, so the field defaults apply, e.g. no title text and
     * background resource 0.
     */
    public NavView(Context context) {
        super(context);
        this.context = context;
        initView(null);
    }

    public NavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    public NavView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(attrs);
    }

}
