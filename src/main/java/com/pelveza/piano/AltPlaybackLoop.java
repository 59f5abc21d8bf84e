package com.pelveza.piano;

/**
 * Background loop for the legacy keyboard that polls every 10 ms and posts updater, until stopped
 * is set.
 */
final class AltPlaybackLoop implements Runnable {

	private KeyHighlighter highlighter;

	AltPlaybackLoop(KeyHighlighter highlighter) {
		this.highlighter = highlighter;
	}

	@Override
	public final void run() {
		while (true) {
			if (highlighter.stopped) {
				// Once armed, it resets to 2500 ms before time zero, clears every played flag,
				// posts a last update and exits.
				highlighter.stopped = true;
				highlighter.timing = false;
				highlighter.currentIndex = 0;
				highlighter.elapsed = -2500;
				highlighter.lastPosition = highlighter.elapsed;

				int i = 0;
				while (i < highlighter.noteCount) {
					highlighter.played[i] = false;
					i++;
				}

				highlighter.view.post(highlighter.updater);
				break;
			}
			highlighter.view.post(highlighter.updater);
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				// Task interrupted
			}
		}
	}

}
