/*
 * Scrolls the container right by stepSize pixels per run, the mirror of ScrollLeftOldTask's left
 * step.
 */
package com.pelveza.piano;

final class ScrollRightOldTask implements Runnable {
    private KeyboardContainerOld container;

    ScrollRightOldTask(KeyboardContainerOld container) {
        super();
        this.container = container;
    }

    public final void run() {
        container.scrollBy(container.stepSize, 0);
    }
}
