package com.pelveza.piano;

/**
 * Lets background threads request a redraw by posting this to the view's thread.
 */
final class ContainerInvalidateTask implements Runnable {

	private TimelinePainter keyboard;

	ContainerInvalidateTask(TimelinePainter keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void run() {
		keyboard.keyboard.invalidate();
	}
	
}
