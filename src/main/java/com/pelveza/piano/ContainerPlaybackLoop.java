package com.pelveza.piano;

/**
 * Background loop that polls every 10 ms and posts a redraw each time, until started is set.
 */
final class ContainerPlaybackLoop implements Runnable {

	private TimelinePainter keyboard;

	ContainerPlaybackLoop(TimelinePainter keyboard) {
		this.keyboard = keyboard;
	}
	
	@Override
	public final void run() {
		while (true) {
			if (keyboard.started) {
				// Once armed, it resets playback to 2500 ms before time zero and clears every
				// played flag. It then posts one last redraw and exits.
				keyboard.started = true;
				keyboard.running = false;
				keyboard.currentIndex = 0;
				keyboard.elapsed = -2500;
				keyboard.lastElapsed = keyboard.elapsed;
				
				int i = 0;
				while (i < keyboard.noteCount) {
					keyboard.played[i] = false;
					i++;
				}

				keyboard.keyboard.post(keyboard.redrawTask);
				break;
			}
			keyboard.keyboard.post(keyboard.redrawTask);
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				// Task interrupted
			}
		}
	}
	
}
