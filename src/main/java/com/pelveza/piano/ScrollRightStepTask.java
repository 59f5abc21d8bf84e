/*
 * Scrolls the container right by stepSize pixels each time it runs, mirroring ScrollLeftStepTask.
 */
package com.pelveza.piano;

final class ScrollRightStepTask implements Runnable {
    private KeyboardContainer container;

    ScrollRightStepTask(KeyboardContainer container) {
        this.container = container;
    }

    public final void run() {
        container.scrollBy(container.stepSize, 0);
    }
}
