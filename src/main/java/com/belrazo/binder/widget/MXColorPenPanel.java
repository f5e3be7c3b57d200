/*
 * A vertical panel with a pen-size row (a label beside a seek bar) above a row of eight color
 * swatches. Swatch taps and user drags of the seek bar are reported through the single
 * ColorPenPanelListener set by setOnPanelListener. The seek bar's progress of 0 to 19 is reported
 * as pen sizes 1 to 20. setStrokeWidth lets the owner push a size back into the bar and the label.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;

public class MXColorPenPanel extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Receives either a swatch's filled color or a pen size from 1 to 20.
	 */
	public interface ColorPenPanelListener {
		void onColorSelected(int color);
		void onPenSizeChanged(int size);
	}

	private ColorPenPanelListener listener;
	private TextView penSizeLabel;
	private SeekBar penSizeSeekBar;
	

	public void setOnPanelListener(ColorPenPanelListener l)
	{
		listener = l;
	}
	
	/**
	 * ARGB colors with full alpha. An entry's index here matches the number in the name of the
	 * swatch field that shows it.
	 */
	public static final int[] colorPalette = {0xff202020, 0xff333366, 0xffff0000, 0xff0066de, 0xffff9900,
		0xff00cc00, 0xffffff00, 0xff8b00ff};
	private PageDetailColorButton swatch0;
	private PageDetailColorButton swatch1;
	private PageDetailColorButton swatch2;
	private PageDetailColorButton swatch3;
	private PageDetailColorButton swatch4;
	private PageDetailColorButton swatch5;
	private PageDetailColorButton swatch6;
	private PageDetailColorButton swatch7;
	LinearLayout penSizeRow;
	private LinearLayout colorRow;

	public MXColorPenPanel(Context context) {
		super(context);
		initViews();
	}
	
	public MXColorPenPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MXColorPenPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		this.setOrientation(LinearLayout.VERTICAL);
		initPenSizeRow();

		this.addView(penSizeRow);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Both rows share this one params object, so changing its margins later changes the
		// spacing of both rows.
		lp.setMargins(0, 20, 0, 20);
		penSizeRow.setLayoutParams(lp);
		
		initColorRow();
		this.addView(colorRow);
		colorRow.setLayoutParams(lp);
	}
	
	private void initPenSizeRow(){
		penSizeRow = new LinearLayout(getContext());
		penSizeRow.setOrientation(LinearLayout.HORIZONTAL);
		penSizeLabel = new TextView(getContext());
		// This text is replaced by the formatted Pen_Size string on the first progress change or
		// setStrokeWidth call.
		penSizeLabel.setText("Pen Size:");
		penSizeRow.addView(penSizeLabel);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.setMargins(20, 0, 20, 0);
		penSizeLabel.setLayoutParams(lp);
		
		penSizeSeekBar = new SeekBar(getContext());
		LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		penSizeSeekBar.setLayoutParams(slp);
		penSizeSeekBar.setOnSeekBarChangeListener(this);
		
		penSizeRow.addView(penSizeSeekBar);
		// With a max of 19, progress runs from 0 to 19, which onProgressChanged reports as sizes 1
		// to 20.
		penSizeSeekBar.setMax(19);
	}

	private void initColorRow() {
		colorRow = new LinearLayout(getContext());
		colorRow.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 5, 5, 5);
		// All swatches share this params object with weight 1, so they split the row's width
		// equally.
		lp.weight = 1f;

		// Swatches are added from palette index 7 down to 0, so colorPalette[7] ends up leftmost
		// and colorPalette[0] rightmost.
		swatch7 = new PageDetailColorButton(this.getContext());
		swatch7.setFilledColor(colorPalette[7]);
		swatch7.setLayoutParams(lp);
		colorRow.addView(swatch7);
		swatch7.setOnClickListener(this);
		
		swatch6 = new PageDetailColorButton(this.getContext());
		swatch6.setFilledColor(colorPalette[6]);
		swatch6.setLayoutParams(lp);
		colorRow.addView(swatch6);
		swatch6.setOnClickListener(this);
		
		swatch5 = new PageDetailColorButton(this.getContext());
		swatch5.setFilledColor(colorPalette[5]);
		swatch5.setLayoutParams(lp);
		colorRow.addView(swatch5);
		swatch5.setOnClickListener(this);
		
		swatch4 = new PageDetailColorButton(this.getContext());
		swatch4.setFilledColor(colorPalette[4]);
		swatch4.setLayoutParams(lp);
		colorRow.addView(swatch4);
		swatch4.setOnClickListener(this);
		
		swatch3 = new PageDetailColorButton(this.getContext());
		swatch3.setFilledColor(colorPalette[3]);
		swatch3.setLayoutParams(lp);
		colorRow.addView(swatch3);
		swatch3.setOnClickListener(this);
		
		swatch2 = new PageDetailColorButton(this.getContext());
		swatch2.setFilledColor(colorPalette[2]);
		swatch2.setLayoutParams(lp);
		colorRow.addView(swatch2);
		swatch2.setOnClickListener(this);
		
		swatch1 = new PageDetailColorButton(this.getContext());
		swatch1.setFilledColor(colorPalette[1]);
		swatch1.setLayoutParams(lp);
		colorRow.addView(swatch1);
		swatch1.setOnClickListener(this);
		
		swatch0 = new PageDetailColorButton(this.getContext());
		swatch0.setFilledColor(colorPalette[0]);
		swatch0.setLayoutParams(lp);
		colorRow.addView(swatch0);
		swatch0.setOnClickListener(this);
	}
	
	public void setStrokeWidth(int strokeWidth){
		if(penSizeSeekBar != null){
			// setProgress clamps to 0..19. When the value changes, it calls onProgressChanged with
			// fromUser false, which sets the label to strokeWidth + 1 without calling the
			// listener. The lines below then set the label to strokeWidth itself, so
			// setStrokeWidth(5) leaves progress 5 and the label showing 5.
			penSizeSeekBar.setProgress(strokeWidth);
		}
		
		if(penSizeLabel != null){
			penSizeLabel.setText(ApplicationDelegate.getFormattedString(R.string.Pen_Size, strokeWidth));	
		}
	}
	
	public void setSelectedColor(int color){
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, a tap does nothing, not even select the swatch. The other
		// swatches' selected state is not touched here.
		if(listener != null) {
			// Every view registered with this click listener is a PageDetailColorButton.
			PageDetailColorButton w = (PageDetailColorButton)v;
			listener.onColorSelected(w.getFilledColor());
			w.setSelected(true);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags reach the listener, so setStrokeWidth does not echo back to the owner,
		// while the label follows every change. For example, progress 4 reports size 5.
		if(listener != null && fromUser){
			listener.onPenSizeChanged(progress+1);
		}
		
		if(penSizeLabel != null){			
			penSizeLabel.setText(ApplicationDelegate.getFormattedString(R.string.Pen_Size, progress+1));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
