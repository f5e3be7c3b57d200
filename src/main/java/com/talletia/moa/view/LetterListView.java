/*
 * Shows a vertical strip of the 28 characters in letters, spaced evenly from top to bottom, and
 * reports which one the finger is over. dispatchTouchEvent turns the touch height into an index.
 * When that index changes and falls in range, it calls the listener, stores the index as
 * selectedIndex, and redraws. onDraw shades the background while a touch is down and draws the
 * selected character in red and bold. Lifting the finger clears both the shading and the
 * selection.
 */
package com.talletia.moa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talletia.moa.util.BaseUtil;

public class LetterListView extends View {
	public static final char[] letters =
		{'$', '#', 'A', 'B', 'C', 'D',
		 'E', 'F', 'G', 'H', 'I', 'J',
		 'K', 'L', 'M', 'N','O', 'P',
		 'Q', 'R', 'S', 'T','U','V',
		 'W','X','Y', 'Z'};
	
	private OnLetterChangedListener listener;
	private int selectedIndex = -1;
	private Paint paint = new Paint();
	private boolean touching = false;
	private Context context;
	

	public LetterListView(Context context) {
		super(context);
		this.context=context;
		textSize = BaseUtil.dipToPx(this.context, 12);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		textSize = BaseUtil.dipToPx(this.context, 12);
	}

	public LetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		textSize = BaseUtil.dipToPx(this.context, 12);
	}
	
	int textSize;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int height = getHeight();
		final int width = getWidth();
		// Integer division: a height of 560 gives 20 px per character, and any remainder is left
		// empty at the bottom.
		final int singleHeight = height / letters.length;
		final int letterHeight = singleHeight;
		RectF roundRect = new RectF(0, 0, width, height);

		if (touching) {
			paint.setColor(Color.parseColor("#90A4D3EE"));
			canvas.drawRoundRect(roundRect, 15.0f, 15.0f, paint);
		}
		for(int i=0; i<letters.length; i++) {
			paint.setColor(Color.GRAY);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setTextSize(textSize);
			paint.setAntiAlias(true);
			if(i == selectedIndex) {
				paint.setColor(Color.parseColor("#ff0101"));
				paint.setFakeBoldText(true);
			}
			// Centres each character across the width and puts its baseline at the bottom of its
			// slot, (i + 1) × slot height.
			float lentgth = paint.measureText(String.valueOf(letters[i]));
			float x = width/2 - lentgth/2;
			canvas.drawText(String.valueOf(letters[i]), x, letterHeight*i + letterHeight, paint);
			// The reset undoes the red color and bold of the selected character, which is why the
			// paint settings are applied again on each pass.
			paint.reset();
		}
	}



	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldIndex = selectedIndex;
		final OnLetterChangedListener listener = this.listener;
		// y = 250 of a height of 560 gives 0.446 × 28 = 12.5, which truncates to 12, the 'K'. A y
		// past the bottom gives 28 or more and is ignored below.
		final int index = (int)((y / getHeight()) * letters.length);

		switch(action) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				// On press, every index is reported, as during a move.
				if(oldIndex != index) {
					// Without a listener, selectedIndex never changes, so nothing is highlighted.
					if(listener != null) {
						if(index >= 0 && index < letters.length) {
							listener.onLetterChanged(letters[index], index);
							selectedIndex = index;
							invalidate();
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(oldIndex != index) {
					if(listener != null) {
						if(index >= 0 && index < letters.length) {
							listener.onLetterChanged(letters[index], index);
							selectedIndex = index;
							invalidate();
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				touching = false;
				selectedIndex = -1;
				invalidate();
				break;
		}
		return true;
	}

	/**
	 * dispatchTouchEvent does not call super, so touches do not reach this method.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
		this.listener = listener;
	}

	public interface OnLetterChangedListener {
		public void onLetterChanged(char letter, int index);
	}
}
