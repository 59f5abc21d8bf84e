package com.pelveza.piano;

/**
 * Posts scrollRightRunnable every 10 ms for as long as buttonScrolling stays true. Interrupts are
 * ignored.
 */
final class RefreshLoopRunnable implements Runnable {

	private KeyboardContainerOld keyboardContainer;

	RefreshLoopRunnable(KeyboardContainerOld keyboardContainer) {
		this.keyboardContainer = keyboardContainer;
	}

	@Override
	public final void run() {
		while (keyboardContainer.buttonScrolling) {
			keyboardContainer.post(keyboardContainer.scrollRightRunnable);
			try {
				Thread.sleep(10);
			} catch (Exception ex) {
				// Ignore interruption
			}
		}
	}

}
