/*
 * Decides when a pull may start a refresh: canChildScrollUp returning true blocks the gesture,
 * driven by the isDrag flag or by a chosen list view.
 */
package com.galsaza.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RefreshLayout extends SwipeRefreshLayout {

	public RefreshLayout(Context context) {
		super(context);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View view;

	// 设置需要监听滑动的View
	public void setViewGroup(View view) {
		this.view = view;
	}
	
	public boolean isDrag = false;

	// 判定条件
	@Override
	public boolean canChildScrollUp() {
		if(isDrag)
			return true;
		
		if (view != null) {
			if (view instanceof AbsListView) {
				final AbsListView absListView = (AbsListView) view;
				// An AbsListView counts as scrolled when it has rows and either the first visible
				// row is past position 0 or its top sits above the top padding; an empty list
				// never blocks.
				return absListView.getChildCount() > 0
						&& (absListView.getFirstVisiblePosition() > 0 || absListView
								.getChildAt(0).getTop() < absListView
								.getPaddingTop());
			}
		}

		return super.canChildScrollUp();
	}
}
