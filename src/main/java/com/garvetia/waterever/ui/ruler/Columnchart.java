/*
 * A horizontally scrolling bar chart drawn from the static arrays itemHeight and itemString, which
 * must be filled before the view is constructed. Drags and flings move a 1-based selected index,
 * mValue, plus a pixel offset within one item, mMove. Bars near the centre are highlighted, and
 * the value listener hears index changes and every settle. A press held still for 500 ms turns the
 * bars under the finger red and reports each of them once to the long-click listener. onMeasure
 * scales bar heights so the tallest fills the space above the labels.
 */
package com.garvetia.waterever.ui.ruler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.garvetia.waterever.R;

@SuppressLint("ClickableViewAccessibility")
public class Columnchart extends View {
    /**
     * 颜色
     */
    private static final String[] colors = {"#FCCB34", "#24CA24"};
    /**
     * Paired with colors: index 0 is for ordinary bars, index 1 for bars within ITEM_DIVIDER
     * pixels of the centre.
     */
    private static final String[] textColors = {"#666666", "#24CA24"};
    /**
     * 文本大小
     */
    private static final int TEXT_SIZE = 12;
    /**
     * 每格的默认间距
     */
    private static final int ITEM_DIVIDER = 50;
    /**
     * 画笔
     */
    private Paint linePaint;
    private TextPaint textPaint;
    /**
     * Replaced in inIt with the x18 dimension in pixels; because it is static, the last chart
     * constructed sets it for every instance, and the long-press hit range uses it too.
     */
    private static float STROKE_WIDTH = 18;
    /**
     * View的宽，高
     */
    private int mWidth;
    private int mHeight;
    /**
     * 当前点在刻度尺上的值
     */
    private int mValue = 1;

    /**
     * 最大值
     */
    private int mMaxValue;

    /**
     * 刻度尺移动距离
     */
    private int mMove;

    /**
     * 屏幕上刻度尺最小间隔数量
     */
    private int mLineDivider = ITEM_DIVIDER;

    /**
     * 用于触发滑动
     */
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * Last x seen, in touch pixels during a drag and in scroller units during a fling;
     * countMoveEnd resets it to 0 because each fling starts at x 0.
     */
    private int mLastX;
    private int mMinVelocity;
    /**
     * Converts the dp spacing mLineDivider into pixels.
     */
    private float mDensity;
    /**
     * item数据(分割线高度)
     */
    public static int[] itemHeight;
    /**
     * One label per bar; it must be at least as long as itemHeight, and its length is the largest
     * value mValue can take.
     */
    public static String[] itemString;
    private float textSize;
    private float heightMax;
    /**
     * Pixels per unit of item height, set in onMeasure and 0 until the first measure.
     */
    private float mPercent;

    public Columnchart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // inIt reads itemString.length, so the static arrays must be set before inflation.
        inIt(context);
    }

    /**
     * 画笔及其相关初始化
     *
     * @param context
     */

    private void inIt(Context context) {
        // 宽度px
        STROKE_WIDTH = context.getResources().getDimension(R.dimen.x18);
        // dp转像素
        textSize = DensityUtil.dip2px(context, TEXT_SIZE);
        //
        mScroller = new Scroller(getContext());
        // 计算出密度
        mDensity = getContext().getResources().getDisplayMetrics().density;
        // 获得移动前的最小速度
        mMinVelocity = ViewConfiguration.get(getContext())
                .getScaledMinimumFlingVelocity();
        // 最大值
        mMaxValue = itemString.length;

        // 画文本
        linePaint = new Paint();
        linePaint.setStrokeWidth(STROKE_WIDTH);
        linePaint.setAntiAlias(true);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // TEXT_SIZE scaled by the screen density, in pixels.
        textPaint.setTextSize(TEXT_SIZE * mDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * view 移动回调
     */
    private OnValueChangeListener mListener;

    /**
     * The listener is called on each index change during a drag or fling, and on every settle.
     */
    public void setValueChangeListener(OnValueChangeListener listener) {
        this.mListener = listener;
    }

    private onItemLongClickLinstener mItemClickLinstener;

    public void setOnItemLongClickLinstener(onItemLongClickLinstener listener) {
        this.mItemClickLinstener = listener;
    }

    /**
     * 返回当前值
     *
     * @return
     */
    public float getValue() {
        // Returns the 1-based selected index; the offset within an item held in mMove is not
        // included.
        return mValue;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // Cached for onDraw, which centres the chart at mWidth / 2.
        mWidth = getWidth();
        mHeight = getHeight();
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 画刻度值
     */

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScaleLine(canvas);
    }

    /**
     * 通过值来画点
     *
     * @param canvas
     */
    private void drawScaleLine(Canvas canvas) {
        canvas.save();
        for (int i = 0; i < itemHeight.length; i++) {
            // Bar length in pixels; for example, itemHeight 300 with mPercent 0.5 gives 150 px.
            float drawHeitht = mPercent * itemHeight[i];
            // The item with 0-based index mValue-1 sits at the centre, and the others are
            // mLineDivider dp apart, shifted left by mMove. Example: width 1080, density 3, mValue
            // 4, mMove 30 put item 3 at 540 - 30 = 510 and item 4 at 660.
            float xPosition = mWidth / 2 - mMove
                    + (i - mValue + 1) * mLineDivider * mDensity;

            linePaint.setColor(Color.parseColor(colors[0]));
            textPaint.setColor(Color.parseColor(textColors[0]));

            // The window is ±50 raw pixels around the centre, not scaled by density, so with
            // density 3 and 150 px spacing at most one bar falls inside it.
            if (xPosition >= mWidth / 2 - ITEM_DIVIDER
                    && xPosition <= mWidth / 2 + ITEM_DIVIDER) {
                linePaint.setColor(Color.parseColor(colors[1]));
                textPaint.setColor(Color.parseColor(textColors[1]));
            }

            // onTouchX holds Integer.MAX_VALUE when no long press is active, so no item matches.
            // The listener fires from onDraw, in the first draw after the press begins; later
            // redraws keep the item red without calling it again.
            if (xPosition >= onTouchX[0] - ITEM_DIVIDER
                    && xPosition <= onTouchX[1] + ITEM_DIVIDER) {
                // Both the red marking and the callback need a long-click listener; without one, a
                // long press changes nothing on screen.
                if (mItemClickLinstener != null) {
                    linePaint.setColor(Color.RED);
                    textPaint.setColor(Color.RED);
                    if (!longClickSent) {
                        mItemClickLinstener.onItemLongClick(i);
                    }
                }
            }

            float paddingTop = getPaddingTop();

            // Bars stand on a baseline textSize - 5 px above the bottom, leaving room for the
            // label row below; paddingTop moves only the top end, so it shortens each bar by that
            // amount.
            canvas.drawLine(xPosition, mHeight - drawHeitht - textSize + 5 + paddingTop,
                    xPosition, mHeight - textSize + 5, linePaint);

            // 文本
            canvas.drawText(itemString[i], xPosition, mHeight, textPaint);
        }
        // Set after the whole loop, so every bar inside the press range is reported in this draw,
        // and none in later draws until the next long press clears the flag.
        longClickSent = true;
        canvas.restore();
    }

    /**
     * 手势
     */

    @Override
    @SuppressLint("Recycle")
    public boolean onTouchEvent(MotionEvent event) {
        int xPosition = (int) event.getX();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        // The long-press tracker sees every event first, including the down that starts its 500 ms
        // timer.
        onClick(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling and clears the offset, while mValue keeps the value
                // where the last gesture ended.
                mScroller.forceFinished(true);
                downX = xPosition;
                mLastX = xPosition;
                mMove = 0;
                // Claiming the down event is what lets the view receive the moves that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive mMove, which brings higher indices towards
                // the centre.
                mMove += (mLastX - xPosition);
                changeMoveAndValue();
                break;
            // Cancel falls through to the same settle-and-fling handling as up.
            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:
                countMoveEnd();
                // Settles to the nearest item first, then may start a fling from scroller x 0,
                // which computeScroll turns into further offset.
                countVelocityTracker();
                return false;

        }
        mLastX = xPosition;
        return true;
    }

    /**
     * 长按
     *
     * @param event
     */
    private void onClick(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A long press is 500 ms held down without moving 5 px. Message 100 carries a copy
                // of the down event, since the framework recycles the event once it is handled.
                Message message = handler.obtainMessage();
                message.obj = MotionEvent.obtain(event);
                message.what = 100;
                handler.sendMessageDelayed(message, 500);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handler.removeMessages(100);
                onTouchX[0] = Integer.MAX_VALUE;
                onTouchX[1] = Integer.MAX_VALUE;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance from the down point counts, so vertical movement does
                // not cancel a long press.
                if (Math.abs(downX - event.getX()) >= 5f) {
                    handler.removeMessages(100);
                    onTouchX[0] = Integer.MAX_VALUE;
                    onTouchX[1] = Integer.MAX_VALUE;
                }
                break;
        }
    }

    private float downX;

    private float[] onTouchX = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    /**
     * Starting false does no harm, since no bar matches before a press, and the first draw sets it
     * to true.
     */
    private boolean longClickSent;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    MotionEvent event = (MotionEvent) msg.obj;
                    // The press range is the finger x ± half the stroke width, and drawScaleLine
                    // widens it by ITEM_DIVIDER on each side. Example: x 400 with stroke 54 gives
                    // 373–427, which matches bars between 323 and 477.
                    onTouchX[0] = event.getX() - STROKE_WIDTH / 2;
                    onTouchX[1] = event.getX() + STROKE_WIDTH / 2;
                    // Recycles the copy made in onClick.
                    event.recycle();
                    longClickSent = false;
                    invalidate();
                    break;

            }
        }
    };

    /**
     * 惯性滚动
     */

    private void countVelocityTracker() {
        mVelocityTracker.computeCurrentVelocity(1000);
        float xVelocity = mVelocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > mMinVelocity) {
            // Velocity is in pixels per second; a fling starts only above the system minimum, from
            // x 0 over an unbounded x range.
            mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE,
                    Integer.MAX_VALUE, 0, 0);
        }
    }

    /**
     * 重新计算mValue和mMove
     */

    private void changeMoveAndValue() {
        // Counts the whole items covered by the offset, truncated towards zero. Example: density 3
        // and mMove 320 give 320 / 150 = 2, so mValue rises by 2 and mMove becomes 20. An offset
        // of exactly one item (150–299 px) stays in mMove until release.
        int tValue = (int) (mMove / (mLineDivider * mDensity));
        if (Math.abs(tValue) > 1) {
            mValue += tValue;
            mMove -= tValue * mLineDivider * mDensity;
            // At either end the value is pinned to 1 or mMaxValue, the leftover offset is dropped,
            // and any fling is stopped, so the chart cannot scroll past its ends.
            if (mValue <= 1 || mValue > mMaxValue) {
                mValue = mValue <= 1 ? 1 : mMaxValue;
                mMove = 0;
                mScroller.forceFinished(true);
            }
            notifyValueChange();
        }
        // Redraws even when no whole item was crossed, because mMove alone shifts the bars.
        postInvalidate();
    }

    /**
     * 静止时论句最佳位置
     */
    @SuppressLint("NewApi")
    private void countMoveEnd() {
        // Rounds the leftover offset to the nearest item, then clamps the value to 1..mMaxValue.
        // Example: density 3 and mMove -80 give round(-0.53) = -1, so mValue drops by one.
        int roundMove = Math.round(mMove / (mLineDivider * mDensity));
        mValue = mValue + roundMove;
        mValue = mValue > 1 ? mValue : 1;
        mValue = mValue > mMaxValue ? mMaxValue : mValue;
        mMove = 0;
        // Zero matches the fling's starting x, so the first computeScroll step measures from
        // there.
        mLastX = 0;
        postInvalidate();

        // Reported on every settle, even when the value did not change.
        notifyValueChange();
    }

    private void notifyValueChange() {
        if (mListener != null) {
            // Sends an empty string and the 1-based index.
            mListener.onValueChange("", mValue);
        }
    }

    /**
     * 刷新
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // While a fling runs, each frame turns the scroller's x change into offset, as a drag
        // does; the frame that reaches the final x settles instead.
        if (mScroller.computeScrollOffset()) {
            if (mScroller.getCurrX() == mScroller.getFinalX()) {
                countMoveEnd();
            } else {
                int xPosition = mScroller.getCurrX();
                System.out.println("mLastX - xPosition" + (mLastX - xPosition)
                        + " mLastX: " + mLastX + " xPosition:" + xPosition);
                // Scroller x follows the sign of the velocity, so a leftward fling lowers currX
                // and raises mMove, the same direction as a leftward drag.
                mMove += (mLastX - xPosition);
                changeMoveAndValue();
                mLastX = xPosition;
            }
        }
    }

    /**
     * 测量修正大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes whatever size the parent offers, then passes it on as EXACTLY so super.onMeasure
        // records that same size.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize,
                MeasureSpec.EXACTLY);
        // The tallest bar of the current data sets the scale.
        heightMax = 0;
        // Example: heights {200, 400}, a measured height of 600 px and textSize 36 give mPercent
        // (600 - 36) / 400 = 1.41, so the 400 bar is drawn 564 px long.
        for (int i = 0; i < itemHeight.length; i++) {
            if (itemHeight[i] > heightMax) {
                heightMax = itemHeight[i];
            }
        }

        // The measured height is the one the coming layout gives, also on the first measure.
        // The tallest bar fills the height above the text row.
        mPercent = ((childHeightSize - textSize) / heightMax);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Receives the 0-based index of a long-pressed bar, once for each bar inside the press range.
     */
    public interface onItemLongClickLinstener {
        /**
         * 长按item
         *
         * @param item
         */
        void onItemLongClick(int item);
    }
}
