/*
 * Hosts a piano keyboard in a scroll view and draws a fixed strip across its top, with a button at
 * each end and, between them, a miniature of the keyboard and a translucent rectangle marking the
 * part in view. Touches at or below barHeight become content coordinates by adding the scroll
 * offset, and are passed to the keyboard to play, stop or track notes. Touches in the strip
 * scroll, either by posting a step task or by jumping the view under the finger. The widths, scale
 * and step sizes the other methods read stay zero until onSizeChanged has run.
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

public class KeyboardContainer extends ScrollView {
	KeyboardView keyboardView;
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
	/**
	 * Set to 15 in the constructor; it is both the smallest gap in pixels that starts a fling and
	 * the number the fling distance is divided by.
	 */
	int flingDivisor;
	
	private int scrollTarget;
	private int viewWidth;
	private int edgeWidth;
	private int barHeight;
	private Bitmap leftButtonBitmap;
	private Bitmap rightButtonBitmap;
	private Paint borderPaint;
	private Paint highlightPaint;
	
	private int activePointer;
	private float lastTouchX;
	/**
	 * Snapshot of the keyboard's five active-key slots, taken at the start of each tracked move
	 * and compared afterwards to find keys no finger covers any more.
	 */
	private int[] pointerKeys = new int[5];
	boolean pressedTracking;
	
	public KeyboardContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		keyboardView = new KeyboardView(context, this);
		addView(keyboardView);
		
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
		
		// Taking focus lets the D-pad keys handled in onKeyDown reach this view.
		setFocusable(true);
		requestFocus();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Undoing the scroll offset keeps the strip fixed on screen while the keyboard scrolls
		// beneath it.
		canvas.translate(getScrollX(), 0);
		
		canvas.drawLine(0, 1, viewWidth, 1, borderPaint);
		canvas.drawLine(0, barHeight - 1, viewWidth, barHeight - 1, borderPaint);
		
		canvas.drawBitmap(leftButtonBitmap, 0, 0, null);
		canvas.drawBitmap(rightButtonBitmap, viewWidth - edgeWidth, 0, null);
		// Shifts past the left button, so the miniature and highlight fill the contentWidth gap
		// between the buttons.
		canvas.translate(edgeWidth, 0);
		keyboardView.drawGrid(canvas);

		// The highlight starts at the scroll offset scaled to the miniature; with scale 0.2,
		// scrollX 500 puts it 100 pixels into the gap.
		canvas.drawRect(scale * getScrollX(), 2, 
				scale * getScrollX() + 1 + highlightWidth, 
				barHeight, highlightPaint);
		
		canvas.restore();
	}
	
	final Runnable flingStepRunnable = new ScrollRightJumpTask(this);
	private Runnable scrollLeftRunnable = new ScrollLeftStepTask(this);
	private Runnable scrollRightRunnable = new ScrollRightStepTask(this);
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			scrollBy(-(int) keyboardView.keyWidth, 0);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			scrollBy((int) keyboardView.keyWidth, 0);
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		contentWidth = w - edgeWidth * 2;
		keyboardView.layoutKeys(w, h, barHeight, contentWidth);
		keyWidth = (int) keyboardView.keyWidth;
		// With a key width of 60 a step is 16 pixels and the initial fling velocity 8.
		stepSize = (int) (keyboardView.keyWidth / 4) + 1;
		flingVelocity = stepSize / 2;
		scale = (float) (contentWidth) / keyboardView.viewWidth;
		// Width of the visible window in miniature pixels, plus 2; for contentWidth 400, 8 visible
		// keys of width 60 and a 2000-wide keyboard, 400*8*60/2000 = 96, giving 98.
		highlightWidth = 
				(int) (contentWidth * KeyboardView.visibleKeys * 
						keyboardView.keyWidth / keyboardView.viewWidth) + 2;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		try {
			final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			// First finger down
			
			case MotionEvent.ACTION_DOWN: {
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 
						MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				
				if (event.getY() >= barHeight) {
					keyboardView.playNote(
							((int) event.getX(pointerIndex) + getScrollX()),
							(int) event.getY(pointerIndex));
					
					if (dragEnabled) {
						lastTouchX = event.getX(pointerIndex);
						activePointer = pointerIndex;
					}
				}
				else {
					if (event.getX() <= edgeWidth) {
						post(scrollLeftRunnable);
						return true;
					}
					else if (event.getX() >= viewWidth - edgeWidth) {
						post(scrollRightRunnable);
						return true;
					}
					else {
						// Centres the highlight under the finger: x 240, edgeWidth 40,
						// highlightWidth 98, contentWidth 400 and a 2000-wide keyboard give (240 -
						// 40 - 49) / 400 * 2000, a scroll to 755.
						scrollTo((int) 
								((event.getX(pointerIndex) - edgeWidth - highlightWidth / 2)
										/ contentWidth * keyboardView.getWidth()), 0);
					}
				}
				
				break;
			}
			
			// Non-first finger down
			
			case MotionEvent.ACTION_POINTER_DOWN: {
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 
						MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				
				if (event.getY(pointerIndex) >= barHeight) {
					keyboardView.playNote(
							((int) event.getX(pointerIndex) + getScrollX()),
							(int) event.getY(pointerIndex));
				}
				
				break;
			}
			
			// Last finger up
			
			case MotionEvent.ACTION_UP:
				// With sustain on, only the active-key marks are cleared and the notes keep
				// ringing; otherwise the notes are stopped.
				if (keyboardView.sustain)
					keyboardView.clearActiveKeys();
				else
					keyboardView.stopAllNotes();
				
				if (flingEnabled && event.getY() >= barHeight) {
					// Scroll position that would centre the released point: x 400, scrollX 1000
					// and viewWidth 480 give 1160, and the 160 gap exceeds 15, so flingVelocity
					// becomes 160 / 15 = 10.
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
						new Thread(new RepeatScrollTask(this)).start();
					}
				}
				
				break;
			// Non-last finger up
			case MotionEvent.ACTION_POINTER_UP: {
				// The lifted finger's note is cleared or stopped using the same sustain rule as
				// when the last finger lifts.
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 
						MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				if (keyboardView.sustain)
					keyboardView.clearNote(((int) event.getX(pointerIndex) + getScrollX()),
							(int) event.getY(pointerIndex));
				else
					keyboardView.stopNote(((int) event.getX(pointerIndex) + getScrollX()),
							(int) event.getY(pointerIndex));
				
				// Swap active pointer to other one, the first pointer once this one has gone
				lastTouchX = event.getX((pointerIndex == 0) ? 1 : 0);
				activePointer = 0;
				break;
			}
			
			case MotionEvent.ACTION_MOVE:
				// Dragging follows only activePointer and is skipped when three or more fingers
				// are down.
				if (dragEnabled && event.getPointerCount() <= 2) {
					// A finger moving left gives a positive delta and scrolls right; lastTouchX
					// 100.7 and x 90.2 give delta 10, and lastTouchX becomes 90.7, carrying the
					// 0.5 into the next move.
					int deltaTouchX = (int) (lastTouchX - event.getX(activePointer));
					if (deltaTouchX > 0 || deltaTouchX < 0)
					{
						scrollBy(deltaTouchX, 0);
						float currentX = event.getX(activePointer);
						// Keep the sub-pixel remainder of the drag
						lastTouchX = lastTouchX - event.getX(activePointer) - deltaTouchX + currentX;
					}
				}
						
				if (pressedTracking) {
					final int pointerCount = event.getPointerCount();
					
					for (int i = 0; i < 5; i++)
						pointerKeys[i] = keyboardView.getActiveKeys()[i];
					
					for (int i = 0; i < pointerCount; i++) {
						if (event.getY(i) < barHeight) {
							if (event.getX(i) <= edgeWidth) {
								post(scrollLeftRunnable);
							}
							else if (event.getX(i) >= viewWidth - edgeWidth) {
								post(scrollRightRunnable);
							}
							else {
								scrollTo((int) 
										((event.getX(i) - edgeWidth - highlightWidth / 2)
												/ contentWidth * keyboardView.getWidth()), 0);
							}
						}
					}
					
					// Every finger at or below the strip starts its note before the active set is
					// rebuilt from the fingers below it.
					for (int i = 0; i < pointerCount; i++) {
						if (event.getY(i) >= barHeight)
							keyboardView.startNote(
									((int) event.getX(i) + getScrollX()),
									(int) event.getY(i));
					}
					
					keyboardView.clearActiveKeys();
					
					for (int i = 0; i < pointerCount; i++) {
						if (event.getY(i) > barHeight)
							keyboardView.addNote((int) event.getX(i) + getScrollX(),
									(int) event.getY(i));
					}
					
					// Keys held before this move that no finger now covers are silenced; negative
					// slots are skipped.
					for (int i = 0; i < 5; i++) {
						if (pointerKeys[i] < 0)
							continue;
						boolean isToClear = true;
						for (int j = 0; j < 5; j++) {
							if (pointerKeys[i] == keyboardView.getActiveKeys()[j]) {
								isToClear = false;
								break;
							}
						}
						
						if (isToClear)
							keyboardView.stopSound(pointerKeys[i]);
					}
				}
				
				else {
					// Without pressed tracking, moves only scroll from the strip and leave notes
					// as they are.
					for (int i = 0; i < event.getPointerCount(); i++) {
						if (event.getY(i) < barHeight) {
							if (event.getX(i) <= edgeWidth) {
								post(scrollLeftRunnable);
							}
							else if (event.getX(i) >= viewWidth - edgeWidth) {
								post(scrollRightRunnable);
							}
							else {
								scrollTo((int) 
										((event.getX(i) - edgeWidth - highlightWidth / 2)
												/ contentWidth * keyboardView.getWidth()), 0);
							}
						}
					}
				}
				
				invalidate();
				return true;
			}
			invalidate();
			return true;
		}
		catch (Exception e) {
			// Any exception while handling a touch is swallowed, and the event is still reported
			// as handled.
			return true;
		}
	}
	
	public boolean onTrackballEvent(MotionEvent event) {
		// For a trackball getX is relative motion, so each unit scrolls one key width.
		scrollBy((int) (event.getX() * keyWidth), 0);
		return true;
	}
}
