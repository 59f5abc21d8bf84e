/*
 * Moves the container's scroll position right by flingVelocity pixels each time this runs.
 */
package com.pelveza.piano;

final class ScrollRightJumpTask implements Runnable {

    private KeyboardContainer container;

    ScrollRightJumpTask(KeyboardContainer container) {
        this.container = container;
    }

    public final void run() {
        container.scrollBy(container.flingVelocity, 0);
    }

}
