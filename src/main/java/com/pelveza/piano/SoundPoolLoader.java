/*
 * Rebuilds the sample set of a PianoKeyboardView the same way PianoSoundLoader does for
 * KeyboardView, taking the Context from owner.context. When soundIds[0] shows a loaded set, it
 * frees and recreates the SoundPool. It then loads 50 raw resources chosen by tone and sustain and
 * clears busy; all of this writes the owner's fields directly without locking.
 */
package com.pelveza.piano;

import android.media.AudioManager;
import android.media.SoundPool;

final class SoundPoolLoader implements Runnable {

	/**
	 * Keyboard whose soundPool, soundIds, tone, sustain, context and busy fields this loader reads
	 * and writes.
	 */
	private PianoKeyboardView owner;
	
	SoundPoolLoader(PianoKeyboardView owner) {
		
		this.owner = owner;
	}
	
	//SoundPool を作り直し、音色ごとに 50 音分の raw リソースを読み込む
	@Override
	public final void run() {
		

		// -1 in slot 0 means nothing is loaded yet, so the first run skips straight to loading
		// into the existing pool.
		if(owner.soundIds[0] != -1) {
			
			for(int i = 0;i < 50;i++) {
				
				owner.soundPool.unload(owner.soundIds[i]);
				owner.soundIds[i] = -1;
			}
			// Releasing ends the old pool; the replacement allows up to 4 overlapping sounds on
			// the music stream.
			owner.soundPool.release();
			owner.soundPool = new SoundPool(4,AudioManager.STREAM_MUSIC,100);
			if(owner.soundPool == null) {
				
				owner.soundPool = new SoundPool(4,AudioManager.STREAM_MUSIC,100);
				
			}
		}
		
		// Each case loads base + i for i from 0 to 49; tone 1 with sustain off, for example, fills
		// slot 0 with 2131034262 and slot 49 with 2131034311. Tones 2, 4, 6, 8 and 11 use one bank
		// whatever sustain is.
		switch(owner.tone) {
		
			case 0:
			
				if(owner.sustain == true) {
				
					for(int i = 0;i < 50;i++) {
						
						// The returned id is stored per key slot, and every sample is given
						// priority 1.
						owner.soundIds[i] = owner.soundPool.load(owner.context,2131034112 + i,1);
					}
				}
				
				else {
					
					for(int i = 0;i < 50;i++) {
					
						owner.soundIds[i] = owner.soundPool.load(owner.context,2131034162 + i,1);
					}
				}
				break;
			
			case 1:
				
				if(owner.sustain == true) {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.context,2131034212 + i,1);
					}
				}
				else {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.context,2131034262 + i,1);
					}
				}
				break;
			
			case 2:
				
				for(int i = 0;i < 50;i++) {
					
					owner.soundIds[i] = owner.soundPool.load(owner.context,2131034312 + i,1);
				}
				break;
				
			case 3:
				
				if(owner.sustain == true) {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.context,2131034362 + i,1);
					}
				}
				else {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.context,2131034412 + i,1);
					}
				}
				break;
			
			case 4:
				
				for(int i = 0;i < 50;i++) {
					
					owner.soundIds[i] = owner.soundPool.load(owner.context,2131034462 + i,1);
				}
				break;
				
			case 5:
			
				if(owner.sustain == true) {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.context,2131034512 + i,1);
					}
				}
				else {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.context,2131034562 + i,1);
					}
				}
				break;
				
			case 6:
				
				for(int i = 0;i < 50;i++) {
					
					owner.soundIds[i] = owner.soundPool.load(owner.context,2131034612 + i,1);
				}
				break;
				
			case 7:
				
				if(owner.sustain == true) {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.context,2131034662 + i,1);
					}
				}
				else {
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.context,2131034712 + i,1);
					}
				}
				break;
				
			case 8:
				
				for(int i = 0;i < 50;i++) {
					
					owner.soundIds[i] = owner.soundPool.load(owner.context,2131034762 + i,1);
				}
				break;
				
			case 9:
				
				if(owner.sustain == true) {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.context,2131034812 + i,1);
					}
				}
				else {
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.context,2131034862 + i,1);
					}
				}
				break;
				
			case 10:
				
				if(owner.sustain == true) {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.context,2131034912 + i,1);
					}
				}
				else {
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.context,2131034962 + i,1);
					}
				}
				break;
				
			case 11:
				
				for(int i = 0;i < 50;i++) {
					
					owner.soundIds[i] = owner.soundPool.load(owner.context,2131035012 + i,1);
				}
				break;
				
			// An unknown tone leaves the table without new ids but still clears busy below.
			default:
				break;
		}
		// SoundPool.load is asynchronous, so some samples may still be decoding when busy is
		// cleared.
		owner.busy = false;
	}
}
