/*
 * Scrolls the container right by flingVelocity pixels per run, which PianoKeyboardView sets to
 * half the container's stepSize.
 */
package com.pelveza.piano;

final class ScrollRightJumpOldTask implements Runnable {
    private KeyboardContainerOld container;

    ScrollRightJumpOldTask(KeyboardContainerOld container) {
        this.container = container;
    }

    public final void run() {
        container.scrollBy(container.flingVelocity, 0);
    }

}
