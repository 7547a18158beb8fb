/*
 * Draws the same scrolling column chart as MonthColumnchart, but its bars and labels come from a
 * list of ItemInfo entries holding a height and a name, loaded from a JSON object or an ordered
 * map. Drags, snapping on lift, flings replayed in computeScroll and the 500 ms long press through
 * the handler follow the same path, with mValue as the 1-based index of the centered item. Loading
 * data updates mMaxValue and requests a layout, so onMeasure recomputes the vertical scale before
 * the next draw. The value listener gets the centered item's name and height.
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

import com.garvetia.waterever.Entity.ItemInfo;
import com.garvetia.waterever.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class MonthColumnchart1 extends View {

    //设置线之间的间隔,dp为单位
    private static final int ITEM_DIVIDER = 50;
    //设置字体大小,dp为单位
    private static final int TEXT_SIZE = 11;
    //字体离横轴的距离
    private static final int TEXT_PADDING_TOP = 3;
    /**
     * Replaced in inIt by the R.dimen.x18 dimension and shared by all instances of this class, so
     * the 16 only holds before the first view is built.
     */
    private static float STROKE_WIDTH = 16;
    private static final String[] colors = {
            "#FCCB34", "#24CA24"
    };

    private static final String[] textColors = {
            "#999999", "#24CA24"
    };

    //绘制的数值
    private List<ItemInfo> itemInfos = new ArrayList<>();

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
     * Pixels per data unit, taken from onMeasure, or from onLayout when the measured factor came
     * out negative.
     */
    private float mPercent;

    private float mDensity;

    //当前x坐标
    private int curXPosition;

    private VelocityTracker mVelocityTracker;
    private TextPaint textPaint;


    private Paint linePaint;

    private Scroller mScroller;

    /**
     * Never reset, so it only grows across measures and data loads; onMeasure shows how it is
     * raised.
     */
    private float heightMax;

    /**
     * Long-press x range; MAX_VALUE in both slots means no press, since a bar would need an x near
     * MAX_VALUE - 50 to match.
     */
    private float[] onTouchX = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    /**
     * Cleared by the handler and set after each draw, so the listener is called on one frame per
     * press.
     */
    private boolean longClickSent;
    private float downX;

    private OnValueChangeListener mListener;

    private onItemLongClickLinstener mItemClickLinstener;

    /**
     * Drag offset in pixels not yet turned into item steps; positive when the content moved left.
     */
    private int mMove;
    /**
     * Last pointer or scroller x; countMoveEnd resets it to 0 for the fling, which starts at x 0.
     */
    private int mLastX;

    /**
     * Receives the index of each bar in the long-press range, called from inside onDraw.
     */
    public interface onItemLongClickLinstener {
        void onItemLongClick(int index);
    }

    /**
     * Runs when the 500 ms message posted on ACTION_DOWN outlives any up, cancel or 5 px drift. It
     * marks a stroke-wide x range around the press and redraws, so drawScaleLine can report the
     * bar.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    MotionEvent event = (MotionEvent) msg.obj;
                    onTouchX[0] = event.getX() - STROKE_WIDTH / 2;
                    onTouchX[1] = event.getX() + STROKE_WIDTH / 2;
                    // The message owns the copy made in onClick, so it is recycled once read.
                    event.recycle();
                    longClickSent = false;
                    invalidate();
                    break;

                default:
                    break;
            }
        }
    };

    public MonthColumnchart1(Context context, AttributeSet attrs) {
        super(context, attrs);
        inIt(context);
    }

    private void inIt(Context context) {

        STROKE_WIDTH = context.getResources().getDimension(R.dimen.x18);

        mScroller = new Scroller(getContext());
        mDensity = getContext().getResources().getDisplayMetrics().density;
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        // The list is still empty here, so mMaxValue starts at 0 until setItemInfos or
        // setItemInfos1 fill it.
        mMaxValue = itemInfos.size();
        linePaint = new Paint();
        linePaint.setStrokeWidth(STROKE_WIDTH);
        linePaint.setAntiAlias(true);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(TEXT_SIZE*mDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }


    public void setValueChangeListener(OnValueChangeListener listener) {
        this.mListener = listener;
    }

    public void setOnItemLongClickLinstener(onItemLongClickLinstener listener) {
        this.mItemClickLinstener = listener;
    }

    /**
     * Returns the 1-based index of the centered item as a float.
     */
    public float getValue() {
        return mValue;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mWidth = getWidth();
        mHeight = getHeight();
        // onMeasure divides a height taken from the last layout, which is 0 before the first one,
        // so its first factor can be negative. This recomputes it from the real height minus the
        // 14 dp label band; a positive factor from a later measure is kept.
        if (mPercent < 0) {
            mPercent = (mHeight - 14 * mDensity) / heightMax;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScaleLine(canvas);
    }

    private void drawScaleLine(Canvas canvas) {


        canvas.save();


        int size = itemInfos.size();

        for (int i = 0; i < size; i++) {
            float drawHeitht = mPercent * itemInfos.get(i).getItemHeight();
            // Bar i is centered when i == mValue - 1 and mMove is 0. Example: density 2, width
            // 1080 and mValue 1 put bar 0 at 540 and bar 1 at 640.
            float xPosition = mWidth / 2 - mMove + (i - mValue + 1) * mLineDivider * mDensity;

            curXPosition = (int) xPosition;

            linePaint.setColor(Color.parseColor(colors[0]));
            textPaint.setColor(Color.parseColor(textColors[0]));
            // A window of ITEM_DIVIDER raw pixels on each side of the center, not scaled by
            // density, selects the highlight color.
            if (xPosition >= mWidth / 2 - ITEM_DIVIDER && xPosition <= mWidth / 2 + ITEM_DIVIDER) {
                linePaint.setColor(Color.parseColor(colors[1]));
                textPaint.setColor(Color.parseColor(textColors[1]));
            }

            // Called during drawing, in the first draw after a long press begins; later redraws keep
            // the bar red without calling it again.
            if (xPosition >= onTouchX[0] - ITEM_DIVIDER && xPosition <= onTouchX[1] + ITEM_DIVIDER && mItemClickLinstener != null) {
                linePaint.setColor(Color.RED);
                textPaint.setColor(Color.RED);
                if (!longClickSent) {
                    mItemClickLinstener.onItemLongClick(i);
                }
            }

            float paddingTop = getPaddingTop();

            canvas.drawLine(xPosition, mHeight - drawHeitht - 14 * mDensity + paddingTop, xPosition, mHeight - 14 * mDensity, linePaint);

            // The label baseline is 1 px above the bottom edge, centered on the bar.
            canvas.drawText(itemInfos.get(i).getItemName(), xPosition, mHeight - 1, textPaint);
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
        // Runs before the switch so the long-press timer also sees up and cancel, which return
        // early.
        onClick(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling.
                mScroller.forceFinished(true);
                downX = currX;
                mLastX = currX;
                mMove = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive delta, which moves the bars left and
                // raises mValue.
                mMove += (mLastX - currX);
                changeMoveAndValue();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // countMoveEnd goes first so mLastX is 0 when the fling starts at x 0, and its
                // postInvalidate starts the computeScroll frames.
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
                // A copy is needed because the passed event may be reused after dispatch.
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
                // Only drift of 5 px or more from the down position cancels the pending long
                // press.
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
            // Unbounded fling from x 0; computeScroll turns its position deltas into mMove.
            mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
    }

    private void changeMoveAndValue() {
        // Shifts mValue only for two or more whole spacings. Example: a spacing of 100 px and
        // mMove -230 give tValue -2, so mValue falls by 2 and mMove becomes -30.
        int tValue = (int) (mMove / (mLineDivider * mDensity));
        if (Math.abs(tValue) > 1) {
            mValue += tValue;
            mMove -= tValue * mLineDivider * mDensity;
            // At either end mValue is pinned, the offset dropped and the fling stopped.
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

        // Rounds to the nearest item. Example: a spacing of 100 px and mMove 60 give 0.6, which
        // rounds to 1, so the next item is centered.
        int roundMove = Math.round(mMove / (mLineDivider * mDensity));
        mValue = mValue + roundMove;

        // With an empty list mMaxValue is 0, so these two clamps leave mValue at 0;
        // notifyValueChange checks the size for that reason.
        mValue = mValue > 1 ? mValue : 1;
        mValue = mValue > mMaxValue ? mMaxValue : mValue;

        //自动回滚到中间位置
        mMove = 0;
        mLastX = 0;
        postInvalidate();
        notifyValueChange();
    }

    private void notifyValueChange() {
        if (mListener != null && itemInfos.size() > 0) {
            // Reports the centered item's name and bar value, not its index.
            mListener.onValueChange(itemInfos.get(mValue - 1).getItemName(), itemInfos.get(mValue - 1).getItemHeight());
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            // The fling's last frame snaps like a lift; earlier frames add their step to mMove.
            if (mScroller.getCurrX() == mScroller.getFinalX()) {
                countMoveEnd();
            } else {
                int xPosition = mScroller.getCurrX();
                mMove += (mLastX - xPosition);
                changeMoveAndValue();
                mLastX = xPosition;
            }
        }
    }

    public void setSeletion(int position){
        countMoveEnd();
        postInvalidate();
    }

    public List<ItemInfo> getItemInfos() {
        // Returns the live list, so outside changes show on the next draw but leave mMaxValue and
        // the scale as they were until a setter runs.
        return itemInfos;
    }

    /**
     * Replaces the list in the map's iteration order. Each value must parse as an int; a bad value
     * stops the loop with earlier items kept, and mMaxValue counts those.
     */
    public void setItemInfos1(LinkedHashMap<String, String> map) {
        try {
            //clear
            itemInfos.clear();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                //拿到entry
                ItemInfo itemInfo = new ItemInfo(Integer.parseInt(entry.getValue()), entry.getKey());
                System.out.println(itemInfo);
                itemInfos.add(itemInfo);
            }
            mMaxValue = itemInfos.size();
            // requestLayout makes onMeasure raise heightMax and recompute mPercent for the new
            // values before the redraw.
            requestLayout();
            invalidate();
        } catch (Exception e) {
            mMaxValue = itemInfos.size();
            e.printStackTrace();
        }
    }

    public void setItemInfos(String jsonStr) {
        try {
            // Unlike setItemInfos1 this appends to the current list without clearing it. Bad JSON
            // or a value that is not an int goes to the catch, which keeps the items added so far
            // but leaves mMaxValue at its old count.
            LinkedHashMap<String, String> map = jsonToObject(jsonStr);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                //拿到entry
                ItemInfo itemInfo = new ItemInfo(Integer.parseInt(entry.getValue()), entry.getKey());
                System.out.println(itemInfo);
                itemInfos.add(itemInfo);
            }
            mMaxValue = itemInfos.size();
            requestLayout();
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scrollToEnd() {
        // Applies any pending drag steps first, then sets mValue to the list size. The
        // postInvalidate from changeMoveAndValue runs later, so that draw sees the last item
        // centered when mMove is 0.
        changeMoveAndValue();
        mValue = itemInfos.size();
        notifyValueChange();
    }


    /**
     * Keys go into the map in the order keys() returns them, and each value goes through
     * getString, which turns numbers into their string form; malformed text throws from the
     * JSONObject constructor to the caller.
     */
    public static LinkedHashMap jsonToObject(String jsonStr) throws Exception {
        JSONObject jsonObj = new JSONObject(jsonStr);
        /**
         * 得到json的参数名
         */
        Iterator<String> nameItr = jsonObj.keys();
        String name;
        LinkedHashMap<String, String> outMap = new LinkedHashMap<String, String>();
        /**
         * 把json的参数和值放在map中
         */

        while (nameItr.hasNext()) {
            name = nameItr.next();

            outMap.put(name, jsonObj.getString(name));

        }
        return outMap;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize,
                MeasureSpec.EXACTLY);
        // A height above the running maximum sets heightMax to twice that height, so every bar
        // stays within it. Example: heights 10, 15, 30 give 20, then no change, then 60, and the
        // bar of 30 fills half the band.
        for (int i = 0; i < itemInfos.size(); i++) {
            if (itemInfos.get(i).getItemHeight() > heightMax)
                heightMax = itemInfos.get(i).getItemHeight() * 2;
        }

        // mHeight comes from the last layout and is 0 on the first measure, and only 7 dp (14 *
        // mDensity / 2) is taken off here; onLayout redoes a negative result with 14 dp.
        mPercent = (mHeight - 14 * mDensity / 2) / heightMax;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
