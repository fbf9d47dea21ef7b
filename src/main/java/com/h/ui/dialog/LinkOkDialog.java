/*
 * Non-cancelable two-button dialog without a title bar. It inflates a themed layout and forwards
 * cancel and confirm taps to a public listener, passing itself so the listener can dismiss it.
 */
package com.h.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.galsaza.Harman.R;
import com.galsaza.skin.ViewThemer;

public class LinkOkDialog extends Dialog {
    public interface LinkOkDialogListener {

        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    TextView cancelButton;
    TextView confirmButton;
    View contentView;
    public LinkOkDialogListener listener;

    /**
     * The title feature is requested before setContentView, which the framework requires. Because
     * the dialog is not cancelable, the back key does not close it. A null context returns before
     * inflation, which leaves the button fields null.
     */
    public LinkOkDialog(Context ctx) {
        super(ctx, R.style.ActionSheetDialogStyle);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable dw = new ColorDrawable();
        window.setBackgroundDrawable(dw);
        setCancelable(false);
        if (null == ctx)
            return;

        contentView = LayoutInflater.from(ctx).inflate(
                R.layout.dlg_link_ok, null);
        ViewThemer.applyTheme(contentView);
        setContentView(contentView);

        TextView title = (TextView) contentView.findViewById(R.id.vtitle);
        TextView alias = (TextView) contentView.findViewById(R.id.valias);
        cancelButton = (TextView) contentView.findViewById(R.id.vcancel);
        confirmButton = (TextView) contentView.findViewById(R.id.vconfirm);
        TextView content = (TextView) contentView.findViewById(R.id.content);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Taps do nothing until listener is assigned, and the dialog never dismisses
                // itself, so the callback must call dismiss.
                if (null != listener) {
                    listener.onCancel(LinkOkDialog.this);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (null != listener) {
                    listener.onConfirm(LinkOkDialog.this);
                }
            }
        });

    }
}
