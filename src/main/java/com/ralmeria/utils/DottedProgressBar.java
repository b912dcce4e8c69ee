/*
 * Draws a row of dots, centred horizontally and vertically, that shows a step indicator. setMax
 * sets how many dots there are and setProgress sets which one is drawn bright; both redraw the
 * view. Nothing is drawn until the count is positive and the selected index lies within range.
 */
package com.ralmeria.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class DottedProgressBar extends View {
    private Paint paint;
    private float maxRingDia;
    private float maxInnerDia;
    private float distBWRings;
    /**
     * Selected dots are opaque white; unselected dots are white at about half alpha (0x88).
     */
    private static final int RING_SELECTED_COLOR = Color.parseColor("#ffffff");
    private static final int RING_UNSELECTED_COLOR = Color.parseColor("#88ffffff");
    private int totalCount;
    private int selectedIndex;

    public DottedProgressBar(Context context) {
        super(context);
        init(context);
    }

    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DottedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        totalCount = 0;
        // Starting at -1 means nothing is drawn until setProgress is called with a valid index.
        selectedIndex = -1;
        // Dot diameter is 10dp converted to pixels; the gap between dots is 1.2 times that
        // diameter.
        maxRingDia = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        maxInnerDia = maxRingDia*0.8f;
        distBWRings = maxRingDia*1.2f;
    }

    public void setMax(int total) {
        totalCount = total;
        invalidate();
    }

    public void setProgress(int progress) {
        selectedIndex = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An out-of-range progress hides the whole row rather than drawing it with no dot
        // selected.
        if(totalCount>0 && selectedIndex<totalCount && selectedIndex>=0) {
            float totalWidth = totalCount * maxRingDia + (totalCount - 1) * distBWRings;
            // px is a circle centre, so half a diameter is added back; at 20px dots, a 24px gap, 3
            // dots and a 200px canvas, totalWidth is 108 and the first centre is 56, so the row
            // spans 46 to 154.
            float leftMargin = (canvas.getWidth() - totalWidth + maxRingDia)/2.0f;
            float px = leftMargin, py = canvas.getHeight() / 2;
            float radius = maxRingDia / 2.0f;
            for (int i = 0; i < totalCount; i++) {
                paint.setColor(selectedIndex == i ? RING_SELECTED_COLOR : RING_UNSELECTED_COLOR);
                canvas.drawCircle(px, py, radius, paint);
                // Each step moves the centre by one diameter plus one gap, 44px in the example
                // above.
                px += maxRingDia + distBWRings;
            }
        }
    }
}
