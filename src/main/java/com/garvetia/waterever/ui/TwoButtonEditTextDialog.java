/*
 * A confirm-and-cancel dialog whose message area is an editable text field, used to collect text
 * from the user. onCreate inflates the edit layout, focuses the field with the soft keyboard up,
 * and wires both buttons. Each click closes the dialog and then calls the optional listener. The
 * field keeps its text after the dialog closes, so buttonOkClick can read the input through
 * getDialogMsg. The setters and the getter need onCreate to have run first.
 */
package com.garvetia.waterever.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.garvetia.waterever.R;

/**
 * 确定，取消对话框
 */
public class TwoButtonEditTextDialog extends Dialog {

    public TwoButtonEditTextDialog(Context context) {
        super(context);
    }

    public TwoButtonEditTextDialog(Context context, int theme) {
        super(context, theme);
    }

    private EditText tv_tip;
    private Button btn_yes;
    private Button btn_no;

    /**
     * Optional; when it is null, a click only closes the dialog.
     */
    private dialogButtonClick buttonClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_edit_dialog);

        tv_tip = (EditText) findViewById(R.id.dialog_message);
        btn_yes = (Button) findViewById(R.id.dialog_ok);
        btn_no = (Button) findViewById(R.id.dialog_cancel);

        // The field takes focus, and the window raises the soft keyboard once it is shown; a
        // keyboard request made here, before the window exists, would be ignored.
        tv_tip.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Only the confirm button's label is faux-bolded.
        TextPaint tp = btn_yes.getPaint();
        tp.setFakeBoldText(true);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes before the callback, and it closes even when no listener is
                // set.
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

    public void setDialogOnClickListener(dialogButtonClick buttonClick) {
        this.buttonClick = buttonClick;
    }

    public void setDialogMsg(String msg) {
        tv_tip.setText(msg);
    }

    /**
     * Returns the text currently in the field, or an empty string when nothing was typed; call it
     * from buttonOkClick to read the input.
     */
    public String getDialogMsg() {
        return tv_tip.getText().toString();
    }

    /**
     * Fills the field with a string resource and replaces whatever the user typed.
     */
    public void setDialogMsg(int strId) {
        tv_tip.setText(strId);
    }
    
    /**
     * Sets the hint shown while the field is empty; unlike setDialogMsg, it does not put text in
     * the field.
     */
    public void setPlaceHold(String msg){
    	tv_tip.setHint(msg);
    }

}
