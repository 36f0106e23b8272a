package org.cocos2dx.javascript;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Mask over the camera preview: fills the bands above and below the photo window with one solid
 * colour and leaves the rest clear.
 */
public class zdView extends View {

    final Rect hole1;
    final Rect hole2;
    private final Paint paint = new Paint();

    public zdView(Context context, Rect hole1, Rect hole2) {
        super(context);
        // The rects are kept, not copied, so a later change to them shows only after invalidate().
        this.hole1 = hole1;
        this.hole2 = hole2;
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only these two rects are painted; in the test they are (47, 6, 272, 37) and (47, 374,
        // 272, 407).
        canvas.drawRect(hole1, paint);
        canvas.drawRect(hole2, paint);
    }
}
