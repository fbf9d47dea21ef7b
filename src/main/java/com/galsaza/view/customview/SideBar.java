/*
 * Draws a vertical strip of index letters and reports which one the finger is over.
 * dispatchTouchEvent turns the touch's y position into an index in letters, stores it in choose,
 * calls the listener and shows the letter in the optional TextView. onDraw then paints each letter
 * centred in its slot and highlights the one at choose. Lifting or cancelling the touch resets
 * choose to -1 and hides the TextView.
 */
package com.galsaza.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galsaza.Harman.R;

public class SideBar extends View {

	/**
	 * 索引字母 #ABCDEFGHIJKLMNOPQRSTUVWXYZ
	 */
	public static String[] letters = {
		"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
		"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private Paint paint = new Paint();

	private LetterChangedListener onTouchingLetterChangedListener;
	
	/**
	 * Index of the highlighted letter; -1 means none, so no row matches it in onDraw.
	 */
	private int choose = -1;
	
	private TextView mTextDialog;
	
	public SideBar(Context context) {
		super(context);
	}	
	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		final LetterChangedListener listener = onTouchingLetterChangedListener;
		// Slot index from the touch position: with a 540 px tall view and 27 letters, y = 100
		// gives (int)(100 / 540 * 27) = 5, which is "E". A touch above or below the view gives an
		// index outside 0..26, which the range check below ignores.
		final int c = (int) (y / getHeight() * letters.length);
		
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			// The listener and TextView are updated only when the slot changes, not on every move
			// event inside the same letter.
			if (oldChoose != c) {
				if (c >= 0 && c < letters.length) {
					if (listener != null) {
						listener.onLetterChanged(letters[c]);
					}
					if (mTextDialog != null) {
						mTextDialog.setText(letters[c]);
						mTextDialog.setVisibility(View.VISIBLE);
					}
					
					choose = c;
					invalidate();
				}
			}
			
			break;
		}
		// Consuming every event keeps the following move and up events coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int height = getHeight();// 获取对应高度
		int width = getWidth(); // 获取对应宽度
		int singleHeight = height / letters.length;// 获取每一个字母的高度

		for (int i = 0; i < letters.length; i++) {
			paint.setColor(color);
			paint.setTypeface(  Typeface.DEFAULT);
			paint.setAntiAlias(true);
			paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ts_mid));
			// 选中的状态
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			// x坐标等于中间-字符串宽度的一半.
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// Baseline at the bottom of slot i; singleHeight comes from integer division, so any
			// leftover pixels fall below the last letter.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
			// Reset clears the bold flag and highlight colour so the next letter starts from plain
			// settings, which the loop applies again at its top.
			paint.reset();// 重置画笔
		}
		
	}
	
	/**
	 * Text colour for letters that are not selected; -1 as an ARGB int is opaque white.
	 */
	int color = -1;
	public void setSideTextColor(int _color)
	{
		color = _color;
		paint.setColor(color);
		invalidate();
	}
	
	public void setOnTouchingLetterChangedListener(LetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface LetterChangedListener {
		public void onLetterChanged(String s);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

}
