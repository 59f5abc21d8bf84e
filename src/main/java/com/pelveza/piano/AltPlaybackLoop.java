package com.pelveza.piano;

/**
 * Background loop for the legacy keyboard that polls every 10 ms and posts updater, until active
 * is set.
 */
final class AltPlaybackLoop implements Runnable {

	private KeyHighlighter keyboard;

	AltPlaybackLoop(KeyHighlighter keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void run() {
		while (true) {
			if (keyboard.active) {
				// Once armed, it resets to 2500 ms before time zero, clears every pressed flag,
				// posts a last update and exits.
				keyboard.active = true;
				keyboard.timing = false;
				keyboard.currentIndex = 0;
				keyboard.elapsed = -2500;
				keyboard.lastPosition = keyboard.elapsed;

				int i = 0;
				while (i < keyboard.keyCount) {
					keyboard.pressed[i] = false;
					i++;
				}

				keyboard.view.post(keyboard.updater);
				break;
			}
			keyboard.view.post(keyboard.updater);
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				// Task interrupted
			}
		}
	}

}
