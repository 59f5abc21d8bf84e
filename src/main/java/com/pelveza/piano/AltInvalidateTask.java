/*
 * Runnable that, when run, invalidates the view held by the given highlighter so it redraws.
 */
package com.pelveza.piano;

final class AltInvalidateTask implements Runnable {

	private KeyHighlighter highlighter;

	AltInvalidateTask(KeyHighlighter highlighter) {
		this.highlighter = highlighter;
	}

	@Override
	public final void run() {
		highlighter.view.invalidate();
	}

}
