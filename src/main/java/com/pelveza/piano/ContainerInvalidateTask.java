/*
 * Runnable that, when run, invalidates the timeline's keyboard view so it redraws.
 */
package com.pelveza.piano;

final class ContainerInvalidateTask implements Runnable {

	private TimelinePainter timeline;

	ContainerInvalidateTask(TimelinePainter timeline) {
		this.timeline = timeline;
	}

	@Override
	public final void run() {
		timeline.keyboard.invalidate();
	}
	
}
