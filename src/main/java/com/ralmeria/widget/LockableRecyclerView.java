/*
 * Lets touch scrolling be switched off at runtime. While the flag is false, both touch hooks
 * return false, so the list neither intercepts nor consumes a gesture, and the gesture goes on to
 * the parent.
 */
package com.ralmeria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView whose touch scrolling can be switched off, leaving the drag to its parent. */
public class LockableRecyclerView extends RecyclerView {

    private boolean scrollingEnabled = true;

    public LockableRecyclerView(Context context) {
        super(context);
    }

    public LockableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        this.scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The flag is tested first, so the superclass handler is not called at all while scrolling
        // is off; the same holds in onTouchEvent.
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollingEnabled && super.onTouchEvent(event);
    }
}
