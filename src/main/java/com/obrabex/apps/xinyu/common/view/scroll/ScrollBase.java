/*
 * onInterceptTouchEvent watches moves until one passes the touch slop toward a side whose layout
 * exists, is pullable, and whose subclass check says the content is at that edge; startDrag then
 * takes the gesture. onTouchEvent moves the whole view through pull, which switches between pull
 * and release states at loadingHeight. On lift, release either starts refreshing and calls the
 * listener, or hides the layouts. The caller ends a refresh with onRefreshComplete. State and
 * flags are shared between both touch methods and the public enable, disable and reset calls.
 */
package com.obrabex.apps.xinyu.common.view.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.obrabex.apps.xinyu.common.view.scroll.internal.ScrollLoadingLayout;
import com.obrabex.apps.xinyu.common.view.scroll.internal.ScrollLoadingLayoutFoot;
import com.obrabex.apps.xinyu.common.view.scroll.internal.ScrollLoadingLayoutHead;

/**
 * Wraps a scrollable view with a loading layout above it (mode bit 1, pull down) and below it
 * (mode bit 2, pull up). Both sit just outside the visible area; a pull at the view's edge scrolls
 * them in, and a release past their height starts the top or bottom action.
 */
public abstract class ScrollBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onTopAction();

        void onBottomAction();
    }

    protected static final int MODE_PULL_DOWN = 0x1;
    protected static final int MODE_PULL_UP = 0x2;

    /** A pull moves the layouts half as far as the finger. */
    private static final float FRICTION = 2.0f;
    /**
     * STATE_PULL moves to STATE_RELEASE once the pull reaches loadingHeight; a lift there with the
     * side enabled moves to STATE_REFRESHING, which lasts until reset.
     */
    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    private T refreshableView;
    private ScrollLoadingLayoutHead headLayout;
    private ScrollLoadingLayoutFoot footLayout;
    /**
     * Measured once in init; when both layouts exist the foot's height overwrites the head's, so
     * both are taken as equally tall.
     */
    private int loadingHeight;
    private int mode;
    private int state = STATE_PULL;
    /**
     * The side of the current or last drag; it picks the layout and the sign of the scroll.
     */
    private int pullDirection;
    /**
     * The enabled flags decide whether a lift starts the action; the pullable flags decide whether
     * a drag can start at all.
     */
    private boolean headEnabled = true;
    private boolean headPullable = true;
    private boolean footEnabled = true;
    private boolean footPullable = true;
    /**
     * When set, both touch handlers swallow every event while refreshing, so the content cannot
     * scroll.
     */
    private boolean disableScrollingWhileRefreshing = true;
    private boolean isBeingDragged = false;
    /**
     * Set at touch-down only; pull measures from here, so the distance moved before the slop was
     * passed also counts.
     */
    private float initialY;
    private float lastY;
    private int touchSlop;
    private OnRefreshListener onRefreshListener;

    public ScrollBase(Context context) {
        super(context);
        // setMode runs inside the superclass constructor, before subclass fields are initialised,
        // so it must not depend on them.
        init(context, null, setMode());
    }

    public ScrollBase(Context context, int mode) {
        super(context);
        init(context, null, mode);
    }

    public ScrollBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, setMode());
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** The mode used when the constructor is given none. */
    protected abstract int setMode();

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    private void init(Context context, AttributeSet attrs, int mode) {
        setOrientation(VERTICAL);
        this.mode = mode;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        // Zero height with weight 1 gives the content all the height the loading layouts leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        if ((mode & MODE_PULL_DOWN) != 0) {
            headLayout = new ScrollLoadingLayoutHead(context, mode);
            // Index 0 puts the head above the content.
            addView(headLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // The layout is measured without limits because it has not been laid out yet.
            loadingHeight = measureHeight(headLayout);
        }
        if ((mode & MODE_PULL_UP) != 0) {
            footLayout = new ScrollLoadingLayoutFoot(context, mode);
            addView(footLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            loadingHeight = measureHeight(footLayout);
        }
        // Negative padding pushes each layout just outside the bounds. With loadingHeight 120, top
        // padding -120 hides the head and scrollTo(0, -120) shows it in full.
        setPadding(0, headLayout != null ? -loadingHeight : 0, 0, footLayout != null ? -loadingHeight : 0);
    }

    private int measureHeight(View view) {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
        this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
    }

    /** Turns the top action off; when isPullable is set the head can still be pulled and shows the disabled look. */
    public void disableHead(boolean isPullable) {
        headEnabled = false;
        headPullable = isPullable;
        if (headLayout != null) {
            headLayout.disable();
        }
    }

    public void enableHead() {
        headEnabled = true;
        headPullable = true;
        if (headLayout != null) {
            headLayout.enable();
        }
    }

    /** Turns the bottom action off; when isPullable is set the foot can still be pulled and shows the disabled look. */
    public void disableFoot(boolean isPullable) {
        footEnabled = false;
        footPullable = isPullable;
        if (footLayout != null) {
            footLayout.disable();
        }
    }

    public void enableFoot() {
        footEnabled = true;
        footPullable = true;
        if (footLayout != null) {
            footLayout.enable();
        }
    }

    public void onRefreshComplete() {
        // During a drag that has not passed the threshold, a call leaves the drag alone.
        if (state != STATE_PULL) {
            reset();
        }
    }

    /** Hides both loading layouts again and returns them to their first state. */
    public void reset() {
        state = STATE_PULL;
        isBeingDragged = false;
        if (headLayout != null) {
            headLayout.reset();
        }
        if (footLayout != null) {
            footLayout.reset();
        }
        // Scroll 0 hides both layouts again behind the negative padding.
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes every event away from the content while refreshing.
        if (state == STATE_REFRESHING && disableScrollingWhileRefreshing) {
            return true;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Each new gesture starts undragged, and initialY anchors the pull distance.
            initialY = lastY = event.getY();
            isBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = event.getY() - lastY;
            // Only the first move past the slop decides; small jitters are left to the content.
            if (!isBeingDragged && Math.abs(dy) > touchSlop) {
                // A positive dy means the finger moved down, which brings the head in from the
                // top.
                if (dy > 0 && headLayout != null && headPullable && isReadyForPullDown()) {
                    startDrag(MODE_PULL_DOWN, event.getY());
                } else if (dy < 0 && footLayout != null && footPullable && isReadyForPullUp()) {
                    startDrag(MODE_PULL_UP, event.getY());
                }
            }
            break;
        default:
            break;
        }
        // True sends the rest of the gesture to onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state == STATE_REFRESHING && disableScrollingWhileRefreshing) {
            return true;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            initialY = lastY = event.getY();
            // Claiming the down keeps later moves coming here when no child took them.
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!isBeingDragged) {
                // If no drag has started yet, the same slop and edge check may start one now.
                return onInterceptTouchEvent(event);
            }
            lastY = event.getY();
            pull();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (isBeingDragged) {
                isBeingDragged = false;
                release();
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }

    private void startDrag(int direction, float y) {
        pullDirection = direction;
        isBeingDragged = true;
        lastY = y;
        // A drag that begins during a refresh only moves the view, and the layout keeps its
        // refreshing look.
        if (state != STATE_REFRESHING) {
            state = STATE_PULL;
            pullingLayout().pullToRefresh();
        }
    }

    private ScrollLoadingLayout pullingLayout() {
        return pullDirection == MODE_PULL_DOWN ? headLayout : footLayout;
    }

    private void pull() {
        // Example for a pull down: initialY 100 and lastY 340 give -240, so scroll is -120; with
        // loadingHeight 120 the state turns to STATE_RELEASE.
        float distance = initialY - lastY;
        // Clamping to one sign keeps a reverse move from scrolling the other layout into view.
        distance = pullDirection == MODE_PULL_DOWN ? Math.min(distance, 0) : Math.max(distance, 0);
        int scroll = Math.round(distance / FRICTION);
        scrollTo(0, scroll);
        // While refreshing, the view follows the finger but the state and the layout's look stay.
        if (state == STATE_REFRESHING) {
            return;
        }
        if (Math.abs(scroll) >= loadingHeight && state == STATE_PULL) {
            state = STATE_RELEASE;
            pullingLayout().releaseToRefresh();
        } else if (Math.abs(scroll) < loadingHeight && state == STATE_RELEASE) {
            state = STATE_PULL;
            pullingLayout().pullToRefresh();
        }
    }

    private void release() {
        // A side that is disabled but pullable can reach STATE_RELEASE, but a lift then resets
        // instead of acting.
        boolean enabled = pullDirection == MODE_PULL_DOWN ? headEnabled : footEnabled;
        if (state == STATE_RELEASE && enabled) {
            state = STATE_REFRESHING;
            pullingLayout().refreshing();
            // Snaps to exactly one layout height so the refreshing layout shows in full.
            scrollTo(0, pullDirection == MODE_PULL_DOWN ? -loadingHeight : loadingHeight);
            if (onRefreshListener != null) {
                if (pullDirection == MODE_PULL_DOWN) {
                    onRefreshListener.onTopAction();
                } else {
                    onRefreshListener.onBottomAction();
                }
            }
        } else if (state != STATE_REFRESHING) {
            // Lifted short of the threshold, or the side is disabled: hide the layouts again.
            reset();
        } else {
            // The drag began during a refresh, so the view goes back to the refreshing position
            // instead of hiding.
            scrollTo(0, pullDirection == MODE_PULL_DOWN ? -loadingHeight : loadingHeight);
        }
    }
}
