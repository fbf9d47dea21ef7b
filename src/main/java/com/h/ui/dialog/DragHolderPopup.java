/*
 * Full-screen popup that inflates a drag-holder layout, is shown centred over a given view, and
 * closes when its back view is tapped. Focus and outside touches are enabled, and an empty
 * ColorDrawable is set as the window background.
 */
package com.h.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galsaza.Harman.R;

public class DragHolderPopup extends PopupWindow {

	public DragHolderPopup(Context ctx) {
		super(ctx);
		View view = LayoutInflater.from(ctx).inflate(R.layout.dlg_device_dragholder, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setOutsideTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable());
		setAnimationStyle(R.style.dlg_favorite_anim_style);

		ImageView holderView = (ImageView) view.findViewById(R.id.vdev_drag_holder);
		view.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void onDragHolderTouch(View view) {
		// The view only serves as the parent for showAtLocation; the popup always fills the screen
		// at the centre.
		showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	

}
