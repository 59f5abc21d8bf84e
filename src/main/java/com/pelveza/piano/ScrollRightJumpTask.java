package com.pelveza.piano;

/**
 * Jumps right by flingVelocity, half of stepSize, in one call.
 */
final class ScrollRightJumpTask implements Runnable {

    private KeyboardContainer container;

    ScrollRightJumpTask(KeyboardContainer container2) {
        container = container2;
    }

    public final void run() {
        container.scrollBy(container.flingVelocity, 0);
    }

}
