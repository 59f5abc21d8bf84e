package com.pelveza.piano;

/**
 * Runs on its own thread and posts a left step about every 10 ms. Interrupts are swallowed, so
 * only clearing buttonScrolling ends it.
 */
final class RepeatScrollOldTask implements Runnable {
    private KeyboardContainerOld container;

    RepeatScrollOldTask(KeyboardContainerOld container) {
        this.container = container;
    }

    public final void run() {
        while (container.buttonScrolling) {
            container.post(container.scrollLeftRunnable);
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
        }
    }
}
