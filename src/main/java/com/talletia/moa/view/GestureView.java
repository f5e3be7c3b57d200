/*
 * Draws a bitmap that follows horizontal finger drags through a translation matrix, then animates
 * it after release and reports the result to a listener. onTouchEvent records where and when the
 * press started and shifts the matrix on each move. On release, a press held over 600 ms sets
 * animatingLeft, a shorter one ending to the right sets animatingRight, and any other release
 * calls onTap at once. onDraw then advances animProgress by elapsed time and keeps redrawing. Once
 * progress passes half, it calls the listener and sets it to null, so setListener is needed again
 * before a later animation reports.
 */
package com.talletia.moa.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class GestureView extends View {

	private float lastX;
	private float dragOffset;
	private long lastFrameTime;
	private long frameTime;
	private Bitmap bitmap;
	private Matrix matrix = new Matrix();
	private float animProgress;
	private boolean animatingRight, animatingLeft;
	
	private static int animationDuration = 300;
	private int viewWidth;
	
	private GestureListener listener;
	
	private float swipeDeltaX;
	private float downY;
	private long pressTime;
	private float downX;
	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(bitmap!=null) {
			canvas.drawBitmap(bitmap, matrix, null);
		}
		if(animatingRight) {
			frameTime = System.currentTimeMillis();
			// The first frame after release only stores a timestamp, so the next frame has an
			// elapsed time to measure.
			if(lastFrameTime == 0) {
				lastFrameTime = frameTime;
				invalidate();
			} else {
				if(animProgress >= 1) {
					animProgress = 0;
				} else {
					// A 30 ms frame adds 30 / 300 = 0.1 to progress.
					animProgress += (float)(frameTime - lastFrameTime) / animationDuration;
					if(animProgress > 1) {
						animProgress = 1;
					}
					
					lastFrameTime = frameTime;
					// Moves back by the progress fraction of the offset still left: with an offset
					// of 200 at progress 0.25, it moves 50 px and 150 remains.
					this.matrix.postTranslate(-dragOffset * animProgress,0);
					dragOffset -= (dragOffset * animProgress);
					
					// With no invalidate on this branch, the animation stops after the callback.
					if(animProgress > 0.5f && listener!=null) {
						listener.onSwipeAway(this);
						listener = null;
					} else {
						invalidate();
					}
				}
			}
		} else if(animatingLeft) {
			frameTime = System.currentTimeMillis();
			if(lastFrameTime == 0) {
				lastFrameTime = frameTime;
				invalidate();
			} else {
				if(animProgress >= 1) {
					animProgress = 0;
				} else {
					animProgress += (float)(frameTime - lastFrameTime) / animationDuration;
					if(animProgress > 1) {
						animProgress = 1;
					}
					
					lastFrameTime = frameTime;
					// A drag of more than 100 px to the right slides the image toward the right
					// edge. The -1 set on release is replaced by the distance left to go: width
					// 720 minus an offset of 200 gives 520.
					if(swipeDeltaX > 100) {
						if(lastX == -1) {
							lastX = viewWidth - dragOffset;
						}
						this.matrix.postTranslate(lastX * animProgress,0);
						lastX -= lastX * animProgress;
					} else {
						// Shorter drags snap back in a single frame, and the progress of 1
						// triggers the callback at once.
						animProgress = 1;
						this.matrix.postTranslate(-dragOffset * animProgress,0);
						dragOffset -= (dragOffset * animProgress);
					}
					
					if(animProgress > 0.5f && listener!=null) {
						if(swipeDeltaX > 100) {
							listener.onDragRelease(this);
						} else if(Math.abs(swipeDeltaX) < 25 && downY<25) {
							listener.onTap(this);
						} else {
							listener.onSwipeAway(this);
						}
						listener = null;
					} else {
						invalidate();
					}
				}
			}
		}
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Sizes the view to the bitmap, so the view must already have layout params.
		if(bitmap != null) {
			ViewGroup.LayoutParams params = getLayoutParams();
			params.width = bitmap.getWidth();
			params.height = bitmap.getHeight();
		}
	}
	
	public void setListener(GestureListener listener) {
		this.listener = listener;
	}
	
	public void setWidth(int width) {
		viewWidth = width;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		// A new press stops any running animation and clears the offset.
		case MotionEvent.ACTION_DOWN:
			animatingRight = false;
			animatingLeft = false;
			lastX = event.getX();
			downY = event.getY();
			downX = lastX;
			lastFrameTime = 0;
			dragOffset = 0;
			animProgress = 0;
			pressTime = System.currentTimeMillis();
			matrix.setTranslate(0, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swipeDeltaX = event.getX() - downX;
			// from here on downY holds the vertical distance of the gesture
			downY = Math.abs(event.getY() - downY);
			// -1 marks lastX as unset for the leftward animation.
			lastX = -1;
			if(System.currentTimeMillis() - pressTime > 600) {
				animatingLeft = true;
			} else if(swipeDeltaX > 0) {
				animatingRight = true;
			} else {
				listener.onTap(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// dragOffset holds the net horizontal shift, matching what the matrix has applied
			// since the press.
			dragOffset += event.getX() - lastX;
			this.matrix.postTranslate(event.getX() - lastX, 0);
			lastX = event.getX();
			break;
		}
		invalidate();
		// Consuming every event keeps move and up events coming to this view.
		return true;
	}
	
	public interface GestureListener {
		public void onSwipeAway(View view);
		public void onTap(View view);
		public void onDragRelease(View view);
	}

}
