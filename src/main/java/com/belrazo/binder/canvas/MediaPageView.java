/*
 * Shows a video, audio or note page as a background preview with a play button that opens the
 * media through ActivityUtils. initGestures sets the overlay's play image and registers this view
 * as its action listener, and the button appears once loading ends. A click goes through
 * onActionClick to playMedia, which picks playVideo or playAudio by page type. resetPageState
 * decodes the preview at up to 1024x1024 on every call and falls back to the background URL when
 * the image path gives no bitmap. Touches reach svgView before the normal dispatch.
 */
package com.belrazo.binder.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.loader.UriScheme;
import com.belrazo.binder.R;
import com.belrazo.binder.board.BinderTypes.PageType;
import com.belrazo.binder.loader.ImageResizer;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.ViewRecycler;

import java.net.URI;

public class MediaPageView extends PageView implements DownloadOverlayView.OnActionListener {
	private static final String TAG = MediaPageView.class.getSimpleName();
	private Bitmap backgroundBitmap;
	private String backgroundImagePath;
	private boolean mediaOpened;
	private boolean touchDisabled;
	
	
	 public MediaPageView(Context context) {
		super(context);
		zoomEnabled = false;
		touchDisabled=false;
	}
	 
	 @Override
	 protected void initGestures(Context context) {
		 Logger.logDebug(TAG, "initChildViews");
		 super.initGestures(context);
			
		downloadOverlay.setActionButtonImage(R.drawable.play_button);
        downloadOverlay.setOnActionListner(this);
        // The play button starts hidden; setLoadingIndicator(false) shows it.
        downloadOverlay.showActionButton(false);
	 }

	    @Override
		protected void setLoadingIndicator(boolean val) {
	    	super.setLoadingIndicator(val);
	    	if(!val) {
	    		downloadOverlay.showActionButton(true);
	    	}
		}

	@Override
	protected void resetPageState() {
        // The image view is cleared at the start of every reset, and the preview is decoded again
        // even when the path is unchanged.
        ViewRecycler.clearImage(svgView.getImageView());
		
		if(page.getBackgroundImagePath()!=null) {
			ViewRecycler.recycleBitmap(backgroundBitmap);
	    	backgroundBitmap = null;
			try{
				System.gc();
	    		backgroundImagePath = page.getBackgroundImagePath();
	    		backgroundBitmap = ImageResizer.decodeSampledBitmapFromFile(backgroundImagePath, 1024, 1024);
	    		Logger.logDebug(TAG, "showBackground decodeFile= "+backgroundImagePath);
	    		if(backgroundBitmap!=null) {
	    			svgView.getImageView().setImageBitmap(backgroundBitmap);
	    		}
	    		else {
	    			Logger.logDebug(TAG, "showBackground decodeFile="+page.getBackgroundUrl());
	    			backgroundImagePath = page.getBackgroundUrl();
		    		backgroundBitmap = ImageResizer.decodeSampledBitmapFromFile(page.getBackgroundUrl(), 1024, 1024);
		    		svgView.getImageView().setImageBitmap(backgroundBitmap);
	    		}
	    			
			}catch(OutOfMemoryError e){
                Logger.logError(TAG, "showBackground OutOfMemoryError e="+e.getMessage()+" stack="+e.toString());
				System.gc();
			}
        }
        else {
			svgView.getImageView().setImageBitmap(null);
		}
	}
	
	/**
	 * Note pages play as video. Any other page type does nothing.
	 */
	private void playMedia(View view) {
		if(page!=null) {
			PageType contentType=page.getPageType();
			Logger.logDebug(TAG, "doPlayMedia(), contentType = "+contentType);
			switch(contentType) {
				case PAGE_TYPE_VIDEO:
				case PAGE_TYPE_NOTE: {
					playVideo();
				}
				break;
				case PAGE_TYPE_AUDIO: {
					playAudio();
				}
				break;
			}
		}
	}
	
	public void playVideo() {
		// Nothing happens unless both page and pageViewListener are set.
		if(page==null || pageViewListener==null) return;
		String localFilePath=page.getDocumentPath();
		// A local document is played from a file URI and the listener is told to refresh.
		// Otherwise the page URI is played and mediaOpened is set.
		if(!TextUtils.isEmpty(localFilePath)) {
			String uri = UriScheme.FILE.toUri(localFilePath);
			ActivityUtils.playVideo(ApplicationDelegate.getContext(), uri);
			pageViewListener.onPageRefreshed();
		}
		else {
	    	mediaOpened = true;
			URI videoUri = page.getPageUri();
			if(videoUri!=null)
				ActivityUtils.playVideo(ApplicationDelegate.getContext(), videoUri.toString());
		}
	}
	
	/**
	 * Unlike playVideo, mediaOpened is set only for local files, and a remote audio URI is passed
	 * whole.
	 */
	public void playAudio() {
		if(page==null || pageViewListener==null) return;
		String localFilePath=page.getDocumentPath();
		if(!TextUtils.isEmpty(localFilePath)) {
		    mediaOpened = true;
			String uri = UriScheme.FILE.toUri(localFilePath);
			ActivityUtils.playAudio(ApplicationDelegate.getContext(), uri);
		}
		else {
			URI audioUri = page.getPageUri();
			if(audioUri!=null)
				ActivityUtils.playAudio(ApplicationDelegate.getContext(), audioUri.toString());
		}
	}

    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
    	boolean handled=false;
		// While touchDisabled is set, false is returned and no child sees the event. Otherwise
		// svgView gets the event first, and the normal dispatch runs only if svgView does not
		// consume it.
		if(touchDisabled) return false;
		handled=svgView.onTouchEvent(event);
    	if(!handled) handled= super.dispatchTouchEvent(event);
    	return handled;
	}


	@Override
	public void onActionClick(View view) {
		playMedia(view);
	}

	@Override
	protected void releaseResources() {
        Logger.logDebug(TAG, "cleanUp this=" + this + " mBackgroundImagePath=" + backgroundImagePath);
        // Recycles the preview bitmap and clears the view before the page is released.
        ViewRecycler.recycleBitmap(backgroundBitmap);
        backgroundBitmap = null;
        ViewRecycler.clearImage(svgView.getImageView());
        releaseCurrentPage();
	}

    @Override
    public void showDownloadProgress(int max, int progress) {
        super.showDownloadProgress(max, progress);
    }

    @Override
    public void onPageUpdated() {
        super.onPageUpdated();
    }


}
