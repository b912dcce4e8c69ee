/*
 * Stand-in for the ParallaxScrollView library (net.appkraft.parallax), written for this project
 * because no registry serves it. A ScrollView whose first child's first view (the header) moves at
 * half the scroll rate, so it lags behind the rest of the content. No attributes, no zoom, no
 * other parallax views.
 */
package net.appkraft.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class ParallaxScrollView extends ScrollView {

    private static final float PARALLAX_FACTOR = 0.5f;

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View header = getHeaderView();
        if (header != null) {
            // Scrolled content moves up by t; moving the header down by half of it makes it move at half the rate.
            header.setTranslationY(t * PARALLAX_FACTOR);
        }
    }

    private View getHeaderView() {
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return null;
        }
        ViewGroup content = (ViewGroup) getChildAt(0);
        return content.getChildCount() > 0 ? content.getChildAt(0) : null;
    }
}
