/*
 * Starts a tone preview on a new thread when clicked, using the preference's demoPlaying flag to
 * ignore clicks while one is running.
 */
package com.pelveza.piano;

import android.view.View;

final class DemoClickListener implements View.OnClickListener {

    final TransposePreference preference;

    DemoClickListener(TransposePreference preference) {
        this.preference = preference;
    }

    public final void onClick(View v) {
        if (preference.demoPlaying) return;
        preference.demoPlaying = true;
        new Thread(new TonePreviewTask(this)).start();
    }

}
