/*
 * Lays out a content view and a bottom panel that is dragged between two positions: collapsed,
 * with panelHeight pixels showing, and expanded. The panel's top always comes from
 * topFor(slideOffset), so layout, drag clamping, release settling and collapsePane all convert
 * between offset and pixels through that one function. A ViewDragHelper runs the gesture: the
 * intercept and touch handlers feed it events, and DragCallback writes slideOffset back as the
 * panel moves and reports slide, collapse and expand to the listener. The intercept step also
 * hands vertical drags to the scrollable view when the panel is fully open.
 */
package com.ralmeria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A layout of two children: the first fills the space above the collapsed panel, the second is the panel,
 * which is dragged up over the first (expanded, at the panel's own height) or down until only panel
 * height pixels show (collapsed). While the panel is expanded, drags inside the scrollable view scroll it,
 * except a downward drag when it is at its top, which pulls the panel down.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    private final ViewDragHelper dragHelper;
    private final int touchSlop;
    private PanelSlideListener panelSlideListener;
    private View scrollableView;
    /**
     * A strip at the scrollable view's top, in pixels; touches inside it are not counted as on the
     * view, so they still drag the panel.
     */
    private int scrollableViewOffset;
    private int panelHeight = 0;
    private boolean dragViewTouchEvents = false;
    /** 0 when collapsed, 1 when expanded. */
    private float slideOffset = 0f;
    /**
     * Where the current gesture's DOWN landed, in this layout's coordinates; the MOVE check and
     * scrollableViewTakesDrag measure from here.
     */
    private float initialX;
    private float initialY;
    /**
     * Set for the rest of a gesture once it starts off the panel or is handed to the scrollable
     * view; tryCaptureView reads it too, so no capture can happen afterwards.
     */
    private boolean unableToDrag;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A sensitivity of 1 leaves the helper's touch slop unscaled.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelHeight(int px) {
        panelHeight = px;
        // Both the content height and the panel's resting top depend on panelHeight, so a new
        // value needs a fresh measure and layout.
        requestLayout();
    }

    /** true: the panel's children get their touches and the panel moves only on a drag; false: every touch on it drags it. */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    /** The list inside the panel; touches in its top offset pixels always drag the panel. */
    public void setScrollableView(View scrollableView, int offset) {
        this.scrollableView = scrollableView;
        this.scrollableViewOffset = offset;
    }

    public void collapsePane() {
        View panel = getPanel();
        // smoothSlideViewTo returns false when the panel is already collapsed, and the height
        // check covers a layout not yet sized. In those cases slideOffset is set directly and the
        // listener is told at once.
        if (panel != null && getHeight() > 0 && dragHelper.smoothSlideViewTo(panel, panel.getLeft(), topFor(0f))) {
            // computeScroll then drives the slide frame by frame; the collapsed callback comes
            // from onViewDragStateChanged when the helper goes idle.
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            slideOffset = 0f;
            requestLayout();
            if (panel != null && panelSlideListener != null) {
                panelSlideListener.onPanelCollapsed(panel);
            }
        }
    }

    private View getPanel() {
        // Only the second child is treated as the panel; onMeasure and onLayout handle just the
        // first two children.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int slideRange() {
        View panel = getPanel();
        // The panel's travel in pixels. For example, a panel measured at 800 with panelHeight 120
        // gives 680. A panel no taller than panelHeight gives 0.
        return panel == null ? 0 : Math.max(panel.getMeasuredHeight() - panelHeight, 0);
    }

    private int topFor(float offset) {
        // For example, with a layout height of 1920, panelHeight 120 and a range of 680: offset 0
        // gives 1800 and offset 1 gives 1120, which is 1920 minus the full 800-pixel panel.
        return getMeasuredHeight() - panelHeight - (int) (offset * slideRange());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (getChildCount() > 0) {
            // The content gets exactly the height above the collapsed panel, clamped at 0.
            getChildAt(0).measure(childWidthSpec, MeasureSpec.makeMeasureSpec(Math.max(height - panelHeight, 0), MeasureSpec.EXACTLY));
        }
        View panel = getPanel();
        if (panel != null) {
            // The panel's own height rule (exact, MATCH_PARENT or WRAP_CONTENT) is resolved
            // against the full layout height, with no padding.
            int panelHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0,
                    panel.getLayoutParams().height);
            panel.measure(childWidthSpec, panelHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            // Placing the panel from slideOffset keeps it where the drag left it across relayouts,
            // such as the ones setPanelHeight and collapsePane request.
            int top = topFor(slideOffset);
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View panel = getPanel();
        int action = event.getActionMasked();
        // With no panel, a disabled layout or the end of a gesture, any drag is dropped and the
        // children keep the events.
        if (panel == null || !isEnabled() || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            initialX = x;
            initialY = y;
            // A gesture that starts outside the panel is never taken for dragging.
            unableToDrag = !isUnder(panel, x, y, 0);
            if (!dragViewTouchEvents) {
                // Here every DOWN on the panel is intercepted at once, so the panel's children see
                // none of the gesture; this layout's onTouchEvent then receives that DOWN and
                // feeds the helper.
                return !unableToDrag;
            }
        } else if (action == MotionEvent.ACTION_MOVE && !unableToDrag) {
            float dy = y - initialY;
            // Only a mostly vertical move past the slop is judged, e.g. dy 40 and dx 10 with a
            // slop below 40. Once the scrollable view takes a gesture, that gesture is never
            // intercepted.
            if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(x - initialX) && scrollableViewTakesDrag(dy)) {
                unableToDrag = true;
            }
        }
        // Otherwise ViewDragHelper decides, capturing the panel through tryCaptureView once its
        // own slop is passed.
        return !unableToDrag && dragHelper.shouldInterceptTouchEvent(event);
    }

    /** Whether a vertical drag started at the initial touch belongs to the scrollable view. */
    private boolean scrollableViewTakesDrag(float dy) {
        // Only a fully expanded panel passes drags to the list, and only when the gesture began on
        // the list below its offset strip.
        if (scrollableView == null || slideOffset < 1f || !isUnder(scrollableView, initialX, initialY, scrollableViewOffset)) {
            return false;
        }
        // Upward drags (dy < 0) always go to the list. A downward drag goes to the list only while
        // it can still scroll toward its top; otherwise it pulls the panel down.
        return dy < 0 || scrollableView.canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View panel = getPanel();
        if (panel == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        // Returning false for a DOWN off the panel means this layout gets no further events of
        // that gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !isUnder(panel, event.getX(), event.getY(), 0)) {
            return false;
        }
        // Every other event goes to the helper, which captures and moves the panel; returning true
        // keeps the gesture coming here.
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances a settle started by collapsePane or onViewReleased. A true result means the
        // settle is not finished, so another frame is scheduled.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /** Whether the point (in this layout's coordinates) is on the view, below its top inset pixels. */
    private boolean isUnder(View view, float x, float y, int topInset) {
        // Both positions are taken on screen, so the view may be nested at any depth. The touch
        // point is shifted by this layout's screen position before comparing.
        int[] viewLocation = new int[2];
        int[] location = new int[2];
        view.getLocationOnScreen(viewLocation);
        getLocationOnScreen(location);
        float screenX = location[0] + x;
        float screenY = location[1] + y;
        // The bounds are half-open, and the top edge moves down by topInset, so a touch in the
        // view's first topInset pixels counts as outside.
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth()
                && screenY >= viewLocation[1] + topInset && screenY < viewLocation[1] + view.getHeight();
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !unableToDrag && child == getPanel();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // Tells the helper how far the panel travels vertically, which it uses in its slop
            // check and to time settles.
            return slideRange();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the top between the expanded top, topFor(1f), and the collapsed top,
            // topFor(0f), which is the larger value since y grows downward.
            return Math.max(topFor(1f), Math.min(top, topFor(0f)));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = slideRange();
            // Turns the new top back into an offset. For example, with a collapsed top of 1800 and
            // a range of 680, top 1460 gives 340 / 680 = 0.5.
            slideOffset = range == 0 ? 0f : (float) (topFor(0f) - top) / range;
            if (panelSlideListener != null) {
                panelSlideListener.onPanelSlide(changedView, slideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // An upward fling expands and a downward one collapses. With no vertical speed, the
            // panel goes to the nearer end, and exactly halfway collapses.
            boolean expand = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), topFor(expand ? 1f : 0f));
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            View panel = getPanel();
            // Only the moment the helper comes to rest is reported.
            if (state != ViewDragHelper.STATE_IDLE || panel == null || panelSlideListener == null) {
                return;
            }
            // A rest strictly between 0 and 1 reports neither state.
            if (slideOffset <= 0f) {
                panelSlideListener.onPanelCollapsed(panel);
            } else if (slideOffset >= 1f) {
                panelSlideListener.onPanelExpanded(panel);
            }
        }
    }
}
