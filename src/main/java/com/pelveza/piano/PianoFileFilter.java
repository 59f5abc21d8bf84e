/*
 * Accepts only file names whose last two extensions are exactly ".xpiano.txt".
 */
package com.pelveza.piano;

import java.io.File;
import java.io.FilenameFilter;

final class PianoFileFilter implements FilenameFilter {
    private Main activity;

    PianoFileFilter(Main main) {
        this.activity = main;
    }

    @Override
    public final boolean accept(File dir, String name) {
        // Match on the last two extensions, e.g. "song.xpiano.txt"
        int idx = name.lastIndexOf('.');
        // With a single dot, as in "a.txt", this second search returns -1. A name with no dot also
        // ends at -1, since searching from -2 finds nothing.
        idx = name.lastIndexOf('.', idx - 1);
        if (idx == -1) {
            return false;
        }
        if (name.substring(idx).equals(".xpiano.txt")) {
            return true;
        }
        return false;
    }
}
