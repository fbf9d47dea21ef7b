/*
 * Dialog for editing a name: the user types into an edit field, and on confirm the trimmed text is
 * validated and, if accepted, passed to an OnConfirmListener. Cancel and every other close path go
 * through the overridden dismiss, which hides the soft keyboard first. setAlias, setHint and
 * setTitle fill the views after construction.
 */
package com.h.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import config.AppConfig;

import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.NameChecker;
import com.galsaza.skin.ViewThemer;

public class RenameDialog extends Dialog {
    View contentView;
    TextView titleView;
    EditText aliasEdit;
    TextView cancelView;
    TextView confirmView;
    public OnConfirmListener confirmListener;

    public RenameDialog(final Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        Window window = getWindow();
        // The no-title feature must be requested before setContentView, as Android rejects feature
        // requests once content is added; the default ColorDrawable is transparent.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable());
        contentView = LayoutInflater.from(context).inflate(R.layout.dlg_alias_editor_new, null);
        setContentView(contentView);
        ViewThemer.applyTheme(this.contentView);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        aliasEdit = (EditText) contentView.findViewById(R.id.valias);
        cancelView = (TextView) contentView.findViewById(R.id.vcancel);
        confirmView = (TextView) contentView.findViewById(R.id.vconfirm);
        // The visible-password variation keeps the typed characters shown as plain text.
        aliasEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = aliasEdit.getText().toString().trim();
                boolean alphanumericName = NameChecker.isAlphanumericName(text);
                boolean isSafeName;
                // AppConfig.safeNameCheck selects NameChecker.isSafeName; otherwise the
                // alphanumeric check decides. A rejected name shows a toast and leaves the dialog
                // open, e.g. an input of '  Den  ' is trimmed to 'Den' before either check.
                if (AppConfig.safeNameCheck) {
                    isSafeName = NameChecker.isSafeName(text);
                } else {
                    isSafeName = alphanumericName;
                }

                if (!isSafeName) {
                    String sFormat = WAApplication.instance.getString(R.string.msg_edittext_inputerror);
                    String message = String.format(sFormat, WAApplication.instance.getString(R.string.msg_rename_error));
                    // The cast requires the constructor context to be an Activity.
                    WAApplication.instance.showToast((Activity) context, true, message);
                    return;
                }
                // With no listener set an accepted name does nothing; with one, the dialog is
                // dismissed before onConfirm runs.
                if (confirmListener != null) {
                    hideKeyboard(getContext());
                    dismiss();
                    confirmListener.onConfirm(RenameDialog.this, text);
                }
            }
        });
        aliasEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setAlias(String alias) {
        // A null alias leaves the field untouched; a non-empty one takes focus with the cursor
        // after its last character, e.g. 'Den' puts it at 3.
        if (alias == null) return;
        aliasEdit.setText(alias);
        if (alias.length() > 0) {
            aliasEdit.requestFocus();
            aliasEdit.setSelection(alias.length());
        }
    }

    public void setHint(String alias) {
        aliasEdit.setHint(alias);
    }

    /**
     * Fills the custom title view; a String argument picks this overload over
     * Dialog.setTitle(CharSequence).
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }


    /**
     * Hiding the keyboard here covers cancel, confirm and outside calls alike.
     */
    @Override
    public void dismiss() {
        hideKeyboard(getContext());
        super.dismiss();
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void hideKeyboard(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(aliasEdit.getWindowToken(), 0);
    }

    public interface OnConfirmListener {
        void onConfirm(Dialog dialog, String name);
    }

}
