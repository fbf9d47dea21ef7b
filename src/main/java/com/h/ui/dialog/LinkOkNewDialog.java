/*
 * Two-button confirm dialog using the default dialog theme, with setters for the title, alias,
 * button labels and title size, and a way to hide the button row. Cancel and confirm taps go to a
 * listener that receives the dialog. The dialog is not cancelable, so the listener must dismiss
 * it.
 */
package com.h.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.Harman.R;
import com.galsaza.skin.ViewThemer;

public class LinkOkNewDialog extends Dialog {
    public interface LinkOkNewDialogListener {

        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    TextView cancelView;
    TextView confirmView;
    View contentView;
    TextView titleView;
    TextView aliasView;
    public LinkOkNewDialogListener listener;
    private LinearLayout buttonLayout;

    /**
     * requestFeature must come before setContentView. A null context returns before inflation and
     * leaves every view field null, so each setter below would then throw NullPointerException.
     */
    public LinkOkNewDialog(Context ctx) {
        super(ctx);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable dw = new ColorDrawable();
        window.setBackgroundDrawable(dw);
        setCancelable(false);
        if (null == ctx)
            return;

        contentView = LayoutInflater.from(ctx).inflate(
                R.layout.dlg_link_ok_new, null);
        ViewThemer.applyTheme(contentView);
        setContentView(contentView);

        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        aliasView = (TextView) contentView.findViewById(R.id.valias);
        cancelView = (TextView) contentView.findViewById(R.id.vcancel);
        confirmView = (TextView) contentView.findViewById(R.id.vconfirm);
        buttonLayout = (LinearLayout) contentView.findViewById(R.id.lay1);

        TextView dividing_line = (TextView) contentView.findViewById(R.id.dividing_line);
        RelativeLayout vcancel = (RelativeLayout) contentView.findViewById(R.id.vcancellayout);
        RelativeLayout vconfirm = (RelativeLayout) contentView.findViewById(R.id.vconfirmlayout);
        RelativeLayout background = (RelativeLayout) contentView.findViewById(R.id.background);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (null != listener) {
                    listener.onCancel(LinkOkNewDialog.this);
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (null != listener) {
                    listener.onConfirm(LinkOkNewDialog.this);
                }
            }
        });

    }

    public void setButtonTexts(String cancel, String confirm) {
        cancelView.setText(cancel);
        confirmView.setText(confirm);

    }

    /**
     * Also forces the title visible whenever text is set.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the whole button row, so neither listener callback can be triggered from the dialog
     * after this call.
     */
    public void hideButtonLayout() {
        buttonLayout.setVisibility(View.GONE);
    }

    /**
     * size is applied in raw pixels, so callers must convert sp or dp values themselves.
     */
    public void setTitleSize(float size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setAlias(String alias) {
        aliasView.setText(alias);
    }

    public void setListener(LinkOkNewDialogListener listener) {
        this.listener = listener;
    }
}
