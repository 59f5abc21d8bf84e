package com.pelveza.piano;

/**
 * Lets background threads request a redraw of the legacy view by posting this to the view's
 * thread.
 */
final class AltInvalidateTask implements Runnable {

	private KeyHighlighter keyboard;

	AltInvalidateTask(KeyHighlighter keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final void run() {
		keyboard.view.invalidate();
	}

}
