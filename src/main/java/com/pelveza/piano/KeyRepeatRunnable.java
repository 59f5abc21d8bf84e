package com.pelveza.piano;

/**
 * Posts flingStepRunnable every 5 ms while flinging, at most flingDivisor times. Interrupts are
 * ignored.
 */
final class KeyRepeatRunnable implements Runnable {

	private KeyboardContainerOld keyboardContainer;

	KeyRepeatRunnable(KeyboardContainerOld keyboardContainer) {
		this.keyboardContainer = keyboardContainer;
	}
	
	@Override
	public final void run() {
		int step = 0;
		while (keyboardContainer.flinging && step < keyboardContainer.flingDivisor) {
			keyboardContainer.post(keyboardContainer.flingStepRunnable);
			step++;
			try {
				Thread.sleep(5);
			} catch (Exception ex) {
				// Ignore interruption
			}
		}
	}
	
}
