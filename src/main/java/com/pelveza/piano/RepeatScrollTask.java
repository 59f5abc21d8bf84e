/*
 * Posts flingStepRunnable to the container every 5 ms from its own thread, stopping after
 * flingDivisor posts or once flinging is cleared; interrupts are ignored.
 */
package com.pelveza.piano;

final class RepeatScrollTask implements Runnable {
    private KeyboardContainer container;

    RepeatScrollTask(KeyboardContainer container) {
        this.container = container;
    }

    public final void run() {
        int sleepTime = 5;
        int count = 0;
        while (container.flinging && count < container.flingDivisor) {
            container.post(container.flingStepRunnable);
            try {
                Thread.sleep(sleepTime);
            } catch (Exception e) {
            }
            count++;
        }
    }
}
