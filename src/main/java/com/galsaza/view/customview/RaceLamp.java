/*
 * Draws eleven vertical bars whose heights rise to a peak in the middle and, while attached to a
 * window, rotates the list of heights on a timer so the peak seems to travel across the view.
 * onLayout rebuilds the heights from the view's height. A Timer fires every SPEED milliseconds and
 * posts each rotation through a Handler onto the thread that built the view, and onDraw reads the
 * list.
 */
package com.galsaza.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.app.ViewStyleables;
import com.galsaza.Harman.R;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class RaceLamp extends RelativeLayout {
	Context context;
	int width;
	int height;
	LinkedList<Integer> heights = new LinkedList<Integer>();
	/**
	 * Timer period in milliseconds, replaced in the constructor by the raceLampSpeed attribute
	 * with 50 as its default; at 50 the eleven heights make one full turn every 550 ms.
	 */
	int SPEED = 50;
	
	public RaceLamp(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A cancelled Timer and its task can't be scheduled again, so each attach starts new ones.
		timer = new Timer();
		// A TimerTask can be scheduled only once, so a new wrapper is scheduled on each attach and
		// calls the shared task.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				task.run();
			}
		}, 0, SPEED);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		timer.cancel();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		 this.height = getHeight();
		 this.width = getWidth();
		 int littleCount = 12;
		 int littleWidth = width / littleCount;
		 Paint p1 = new Paint();
		 p1.setColor(this.color);
		 // Bar i uses the height at index 10-i, so the list is laid out right to left, and each
		 // bar is centred on the vertical midpoint.
		 for(int i=0; i<=10; i++){
			 int sx = i*littleWidth;
			 int sy = height/2 - heights.get(10-i)/2;
			 int ey = height/2 + heights.get(10-i)/2;
			 canvas.drawRect(sx, sy, sx + this.littleWidth, ey, p1);
		 }
	}

	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3,
			int arg4) {
		 super.onLayout(arg0, arg1, arg2, arg3, arg4);
		 this.height = getHeight();
		 this.width = getWidth();
		 // Example: a height of 120 gives unitSize 10 and heights 20, 40, 60, 80, 100, 120, 100,
		 // 80, 60, 40, 20; below 12 pixels unitSize is 0 and every bar is full height.
		 this.unitSize = this.height / 12;
		 // Cleared first so repeated layouts keep exactly eleven entries, which onDraw indexes up
		 // to 10.
		 heights.clear();
		 heights.offer(this.height - 2*5*unitSize);
		 heights.offer(this.height - 2*4*unitSize);
		 heights.offer(this.height - 2*3*unitSize);
		 heights.offer(this.height - 2*2*unitSize);
		 heights.offer(this.height - 2*1*unitSize);
		 heights.offer(this.height - 2*0*unitSize);
	     heights.offer(this.height - 2*1*unitSize);
	     heights.offer(this.height - 2*2*unitSize);
	     heights.offer(this.height - 2*3*unitSize);
	     heights.offer(this.height - 2*4*unitSize);
	     heights.offer(this.height - 2*5*unitSize);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		 
	}
	
	int color = 0xFF00B28E;
	public void setColor(int color){
		this.color = color;
	}
	
	int unitSize = 0;

	public RaceLamp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, ViewStyleables.RaceLamp, defStyle, 0);
        this.SPEED = ta.getInteger(R.styleable.RaceLamp_raceLampSpeed, 50);
        ta.recycle();
        
        this.context = context;
        // A layout without a background is skipped in drawing unless this is cleared.
        setWillNotDraw(false);
    }
	
    int littleWidth = 10;

	Handler handler = new Handler();
    Timer timer;
    TimerTask task = new TimerTask() {
		
		@Override
		public void run() {
		       handler.post(new Runnable() {
		    	   
		    	   @Override
				public void run() {
		    		   // rotate the bar heights by one step
		    		   Integer top =  heights.poll();
		       		   heights.offer(top);
		    		   invalidate();
				}
		    	   
		       });
		}
	};
}
