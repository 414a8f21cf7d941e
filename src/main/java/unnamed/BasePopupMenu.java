package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.solrerel.voice.wifiassistant.R;

/**
 * A menu that pushes up from the bottom of the screen across its full width. Subclasses build the
 * content from the data handed to the constructor; context is set before createContentView runs.
 */
public abstract class BasePopupMenu extends PopupWindow {
    public final Context context;

    public BasePopupMenu(Context context, Object data) {
        super(context);
        this.context = context;
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.Animations_BottomPush);
        setContentView(createContentView(data));
    }

    public abstract View createContentView(Object data);
}
