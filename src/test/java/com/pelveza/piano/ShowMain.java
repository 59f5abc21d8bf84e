package com.pelveza.piano;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageButton;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start from a command line: mvn -q test -Dtest=ShowMain [-Dpng=FILE]. Launches Main,
 * prints what the screen shows and writes a PNG of the window. Its name keeps it out of the suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMain extends PianoTestBase {
	@Test
	public void show() throws Exception {
		startMain();
		String[] names = {"practice", "record", "song list", "start", "pause", "reset", "auto-play"};
		ImageButton[] buttons = {main.practiceButton, main.recordButton, main.songsButton,
				main.startButton, main.pauseButton, main.stopButton, main.autoPlayButton};
		for (int i = 0; i < buttons.length; i++) {
			System.out.println(names[i] + " button: " + (buttons[i].isEnabled() ? "enabled" : "disabled"));
		}
		System.out.println("tone button: " + main.toneButton.getText());
		System.out.println("keyboard: " + main.keyboard.getWidth() + "x" + main.keyboard.getHeight()
				+ ", " + KeyboardView.visibleKeys + " white keys visible");
		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String png = System.getProperty("png", "target/main.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + png);
	}
}
