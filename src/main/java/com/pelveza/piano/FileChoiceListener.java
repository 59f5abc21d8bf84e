/*
 * Handles a pick from a list of names: it stores the chosen name on the activity, then shows a
 * confirmation dialog whose message includes that name.
 */
package com.pelveza.piano;

import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class FileChoiceListener implements OnClickListener {
    private final String[] choices;
    final Main activity;

    FileChoiceListener(Main main, String[] choiceArray) {
        this.activity = main;
        this.choices = choiceArray;
    }

    public final void onClick(DialogInterface dialog, int choice) {
        this.activity.songName = this.choices[choice];
        // The dialog is built once and cached on the activity. Later picks reuse it and only
        // refresh its title and message.
        if (this.activity.pendingDialog == null) {
            Builder b = new Builder(this.activity);
            b.setPositiveButton(android.R.string.ok, new DeleteFileDialogListener(this));
            b.setNegativeButton(android.R.string.cancel, null);
            this.activity.pendingDialog = b.create();
        }
        this.activity.pendingDialog.setTitle(2131230722);
        // The resource string is a format pattern, and the chosen name fills its placeholder.
        this.activity.pendingDialog.setMessage(String.format(this.activity.getResources().getString(2131230734), this.activity.songName));
        this.activity.pendingDialog.show();
    }
}
