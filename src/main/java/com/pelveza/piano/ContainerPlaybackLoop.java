package com.pelveza.piano;

/**
 * Background loop that polls every 10 ms and posts a redraw each time, until stopped is set.
 */
final class ContainerPlaybackLoop implements Runnable {

	private TimelinePainter timeline;

	ContainerPlaybackLoop(TimelinePainter timeline) {
		this.timeline = timeline;
	}
	
	@Override
	public final void run() {
		while (true) {
			if (timeline.stopped) {
				// Once armed, it resets playback to 2500 ms before time zero and clears every
				// played flag. It then posts one last redraw and exits.
				timeline.stopped = true;
				timeline.running = false;
				timeline.currentIndex = 0;
				timeline.elapsed = -2500;
				timeline.lastElapsed = timeline.elapsed;
				
				int i = 0;
				while (i < timeline.noteCount) {
					timeline.played[i] = false;
					i++;
				}

				timeline.keyboard.post(timeline.redrawTask);
				break;
			}
			timeline.keyboard.post(timeline.redrawTask);
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				// Task interrupted
			}
		}
	}
	
}
