/*
 * Stand-in for the SimpleSideDrawer library (com.navdrawer), written for this project because no
 * registry serves it. Only what home/HomeActivity calls: it wraps the activity's current content in a
 * frame, puts a "behind" view (setRightBehindContentView) on the right, and opens/closes it by
 * sliding the content to the left. While open, a touch on the content closes the drawer. No left
 * drawer, no drag gestures, no attributes.
 */
package com.navdrawer;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer extends FrameLayout {

    private static final float BEHIND_WIDTH_RATIO = 0.8f;
    private static final long ANIMATION_DURATION = 250;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int behindWidth;
    private boolean closed = true;

    public SimpleSideDrawer(Activity activity) {
        super(activity);
        behindWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels * BEHIND_WIDTH_RATIO);

        behind = new FrameLayout(activity);
        behind.setClickable(true);
        behind.setVisibility(View.GONE);
        addView(behind, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, Gravity.END));

        above = new AboveView(activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            content.removeViewAt(0);
            above.addView(child, params);
        }
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the given layout as the right-hand drawer, replacing the previous one. */
    public void setRightBehindContentView(int layoutRes) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
    }

    public boolean isClosed() {
        return closed;
    }

    public void toggleRightDrawer() {
        if (closed) {
            openRightSide();
        } else {
            closeRightSide();
        }
    }

    private void openRightSide() {
        closed = false;
        behind.setVisibility(View.VISIBLE);
        above.animate().cancel();
        above.animate().translationX(-behindWidth).setDuration(ANIMATION_DURATION).withEndAction(null);
    }

    public void closeRightSide() {
        closed = true;
        above.animate().cancel();
        above.animate().translationX(0).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    behind.setVisibility(View.GONE);
                }
            }
        });
    }

    /** Holds the activity's content; while the drawer is open it takes every touch and a tap closes the drawer. */
    private class AboveView extends FrameLayout {

        AboveView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return !closed || super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (closed) {
                return super.onTouchEvent(event);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                closeRightSide();
            }
            return true;
        }
    }
}
