/*
 * Reloads the owning KeyboardView's samples: if a set is already loaded, it empties the SoundPool
 * and replaces it. It then loads 50 raw resources chosen by the current tone and sustain into
 * soundIds, and finally clears busy. As a Runnable it can run off the UI thread. It reads tone,
 * sustain and appContext and writes soundPool, soundIds and busy on the owner with no locking, so
 * those fields change while it runs.
 */
package com.pelveza.piano;

import android.media.AudioManager;
import android.media.SoundPool;

final class PianoSoundLoader implements Runnable {

	/**
	 * Keyboard whose pool, id table and flags this loader reads and replaces in place.
	 */
	private KeyboardView owner;
	
	PianoSoundLoader(KeyboardView owner) {
		
		this.owner = owner;
	}
	
	//戻り値: void
	//読み込む音源ファイルを、フラグによって選択する
	//SoundPool インスタンスを、ループで解放し、もう一度生成する
	//音色ごとに 50 音分の raw リソースを読み込む
	@Override
	public final void run() {
		
		//読み込み済みならば
		if(owner.soundIds[0] != -1) {
			
			// All 50 slots are unloaded and set back to -1, the marker the check above treats as
			// nothing loaded, so no id from the old pool survives.
			for(int i = 0;i < 50;i++) {
				
				owner.soundPool.unload(owner.soundIds[i]);
				owner.soundIds[i] = -1;
			}
			// The old pool is freed and a new one, allowing at most 4 sounds at once on the music
			// stream, takes its place before any loading.
			owner.soundPool.release();
			owner.soundPool = new SoundPool(4,AudioManager.STREAM_MUSIC,100);
			//nullならば
			if(owner.soundPool == null) {
				
				owner.soundPool = new SoundPool(4,AudioManager.STREAM_MUSIC,100);
				
			}
		}
		
		// Slot i gets base + i, so each bank is 50 consecutive resource ids; with tone 0 and
		// sustain on, slot 3 loads 2131034115. Sustain on takes the lower base of a pair, and off
		// takes the base 50 above it.
		switch(owner.tone) {
		
			// Tones with an if pick one of two banks by sustain. Tones 2, 4, 6, 8 and 11 have
			// a single bank and ignore the flag.
			case 0:
			
				if(owner.sustain == true) {
				
					for(int i = 0;i < 50;i++) {
						
						// load hands back a sound id at once; that id, not the resource id, is
						// what playback uses later.
						owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034112 + i,1);
					}
				}
				
				else {
					
					for(int i = 0;i < 50;i++) {
					
						owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034162 + i,1);
					}
				}
				break;
			
			case 1:
				
				if(owner.sustain == true) {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034212 + i,1);
					}
				}
				else {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034262 + i,1);
					}
				}
				break;
			
			case 2:
				
				for(int i = 0;i < 50;i++) {
					
					owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034312 + i,1);
				}
				break;
				
			case 3:
				
				if(owner.sustain == true) {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034362 + i,1);
					}
				}
				else {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034412 + i,1);
					}
				}
				break;
			
			case 4:
				
				for(int i = 0;i < 50;i++) {
					
					owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034462 + i,1);
				}
				break;
				
			case 5:
			
				if(owner.sustain == true) {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034512 + i,1);
					}
				}
				else {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034562 + i,1);
					}
				}
				break;
				
			case 6:
				
				for(int i = 0;i < 50;i++) {
					
					owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034612 + i,1);
				}
				break;
				
			case 7:
				
				if(owner.sustain == true) {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034662 + i,1);
					}
				}
				else {
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034712 + i,1);
					}
				}
				break;
				
			case 8:
				
				for(int i = 0;i < 50;i++) {
					
					owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034762 + i,1);
				}
				break;
				
			case 9:
				
				if(owner.sustain == true) {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034812 + i,1);
					}
				}
				else {
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034862 + i,1);
					}
				}
				break;
				
			case 10:
				
				if(owner.sustain == true) {
					
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034912 + i,1);
					}
				}
				else {
					for(int i = 0;i < 50;i++) {
						
						owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131034962 + i,1);
					}
				}
				break;
				
			case 11:
				
				for(int i = 0;i < 50;i++) {
					
					owner.soundIds[i] = owner.soundPool.load(owner.appContext,2131035012 + i,1);
				}
				break;
				
			// Any other tone loads nothing, so after a reload every slot stays -1.
			default:
				break;
		}
		// SoundPool.load returns before decoding ends, so samples may not play the moment the
		// keyboard stops being busy.
		owner.busy = false;
	}
}
