/*
 * Draws a preview keyboard for the preference: keyCount white keys split by vertical lines, with
 * black keys over some dividers. setKeyCount stores the count and asks for a redraw.
 */
package com.pelveza.piano;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

final class WhiteKeyView extends View {

	private WhiteKeyNumPreference preference;
	private int width;
	private int height;
	private int keyCount;
	
	private Paint linePaint;
	private Paint keyPaint;
	
	public WhiteKeyView(WhiteKeyNumPreference pref,Context context) {
		
		super(context);
		preference = pref;
		setBackgroundColor(Color.WHITE);
		
		//描画領域のサイズを取得
		WindowManager windowManager = (WindowManager)preference.context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// The whole display's width until the first layout gives this view's own width.
		width = dm.widthPixels;
		
		linePaint = new Paint();
		linePaint.setARGB(255,0,0,0);
		linePaint.setStyle(Style.STROKE);
		linePaint.setStrokeWidth(1);
		
		keyPaint = new Paint();
		keyPaint.setARGB(255,0,0,0);
		keyPaint.setStyle(Style.FILL);
	}
	
	public final void setKeyCount(int count) {
		
		keyCount = count;
		invalidate();
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		// Returning on zero keeps the int division below from throwing.
		if(keyCount == 0) {
			return;
		}
		// Both operands are ints, so width 1080 with 14 keys gives keyWidth 77; blackWidth is then
		// about 21.4, and each black key spans about 42.8 pixels centred on its divider.
		float keyWidth = width/keyCount;
		float blackHeight = height/1.8f;
		float blackWidth = keyWidth/1.8f/2.0f;
		float sx;
		float sy = 0.0f;
		float ex;
		float ey = height;
		
		for (int i = 0; i < keyCount; i++) {
			
			sx = (keyWidth * i);
			ex = (keyWidth * i);
			canvas.drawLine(sx,sy,ex,ey,linePaint);
			
			// Dividers with i%7 of 1, 2, 4, 5 or 6 get a black key, giving two then three per
			// group of seven; i = 0 never does, so the left edge stays clear.
			switch(i%7) {
			
				case 1:
				case 2:
				case 4:
				case 5:	
				case 6:
				canvas.drawRect(i*keyWidth-blackWidth,0,i*keyWidth+blackWidth,blackHeight,keyPaint);
			}
		}
	}
	
	@Override
	protected final void onSizeChanged(int w,int h,int oldw,int oldh) {
		
		super.onSizeChanged(w,h,oldw,oldh);
		// height stays 0 until this first runs, so earlier draws have zero-length lines.
		height = h;
		width = w;
	}
}
