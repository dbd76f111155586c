/*
 * Hosts a cart panel, taken as the last child, that slides up over the page and back below the
 * bottom edge through translationY animations. The bottom flag records the closed state; maximize
 * and minimize change it and fire the callback once per change. While the panel is open,
 * onInterceptTouchEvent watches for a downward drag that starts on the panel and not on a list
 * that can still scroll up. Once it takes over, onTouchEvent moves the panel with the finger and
 * on release either closes it or springs it back.
 */
package com.bralemex.canteen.canteenuser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The shop page's cart panel (购物车). Its last child is the panel: hidden below the bottom edge
 * when minimized, slid up to its laid-out place when maximized. While open it can be dragged down
 * to close it. The callback hears hide() when the panel opens and show() when it closes, so the
 * page can swap its bottom cart bar.
 */
public class GouWuCheLayout extends FrameLayout {

    public interface GwcCallback {
        void show();

        void hide();
    }

    private static final int DURATION = 300;

    private View panel;
    private GwcCallback gwcCallback;
    /**
     * True while closed or closing, and touch interception is off in this state.
     */
    private boolean bottom = true;
    private int touchSlop;
    /**
     * Y of the last ACTION_DOWN in this layout's coordinates; the drag distance is measured from
     * it.
     */
    private float downY;
    /**
     * canDrag is fixed at ACTION_DOWN; dragging turns true once the finger passes the touch slop,
     * and then the gesture goes to onTouchEvent.
     */
    private boolean canDrag, dragging;

    public GouWuCheLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public GouWuCheLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public GouWuCheLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        panel = getChildAt(getChildCount() - 1);
        // Clickable so taps on the panel's empty parts do not fall through to the page below.
        panel.setClickable(true);
        panel.setVisibility(INVISIBLE);
    }

    public void setGwcCallback(GwcCallback gwcCallback) {
        this.gwcCallback = gwcCallback;
    }

    public boolean isBottom() {
        return bottom;
    }

    public void maximize() {
        boolean wasBottom = bottom;
        bottom = false;
        if (panel.getVisibility() != VISIBLE) {
            // Starts from below the bottom edge.
            panel.setTranslationY(closedOffset());
            panel.setVisibility(VISIBLE);
        }
        // Clearing the listener stops an earlier minimize's end listener from running for this
        // animation; after a partial drag the panel slides from its current offset back to 0.
        panel.animate().translationY(0).setDuration(DURATION).setListener(null);
        // hide() fires only on the change from closed to open, not when a drag springs back.
        if (wasBottom && gwcCallback != null) {
            gwcCallback.hide();
        }
    }

    public void minimize() {
        // Returns when already closed, so show() is not sent twice.
        if (bottom && !dragging) {
            return;
        }
        bottom = true;
        dragging = false;
        panel.animate().translationY(closedOffset()).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A maximize() during the slide keeps the panel shown.
                        if (bottom) {
                            panel.setVisibility(INVISIBLE);
                            // The panel is reset to 0 while invisible; the next maximize sets the
                            // start offset again before showing it.
                            panel.setTranslationY(0);
                        }
                    }
                });
        if (gwcCallback != null) {
            gwcCallback.show();
        }
    }

    // How far the panel moves down to leave the layout entirely.
    private int closedOffset() {
        // Layout height 1000 and panel top 600 give 400 px; the result is 0 when the panel top is
        // at or past the layout's height.
        return Math.max(getHeight() - panel.getTop(), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (bottom) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                // A drag may close the panel only if it starts on the panel and not on a list that
                // can still scroll up.
                float x = ev.getX() - panel.getLeft() - panel.getTranslationX();
                float y = ev.getY() - panel.getTop() - panel.getTranslationY();
                canDrag = contains(panel, x, y) && !canScrollUp(panel, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move counts; upward or sideways moves are left to the children.
                if (canDrag && ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
        }
        // Once this returns true the parent takes over the stream: later events go to
        // onTouchEvent, and the children get a cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped between 0 and closedOffset, so the panel cannot rise above its open
                // place or sink past the layout.
                float dy = Math.min(Math.max(ev.getY() - downY, 0), closedOffset());
                panel.setTranslationY(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past a third of its height the panel closes, otherwise it springs back.
                if (panel.getTranslationY() > panel.getHeight() / 3f) {
                    // A 600 px panel closes when it is released more than 200 px down.
                    minimize();
                } else {
                    dragging = false;
                    maximize();
                }
                break;
        }
        return true;
    }

    // x and y are in v's own coordinates.
    private static boolean contains(View v, float x, float y) {
        return x >= 0 && y >= 0 && x < v.getWidth() && y < v.getHeight();
    }

    private static boolean canScrollUp(View v, float x, float y) {
        if (v.getVisibility() != VISIBLE || !contains(v, x, y)) {
            return false;
        }
        // -1 asks whether the view can scroll toward its top, that is, whether content lies above.
        if (v.canScrollVertically(-1)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Maps the point into the child's coordinates by adding the parent's scroll and
                // subtracting the child's position and translation.
                float cx = x + v.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + v.getScrollY() - child.getTop() - child.getTranslationY();
                if (canScrollUp(child, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }
}
