/*
 * Bottom-anchored, full-width dialog that lets the user pick one of three Alexa languages and
 * reports the choice as an index to an IndexSelectListener.
 */
package com.h.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galsaza.Harman.R;

public class AlexaLanguageDialog extends Dialog implements View.OnClickListener {

    private TextView usButton, ukButton, deButton, cancelButton;

    private IndexSelectListener listener;

    public AlexaLanguageDialog(Context context, IndexSelectListener listener) {
        super(context, R.style.ShareDialog);
        // initViews must run before bindClickListeners, which sets listeners on the views it
        // finds.
        initViews();
        bindClickListeners();
        this.listener = listener;
    }

    private void bindClickListeners() {
        usButton.setOnClickListener(this);
        ukButton.setOnClickListener(this);
        deButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void initViews() {
        // Inflated with the application context and no parent, then set as the dialog content.
        View v = View.inflate(getContext().getApplicationContext(), R.layout.dlg_alexalanguage, null);
        usButton = (TextView) v.findViewById(R.id.dlg_alexa_us);
        ukButton = (TextView) v.findViewById(R.id.dlg_alexa_uk);
        deButton = (TextView) v.findViewById(R.id.dlg_alexa_de);
        cancelButton = (TextView) v.findViewById(R.id.cancel);

        setContentView(v);

        // Window attributes are changed after setContentView so the sheet spans the screen width
        // and sits at the bottom with its content height.
        final Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Buttons map to indexes us 0, uk 1 and de 2; the listener hears the index before the
        // dialog dismisses, and cancel dismisses without calling it.
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.dlg_alexa_us:
                listener.onIndexSelected(0);
                dismiss();
                break;
            case R.id.dlg_alexa_uk:
                listener.onIndexSelected(1);
                dismiss();
                break;
            case R.id.dlg_alexa_de:
                listener.onIndexSelected(2);
                dismiss();
                break;
        }
    }
}
