package com.pelveza.piano;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSoundPool;

/** Starts Main as a user's device does, on a landscape screen with mounted storage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land", instrumentedPackages = "com.pelveza.piano")
public abstract class PianoTestBase {
	ActivityController<Main> controller;
	Main main;

	@Before
	public void mountStorage() throws Exception {
		// Recording.baseDir is fixed when the class first loads; point the storage at it.
		Path base = Paths.get(Recording.baseDir);
		Files.createDirectories(base);
		for (File f : base.toFile().listFiles()) {
			f.delete();
		}
		ShadowEnvironment.setExternalStorageDirectory(base.getParent());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	Main startMain() throws Exception {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		waitForSounds();
		return main;
	}

	/** The tone loader runs on its own thread; wait until it has cleared the busy flag. */
	void waitForSounds() throws Exception {
		waitUntil(() -> !main.keyboard.keyboardView.isBusy());
	}

	/** Lets background threads work, running what they post, until done or ten seconds pass. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int imageOf(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	ShadowSoundPool pool() {
		return shadowOf(main.keyboard.keyboardView.soundPool);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Dispatches a touch with one pointer for each x, y pair, in the target's coordinates. */
	static void touch(View target, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		target.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Plays of a tone bank's key: bank b, key k is raw resource b * 50 + k. */
	int plays(int bank, int key) {
		return pool().getResourcePlaybacks(R.raw.bank00_00 + bank * 50 + key).size();
	}

	/** Fills in and closes the save dialog. */
	void save(String name, boolean midi, int button) {
		View root = main.saveDialog.getWindow().getDecorView();
		find(root, EditText.class).setText(name);
		find(root, CheckBox.class).setChecked(midi);
		main.saveDialog.getButton(button).performClick();
		idle();
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Lets the time pass and draws a frame of the view, as the playback loop's redraws do. */
	static Bitmap frameAfter(View view, int millis) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(frame));
		return frame;
	}
}
