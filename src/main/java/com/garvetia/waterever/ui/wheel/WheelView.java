/*
 * Strings are laid out as fixed-height TextViews in one vertical LinearLayout, padded with offset
 * blank rows above and below, so that a scroll of i row heights puts item i in the middle row.
 * Each scroll change works out the selected index and recolours the rows. A settle task, pushed
 * back on every change and posted on finger up, snaps to that row and calls the listener.
 * setSeletion and setItems set the index from code, and onLayout repeats their scroll once a
 * scroll range exists.
 */
package com.garvetia.waterever.ui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker of strings: a column of rows of which offset*2+1 are shown, the middle one (between
 * two lines) being the selected item. When a scroll comes to rest the wheel snaps to the nearest item
 * and reports it to the OnWheelViewListener.
 */
public class WheelView extends ScrollView {

    /**
     * Receives the item the wheel settles on; selectedIndex is its index in the list given to setItems.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    /**
     * Text colours: dark for the middle row; light for the other rows and for the two selection
     * lines.
     */
    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_NORMAL = 0xFFBBBBBB;
    /**
     * Milliseconds without a scroll change or a touch before the wheel snaps and reports.
     */
    private static final int SETTLE_DELAY = 50;

    /**
     * Holds offset blank rows, then one TextView per item, then offset blank rows, so item i is
     * child i + mOffset.
     */
    private LinearLayout mContainer;
    private List<String> mItems = new ArrayList<String>();
    private int mOffset = 1;
    private int mItemHeight;
    /**
     * Index into mItems of the middle row; onScrollChanged and setItems keep it in 0..size-1, but
     * setSeletion takes it as given.
     */
    private int mSelectedIndex;
    /**
     * Set by setSeletion and cleared by the next onLayout, which repeats the scroll.
     */
    private boolean mScrollPending;
    /**
     * True from finger down to finger up; while it is set, scroll changes schedule no settle.
     */
    private boolean mTouching;
    private OnWheelViewListener mListener;
    private Paint mLinePaint;

    private final Runnable mSettleTask = new Runnable() {
        @Override
        public void run() {
            // The scroll y of item i is i row heights, because the blank rows above already fill
            // the space over the first item.
            int target = mSelectedIndex * mItemHeight;
            if (getScrollY() != target) {
                // Snapping scrolls again, and that settles once more on the aligned position.
                scrollTo(0, target);
                // If the scroll range clamps scrollTo short of the row, nothing is reported.
                if (getScrollY() != target) {
                    return;
                }
            }
            // With an empty list the index is 0 and the size is 0, so no report is made.
            if (mListener != null && mSelectedIndex < mItems.size()) {
                mListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Row height in px is 40 dp truncated to an int: at density 2.625 it is 105.
        mItemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer);
        setVerticalScrollBarEnabled(false);
        // With no overscroll the scroll stays within 0..(n-1) row heights for n items, since the
        // content is n+2*offset rows and the view is 2*offset+1 rows tall.
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Keeps onDraw, which draws the selection lines, in the drawing pass.
        setWillNotDraw(false);
        mLinePaint = new Paint();
        mLinePaint.setColor(COLOR_NORMAL);
        // The lines are one dp thick.
        mLinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    /**
     * Number of rows shown above and below the selected one. Call before setItems.
     */
    public void setOffset(int offset) {
        mOffset = offset;
        requestLayout();
    }

    public void setItems(List<String> items) {
        mItems = items;
        mContainer.removeAllViews();
        // The blank rows above and below let the first and last items reach the middle row.
        for (int i = 0; i < mOffset; i++) {
            mContainer.addView(createItemView(""));
        }
        for (String item : items) {
            mContainer.addView(createItemView(item));
        }
        for (int i = 0; i < mOffset; i++) {
            mContainer.addView(createItemView(""));
        }
        // The old selection is clamped to the new list: index 5 with 3 items becomes 2, and any
        // index with an empty list becomes 0.
        setSeletion(Math.min(mSelectedIndex, Math.max(0, items.size() - 1)));
    }

    public void setSeletion(int position) {
        mSelectedIndex = position;
        updateColors();
        // Before the first layout the scroll range is 0, so the scroll is repeated in onLayout.
        mScrollPending = true;
        // When this scroll changes the position and no finger is down, onScrollChanged schedules a
        // settle, which reports the item to the listener.
        scrollTo(0, position * mItemHeight);
    }

    public int getSeletedIndex() {
        return mSelectedIndex;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    private TextView createItemView(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setText(text);
        return tv;
    }

    private void updateColors() {
        // Child i shows item i - mOffset; with offset 1 and item 0 selected, child 1 gets the dark
        // colour.
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            ((TextView) mContainer.getChildAt(i)).setTextColor(
                    i == mSelectedIndex + mOffset ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is exactly offset*2+1 rows whatever the parent asks: offset 1 gives three
        // rows, 120 dp.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super lays out the container first, so the scroll range exists for the repeated scroll.
        super.onLayout(changed, l, t, r, b);
        if (mScrollPending) {
            mScrollPending = false;
            scrollTo(0, mSelectedIndex * mItemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mItems.isEmpty()) {
            return;
        }
        // Picks the nearest row: with 120 px rows, t = 170 gives 1.42, which rounds to 1, and t =
        // 190 gives 1.58, which rounds to 2.
        int index = Math.round((float) t / mItemHeight);
        index = Math.max(0, Math.min(mItems.size() - 1, index));
        if (index != mSelectedIndex) {
            mSelectedIndex = index;
            updateColors();
        }
        // Each change pushes the settle back, so during a fling it runs 50 ms after the last
        // movement.
        removeCallbacks(mSettleTask);
        if (!mTouching) {
            postDelayed(mSettleTask, SETTLE_DELAY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
            // A new touch cancels a pending snap, so the row under the finger is not pulled away.
            removeCallbacks(mSettleTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            // Finger up schedules the settle even when lifting the finger causes no further scroll
            // change.
            postDelayed(mSettleTask, SETTLE_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is scrolled with the content, so the lines are placed at the scroll position.
        float top = getScrollY() + mItemHeight * mOffset;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
    }
}
