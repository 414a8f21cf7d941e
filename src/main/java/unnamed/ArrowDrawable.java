/*
 * Draws a downward arrow that fills the drawable's bounds, using the inherited paint. The arrow
 * has a shaft starting at the top edge and a head whose tip sits at the bottom centre. The outline
 * Path is cached and rebuilt only when the width or height of the bounds changes.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

public class ArrowDrawable extends PaintedDrawable {

    public int lastWidth = 0;
    public int lastHeight = 0;
    public Path path = new Path();

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        // The arrow outline is rebuilt only when the size changes
        if (lastWidth != width || lastHeight != height) {
            // Shaft width uses integer arithmetic; for example, width 225 gives w = 30, so the
            // shaft spans x = 97.5 to 127.5.
            int w = width * 30 / 225;
            path.reset();
            path.moveTo(width / 2f, height);
            path.lineTo(0, height / 2f);
            // Equal x and y offsets of w*0.70710677 step a distance w along a 45-degree diagonal
            // from the head's outer corner.
            path.lineTo(w * 0.70710677f, height / 2f - w * 0.70710677f);
            path.lineTo(width / 2f - w / 2f, height - w / 0.70710677f - w / 2f);
            path.lineTo(width / 2f - w / 2f, 0);
            path.lineTo(width / 2f + w / 2f, 0);
            path.lineTo(width / 2f + w / 2f, height - w / 0.70710677f - w / 2f);
            path.lineTo(width - w * 0.70710677f, height / 2f - w * 0.70710677f);
            path.lineTo(width, height / 2f);
            path.close();

            lastWidth = width;
            lastHeight = height;
        }
        canvas.drawPath(path, paint);
    }
}
