/*
 * A confirm-and-cancel dialog that shows one message. onCreate inflates the layout and wires both
 * buttons, and each click closes the dialog before telling the optional listener which button was
 * pressed. The message setters use the text view found in onCreate, so they only work once the
 * dialog has been created, for example by show().
 */
package com.garvetia.waterever.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvetia.waterever.R;

/**
 * 确定，取消对话框
 */
public class TwoButtonDialog extends Dialog {

    public TwoButtonDialog(Context context) {
        super(context);
    }

    public TwoButtonDialog(Context context, int theme) {
        super(context, theme);
    }

    private TextView tv_tip;
    private Button btn_yes;
    private Button btn_no;

    /**
     * Optional; when it is null, a click only closes the dialog.
     */
    private dialogButtonClick buttonClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog);

        tv_tip = (TextView) findViewById(R.id.dialog_message);
        btn_yes = (Button) findViewById(R.id.dialog_ok);
        btn_no = (Button) findViewById(R.id.dialog_cancel);

        // Only the confirm button's label is drawn bold, by faux-bolding its paint.
        btn_yes.getPaint().setFakeBoldText(true);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissal comes first and happens whether or not a listener is set.
                dismiss();
                if (buttonClick != null) {
                    buttonClick.buttonOkClick();
                }
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (buttonClick != null) {
                    buttonClick.buttonCancelClick();
                }

            }
        });
    }

    public interface dialogButtonClick {
        void buttonOkClick();

        void buttonCancelClick();
    }

    /**
     * Can be set before or after showing, because the click handlers read the field at click time.
     */
    public void setDialogOnClickListener(dialogButtonClick buttonClick) {
        this.buttonClick = buttonClick;
    }

    /**
     * tv_tip stays null until onCreate has run, so call this after show().
     */
    public void setDialogMsg(String msg) {
        tv_tip.setText(msg);
    }

    public void setDialogMsg(int strId) {
        tv_tip.setText(strId);
    }

}
