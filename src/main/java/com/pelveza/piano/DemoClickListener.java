package com.pelveza.piano;

import android.view.View;

final class DemoClickListener implements View.OnClickListener {

    final TransposePreference preference;

    DemoClickListener(TransposePreference preference2) {
        preference = preference2;
    }

    /**
     * The flag is set before the thread starts, so later taps return at once while it stays set.
     */
    public final void onClick(View v) {
        if (preference.soundsLoaded) return;
        preference.soundsLoaded = true;
        new Thread(new TonePreviewTask(this)).start();
    }

}
