/*
 * Plays the first eight sounds of host's preference one after another, 400 ms apart at its pitch
 * ratio, then clears its demoPlaying flag.
 */
package com.pelveza.piano;

final class TonePreviewTask implements Runnable {
	private DemoClickListener host;
	
	TonePreviewTask(DemoClickListener host) {
		this.host = host;
	}

	@Override
	public final void run() {
		for (int j = 0; j < 8; j++) {
			host.preference.soundPool.play(host.preference.soundIds[j],
					1, 1, 0, 0, host.preference.pitchRatio);
			try {
				Thread.sleep(400);
			} catch (Exception e) {
			}
		}
		host.preference.demoPlaying = false;
	}
}
