/*
 * Scrolls the container left by its stepSize pixels each time it runs, one discrete step per post.
 */
package com.pelveza.piano;

final class ScrollLeftStepTask implements Runnable {
    private KeyboardContainer container;

    ScrollLeftStepTask(KeyboardContainer container) {
        this.container = container;
    }

    public final void run() {
        container.scrollBy(-container.stepSize, 0);
    }
}
