/*
 * Title-less dialog on a transparent window that shows a looping frame animation and an optional
 * message line. The animation starts as soon as the dialog is constructed.
 */
package com.h.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.Harman.R;
import com.galsaza.utils.StringUtils;

public class LoadingDialog extends Dialog {

	TextView messageView = null;
	ImageView spinnerView = null;

	public LoadingDialog(Context ctx) {
		super(ctx);

		// The window gravity is set to centre, and the title feature is requested before initViews
		// calls setContentView.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		initViews(ctx);
	}

	private void initViews(Context ctx) {
		View rootView = LayoutInflater.from(ctx).inflate(
				R.layout.dlg_loading_prog, null);
		setContentView(rootView);
		messageView = (TextView) findViewById(R.id.vtitle);
		spinnerView = (ImageView) findViewById(R.id.vimg);
		// The spinner's background must be an AnimationDrawable or the cast throws;
		// setOneShot(false) makes the animation loop until the dialog goes away.
		AnimationDrawable anim = (AnimationDrawable) spinnerView
				.getBackground();
		anim.setOneShot(false);
		anim.start();
	}

	/**
	 * A message that StringUtils.isEmpty treats as empty hides the text view instead of showing
	 * blank text. Returns this so calls can be chained.
	 */
	public LoadingDialog setMessage(String message) {
		if (false == StringUtils.isEmpty(message)) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		} else {
			messageView.setVisibility(View.GONE);
		}

		return this;
	}

	public void setMessageVisible(boolean b) {
		if (b) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
		}
	}
}
