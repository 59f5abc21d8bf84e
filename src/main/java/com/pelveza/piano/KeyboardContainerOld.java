/*
 * Wraps a PianoKeyboardView in a scroll view with the same fixed top strip of end buttons,
 * miniature and highlight, but reads only the first pointer of each touch. A press in the strip
 * picks one of three modes, recorded in buttonScrolling or barDragging, which later moves and the
 * release consult. A press below the strip plays a key, and moves then drag the view or slide
 * between keys. The release ends whichever mode was active, or else may start a fling on its own
 * thread, and it always stops the note.
 */
package com.pelveza.piano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class KeyboardContainerOld extends ScrollView {
	PianoKeyboardView keyboardViewOld;
	Context context;
	
	int keyWidth;
	int stepSize;
	int contentWidth;
	float scale;
	int highlightWidth;
	int flingVelocity;
	boolean flingEnabled;
	boolean dragEnabled;
	
	boolean flinging;
	int flingDivisor;
	private int scrollTarget;
	private int viewWidth;
	/**
	 * Set while a button at either end of the strip is held; the release clears it instead of
	 * flinging.
	 */
	boolean buttonScrolling;
	
	/**
	 * Set when a press lands mid-strip, so later moves keep jumping the view under the finger.
	 */
	private boolean barDragging;
	private int edgeWidth;
	private int barHeight;
	private Bitmap leftButtonBitmap;
	private Bitmap rightButtonBitmap;
	private Paint borderPaint;
	private Paint highlightPaint;
	private float lastTouchX;
	boolean pressedTracking;
	
	public KeyboardContainerOld(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		keyboardViewOld = new PianoKeyboardView(context, this);
		addView(keyboardViewOld);
		
		flingDivisor = 15;
		barHeight = (int) context.getResources().getDimension(R.dimen.bar_height);
		edgeWidth = (int) context.getResources().getDimension(R.dimen.edge_width);
		leftButtonBitmap = BitmapFactory.decodeResource(context.getResources(), 
				R.drawable.left_button);
		rightButtonBitmap = BitmapFactory.decodeResource(context.getResources(), 
				R.drawable.right_button);
		if (leftButtonBitmap.getWidth() != contentWidth || 
				leftButtonBitmap.getHeight() != barHeight) {
			leftButtonBitmap = Bitmap.createScaledBitmap(leftButtonBitmap, edgeWidth, barHeight, true);
			rightButtonBitmap = Bitmap.createScaledBitmap(rightButtonBitmap, edgeWidth, barHeight, true);
		}
		borderPaint = new Paint();
		borderPaint.setARGB(255, 0, 0, 0);
		borderPaint.setStrokeWidth(2);
		
		highlightPaint = new Paint();
		highlightPaint.setARGB(128, 0, 128, 255);
		
		setFocusable(true);
		requestFocus();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(getScrollX(), 0);
		
		canvas.drawLine(0, 1, viewWidth, 1, borderPaint);
		canvas.drawLine(0, barHeight - 1, viewWidth, barHeight - 1, borderPaint);
		
		canvas.drawBitmap(leftButtonBitmap, 0, 0, null);
		canvas.drawBitmap(rightButtonBitmap, viewWidth - edgeWidth, 0, null);
		canvas.translate(edgeWidth, 0);
		keyboardViewOld.drawOverview(canvas);

		canvas.drawRect(scale * getScrollX(), 2, 
				scale * getScrollX() + 1 + highlightWidth, 
				barHeight, highlightPaint);
		
		canvas.restore();
	}
	
	final Runnable scrollLeftRunnable = new ScrollLeftOldTask(this);
	final Runnable scrollRightRunnable = new ScrollRightOldTask(this);
	final Runnable flingStepRunnable = new ScrollRightJumpOldTask(this);
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			scrollBy(-(int) keyboardViewOld.keyWidth, 0);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			scrollBy((int) keyboardViewOld.keyWidth, 0);
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		contentWidth = w - edgeWidth * 2;
		keyboardViewOld.layoutKeys(w, h, barHeight, contentWidth);
		keyWidth = (int) keyboardViewOld.keyWidth;
		// A sixth of the key width plus one; a width of 60 gives 11 and an initial fling velocity
		// of 5.
		stepSize = (int) (keyboardViewOld.keyWidth / 6) + 1;
		flingVelocity = stepSize / 2;
		// Uses the keyboard's contentWidth as the full width; 400 over 2000 gives 0.2.
		scale = (float) (contentWidth) / keyboardViewOld.contentWidth;
		highlightWidth = 
				(int) (contentWidth * PianoKeyboardView.visibleKeys * 
						keyboardViewOld.keyWidth / keyboardViewOld.contentWidth) + 2;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event clears flinging before anything else.
		flinging = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (event.getY() <= barHeight) {
				// The button zones reach a quarter of the highlight width past each button, e.g.
				// 40 + 98 / 4 = 64 pixels from the left edge.
				if (event.getX() <= edgeWidth + highlightWidth / 4) {
					buttonScrolling = true;
					new Thread(new RepeatScrollOldTask(this)).start();
				}
				else if (event.getX() >= viewWidth - edgeWidth - highlightWidth / 4) {
					// Either button sets buttonScrolling, so the release branch ends that mode
					// without flinging.
					buttonScrolling = true;
					new Thread(new RefreshLoopRunnable(this)).start();
				}
				else {
					// The highlight's middle lands under the finger, mapped through contentWidth
					// to the keyboard's width.
					scrollTo((int) 
							((event.getX() - edgeWidth - highlightWidth / 2)
									/ contentWidth * keyboardViewOld.getWidth()), 0);
					barDragging = true;
				}
				return true;
			}
			keyboardViewOld.pressKey((int) event.getX() + getScrollX(), (int) event.getY());
			if (dragEnabled) {
				lastTouchX = event.getX();
			}
			invalidate();
			return true;
		}
		else if (event.getAction() != MotionEvent.ACTION_UP && 
				event.getAction() != MotionEvent.ACTION_CANCEL &&
				event.getAction() != MotionEvent.ACTION_OUTSIDE) {
			// Of the remaining actions only ACTION_MOVE is handled; anything else, such as another
			// pointer going down, returns false.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// While bar dragging, moves scroll at any height; otherwise only moves at or below
				// the strip drag or slide.
				if (barDragging) {
					scrollTo((int) 
							((event.getX() - edgeWidth - highlightWidth / 2)
									/ contentWidth * keyboardViewOld.getWidth()), 0);
				}
				else if (event.getY() >= barHeight) {
					if (dragEnabled) {
						// Keeps the sub-pixel remainder: lastTouchX 100.7 and x 90.2 scroll 10 and
						// leave lastTouchX at 90.7.
						int deltaTouchX = (int) (lastTouchX - event.getX());
						if (deltaTouchX > 0 || deltaTouchX < 0)
						{
							scrollBy(deltaTouchX, 0);
							float currentX = event.getX();
							// Keep the sub-pixel remainder of the drag
							lastTouchX = lastTouchX - event.getX() - deltaTouchX + currentX;
						}
					}
					
					if (pressedTracking) {
						keyboardViewOld.slideToKey((int) event.getX() + getScrollX(), 
								(int) event.getY());
						invalidate();
					}
				}
				return true;
			}
			return false;
		}
		else {
			// The release ends one mode, checked in the order buttonScrolling, barDragging, fling,
			// so only a release with neither flag set can fling.
			if (buttonScrolling) {
				buttonScrolling = false;
			}
			else if (barDragging) {
				barDragging = false;
			}
			else if (flingEnabled && event.getY() >= barHeight) {
				// Centres the released point: x 400, scrollX 1000 and viewWidth 480 give 1160, and
				// the 160 gap over 15 gives a velocity of 10.
				scrollTarget = (int) (event.getX() + getScrollX() - viewWidth / 2);
				if (Math.abs(scrollTarget - getScrollX()) > flingDivisor) {
					flinging = true;
					if (event.getRawX() >= viewWidth / 2) {
						flingVelocity = Math.abs(flingVelocity);
					}
					else {
						flingVelocity = -Math.abs(flingVelocity);
					}
					flingVelocity = (scrollTarget - getScrollX()) / flingDivisor;
					new Thread(new KeyRepeatRunnable(this)).start();
				}
			}
			// Whatever the mode, the note stops and activeKey is set to -1.
			keyboardViewOld.stopNote();
			keyboardViewOld.activeKey = -1;
			invalidate();
			return true;
		}
	}
	
	public boolean onTrackballEvent(MotionEvent event) {
		// Trackball motion scrolls in whole key widths, as the D-pad handler does.
		scrollBy((int) (event.getX() * keyWidth), 0);
		return true;
	}
}
