/*
 * Drives the settings screen's transpose and white-key-count dialogs. Confirmed values reach the
 * stored preferences, cancelled ones do not, and Main applies the new values when it returns from
 * the settings activity. Transpose steps between -12 and +12 and the key count between 7 and 13,
 * and reaching either end disables that button. Pixel reads on the key preview and playback rates
 * from the sound pools show that the values take effect.
 */
package com.pelveza.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.DialogPreference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native rendering is needed for the preview pixels that pixel reads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends PianoTestBase {
	private static final int WHITE = 0xFFFFFFFF;
	/**
	 * Each test sets this before open is used.
	 */
	private PreferenceActivity settings;

	/**
	 * Opens a preference's dialog the way a tap does and returns that dialog; idle lets the dialog
	 * finish showing.
	 */
	private Dialog open(String key) {
		DialogPreference preference = (DialogPreference) settings.findPreference(key);
		preference.performClick(settings.getPreferenceScreen());
		idle();
		return preference.getDialog();
	}

	/**
	 * Clicks the view with the given id in the dialog once per step.
	 */
	private static void click(Dialog dialog, int id, int times) {
		for (int i = 0; i < times; i++) {
			dialog.findViewById(id).performClick();
		}
	}

	/**
	 * Presses the dialog's positive or negative button, then idles so the work the press posts
	 * runs.
	 */
	private static void close(Dialog dialog, int button) {
		((android.app.AlertDialog) dialog).getButton(button).performClick();
		idle();
	}

	@Test
	public void settingsAreStoredAndReappliedWhenMainReturns() throws Exception {
		startMain();
		String[] on = {"fullscreen", "show_keys", "keylabel", "sound"};
		for (String key : on) {
			// Each key is read with the opposite default, so these checks pass only if startMain
			// stored the value.
			assertTrue(key, prefs().getBoolean(key, false));
		}
		assertFalse(prefs().getBoolean("highlight_recorded", true) || prefs().getBoolean("show_note_names", true));
		shadowOf(main).clickMenuItem(R.id.pref);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		// Main is paused and stopped as when the settings activity covers it, and it is restarted
		// later.
		controller.pause().stop();
		settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

		Dialog transpose = open("transpose");
		click(transpose, R.id.transposeDownButton, 12);
		assertEquals("-12", ((TextView) transpose.findViewById(R.id.transposeText)).getText().toString());
		// -12 is the lower bound: the down button is disabled there, and one step up enables it
		// again.
		assertFalse(transpose.findViewById(R.id.transposeDownButton).isEnabled());
		click(transpose, R.id.transposeUpButton, 1);
		assertTrue(transpose.findViewById(R.id.transposeDownButton).isEnabled());
		close(transpose, DialogInterface.BUTTON_POSITIVE);
		assertEquals(-11, prefs().getInt("transpose", 0));

		Dialog keys = open("white_key_num");
		click(keys, R.id.whiteKeyNumDownButton, 3);
		assertEquals("7", ((TextView) keys.findViewById(R.id.whiteKeyNumText)).getText().toString());
		// 10 - 3 = 7 reaches the minimum, so the down button is disabled.
		assertFalse(keys.findViewById(R.id.whiteKeyNumDownButton).isEnabled());
		close(keys, DialogInterface.BUTTON_POSITIVE);
		assertEquals(7, prefs().getInt("white_key_num", 10));

		settings.findPreference("sound").performClick(settings.getPreferenceScreen());
		settings.findPreference("fullscreen").performClick(settings.getPreferenceScreen());
		// Sound is now off, which selects the short bank below, and fullscreen turns from on to
		// off.
		assertFalse(prefs().getBoolean("sound", true));

		controller.restart().start();
		// Main receives RESULT_OK for its settings request before resuming, and it reloads the
		// sounds with the new values.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		controller.resume();
		waitForSounds();
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Seven keys 91 px wide: x 70 is on C now, played from the short bank at the new rate.
		touch(main.keyboard, MotionEvent.ACTION_DOWN, 70, 250);
		assertEquals(1, plays(1, 0));
		// The expected rate comes from semitoneRatio itself, not from a literal.
		assertEquals(TransposePreference.semitoneRatio(-11),
				pool().getResourcePlaybacks(R.raw.bank01_00).get(0).rate, 0.0001f);
	}

	@Test
	public void cancelKeepsTheStoredValuesAndResetAndBoundsHold() throws Exception {
		startMain();
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Dialog transpose = open("transpose");
		click(transpose, R.id.transposeUpButton, 12);
		// +12 is the upper bound. Reset returns to 0, and positive values are shown with a plus
		// sign.
		assertFalse(transpose.findViewById(R.id.transposeUpButton).isEnabled());
		transpose.findViewById(R.id.transposeResetButton).performClick();
		assertEquals("0", ((TextView) transpose.findViewById(R.id.transposeText)).getText().toString());
		click(transpose, R.id.transposeUpButton, 2);
		assertEquals("+2", ((TextView) transpose.findViewById(R.id.transposeText)).getText().toString());
		close(transpose, DialogInterface.BUTTON_NEGATIVE);
		// The negative button leaves the key unset, not just unchanged.
		assertFalse(prefs().contains("transpose"));

		Dialog keys = open("white_key_num");
		// The preview is reached through the layout, as the second child of the text view's
		// grandparent.
		View preview = ((android.view.ViewGroup) keys.findViewById(R.id.whiteKeyNumText).getParent().getParent())
				.getChildAt(1);
		// The preview splits its own width in the dialog, 608 px, not the screen's: 10 keys 60 px wide.
		assertTrue(pixel(preview, 60) != WHITE);
		click(keys, R.id.whiteKeyNumUpButton, 3);
		assertFalse(keys.findViewById(R.id.whiteKeyNumUpButton).isEnabled());
		// Now 13 keys 46 px wide.
		assertEquals(WHITE, pixel(preview, 60));
		assertTrue(pixel(preview, 46) != WHITE);
		close(keys, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs().contains("white_key_num"));
	}

	/**
	 * Reads the bottom row of a fresh drawing of the view; the tests take a non-white pixel there
	 * as a key border.
	 */
	private static int pixel(View view, int x) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, view.getHeight() - 1);
	}

	@Test
	public void demoPlaysTheEightSamplesOnceAtThePitchRatio() throws Exception {
		startMain();
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TransposePreference preference = (TransposePreference) settings.findPreference("transpose");
		Dialog transpose = open("transpose");
		click(transpose, R.id.transposeUpButton, 3);
		// Two clicks on the default button still play each sample only once.
		click(transpose, R.id.transposeDefaultButton, 2);
		// The demo plays by itself, so the test waits for demoPlaying to clear before reading the
		// counts.
		waitUntil(() -> !preference.demoPlaying);
		for (int id = R.raw.recorded16; id <= R.raw.recorded23; id++) {
			assertEquals(1, shadowOf(preference.soundPool).getResourcePlaybacks(id).size());
			// Three semitones up gives a rate of 2^(3/12) ≈ 1.18921.
			assertEquals(1.18921f, shadowOf(preference.soundPool).getResourcePlaybacks(id).get(0).rate, 0.0001f);
		}
	}
}
