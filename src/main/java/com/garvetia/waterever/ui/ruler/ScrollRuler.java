package com.garvetia.waterever.ui.ruler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ruler of whole numbers from min to max that is dragged along one axis, horizontal or
 * vertical; the value under the centre line is reported through OnValueChangeListener1 whenever it
 * changes. Every unit has a short tick, every fifth a longer one, every tenth a long one with its
 * number. Horizontal rulers grow to the right, vertical ones upwards. When the motion ends the ruler
 * snaps to the nearest value.
 */
abstract class ScrollRuler extends View {
    private static final String TICK_COLOR = "#999999";
    private static final String TEXT_COLOR = "#666666";
    private static final String CENTRE_COLOR = "#24CA24";
    /**
     * dp between two units.
     */
    private static final int UNIT_DIVIDER = 10;
    private static final int TEXT_SIZE = 14;

    private final boolean mVertical;
    private final int mMinValue;
    private final int mMaxValue;
    private int mValue;
    /**
     * Scroll position along the ruler in px: (value - min) * divider when at rest.
     */
    private float mPos;
    private float mDivider;
    private float mLastTouch;

    private Paint mLinePaint;
    private TextPaint mTextPaint;
    private OnValueChangeListener1 mListener;

    ScrollRuler(Context context, AttributeSet attrs, boolean vertical, int minValue, int maxValue,
                int value) {
        super(context, attrs);
        mVertical = vertical;
        mMinValue = minValue;
        mMaxValue = maxValue;
        mValue = value;
        mDivider = DensityUtil.dip2px(context, UNIT_DIVIDER);
        mPos = (value - minValue) * mDivider;
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStrokeWidth(DensityUtil.dip2px(context, 1));
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(DensityUtil.dip2px(context, TEXT_SIZE));
        mTextPaint.setColor(Color.parseColor(TEXT_COLOR));
        mTextPaint.setTextAlign(vertical ? Paint.Align.LEFT : Paint.Align.CENTER);
    }

    public void setValueChangeListener(OnValueChangeListener1 listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int thickness = DensityUtil.dip2px(getContext(), 80);
        if (mVertical) {
            setMeasuredDimension(resolveSize(thickness, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        } else {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(thickness, heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float centre = (mVertical ? height : width) / 2f;
        float across = mVertical ? width : height;
        int half = (int) (centre / mDivider) + 1;
        int first = Math.max(mMinValue, mMinValue + (int) (mPos / mDivider) - half);
        int last = Math.min(mMaxValue, mMinValue + (int) (mPos / mDivider) + half);

        mLinePaint.setColor(Color.parseColor(TICK_COLOR));
        for (int v = first; v <= last; v++) {
            float at = (v - mMinValue) * mDivider - mPos;
            float length = v % 10 == 0 ? across / 2 : v % 5 == 0 ? across / 3 : across / 5;
            if (mVertical) {
                float y = centre - at;
                canvas.drawLine(0, y, length, y, mLinePaint);
                if (v % 10 == 0) {
                    canvas.drawText(String.valueOf(v), length + mDivider / 2,
                            y - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
                }
            } else {
                float x = centre + at;
                canvas.drawLine(x, 0, x, length, mLinePaint);
                if (v % 10 == 0) {
                    canvas.drawText(String.valueOf(v), x, length - mTextPaint.ascent() + mDivider / 2,
                            mTextPaint);
                }
            }
        }

        mLinePaint.setColor(Color.parseColor(CENTRE_COLOR));
        if (mVertical) {
            canvas.drawLine(0, centre, across * 2 / 3, centre, mLinePaint);
        } else {
            canvas.drawLine(centre, 0, centre, across * 2 / 3, mLinePaint);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Position along the ruler's axis, taken upwards for a vertical ruler.
        float touch = mVertical ? -event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch = touch;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The scale follows the finger, so moving it forwards lowers the value.
                moveTo(mPos - (touch - mLastTouch));
                mLastTouch = touch;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                snap();
                return true;
        }
        return true;
    }

    private void moveTo(float pos) {
        mPos = Math.max(0, Math.min((mMaxValue - mMinValue) * mDivider, pos));
        int value = mMinValue + Math.round(mPos / mDivider);
        if (value != mValue) {
            mValue = value;
            if (mListener != null) {
                mListener.onValueChange(value);
            }
        }
        invalidate();
    }

    private void snap() {
        moveTo((mValue - mMinValue) * mDivider);
    }
}
