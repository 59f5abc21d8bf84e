/*
 * Shows tones as a grid inflated from the toneselect layout, backed by a ChoiceListAdapter that
 * supplies the click handling and the tone names. setSelectedTone marks a single grid child by
 * swapping backgrounds. It remembers the marked index so the previous child can get its normal
 * background back.
 */
package com.pelveza.piano;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

public class ToneSelectView extends FrameLayout {

	private StateListDrawable[] toneBackgrounds;
	private int selectedTone;
	private Drawable selectedBackground;
	private GridView toneGrid;
	private ChoiceListAdapter toneAdapter;

	public ToneSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	private void setup(Context context) {
		LinearLayout view = (LinearLayout) View.inflate(context, R.layout.toneselect, null);
		toneGrid = (GridView) view.findViewById(R.id.toneGrid);
		toneAdapter = new ChoiceListAdapter(context);
		toneGrid.setAdapter(toneAdapter);
		addView(view);
		// One normal background per slot for twelve slots. setSelectedTone indexes this array with
		// the previous selection, so only indexes 0 to 11 are covered.
		toneBackgrounds = new StateListDrawable[12];
		for (int i = 0; i < 12; ++i) {
			// Each getDrawable call returns a separate Drawable instance, so every grid child gets
			// its own background object.
			StateListDrawable button = (StateListDrawable) context.getResources().getDrawable(
			    R.drawable.toneselectbutton);
			toneBackgrounds[i] = button;
		}
		selectedBackground = context.getResources().getDrawable(R.drawable.selected);
		// -1 means nothing is selected, so the first setSelectedTone call only marks the new
		// child.
		selectedTone = -1;
	}

	public final void refresh() {
		toneGrid.requestFocus();
	}

	public final void setOnToneClickListener(OnClickListener listener) {
		toneAdapter.setItemClickListener(listener);
	}

	public final String getToneName(int idx) {
		return toneAdapter.getItemText(idx);
	}

	public final void setSelectedTone(int idx) {
		if (selectedTone == idx) {
			return;
		}
		if (selectedTone != -1) {
			// getChildAt indexes the grid's current child views, so idx must refer to a child that
			// is laid out at the time of the call.
			View b = toneGrid.getChildAt(selectedTone);
			b.setBackgroundDrawable(toneBackgrounds[selectedTone]);
		}
		View b = toneGrid.getChildAt(idx);
		b.setBackgroundDrawable(selectedBackground);
		selectedTone = idx;
	}

}
