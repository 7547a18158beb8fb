/*
 * A confirmation dialog with a read-only message and one OK button. Pressing OK dismisses it and
 * then calls the optional callback. Both setDialogMsg overloads write to the text view created in
 * onCreate, so they need the dialog to have been shown first; show() runs onCreate the first time.
 */
package com.garvetia.waterever.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvetia.waterever.R;

public class OneButtonDialog extends Dialog {
    private TextView tv_tip;
    private Button btn_yes;
    private dialogButtonClick buttonClick;

    public OneButtonDialog(Context context) {
        super(context);
    }

    public OneButtonDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.common_confirm_dialog);

        tv_tip = (TextView) this.findViewById(R.id.dialog_message);

        btn_yes = (Button) findViewById(R.id.dialog_ok);
        btn_yes.getPaint().setFakeBoldText(true);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first; without a registered callback the button only closes the
                // dialog.
                dismiss();
                if (buttonClick != null) {
                    buttonClick.buttonOkClick();
                }
            }
        });
    }

    public void setDialogOnClickListener(dialogButtonClick buttonClick) {
        this.buttonClick = buttonClick;
    }

    public void setDialogMsg(String msg) {
        this.tv_tip.setText(msg);
    }

    public void setDialogMsg(int strId) {

        this.tv_tip.setText(strId);
    }

    public interface dialogButtonClick {
        void buttonOkClick();
    }
}
