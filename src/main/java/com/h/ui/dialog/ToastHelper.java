/*
 * Builds a long-duration custom toast from an inflated layout with an optional icon and title, and
 * returns it without showing it, so the caller must call show().
 */
package com.h.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;

public class ToastHelper {
	
	private static View createToastView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.dlg_toast_view, null);
	}
	
	public static Toast makeToast(Context c, int iconId, String title) {
		
		// The passed context is replaced by the application instance, so the toast is always built
		// from the application context.
		c = WAApplication.instance;
		
		View toastView = createToastView(c);
		TextView titleView = (TextView) toastView.findViewById(R.id.vtitle);
		ImageView iconView = (ImageView) toastView.findViewById(R.id.vicon);
		
		Toast t = new Toast(c);
		t.setDuration(Toast.LENGTH_LONG);
		t.setView(toastView);
		
		// An iconId of 0 hides the icon entirely; any other value is set as the view's background,
		// not its image.
		if (iconId == 0) {
			iconView.setVisibility(View.GONE);
		}
		else {
			iconView.setBackgroundResource(iconId);
		}
		
		// A null title leaves whatever text the layout already holds.
		if (title != null)
			titleView.setText(title);
		
		return t;
	}
}
