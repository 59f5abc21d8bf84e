/*
 * Click handler that only asks the activity to show its song list.
 */
package com.pelveza.piano;

import android.view.View;

final class MainActionClickListener implements
		View.OnClickListener {

	private Main activity;

	MainActionClickListener(Main activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.showSongList();
	}

}
