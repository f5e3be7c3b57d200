/*
 * Provides a drawing pad for a signature, with a pen colour and width panel, a reset button, and
 * Cancel and Done in the action bar. Touches on the pad go to MXSignatureView, and strokes already
 * in SignatureStore are redrawn when the view is built. Done stores the strokes, writes the
 * signature as a PNG in the cache directory and posts event 214 with its path. Cancel posts event
 * 214 with a null extra. Both then finish the hosting stack activity, and orientation stays locked
 * while the screen is open.
 */
package com.belrazo.binder.pageview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.board.SignatureStore;
import com.belrazo.binder.canvas.DrawingSettings;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BitmapFileUtils;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.ActionBarView;
import com.belrazo.binder.widget.MXColorPenPanel;
import com.belrazo.binder.widget.MXSignatureView;
import com.belrazo.binder.widget.ProgressHud;

import java.io.File;
import java.io.IOException;

/**
 * The signature draw Fragment
 */
public class SignatureFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, ActionBarConfigurerProvider, MXColorPenPanel.ColorPenPanelListener {
	private static final String TAG = SignatureFragment.class.getSimpleName();
	private MXSignatureView signatureView;
	private MXColorPenPanel colorPanel;

	private TextView signHereView;

	/**
	 * The starting pen is the first palette colour at width 12; the width is also pushed to the
	 * colour panel so its size control matches the pad.
	 */
	private int strokeColor = MXColorPenPanel.colorPalette[0];
	private int strokeWidth = 12;

	/* (non-Javadoc)
	 * @see com.belrazo.binder.fragment.ActionBarConfigurerProvider#createConfigurer(boolean)
	 */
	@Override
	public ActionBarConfigurer createConfigurer(boolean pane) {
		return new SignatureBridge(this);
	}

	protected void setupActionBar(ActionBarView actionBarView) {
		actionBarView.setTitle(R.string.Signature);
		actionBarView.setLeftButton(R.string.Cancel);
		actionBarView.setRightPrimaryButton(R.string.Done);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Locks orientation while this screen is open; the lock is released in onDestroy only when
		// the activity is finishing.
		UiUtils.lockOrientation(true, getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (getActivity().isFinishing()) {
			UiUtils.lockOrientation(false, getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_signature, container, false);

		rootView.findViewById(R.id.btn_reset).setOnClickListener(this);

		signHereView = (TextView) rootView.findViewById(R.id.tv_sign_here);

		signatureView = (MXSignatureView) rootView.findViewById(R.id.mxv_draw);
		signatureView.setOnTouchListener(this);

		colorPanel = (MXColorPenPanel) rootView.findViewById(R.id.mx_colorpanel);
		colorPanel.setOnPanelListener(this);
		colorPanel.setStrokeWidth(strokeWidth);
		signatureView.setStrokeWidth(strokeWidth);
		signatureView.setStrokeColor(strokeColor);

		// Strokes kept from an earlier Done are redrawn so the user continues from them, and the
		// hint is hidden because the pad is not empty.
		if (SignatureStore.getInstance().getStrokes().size() > 0) {
			signHereView.setVisibility(View.GONE);
			int strokecolor = SignatureStore.getInstance().getWidth();
			int strokeWidth = SignatureStore.getInstance().getHeight();
			// no stored width: replay with the current pen instead
			if (strokeWidth == 0) {
				strokecolor = strokeColor;
				strokeWidth = this.strokeWidth;
			}
			signatureView.replayPoints(SignatureStore.getInstance().getStrokes(), strokecolor, strokeWidth);
		}

		rootView.findViewById(R.id.btn_reset).setOnClickListener(this);

		return rootView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG, "onTouch event=" + event.getAction());

		// Actions other than down, move and up, such as cancel, are not consumed and return false.
		boolean consumed = false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				signHereView.setVisibility(View.GONE);

				consumed = signatureView.beginTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				consumed = signatureView.handleTouchMove(event);
				break;
			case MotionEvent.ACTION_UP:
				consumed = signatureView.handleTouchEnd(event);
				break;
		}
		return consumed;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_left_text){
			cancel();
		} else if (id == R.id.btn_right_text) {
			save();
		} else if (id == R.id.btn_reset) {
			// Reset empties the pad and brings the sign-here hint back.
			if (signatureView != null) {
				signatureView.clear();
			}

			signHereView.setVisibility(View.VISIBLE);
		}
	}

	protected void cancel() {
		// A null extra tells event 214 subscribers that no signature was made; save sends a file
		// path instead.
		Event event = new Event(214);
		event.setExtra(null);
		SharedInstances.getSharedInstance().post(event);

		ProgressHud.dismiss();
		ActivityUtils.finishStackActivity(getActivity());
	}

	protected void save() {
		// The strokes, colour and width are stored first, so they are kept even if writing the
		// image fails later.
		SignatureStore.getInstance().update(signatureView.getAllPoints(), signatureView.getStrokeColor(), (int) signatureView.getStrokeWidth());

		Bitmap bmpSig = signatureView.getSignatureBitmap();
		if (bmpSig != null) {
			// The name uses the current time in milliseconds, so saves made in different
			// milliseconds get different files.
			String fileName = ApplicationDelegate.getStoragePath() + String.valueOf(System.currentTimeMillis()) + ".png";
			File file = new File(getActivity().getCacheDir(), fileName);
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			String filePath = BitmapFileUtils.saveToFileWithFormat(bmpSig, file, Bitmap.CompressFormat.PNG);
			// The bitmap is recycled once written, since only the file path is used afterwards.
			if (!bmpSig.isRecycled()) {
				bmpSig.recycle();
			}

			// No event is posted when there is no bitmap or the write returns null, but the screen
			// still closes below.
			if (filePath != null) {
				Log.d(TAG, "onSave filePath=" + filePath);
				SignatureStore.getInstance().copyImageFrom(filePath);

				Event event = new Event(214);
				event.setExtra(filePath);
				SharedInstances.getSharedInstance().post(event);
			}
		}

		ProgressHud.dismiss();
		ActivityUtils.finishStackActivity(getActivity());
	}

	@Override
	public void onColorSelected(int color) {
		// Only the view's colour changes here; the strokeColor field keeps its starting value.
		if (signatureView != null) {
			signatureView.setStrokeColor(color);
		}
	}

	@Override
	public void onPenSizeChanged(int width) {
		// The new width is also written to DrawingSettings, so the shared drawing settings receive
		// it as well as this pad.
		strokeWidth = width;

		DrawingSettings.getInstance().setStrokeWidth(strokeWidth);

		if (signatureView != null) {
			signatureView.setStrokeWidth(width);
		}
	}


}
