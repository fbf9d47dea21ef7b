/*
 * Keeps a view clear of the soft keyboard: a layout listener on root scrolls root so that who
 * stays visible while the keyboard is open and scrolls back once it closes.
 */
package com.galsaza.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.galsaza.app.WAApplication;

public class KeyboardUtils {
	
	static {
		int actualDeviceDpi = WAApplication.instance.getResources().getDisplayMetrics().densityDpi;
	}
	
	/**
	 * Each layout pass re-reads the visible frame. A gap of more than 100 px between the root
	 * view's height and the visible bottom is treated as an open keyboard.
	 */
	public static void scrollForKeyboard(final View root, final View who){
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				root.getWindowVisibleDisplayFrame(r);
				
				if(root.getRootView().getHeight() - r.bottom > 100){
					// keyboard is showing: scroll so that the view stays above it
					int[] xy = new int[2];
					who.getLocationInWindow(xy);
					// Bottom of who in root's content coordinates; scrolling to it plus 20 minus
					// the visible bottom leaves a 20 px margin. Bottom 1500 with visible bottom
					// 1000 scrolls to 520.
					int whoDividedBy = xy[1] + root.getScrollY() + who.getHeight();
					int shouldScrollY = whoDividedBy + 20 - r.bottom;
					root.scrollTo(0, shouldScrollY);
							
				}else{
					root.scrollTo(0, 0);
				}
			}
		});
	}

}
