/*
 * Analog clock view. While the view is attached, a handler re-posts itself every second to force a
 * redraw, and onDraw paints a dial with twelve ticks and a minute hand and an hour hand. The hour
 * and minute come from WAApplication.instance, not from mCalendar, shifted by offsets set through
 * setAddHour and setAddMinute. onMeasure stores width and height, whose halves form the centre.
 */
package com.galsaza.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;

import java.util.Calendar;

public class ClockView extends View{
	/**
	 * what code of the self-repeating redraw message.
	 */
	public static final int NEED_INVALIDATE = 35;
	private Paint mPaintCircle,mPaintHour,mPaintMinute,mPaintSec;
	private Calendar mCalendar;
	/**
	 * width and height stay 0 until onMeasure runs, so a draw before measuring centres the dial at
	 * the origin.
	 */
	private int minute = 0,hour = 0,width,height,addHour,addMinute;
	
    /**
     * Each NEED_INVALIDATE message refreshes mCalendar, invalidates, and re-posts itself after
     * 1000 ms, so the loop runs until the pending messages are removed.
     */
    private Handler handler = new Handler()
    {
    	 @Override
         public void handleMessage(Message msg)
    	 {
    		 if (msg.what == NEED_INVALIDATE)
    		 {
    			 mCalendar = Calendar.getInstance();
    			 invalidate();
    			 handler.sendEmptyMessageDelayed(NEED_INVALIDATE, 1000);
    		 }
    	 }
    };
	public ClockView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mCalendar = Calendar.getInstance();
		initPaints();
	}
	
	public ClockView(Context context)
	{
		super(context);
		mCalendar = Calendar.getInstance();
		initPaints();
	}
	
	private int getPxValue(int sdp) {
		return (int) (sdp * WAApplication.instance.getResources().getDisplayMetrics().density + 0.5F);
	}
	
	public int getAddHour() {
		return addHour;
	}
	
	public int getAddMinute() {
		return addMinute;
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Clears any pending tick before starting a new one, so reattaching never runs two loops
		// at once.
		handler.removeMessages(NEED_INVALIDATE);
		handler.sendEmptyMessage(NEED_INVALIDATE);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// Stops the loop so the handler no longer invalidates a detached view.
		handler.removeMessages(NEED_INVALIDATE);
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Radius of 42 dp in pixels; each tick is 10 px long, points inward from the rim, and sits
		// 30° from the last.
		int radius = getPxValue(42);
		canvas.drawCircle(width/2, height/2, radius, mPaintCircle);
		int adj = 10;
		for ( int i = 1 ; i <= 12 ; i ++ ) {
			canvas.save();
			canvas.rotate(i*30, width/2, height/2);
			canvas.drawLine(width/2, height/2-radius,
					width/2, height/2-radius+adj, mPaintCircle);
			canvas.restore();
		}
		
		minute = WAApplication.instance.minute;
		hour = WAApplication.instance.hour;
		
		// Angle from twelve o'clock: minute 15 with no offset gives 90°. Hand lengths of 95 and 70
		// are raw pixels, not dp.
		float degree = (minute+addMinute)/60f*360;
		canvas.save();
		canvas.rotate(degree, width/2, height/2);
		canvas.drawLine(width/2, height/2 - 95, width/2,
				height/2, mPaintMinute);
		canvas.restore();
		
		// ((hour+addHour)·60 + minute)/720·360, so 3:30 gives 210/720·360 = 105°. The hour hand
		// uses the minute without addMinute.
		float degrees = (hour+addHour)*60 + minute;
		degrees /= 12;
		degrees /= 60;
		degrees *= 360;
		
		canvas.save();
		canvas.rotate(degrees, width/2, height/2);
		canvas.drawLine(width/2, height/2 - 70, width/2,
				height/2, mPaintHour);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);
		height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	/**
	 * The circle paint uses stroke style so the dial is drawn as an outline; the hand paints keep
	 * the default style and draw 3 px lines.
	 */
	private void initPaints()
	{
		mPaintCircle = new Paint();
		mPaintCircle.setColor(getResources().getColor(R.color.gray));
		mPaintCircle.setStrokeWidth(3f);
		mPaintCircle.setAntiAlias(true);
		mPaintCircle.setStyle(Paint.Style.STROKE);
		mPaintHour = new Paint();
		mPaintHour.setStrokeWidth(3f);
		mPaintHour.setColor(getResources().getColor(R.color.gray));
		mPaintMinute = new Paint();
		mPaintMinute.setStrokeWidth(3f);
		mPaintMinute.setColor(getResources().getColor(R.color.gray));
	}
	
	/**
	 * Stores h minus 8 as the offset added to the app's hour, so passing 8 leaves the hour
	 * unshifted.
	 */
	public void setAddHour(int h) {
		addHour = h - 8;
	}
	
	/**
	 * Same scheme for minutes: passing 8 gives no shift.
	 */
	public void setAddMinute(int m) {
		addMinute = m - 8;
	}
}
