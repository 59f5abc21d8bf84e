/*
 * Click handler that starts or resumes the active keyboard's practice playback, doing nothing if
 * it is already running or has no notes.
 */
package com.pelveza.piano;

import android.view.View;

final class StartPlaybackClickListener implements View.OnClickListener {
	
	private Main activity;
	
	StartPlaybackClickListener(Main activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.legacyDevice) {
			KeyHighlighter highlighter = activity.keyboardOld.keyboardViewOld.practice;
			if (highlighter.timing || highlighter.noteCount == 0)
				return;

			highlighter.timing = true;
			// startTime is chosen so that now minus startTime equals the current elapsed, letting
			// playback resume where it was; from a fresh -2500 at clock 10000, startTime is 12500.
			highlighter.startTime = (int) (System.currentTimeMillis() - highlighter.elapsed);
			// A new polling loop is started only when stopped was set, since a running loop keeps
			// going until stopped becomes true.
			if (highlighter.stopped) {
				highlighter.stopped = false;
				new Thread(new AltPlaybackLoop(highlighter)).start();
			}
		} else {
			TimelinePainter timeline = activity.keyboard.keyboardView.practiceOverlay;
			if (timeline.running || timeline.noteCount == 0) {
				return;
			}

			timeline.running = true;
			timeline.startTime = (int) (System.currentTimeMillis() - timeline.elapsed);
			if (timeline.stopped) {
				timeline.stopped = false;
				new Thread(new ContainerPlaybackLoop(timeline)).start();
			}
		}
	}
	
}
