/*
 * Drives the tone picker. The tone button opens a grid panel, and picking a cell relabels the
 * button, hides the panel and sets the keyboard's tone. A key touch is then checked by the sample
 * bank it plays, through plays(bank, key). The second test shows that a busy keyboard refuses both
 * a new tone and the grid.
 */
package com.pelveza.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

public class ToneTest extends PianoTestBase {
	/**
	 * The grid is looked up inside toneSelect on each call, so it reflects the panel as it stands.
	 */
	private GridView grid() {
		return (GridView) main.toneSelect.findViewById(R.id.toneGrid);
	}

	@Test
	public void pickingATonePlaysItsBankAndLabelsTheButton() throws Exception {
		startMain();
		main.toneButton.performClick();
		idle();
		assertEquals(View.VISIBLE, main.toneSelectPanel.getVisibility());
		// A cell the grid hands back for another position shows that position's tone.
		TextView recycled = (TextView) grid().getAdapter().getView(7, grid().getChildAt(11), grid());
		assertEquals(main.getResources().getStringArray(R.array.tone_names)[7], recycled.getText().toString());
		// The cell's view id is set to its position, here 7.
		assertEquals(7, recycled.getId());
		// The current tone's cell has the plain selected shape, the others the button states.
		assertTrue(grid().getChildAt(0).getBackground() instanceof GradientDrawable);
		assertTrue(grid().getChildAt(5).getBackground() instanceof StateListDrawable);
		grid().getChildAt(5).performClick();
		assertFalse(main.toneSelectShown);
		assertEquals(View.INVISIBLE, main.toneSelectPanel.getVisibility());
		assertEquals(main.getResources().getStringArray(R.array.tone_names)[5], main.toneButton.getText().toString());
		// Lets the new tone's sounds load before the tone and a key press are checked.
		waitForSounds();
		assertEquals(5, main.keyboard.keyboardView.getTone());
		// Tone 5 with sustain on plays bank 8.
		touch(main.keyboard, MotionEvent.ACTION_DOWN, 10, 250);
		assertEquals(1, plays(8, 0));
		// The grid opens again on the new tone, and Back closes it.
		main.toneButton.performClick();
		assertTrue(main.toneSelectShown);
		// After the pick, the selected shape has moved from cell 0 to cell 5.
		assertTrue(grid().getChildAt(0).getBackground() instanceof StateListDrawable);
		assertTrue(grid().getChildAt(5).getBackground() instanceof GradientDrawable);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.toneSelectShown);
		assertEquals(View.INVISIBLE, main.toneSelect.getVisibility());
	}

	@Test
	public void noSecondLoadOrGridWhileALoadRuns() throws Exception {
		startMain();
		KeyboardView view = main.keyboard.keyboardView;
		// While busy is set, setTone(4) leaves the tone at 0, and the tone button does not open
		// the grid.
		view.busy = true;
		view.setTone(4);
		main.toneButton.performClick();
		assertFalse(main.toneSelectShown);
		assertEquals(0, view.getTone());
		// Once busy is cleared, the same call takes effect, and a touch at 10,250 plays bank 7
		// where tone 5 played bank 8.
		view.busy = false;
		view.setTone(4);
		waitForSounds();
		touch(main.keyboard, MotionEvent.ACTION_DOWN, 10, 250);
		assertEquals(1, plays(7, 0));
	}
}
