package com.talletia.moa.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Text view that never reports itself focusable, so a parent such as a list row keeps receiving
 * clicks; taps on clickable spans are dispatched by hand here.
 */
public class FocusView extends TextView {

	private long downTime;
	
	public FocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean hasFocusable() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println(event.getAction() + "--" + getEditableText());
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Convert the touch point into layout coordinates: strip padding, then add scroll so
		// scrolled text maps to the right offset.
		x = x - getTotalPaddingLeft();
		y = y - getTotalPaddingTop();
		x = x+getScrollX();
		y = y+getScrollY();
		Layout layout = getLayout();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		// Collects the spans covering the touched offset; the last one found is treated as
		// the tapped link.
		CharSequence text = getText();
		ClickableSpan[] link = text instanceof Spanned ? ((Spanned) text).getSpans(off, off, ClickableSpan.class) : new ClickableSpan[0];
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			long upTime = System.currentTimeMillis();
			// only a short press counts as a click on the span
			if(link.length > 0 && (upTime-downTime < 500)) {
				link[link.length-1].onClick(this);
			}
			break;
		}
		// Claim the event only over a link, so the up event arrives; elsewhere the parent handles it.
		return link.length > 0;
	}
	
	
}
