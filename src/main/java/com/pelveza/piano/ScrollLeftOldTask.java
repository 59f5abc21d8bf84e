/*
 * Scrolls the container left by stepSize pixels per run; PianoKeyboardView sets stepSize to
 * keyWidth / 6 + 1.
 */
package com.pelveza.piano;

final class ScrollLeftOldTask implements Runnable {
    private KeyboardContainerOld container;

    ScrollLeftOldTask(KeyboardContainerOld container) {
        this.container = container;
    }

    public final void run() {
        container.scrollBy(-container.stepSize, 0);
    }
}
