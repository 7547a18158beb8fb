/*
 * A single-button dialog whose message area is an editable field, so it doubles as a one-line text
 * prompt whose entry the caller reads with getDialogMsg(). onCreate inflates the layout and wires
 * the OK button to dismiss and then call the optional callback. After 100 ms it also focuses the
 * field and shows the soft keyboard. The setters and getter use the field created in onCreate, so
 * they need the dialog to have been shown first; show() runs onCreate the first time.
 */
package com.garvetia.waterever.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.garvetia.waterever.R;

public class AlertOneButtonDialog extends Dialog {
    /**
     * Null until onCreate has run.
     */
    private EditText et_tip;
    private Button btn_yes;
    private dialogButtonClick buttonClick;

    public AlertOneButtonDialog(Context context) {
        super(context);
    }

    public AlertOneButtonDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.common_confirm_alert_dialog);

        et_tip = (EditText)this.findViewById(R.id.dialog_message);

        btn_yes = (Button)findViewById(R.id.dialog_ok);
        btn_yes.getPaint().setFakeBoldText(true);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, and a null callback just
                // closes it.
                dismiss();
                if (buttonClick != null) {
                    buttonClick.buttonOkClick();
                }
            }
        });
        // The delay lets the dialog window attach before focus is requested; showing the keyboard
        // while still inside onCreate may have no effect.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                et_tip.setFocusable(true);
                et_tip.setFocusableInTouchMode(true);
                et_tip.requestFocus();
                InputMethodManager inputManager = (InputMethodManager)et_tip.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_tip, 0);
            }
        }, 100);
    }

    public void setDialogOnClickListener(dialogButtonClick buttonClick) {
        this.buttonClick = buttonClick;
    }

    public void setDialogMsg(String msg) {
        this.et_tip.setText(msg);
        // Puts the cursor after the last character so typing continues the preset text.
        this.et_tip.setSelection(msg.length());
    }
    public void setDialogMsgPlacehold(String msg,String rgbColor) {
        this.et_tip.setHint(msg);
        // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on a string it cannot parse.
        this.et_tip.setHintTextColor(Color.parseColor(rgbColor));
    }
    public void setDialogMsgColor(String rgbColor) {
        this.et_tip.setTextColor(Color.parseColor(rgbColor));
    }
    public String  getDialogMsg(){
       return this.et_tip.getText().toString();
    }
    public void setDialogMsg(int strId) {
        this.et_tip.setText(strId);
    }

    /**
     * Implemented by callers to react to the OK button after the dialog has been dismissed.
     */
    public interface dialogButtonClick {
        void buttonOkClick();
    }
}
