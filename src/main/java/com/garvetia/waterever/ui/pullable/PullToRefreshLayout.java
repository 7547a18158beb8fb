/*
 * Wraps a Pullable content child between a text header above it and a text footer below it, and
 * shifts all three by mPull while the finger drags vertically. dispatchTouchEvent takes over a
 * gesture once the content can be pulled in the drag's direction, cancels the child's own handling
 * and updates mPull. A release past mThreshold enters REFRESHING or LOADING, pins the bar in view
 * and calls the listener. The listener must then call refreshFinish or loadmoreFinish to return to
 * IDLE, because no new drag starts before that. placeChildren does all positioning, both during a
 * drag and from onLayout.
 */
package com.garvetia.waterever.ui.pullable;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Layout around a Pullable child (e.g. PullableListView). When the child can be pulled down, a drag
 * downwards moves it down and shows a header above it; released past the header's height, the header
 * stays and OnRefreshListener.onRefresh is called, until refreshFinish. Pulling up at the bottom works
 * the same way with a footer, onLoadMore and loadmoreFinish. Header and footer are plain texts.
 */
public class PullToRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final String TEXT_PULL_DOWN = "Pull down to refresh";
    private static final String TEXT_RELEASE_REFRESH = "Release to refresh";
    private static final String TEXT_REFRESHING = "Refreshing...";
    private static final String TEXT_PULL_UP = "Pull up to load more";
    private static final String TEXT_RELEASE_LOAD = "Release to load more";
    private static final String TEXT_LOADING = "Loading...";

    /**
     * These are the states outside a drag. Dragging itself is tracked separately in mDragging.
     */
    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private TextView mHeader;
    private TextView mFooter;
    private OnRefreshListener mListener;
    private int mState = IDLE;
    /**
     * How far the content is moved: down when positive, up when negative.
     */
    private float mPull;
    /**
     * In px, this value is both the height of each bar and the pull distance needed to trigger; it
     * is 60dp, so at density 2 it is 120.
     */
    private int mThreshold;
    private int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private boolean mPullingDown;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = createBar(context, TEXT_PULL_DOWN);
        mFooter = createBar(context, TEXT_PULL_UP);
        // The header and footer are added before any XML children. getPullable, onMeasure and
        // placeChildren therefore tell the content apart from them by identity, not by index.
        addView(mHeader);
        addView(mFooter);
    }

    private TextView createBar(Context context, String text) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.GRAY);
        bar.setText(text);
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Ends a refresh; the result code (0 = success) does not change what is shown.
     */
    public void refreshFinish(int refreshResult) {
        // Ignoring the result code, finish resets the state.
        finish();
    }

    /**
     * Ends a load; the result code (0 = success) does not change what is shown.
     */
    public void loadmoreFinish(int loadResult) {
        finish();
    }

    /**
     * Resets to rest with mPull 0, which puts the header just above the top edge and the footer
     * just below the bottom edge, both out of view.
     */
    private void finish() {
        mState = IDLE;
        mPull = 0;
        mHeader.setText(TEXT_PULL_DOWN);
        mFooter.setText(TEXT_PULL_UP);
        // Laid out on the next pass: the caller may change the list's data right after this call.
        requestLayout();
    }

    /**
     * This returns the first child that implements Pullable. When there is none, no drag ever
     * starts and touches pass straight through.
     */
    private Pullable getPullable() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Pullable) {
                return (Pullable) getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only in IDLE and only after the finger has moved more than the
                // touch slop from its ACTION_DOWN point. The sign of that movement fixes the
                // direction for the whole gesture.
                if (!mDragging && mState == IDLE && Math.abs(y - mDownY) > mTouchSlop) {
                    Pullable pullable = getPullable();
                    boolean down = y > mDownY;
                    if (pullable != null && (down ? pullable.canPullDown() : pullable.canPullUp())) {
                        mDragging = true;
                        mPullingDown = down;
                        mLastY = y;
                        // The child stops handling this gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // The cancel is sent through the normal dispatch so that the child ends
                        // its own scroll or press. Later events return before super is reached, so
                        // the child gets nothing more from this gesture.
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        if (getParent() != null) {
                            // Without this, an enclosing scrolling parent could steal the vertical
                            // gesture partway through.
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                if (mDragging) {
                    // The content follows the finger at half its speed.
                    mPull += (y - mLastY) / 2;
                    // Clamping keeps the pull in its starting direction. If the finger goes back
                    // above the start of a downward pull, mPull stops at 0 rather than going
                    // negative and revealing the footer.
                    mPull = mPullingDown ? Math.max(0, mPull) : Math.min(0, mPull);
                    mLastY = y;
                    // With mThreshold 120, mLastY is set when the drag starts, and a further 250
                    // px downwards gives mPull 125, which is past the threshold.
                    boolean past = Math.abs(mPull) >= mThreshold;
                    mHeader.setText(past ? TEXT_RELEASE_REFRESH : TEXT_PULL_DOWN);
                    // Both texts are updated, but only the bar on the pulled side is inside the
                    // layout's bounds.
                    mFooter.setText(past ? TEXT_RELEASE_LOAD : TEXT_PULL_UP);
                    // Children are repositioned directly rather than through requestLayout, so the
                    // content follows each move event at once.
                    placeChildren();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mPull >= mThreshold) {
                        mState = REFRESHING;
                        // The pull is snapped to exactly the bar height so the whole header stays
                        // visible while refreshing.
                        mPull = mThreshold;
                        mHeader.setText(TEXT_REFRESHING);
                        placeChildren();
                        if (mListener != null) {
                            mListener.onRefresh(this);
                        }
                    } else if (mPull <= -mThreshold) {
                        mState = LOADING;
                        mPull = -mThreshold;
                        mFooter.setText(TEXT_LOADING);
                        placeChildren();
                        if (mListener != null) {
                            mListener.onLoadMore(this);
                        }
                    } else {
                        // A release short of the threshold jumps straight back to rest, with no
                        // animation.
                        finish();
                    }
                    // The lift is consumed here because the child has already had its cancel.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Both bars are measured at the full width and exactly mThreshold tall, which matches the
        // slot placeChildren gives them.
        int barHeightSpec = MeasureSpec.makeMeasureSpec(mThreshold, MeasureSpec.EXACTLY);
        mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), barHeightSpec);
        mFooter.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), barHeightSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                // The content child gets the layout's own specs, so it is as tall as the layout
                // and the bars sit outside it.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeChildren();
    }

    private void placeChildren() {
        int offset = (int) mPull;
        int width = getWidth();
        int height = getHeight();
        // The header fills the mThreshold px just above the content. At offset 120 it spans 0 to
        // 120 and the content starts at 120.
        mHeader.layout(0, offset - mThreshold, width, offset);
        mFooter.layout(0, height + offset, width, height + offset + mThreshold);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                // The content is placed at the left edge at its measured size, moved down or up by
                // the current pull.
                child.layout(0, offset, child.getMeasuredWidth(), offset + child.getMeasuredHeight());
            }
        }
    }
}
