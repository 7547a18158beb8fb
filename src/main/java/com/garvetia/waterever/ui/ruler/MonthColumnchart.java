/*
 * Draws a horizontally scrolling column chart with one bar per day of the current month, labelled
 * "month/day", and tracks which day sits at the center. Touch moves build a pixel offset in mMove.
 * changeMoveAndValue turns that offset into whole steps of mValue, countMoveEnd snaps to the
 * nearest day on lift, and a fast lift starts a Scroller fling that computeScroll replays through
 * the same two methods. A press held still for 500 ms passes through the handler and is reported
 * from onDraw to the long-click listener. The static itemHeight array must be filled before the
 * first measure, with at least one entry per day.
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

import java.util.Calendar;

@SuppressLint("ClickableViewAccessibility")
public class MonthColumnchart extends View {

    //设置线之间的间隔,dp为单位
    private static final int ITEM_DIVIDER = 50;

    //设置字体大小,dp为单位
    private static final int TEXT_SIZE = 12;
    //字体离横轴的距离
    private static final int TEXT_PADDING_TOP = 3;

    /**
     * Shared by every instance and replaced in inIt by the R.dimen.x18 dimension, so the 18 only
     * applies until the first view is built; the handler also reads it to size the long-press
     * range.
     */
    private static float STROKE_WIDTH = 18;

    //设置数值
    public static String[] itemString;
    /**
     * Bar values indexed like itemString; onMeasure and onDraw read it without a null check, so
     * callers must set it before the view is measured.
     */
    public static int[] itemHeight;

    /**
     * Index 0 is the normal bar color and index 1 the color of the bar near the center; textColors
     * pairs with it the same way.
     */
    private static final String[] colors = {
            "#FCCB34", "#24CA24"
    };

    private static final String[] textColors = {
            "#666666", "#24CA24"
    };

    /**
     * Copied from the view size in onLayout; drawing uses them, so they stay 0 until the first
     * layout.
     */
    private int mHeight;
    private int mWidth;

    /**
     * 最小滑动速度
     */
    private int mMinVelocity;

    //显示部分横向刻度起始值
    private int mValue = 1;

    //最大数
    private int mMaxValue;
    //每个刻度间隔,dp为单位
    private int mLineDivider = ITEM_DIVIDER;

    /**
     * Pixels per data unit, set in onMeasure so the tallest value fills the height above the label
     * band.
     */
    private float mPercent;

    //绘制文本与横轴距离
    private float textSize;
    private float mDensity;

    private VelocityTracker mVelocityTracker;
    private TextPaint textPaint;


    private Paint linePaint;

    private Scroller mScroller;

    private float heightMax;

    /**
     * Horizontal pixel range of a long press, widened by ITEM_DIVIDER when drawing.
     * Integer.MAX_VALUE in both slots means no press, since a bar would need an x near MAX_VALUE -
     * 50 to match.
     */
    private float[] onTouchX = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    /**
     * Cleared by the handler and set again at the end of each draw, so the listener is called on
     * only one frame per press.
     */
    private boolean longClickSent;
    private float downX;

    private OnValueChangeListener mListener;

    private onItemLongClickLinstener mItemClickLinstener;

    /**
     * Drag offset in pixels not yet turned into whole steps of mValue; positive when the finger
     * moved left, and subtracted from every bar's x.
     */
    private int mMove;
    /**
     * Last pointer or scroller x, used for the next mMove delta; countMoveEnd resets it to 0 to
     * match the fling's start x.
     */
    private int mLastX;


    /**
     * Receives the index of each bar inside the long-press range; it is called from onDraw, during
     * drawing on the view's thread.
     */
    public interface onItemLongClickLinstener {
        void onItemLongClick(int index);
    }

    /**
     * Message 100 is posted 500 ms after ACTION_DOWN, with a copy of the down event, and removed on
     * up, cancel or a drift of 5 px, so it only runs for a press held that long and still. It marks
     * a range one stroke wide around the touch point.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    MotionEvent event = (MotionEvent) msg.obj;
                    onTouchX[0] = event.getX() - STROKE_WIDTH / 2;
                    onTouchX[1] = event.getX() + STROKE_WIDTH / 2;
                    // The message holds its own copy made by MotionEvent.obtain in onClick, so it
                    // is recycled here once its x has been read.
                    event.recycle();
                    longClickSent = false;
                    invalidate();
                    break;

                default:
                    break;
            }
            ;
        }
    };

    public MonthColumnchart(Context context, AttributeSet attrs) {
        super(context, attrs);
        inIt(context);
    }


    private void inIt(Context context) {

        STROKE_WIDTH = context.getResources().getDimension(R.dimen.x18);
        textSize = DensityUtil.dip2px(context, TEXT_SIZE);

        mScroller = new Scroller(getContext());
        mDensity = getContext().getResources().getDisplayMetrics().density;
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        Calendar c = Calendar.getInstance();
        // daysInMonth is the length of the current month. For example, a 30-day month gives 30 labels, from
        // "month/1" to "month/30".
        int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        itemString = new String[daysInMonth];

        for (int j = 0; j < daysInMonth; j++) {
            itemString[j] = month + "/" + (j + 1);

        }

        // mValue is clamped to 1..mMaxValue, so every day can be centered but nothing beyond the
        // last one.
        mMaxValue = itemString.length;

        linePaint = new Paint();
        linePaint.setStrokeWidth(STROKE_WIDTH);
        linePaint.setAntiAlias(true);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(TEXT_SIZE*mDensity);

        //设置文本居中
        textPaint.setTextAlign(Paint.Align.CENTER);
    }


    public void setValueChangeListener(OnValueChangeListener listener) {
        this.mListener = listener;
    }

    public void setOnItemLongClickLinstener(onItemLongClickLinstener listener) {
        this.mItemClickLinstener = listener;
    }

    /**
     * Returns the 1-based index of the centered day, widened to float.
     */
    public float getValue() {
        return mValue;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mWidth = getWidth();
        mHeight = getHeight();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScaleLine(canvas);
    }

    private void drawScaleLine(Canvas canvas) {


        canvas.save();


        int size = itemString.length;

        for (int i = 0; i < size; i++) {
            float drawHeitht = mPercent * itemHeight[i];

            // Bar i is centered when i == mValue - 1 and mMove is 0, and the others follow at
            // mLineDivider dp steps. Example: density 2, width 1080, mValue 3, mMove 0 put bar 2
            // at 540, bar 3 at 640 and bar 1 at 440.
            float xPosition = mWidth / 2 - mMove + (i - mValue + 1) * mLineDivider * mDensity;
            linePaint.setColor(Color.parseColor(colors[0]));
            textPaint.setColor(Color.parseColor(textColors[0]));
            // The window is ITEM_DIVIDER raw pixels on each side of the center, not scaled by
            // density; a bar inside it takes the second color.
            if (xPosition >= mWidth / 2 - ITEM_DIVIDER && xPosition <= mWidth / 2 + ITEM_DIVIDER) {
                linePaint.setColor(Color.parseColor(colors[1]));
                textPaint.setColor(Color.parseColor(textColors[1]));
            }

            // The listener is called from inside drawing, in the first draw after the press begins;
            // later redraws keep the column red without calling it again.
            if (xPosition >= onTouchX[0] - ITEM_DIVIDER && xPosition <= onTouchX[1] + ITEM_DIVIDER && mItemClickLinstener != null) {
                linePaint.setColor(Color.RED);
                textPaint.setColor(Color.RED);
                if (!longClickSent) {
                    mItemClickLinstener.onItemLongClick(i);
                }
            }

            float paddingTop = getPaddingTop();

            // The bar's bottom sits textSize - 5 px above the bottom edge. For the tallest value
            // drawHeitht equals mHeight - textSize, so its top lands at 5 px plus paddingTop.
            canvas.drawLine(xPosition, mHeight - drawHeitht - textSize + 5.0F + paddingTop, xPosition, mHeight - textSize + 5.0F, linePaint);

            // Labels sit on the bottom edge, centered under the bar by the CENTER alignment set in
            // inIt.
            canvas.drawText(itemString[i], xPosition, mHeight, textPaint);
        }
        longClickSent = true;
        canvas.restore();
    }

    @SuppressLint("Recycle")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int currX = (int) event.getX();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        // onClick runs first so the long-press timer sees every action, including up and cancel,
        // which return early below.
        onClick(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running fling so the new touch takes over from where the chart is.
                mScroller.forceFinished(true);
                downX = currX;
                mLastX = currX;
                mMove = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left makes the delta positive, which moves the bars left and
                // advances mValue.
                mMove += (mLastX - currX);
                changeMoveAndValue();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // countMoveEnd must come first: it resets mLastX to 0 to match the fling's start x
                // of 0, and its postInvalidate schedules the frame whose computeScroll starts
                // reading the fling.
                countMoveEnd();
                countVelocityTracker();
                return false;
            default:
                break;
        }
        mLastX = currX;
        return true;
    }


    private void onClick(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Message message = handler.obtainMessage();
                // A copy is posted because the passed event may be reused after dispatch; the
                // handler recycles it.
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
                // Only drift from the down position counts, 5 px either way, so small
                // back-and-forth movement keeps the timer running.
                float distanceX = Math.abs(downX - event.getX());
                if (distanceX >= 5.0f) {
                    handler.removeMessages(100);
                    onTouchX[0] = Integer.MAX_VALUE;
                    onTouchX[1] = Integer.MAX_VALUE;
                }
                break;
        }
    }


    private void countVelocityTracker() {
        mVelocityTracker.computeCurrentVelocity(1000);
        float xVelocity = mVelocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > mMinVelocity) {
            // The fling starts at x 0 with no bounds. computeScroll feeds the deltas of its
            // positions into mMove, and the item clamps in changeMoveAndValue stop it.
            mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
    }

    private void changeMoveAndValue() {
        // tValue is the truncated count of whole item spacings in mMove, and mValue shifts only at
        // two or more. Example: a spacing of 100 px and mMove 250 give tValue 2, so mValue rises
        // by 2 and mMove becomes 50; mMove 180 gives 1 and nothing changes.
        int tValue = (int) (mMove / (mLineDivider * mDensity));
        if (Math.abs(tValue) > 1) {
            mValue += tValue;
            mMove -= tValue * mLineDivider * mDensity;
            // Past either end mValue is pinned, the leftover offset is dropped and any fling is
            // stopped, so the chart cannot scroll beyond the first or last day.
            if (mValue <= 1 || mValue > mMaxValue) {
                mValue = mValue <= 1 ? 1 : mMaxValue;
                mMove = 0;
                mScroller.forceFinished(true);
            }
            notifyValueChange();
        }
        postInvalidate();
    }

    @SuppressLint("NewApi")
    private void countMoveEnd() {

        // Rounds instead of truncating, so a lift snaps to the nearest item. Example: a spacing of
        // 100 px and mMove 150 give 1.5, which rounds to 2; mMove -40 gives 0 and the same day
        // returns to the center.
        int roundMove = Math.round(mMove / (mLineDivider * mDensity));

        mValue = mValue + roundMove;


        mValue = mValue > 1 ? mValue : 1;

        mValue = mValue > mMaxValue ? mMaxValue : mValue;

        //自动回滚到中间位置
        mMove = 0;
        mLastX = 0;
        postInvalidate();
        notifyValueChange();
    }

    private void notifyValueChange() {
        if (mListener != null) {
            // This chart passes an empty label; the int is the 1-based index of the centered day.
            mListener.onValueChange("", mValue);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            // On the frame where the fling reaches its final x the chart snaps as on a lift;
            // earlier frames add the step since the last frame to mMove.
            if (mScroller.getCurrX() == mScroller.getFinalX()) {
                countMoveEnd();
            } else {
                int xPosition = mScroller.getCurrX();
                System.out.println("mLastX - xPosition" + (mLastX - xPosition) + " mLastX: " + mLastX + " xPosition:" + xPosition);
                mMove += (mLastX - xPosition);
                changeMoveAndValue();
                mLastX = xPosition;
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize(0, spec) takes the spec size for AT_MOST and EXACTLY and 0 for
        // UNSPECIFIED, so the view fills whatever space the parent allows.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize,
                MeasureSpec.EXACTLY);
        // The tallest column of the current data sets the scale. If every height is 0 it stays 0,
        // and the float division gives an infinite or NaN factor.
        heightMax = 0;
        // Example: a height of 400 px, textSize 24 px and a tallest value of 50 give mPercent (400
        // - 24) / 50 = 7.52, so a value of 25 draws 188 px high.
        for (int i = 0; i < itemHeight.length; i++) {
            if (itemHeight[i] > heightMax)
                heightMax = itemHeight[i];
        }

        // The measured height is the one the coming layout gives, also on the first measure.
        mPercent = (childHeightSize - textSize) / heightMax;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
