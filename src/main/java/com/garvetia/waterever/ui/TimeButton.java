/*
 * A button that runs a countdown after each click, re-enabling itself when the countdown ends.
 * Clicks reach its own onClick, which first calls the caller's listener. If a textafter suffix is
 * set, it then disables the button and ticks once a second from lenght down to zero, using a Timer
 * whose task posts to a main-thread Handler. onDestroy saves the remaining time and a timestamp in
 * PintoApplication.map, and onCreate uses them to resume a countdown that was still running when
 * the activity was recreated.
 */
package com.garvetia.waterever.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.garvetia.waterever.PintoApplication;
import com.garvetia.waterever.R;
import com.garvetia.waterever.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 控制发送验证码的时间，以及在不通的状态下。对界面上的控制。
 */
public class TimeButton extends Button implements OnClickListener {

    /**
     * Countdown length in milliseconds, default 60000; setLenght changes it for later clicks.
     */
    private long lenght = 60 * 1000;
    private String textafter = "";
    private String textbefore =  "";
    private final String TIME = "time";
    private final String CTIME = "ctime";
    private OnClickListener mOnclickListener;
    private Timer t;
    private TimerTask tt;
    /**
     * Remaining milliseconds, lowered by 1000 on each tick.
     */
    private long time;
    Map<String, Long> map = new HashMap<String, Long>();

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        textbefore =  getResources().getString(R.string.get_smscode);
    }

    public TimeButton(Context context) {
        super(context);
        setOnClickListener(this);
        textbefore =  getResources().getString(R.string.get_smscode);
    }

    @SuppressLint("HandlerLeak")
    Handler han = new Handler() {
        // The Handler is bound to the thread that built the view, so setText runs there. With
        // 60000 ms the first tick shows 60, a later tick shows 0 and takes time to -1000, which
        // restores textbefore, so there are 61 ticks over about 60 s.
        public void handleMessage(Message msg) {
            TimeButton.this.setText(time / 1000 + textafter);
            time -= 1000;
            if (time < 0) {
                TimeButton.this.setEnabled(true);
                TimeButton.this.setText(textbefore);
                clearTimer();
            }
        }
    };

    private void initTimer() {
        time = lenght;
        t = new Timer();
        tt = new TimerTask() {
            @Override
            public void run() {
                // The Timer thread must not touch views, so each tick only posts a message to han.
                han.sendEmptyMessage(0x01);
            }
        };
    }

    private void clearTimer() {
        if (tt != null) {
            tt.cancel();
            tt = null;
        }
        if (t != null) {
            // A cancelled Timer cannot be scheduled again, which is why initTimer() creates a new
            // Timer and task for every countdown.
            t.cancel();
        }
        t = null;

    }

    /**
     * The constructors pass this, which goes to the base class; any other listener is stored and
     * called from onClick, so the caller's handler always runs before the countdown starts.
     */
    public void setOnClickListener(OnClickListener l) {
        if (l instanceof TimeButton) {
            super.setOnClickListener(l);
        } else {
            mOnclickListener = l;
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnclickListener != null) {
            mOnclickListener.onClick(v);
        }

        // The countdown starts only when textafter is set. With an empty textafter, no timer is
        // created.
        if(StringUtil.isNotEmpty(textafter)) {
            initTimer();
            this.setText(time / 1000 + textafter);
            this.setEnabled(false);
            // Delay 0 makes the first tick immediate; it repeats the value already shown by
            // setText above, then the count starts dropping.
            t.schedule(tt, 0, 1000);
        }
    }


    public void onDestroy() {
        if (PintoApplication.map == null) {
            PintoApplication.map = new HashMap<String, Long>();
        }
        // Stores the remaining milliseconds and the current clock so onCreate can work out how
        // much is left.
        PintoApplication.map.put(TIME, time);
        PintoApplication.map.put(CTIME, System.currentTimeMillis());
        clearTimer();
    }

    /**
     * 和activity的onCreate()方法同步
     */
    public void onCreate() {
        if (PintoApplication.map != null && PintoApplication.map.size() > 0) {
            // Elapsed time minus the remaining time: with 40000 ms left and recreation 15000 ms
            // later, 15000 - 40000 = -25000, so 25000 ms resume; a result of zero or more means
            // the countdown already ran out.
            long time = System.currentTimeMillis() - PintoApplication.map.get(CTIME) - PintoApplication.map.get(TIME);
            // Cleared so the saved state is used once and a later onCreate does not resume it
            // again.
            PintoApplication.map.clear();
            if (time <= 0) {
                initTimer();
                this.time = Math.abs(time);
                t.schedule(tt, 0, 1000);
                this.setText(this.time / 1000 + textafter);
                this.setEnabled(false);
            }
        }

    }

    /**
     * Returns this so setters can be chained; an empty suffix means clicks start no countdown.
     */
    public TimeButton setTextAfter(String textAfter) {
        this.textafter = textAfter;
        return this;
    }

    public TimeButton setTextBefore(String textBefore) {
        this.textbefore = textBefore;
        // Shown at once, and shown again when a countdown finishes.
        this.setText(textbefore);
        return this;
    }

    public TimeButton setLenght(long lenght) {
        this.lenght = lenght;
        return this;
    }

}
