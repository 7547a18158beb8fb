/*
 * Draws a horizontally scrollable bar chart of ItemInfo entries. Each entry is a bar whose length
 * scales with its height, labelled with text that GeneralUtil.getWeekOfDate1 makes from its name.
 * The 1-based mValue picks the item drawn at the horizontal center in green. Drags and flings add
 * to the pixel offset mMove; changeMoveAndValue turns whole item steps of it into mValue changes,
 * and countMoveEnd snaps to the nearest item on release or when a fling ends, with selection
 * updates reported to the OnValueChangeListener as the item's name and height. Holding a finger
 * still for 500 ms posts a handler message that sets a hit range, and the next draw paints the
 * bars inside it red and reports their indexes to the long-click listener.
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
import com.garvetia.waterever.utils.GeneralUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class WeekColumnchart extends View {

    private static final int ITEM_DIVIDER = 50;
    /**
     * This field is static, so each chart built overwrites this shared width with the x18
     * dimension in inIt. Half of it sets the long-press hit range.
     */
    private static float STROKE_WIDTH = 12;
    /**
     * Index 0 colors ordinary bars and labels. Index 1 colors the bar whose x lies within
     * ITEM_DIVIDER pixels of the view's center.
     */
    private static final String[] colors = {"#FCCB34", "#24CA24"};
    private static final String[] textColors = {"#666666", "#24CA24"};

    public interface onItemLongClickLinstener {
        void onItemLongClick(int index);
    }

    private onItemLongClickLinstener mItemClickLinstener;
    private OnValueChangeListener mListener;

    private Paint linePaint;

    private int mMinVelocity;
    private float mDensity;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;

    private float downX;
    /**
     * Pixel drag offset not yet turned into whole item steps. It is positive once the content has
     * moved left.
     */
    private int mMove;
    private int mLastX;

    /**
     * 1-based position of the selected item. The clamps in countMoveEnd and changeMoveAndValue
     * keep it in 1..mMaxValue, and drawScaleLine centers item mValue-1.
     */
    private int mValue = 1;
    private int mMaxValue;

    /**
     * Pixels per unit of item height, taken as the area above the label divided by heightMax.
     */
    private float mPercent;

    private TextPaint textPaint;
    private int mLineDivider = ITEM_DIVIDER;

    private static final int TEXT_PADDING_TOP = 3;
    private static final int TEXT_SIZE = 10;

    private float heightMax;
    private List<ItemInfo> itemInfos = new ArrayList<ItemInfo>();

    private int mWidth;
    private int mHeight;

    public WeekColumnchart(Context context, AttributeSet attrs) {
        super(context, attrs);

        inIt(context);
    }

    /**
     * 初始化画笔、颜色等
     */
    private void inIt(Context context) {
        STROKE_WIDTH = context.getResources().getDimension(R.dimen.x18);
        // 获取设备参数
        mScroller = new Scroller(getContext());
        mDensity = getContext().getResources().getDisplayMetrics().density;
        mMinVelocity = ViewConfiguration.get(getContext())
                .getScaledMinimumFlingVelocity();

        // Zero here, since items arrive later through setItemInfos or setItemInfos1.
        mMaxValue = itemInfos.size();

        // 画笔
        linePaint = new Paint();
        linePaint.setStrokeWidth(STROKE_WIDTH);
        linePaint.setAntiAlias(true);

        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

        textPaint.setTextSize(TEXT_SIZE * mDensity); // 设置画笔大小
        textPaint.setTextAlign(Paint.Align.CENTER);

    }

    // 监听当前值的变化
    public void setValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    public void setOnItemLongClickLinstener(
            onItemLongClickLinstener listener) {
        this.mItemClickLinstener = listener;
    }

    public float getValue() {
        return mValue;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        mWidth = getWidth();
        mHeight = getHeight();

        // The first onMeasure runs before mHeight is set, so mPercent comes out negative there.
        // This recomputes it with the real height.
        if (mPercent < 0) {
            mPercent = (mHeight - (TEXT_PADDING_TOP * mDensity + TEXT_SIZE * mDensity)) / heightMax;
        }
        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScaleLine(canvas);
    }

    /**
     * Long-press hit range in x. Integer.MAX_VALUE in both slots puts the range far beyond any
     * bar, so no bar turns red.
     */
    private float[] onTouchX = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    private boolean longClickSent;

    // 画刻度线
    private void drawScaleLine(Canvas canvas) {
        canvas.save();

        for (int i = 0; i < itemInfos.size(); i++) {

            float drawHeitht = mPercent * itemInfos.get(i).getItemHeight();

            // Items sit mLineDivider dp apart, with item mValue-1 at the center shifted by mMove.
            // For example, width 1080, density 3, mValue 2 and mMove 0 put item 0 at 390, item 1
            // at 540 and item 2 at 690.
            float xPosition = mWidth / 2 - mMove + (i - mValue + 1) * mLineDivider * mDensity;

            linePaint.setColor(Color.parseColor(colors[0]));
            textPaint.setColor(Color.parseColor(textColors[0]));
            // This window is ITEM_DIVIDER raw pixels on each side, not scaled by density.
            if (xPosition >= mWidth / 2 - ITEM_DIVIDER && xPosition <= mWidth / 2 + ITEM_DIVIDER) {
                linePaint.setColor(Color.parseColor(colors[1]));
                textPaint.setColor(Color.parseColor(textColors[1]));
            }

            // A bar inside the long-press range turns red and reports its 0-based index in the
            // first draw after the press begins. Later redraws keep it red without reporting.
            if (xPosition >= (onTouchX[0] - ITEM_DIVIDER) && xPosition <= (onTouchX[1] + ITEM_DIVIDER) && mItemClickLinstener != null) {
                linePaint.setColor(Color.RED);
                textPaint.setColor(Color.RED);
                if (!longClickSent) {
                    mItemClickLinstener.onItemLongClick(i);
                }

            }

            float topY = getPaddingTop() + (mHeight - drawHeitht - (TEXT_PADDING_TOP * mDensity + TEXT_SIZE * mDensity));
            float bottomY = mHeight - (TEXT_PADDING_TOP * mDensity + TEXT_SIZE * mDensity);
            float paddingTop = getPaddingTop();
            // The bar rises from just above the label area, mPercent times the item height long,
            // with its top pushed down by the top padding.
            canvas.drawLine(xPosition, mHeight - drawHeitht - (TEXT_PADDING_TOP * mDensity + TEXT_SIZE * mDensity) + paddingTop, xPosition, mHeight - (TEXT_PADDING_TOP * mDensity + TEXT_SIZE * mDensity), linePaint);
            String weekLabel = GeneralUtil.getWeekOfDate1(itemInfos.get(i).getItemName());
            // The label baseline sits TEXT_PADDING_TOP pixels above the bottom edge, inside the
            // strip the bar leaves free.
            canvas.drawText(weekLabel, xPosition, mHeight - TEXT_PADDING_TOP, textPaint);
        }
        // The flag is set after the loop, so every bar in range reports during the same first
        // draw. None reports again until the handler clears the flag.
        longClickSent = true;
        canvas.restore();
    }


    @SuppressLint("Recycle")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int x = (int) event.getX();

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        // Long-press tracking sees every event before the scroll handling below.
        onClick(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling and starts a fresh drag offset from zero.
                mScroller.forceFinished(true);
                downX = x;
                mLastX = x;
                mMove = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left grows mMove, which shifts bars left and raises mValue.
                mMove += (mLastX - x);
                changeMoveAndValue();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // countMoveEnd resets mLastX to 0 before the fling starts at x 0, so computeScroll
                // measures fling deltas from the same origin.
                countMoveEnd();
                countVelocityTracker();
                return false;
        }
        mLastX = x;
        return true;
    }

    private void onClick(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //启动Handle,判断500毫秒后的事件是否有效
                Message msg = handler.obtainMessage();
                msg.obj = MotionEvent.obtain(event);
                msg.what = 100;
                // Message 100 fires after 500 ms with a copy of the down event, which the framework
                // recycles, unless UP, CANCEL or a move of 5 px removes it first.
                handler.sendMessageDelayed(msg, 500);// 长时间触摸时间
                break;
            case MotionEvent.ACTION_MOVE:// 当有移动时，移除事件处理
                // A drift of 5 px or more from the down point cancels the pending long press and
                // clears the hit range.
                if (Math.abs(downX - event.getX()) >= 5) {
                    handler.removeMessages(100);
                    onTouchX[0] = Integer.MAX_VALUE;
                    onTouchX[1] = Integer.MAX_VALUE;

                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeMessages(100);
                onTouchX[0] = Integer.MAX_VALUE;
                onTouchX[1] = Integer.MAX_VALUE;
                break;

        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    MotionEvent event = (MotionEvent) msg.obj;

                    // The range spans one stroke width around the press point, and drawScaleLine
                    // widens it by ITEM_DIVIDER on each side.
                    onTouchX[0] = event.getX() - STROKE_WIDTH / 2;
                    onTouchX[1] = event.getX() + STROKE_WIDTH / 2;
                    event.recycle();
                    longClickSent = false;
                    invalidate();

                    break;
            }
        }
    };

    /**
     * 根据速度运动
     */
    private void countVelocityTracker() {
        mVelocityTracker.computeCurrentVelocity(1000); // values in pixels per
        // second

        float xVelocity = mVelocityTracker.getXVelocity();
        // A slower release only snaps. A faster one starts a fling whose positions computeScroll
        // feeds back as drag steps.
        if (Math.abs(xVelocity) > mMinVelocity) {
            mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE,
                    Integer.MAX_VALUE, 0, 0);
        }
    }

    /**
     * 改变移动距离和值
     */
    private void changeMoveAndValue() {
        // Counts whole item steps in mMove, truncated toward zero. Density 3 gives 150 px per
        // step, so mMove 320 yields 2: mValue rises by 2 and mMove keeps 20.
        int tValue = (int) (mMove / (mLineDivider * mDensity));
        // A single step stays in mMove and only shifts the drawing, so during a drag the value
        // moves in jumps of at least two items.
        if (Math.abs(tValue) > 1) {
            mValue += tValue;
            mMove -= tValue * mLineDivider * mDensity;
            // Reaching either end drops the leftover offset and stops any fling, so the chart
            // rests on the edge item.
            if (mValue <= 1 || mValue > mMaxValue) {
                // 超出边界时停在边界
                if (mValue <= 1) {
                    mValue = 1;
                } else {
                    mValue = mMaxValue;
                }

                mMove = 0;
                mScroller.forceFinished(true);
            }
            notifyValueChange();
        }

        postInvalidate();
    }

    /**
     * 移动结束后调整数值
     */
    @SuppressLint("NewApi")
    private void countMoveEnd() {
        // Rounds to the nearest item. With 150 px per step, mMove 80 adds 1 and mMove 70 adds 0.
        int roundMove = Math.round(mMove / (mLineDivider * mDensity));
        mValue = mValue + roundMove;

        mValue = mValue > 1 ? mValue : 1;
        // This runs after the lower clamp, so an empty chart ends with mValue 0. notifyValueChange
        // then skips, because the list is empty.
        mValue = mValue > mMaxValue ? mMaxValue : mValue;

        mMove = 0;
        mLastX = 0;

        postInvalidate();

        notifyValueChange();
    }

    private void notifyValueChange() {
        if (mListener != null && itemInfos.size() > 0) {
            // mValue is 1-based, hence the index mValue - 1.
            mListener.onValueChange(itemInfos.get(mValue - 1).getItemName(), itemInfos.get(mValue - 1).getItemHeight());
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (mScroller.computeScrollOffset()) {
            // The fling has finished, so this snaps to the nearest item as a drag release does.
            if (mScroller.getCurrX() == mScroller.getFinalX()) { // over
                countMoveEnd();
            } else {
                int xPosition = mScroller.getCurrX();
                mMove += (mLastX - xPosition);
                changeMoveAndValue();
                mLastX = xPosition;
            }
        }
    }

    public List<ItemInfo> getItemInfos() {
        // Returns the chart's own list, so callers that change it change what is drawn.
        return itemInfos;
    }

    /**
     * Replaces all items. A value that is not an int is printed as an exception, and the entries
     * added before it stay in the list, counted in mMaxValue.
     */
    public void setItemInfos1(LinkedHashMap<String, String> map) {
        try {

            itemInfos.clear();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                ItemInfo itemInfo = new ItemInfo(Integer.parseInt(entry.getValue()), entry.getKey());
                System.out.println(itemInfo);
                itemInfos.add(itemInfo);
            }

            mMaxValue = itemInfos.size();
            requestLayout();
            invalidate();
        } catch (Exception e) {
            mMaxValue = itemInfos.size();
            e.printStackTrace();
        }
    }

    public void setItemInfos(String jsonStr) {
        try {
            // Unlike setItemInfos1, this appends to the current items without clearing them first.
            LinkedHashMap<String, String> map = WeekColumnchart.jsonToObject(jsonStr);
            for (Map.Entry<String, String> entry : map.entrySet()) {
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
        // Selects the last item. With no items, mValue becomes 0 and no listener call is made.
        mValue = itemInfos.size();
        notifyValueChange();
    }

    /**
     * Copies each top-level key, in the order jo.keys() yields them, into a map of strings via
     * getString. Malformed JSON throws from the JSONObject constructor.
     */
    public static LinkedHashMap jsonToObject(String json) throws Exception {
        JSONObject jo = new JSONObject(json);
        Iterator<String> names = jo.keys();
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        while (names.hasNext()) {
            String name = names.next();
            map.put(name, jo.getString(name));
        }
        return map;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getDefaultSize returns the spec size under EXACTLY or AT_MOST, and 0 when the spec is
        // unspecified.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < itemInfos.size(); i++) {
            // heightMax only grows: a height above it sets it to twice that height. Heights 3, 5
            // and 8 give 6 and then 16, so every positive bar fits the drawing area.
            if (itemInfos.get(i).getItemHeight() > heightMax) {
                heightMax = itemInfos.get(i).getItemHeight() * 2;
            }
        }

        // Uses mHeight from the last onLayout, which is still 0 before the first layout.
        mPercent = (mHeight - (TEXT_PADDING_TOP * mDensity + TEXT_SIZE * mDensity)) / heightMax;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
