package com.garvetia.waterever.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Two-state switch drawn as a rounded track with a round knob: green track with the knob on the
 * right when checked, grey track with the knob on the left when not. A click toggles it. With
 * setAnim(true) the knob slides to its new side; with setAnim(false) it jumps.
 */
public class SwitchButton extends CompoundButton {
    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFCCCCCC;
    private static final int COLOR_KNOB = 0xFFFFFFFF;

    private Paint mPaint;
    private RectF mRect;
    private boolean mAnim;
    /**
     * Knob position, 0 = left (unchecked), 1 = right (checked).
     */
    private float mKnobPos;
    private ValueAnimator mAnimator;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRect = new RectF();
        mKnobPos = isChecked() ? 1 : 0;
        mAnim = true;
        setClickable(true);
        setFocusable(true);
    }

    /**
     * Whether later state changes slide the knob.
     */
    public void setAnim(boolean anim) {
        mAnim = anim;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // The super constructor may call this before the fields above are set.
        if (mPaint == null) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        float target = checked ? 1 : 0;
        if (mAnim && mKnobPos != target) {
            mAnimator = ValueAnimator.ofFloat(mKnobPos, target);
            mAnimator.setDuration(150);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mKnobPos = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        } else {
            mKnobPos = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingRight() - left;
        float height = getHeight() - getPaddingBottom() - top;
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2;
        mRect.set(left, top, left + width, top + height);
        mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        float gap = height / 10;
        float knobX = left + radius + mKnobPos * (width - 2 * radius);
        mPaint.setColor(COLOR_KNOB);
        canvas.drawCircle(knobX, top + radius, radius - gap, mPaint);
    }
}
