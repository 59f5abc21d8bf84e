package com.pelveza.piano;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

/** Starts Main as a user's device does, on a landscape screen with mounted storage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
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
		KeyboardView view = main.keyboard.keyboardView;
		for (int i = 0; i < 500 && view.isPreviewing(); i++) {
			Thread.sleep(10);
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	ShadowSoundPool pool() {
		return shadowOf(main.keyboard.keyboardView.soundPool);
	}

	static void touch(View target, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		target.dispatchTouchEvent(event);
		event.recycle();
	}
}
