/*
 * ViewPager whose swiping setScroll can switch off. While it is off, both touch handlers return
 * false without calling the pager, so swipes neither turn pages nor get consumed. setCurrentItem
 * still changes pages.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class DashBoardViewPager extends ViewPager {

	private boolean scroll = true;

	public DashBoardViewPager(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public DashBoardViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false from interception leaves the touches to the child views.
		if (!scroll)
			return false;
		else
			return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scroll)
			return false;
		else
			return super.onTouchEvent(ev);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	public void setScroll(boolean scroll) {
		this.scroll = scroll;
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}


}
