/*
 * Hosts the piano screen. onCreate probes for multi-touch by reflection and, through legacyDevice,
 * picks one of two layouts and keyboard containers. It then wires seven transport image buttons
 * and the tone selector, leaving five buttons disabled. The settings menu launches SettingActivity
 * with request code 0, and its return runs applyPreferences, which updates fullscreen and copies
 * three boolean preferences into the active container. onPause saves the container's scroll
 * offset, leaves practice mode and releases sounds. onResume reapplies settings and restores that
 * offset. Every keyboard access branches on legacyDevice, so the two container types must be kept
 * in step.
 */
package com.pelveza.piano;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;

public class Main extends Activity {
	private AlertDialog loadDialog;
	AlertDialog saveDialog, songDialog, pendingDialog;
	/**
	 * Package-visible flags read and written by the listener classes. menuLocked makes
	 * onMenuOpened refuse the options menu with a toast.
	 */
	boolean practiceMode, autoPlay, menuLocked;
	ToneSelectView toneSelect;
	int[] toneColors;
	View toneSelectPanel;
	Button toneButton;
	/**
	 * toneSelectShown decides whether Back and trackball events go to the tone selector.
	 * legacyDevice chooses which keyboard container is used.
	 */
	boolean toneSelectShown, legacyDevice;
	ImageButton practiceButton, songsButton, stopButton, pauseButton, startButton, autoPlayButton, recordButton;
	String songName;
	// -- preferences
	private static String fullscreenKey, showKeysKey, highlightKey, labelKey, scrollPosKey = "PREF_KEY_SCROLL_POS"; 
	private AlertDialog aboutDialog;
	KeyboardContainer keyboard;
	KeyboardContainerOld keyboardOld;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check legacy device
		legacyDevice = false;
		toneColors = getResources().getIntArray(R.array.tone_color_array);
		// -- Check multi-touch support
		try {
			// Platforms whose MotionEvent lacks getPointerCount have no multi-touch API. The
			// reflection lookup throws there, which switches on the legacy layout.
			MotionEvent.class.getMethod("getPointerCount");
		} catch (NoSuchMethodException e) {
			legacyDevice = true;
		}
		// Android requires window features to be requested before setContentView, so this must
		// stay ahead of the layout load.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		toneSelectShown = false;
		// -- preferences
		fullscreenKey = getResources().getString(R.string.pref_key_fullscreen);
		showKeysKey = getResources().getString(R.string.pref_key_show_keys);
		highlightKey = getResources().getString(R.string.pref_key_highlight_recorded);
		labelKey = getResources().getString(R.string.pref_key_keylabel);
		// With readAgain false, the XML defaults are written only if they were never applied
		// before, so later user changes survive. The defaults passed to getBoolean below apply
		// only when a key is still missing.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		// -- Keep screen on
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		// -- audio stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// -- full screen switch
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Fullscreen is on unless the preference is explicitly false. applyPreferences repeats the
		// same test after settings change.
		if (preferences.getBoolean(fullscreenKey, true)) {
			getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(LayoutParams.FLAG_FULLSCREEN);			
		}
		autoPlay = true;
		// -- layout load
		if (legacyDevice) {
			setContentView(R.layout.mainlayout_old);
			keyboardOld = (KeyboardContainerOld) findViewById(R.id.keyboard);
		} else {
			setContentView(R.layout.mainlayout);
			keyboard = (KeyboardContainer) findViewById(R.id.keyboard);
		}
		// -- controls
		practiceButton = (ImageButton) findViewById(R.id.recordButton);
		practiceButton.setOnClickListener(new PlayPauseClickListener(this));
		songsButton = (ImageButton) findViewById(R.id.playButton);
		songsButton.setOnClickListener(new MainActionClickListener(this));
		stopButton = (ImageButton) findViewById(R.id.stopButton);
		stopButton.setOnClickListener(new ArmClickListener(this));
		pauseButton = (ImageButton) findViewById(R.id.rewindButton);
		pauseButton.setOnClickListener(new PlaybackResetClickListener(this));
		startButton = (ImageButton) findViewById(R.id.pauseButton);
		startButton.setOnClickListener(new StartPlaybackClickListener(this));
		autoPlayButton = (ImageButton) findViewById(R.id.forwardButton);
		autoPlayButton.setOnClickListener(new ToggleOptionClickListener(this));
		recordButton = (ImageButton) findViewById(R.id.saveButton);
		recordButton.setOnClickListener(new RecordClickListener(this));
		// Only practiceButton and recordButton start enabled. onPause returns the same five
		// buttons to disabled when it leaves practice mode.
		songsButton.setEnabled(false);
		stopButton.setEnabled(false);
		pauseButton.setEnabled(false);
		startButton.setEnabled(false);
		autoPlayButton.setEnabled(false);
		// -- tone selector
		toneSelectPanel = findViewById(R.id.toneSelect);
		toneSelect = (ToneSelectView) findViewById(R.id.toneSelectView);
		toneSelect.setOnToneClickListener(new KeyPickClickListener(this));
		toneButton = (Button) findViewById(R.id.toneSelectButton);
		// A non-focusable tone button takes no key or trackball focus.
		toneButton.setFocusable(false);
		toneButton.setOnClickListener(new ShowSelectorClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open tone selector, hiding both the view and its panel, and consumes the
		// event. Otherwise the default Back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (toneSelectShown) {
				toneSelect.setVisibility(View.INVISIBLE);
				toneSelectPanel.setVisibility(View.INVISIBLE);
				toneSelectShown = false;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returning false keeps the menu closed.
		if (menuLocked) {
			Toast.makeText(Main.this, R.string.menu_blocked, Toast.LENGTH_SHORT).show();
			return false;
		}
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * Returns true for every item, including ids not matched below.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.pref:
			Intent addIntent = new Intent(this, SettingActivity.class);
			// Request code 0 matches the only case in onActivityResult, which reapplies
			// preferences whatever the result code.
			startActivityForResult(addIntent, 0);
			break;
		case R.id.loadmenu:
			showFileList();
			break;
		case R.id.help:
			String url;
			// The lang string resource chooses between two help pages, one for the "t" locale and
			// a default one.
			if (getString(R.string.lang).equals("t")) {
				url = "http://help.example/xPiano/help-ja.html#_home";
			} else {
				url = "http://help.example/xPiano/help.html#_home";
			}
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
			    .parse(url)));
			break;
		case R.id.downloadmenu:
			PackageManager pm = getPackageManager();
			boolean isInstalled = false;
			String packageName = "com.pelveza.xpianofiledownloader";
			// getApplicationInfo throws NameNotFoundException when the package is absent. An
			// installed downloader is started by its explicit class name; otherwise its store
			// details page is opened.
			try {
				pm.getApplicationInfo(packageName, 0);
				isInstalled = true;
			} catch (NameNotFoundException e) {
				isInstalled = false;
			}
			if (isInstalled) {
				// start the installed downloader
				Intent intent = new Intent();
				intent.setClassName(packageName, packageName + ".Main");
				startActivity(intent); 
			} else {
				// Android Market
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
				    + packageName));
				startActivity(intent);
			}
			break;
		case R.id.moreappsmenu:
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:example_publisher"));
			startActivity(intent);
			break;
		case R.id.misc:
			// The about dialog is built on first use and cached in aboutDialog, so later
			// selections only show it again.
			if (aboutDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.about_title);
				builder.setIcon(R.drawable.ic_button);
		    ScrollView sv = new ScrollView(this);
		    TextView tv = new TextView(this);
		    tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		    tv.setTextColor(0xFFDDDDDD);
		    tv.setText(R.string.about_body);
		    DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    // 5 dp converted to pixels and truncated. For example, density 1.5 gives 7 px.
		    int fivePX = (int) (5 * dm.density);
		    tv.setPadding(fivePX, fivePX, fivePX, fivePX);
				sv.addView(tv);
				builder.setView(sv);
				aboutDialog = builder.create();
			}
			aboutDialog.show();
			break;
		case R.id.license:
			// The license dialog is rebuilt on every selection.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.license_title);
			builder.setMessage(R.string.license_msg);
			builder.setPositiveButton(android.R.string.ok, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case(0) : {
			applyPreferences();	
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showFileList() {
		File dataPath = new File(Recording.baseDir);
		FilenameFilter filter = new PianoFileFilter(this);
		// The data directory is created if missing. list() returns null when the directory cannot
		// be read, for example with storage unmounted, and that case only shows a toast.
		if (!dataPath.exists()) {
			dataPath.mkdir();
		}
		String[] entries = dataPath.list(filter);
		if (entries == null) {
			Toast.makeText(Main.this, R.string.sd_unmounted, Toast.LENGTH_LONG).show();
			return;
		}
		int numEntries = entries.length;
		if (numEntries == 0) {
			Toast.makeText(Main.this, R.string.no_files, Toast.LENGTH_LONG).show();		
		} else {
			for (int i = 0; i < numEntries; ++i) {
				// Precondition: every name contains at least two dots. Both trailing extensions
				// are cut off, so "tune.a.b" has its last dot at 6 and the one before at 4, giving
				// "tune".
				int lastDotPos = entries[i].lastIndexOf('.');
				int firstDotPos = entries[i].lastIndexOf('.', lastDotPos - 1);
				entries[i] = entries[i].substring(0, firstDotPos);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.list_title);
			// The listener receives the trimmed names, in the same order as the dialog rows.
			builder.setItems(entries, new FileChoiceListener(this, entries));
			builder.setNegativeButton(android.R.string.cancel, null);
			loadDialog = builder.create();
			loadDialog.show();
		}
	}

	// Lists the saved recordings followed by the bundled song entries
	void showSongList() {
		File dataPath = new File(Recording.baseDir);
		FilenameFilter filter = new ProjectFileFilter(this);
		if (!dataPath.exists()) {
			dataPath.mkdir();
		}
		// Unlike showFileList, an empty directory still shows the dialog, because the presets are
		// always appended.
		String[] entries = dataPath.list(filter);
		if (entries == null) {
			Toast.makeText(Main.this, R.string.sd_unmounted, Toast.LENGTH_LONG).show();
			return;
		}
		int numEntries = entries.length;
		for (int i = 0; i < numEntries; ++i) {
			int lastDotPos = entries[i].lastIndexOf('.');
			int firstDotPos = entries[i].lastIndexOf('.', lastDotPos - 1);
			entries[i] = entries[i].substring(0, firstDotPos);
		}
		String[] presets = getResources().getStringArray(R.array.preset_songs);
		int numPresets = presets.length;
		// Recordings come first and presets follow. For example, 3 recordings and 2 presets give 5
		// items with the presets at indexes 3 and 4. numEntries is passed along as the boundary
		// between the two groups.
		String[] items = new String[numEntries + numPresets];
		for (int i = 0; i < numEntries; ++i) {
			items[i] = entries[i];
		}
		for (int i = numEntries; i < numEntries + numPresets; ++i) {
			items[i] = presets[i - numEntries];
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.song_list_title);
		builder.setItems(items, new ItemSelectListener(this, numEntries, items));
		builder.setNegativeButton(android.R.string.cancel, null);
		songDialog = builder.create();
		// Recording on the active keyboard is stopped before the song list appears.
		if (legacyDevice) {
			keyboardOld.keyboardViewOld.recorder.stopRecording();
		} else {
			keyboard.keyboardView.recorder.stopRecording();
		}
		songDialog.show();
	}

	void showSaveDialog() {
		// The save dialog is built once and reused, so the same EditText and CheckBox, with
		// whatever they last held, appear on each show.
		if (saveDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.save_title);
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			EditText nameEdit = new EditText(this);
			nameEdit.setSingleLine();
			nameEdit.setHint(getResources().getString(R.string.save_hint));
			CheckBox optionBox = new CheckBox(this);
			optionBox.setText(R.string.save_option);
			layout.addView(nameEdit);
			layout.addView(optionBox);
			builder.setView(layout);
			builder.setPositiveButton(android.R.string.ok, new SaveRecordingListener(this, nameEdit, optionBox));
			builder.setNegativeButton(android.R.string.cancel, null);
			saveDialog = builder.create();
		}
		saveDialog.show();
	}

	@Override
	protected void onPause() {
		// -- Preference
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = preferences.edit();
    if (legacyDevice) {
      editor.putInt(scrollPosKey, keyboardOld.getScrollX());
    } else {
      editor.putInt(scrollPosKey, keyboard.getScrollX());
    }
    // commit() writes synchronously, so the offset is stored before the activity can be stopped.
    editor.commit();
		// Pausing ends practice mode: transport buttons are disabled and saving is re-enabled.
		if (practiceMode) {
			practiceMode = false;
			songsButton.setEnabled(practiceMode);
			stopButton.setEnabled(practiceMode);
			pauseButton.setEnabled(practiceMode);
			startButton.setEnabled(practiceMode);
			autoPlayButton.setEnabled(practiceMode);
			recordButton.setEnabled(true);
			practiceButton.setImageResource(2130837520);
		}
    // Stopping practice, saving the tone and releasing sounds run on every pause, whether or not
    // practice mode was on.
    if (legacyDevice) {
  		keyboardOld.keyboardViewOld.stopPractice();
			keyboardOld.keyboardViewOld.saveTone();
			keyboardOld.keyboardViewOld.releaseSounds();
		} else {
			keyboard.keyboardView.exitPracticeMode();
			keyboard.keyboardView.saveTone();
			keyboard.keyboardView.releaseSounds();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// The keyboard view reloads its own settings first. Then applyPreferences updates
		// fullscreen and the container flags.
		if (legacyDevice) {
			keyboardOld.keyboardViewOld.applySettings();
		} else {
		  keyboard.keyboardView.applyPreferences();
		}
		applyPreferences();
		// -- tone button label and scroll position
  	if (legacyDevice) {
  		toneButton.setText(toneSelect.getToneName(keyboardOld.keyboardViewOld.getTone()));
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			int scrollPos = sp.getInt(scrollPosKey, 0);
			// The scroll is restored only when the saved value differs from the current one. The
			// zero-length, zero-distance animation moves nothing; it only hands scrollPos to the
			// listener through the animation callbacks.
			if (scrollPos != keyboardOld.getScrollX()) {
				TranslateAnimation t = new TranslateAnimation(0, 0, 0, 0);
		    t.setDuration(0);
		    t.setAnimationListener(new SecondaryScrollAnimListener(this, scrollPos));
				keyboardOld.startAnimation(t);
			}
		} else {
		  toneButton.setText(toneSelect.getToneName(keyboard.keyboardView.getTone()));
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			int scrollPos = sp.getInt(scrollPosKey, 0);
			if (scrollPos != keyboard.getScrollX()) {
				TranslateAnimation t = new TranslateAnimation(0, 0, 0, 0);
		    t.setDuration(0);
		    t.setAnimationListener(new PrimaryScrollAnimListener(this, scrollPos));
				keyboard.startAnimation(t);
			}
		}
		super.onResume();
	}
	
	private void applyPreferences() {
		// -- Full screen
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getBoolean(fullscreenKey, true)) {
			getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(LayoutParams.FLAG_FULLSCREEN);
		}
		// -- keyboard settings
		if (legacyDevice) {
			// Preference keys feed container fields whose names differ from them: showKeysKey sets
			// flingEnabled, highlightKey sets dragEnabled and labelKey sets pressedTracking, with
			// defaults true, false and true.
			SharedPreferences keyboardPrefs = PreferenceManager.getDefaultSharedPreferences(keyboardOld.context);
			keyboardOld.flingEnabled = keyboardPrefs.getBoolean(showKeysKey, true);
			keyboardOld.dragEnabled = keyboardPrefs.getBoolean(highlightKey, false);
			keyboardOld.pressedTracking = keyboardPrefs.getBoolean(labelKey, true);
			return;
		}
		SharedPreferences keyboardPrefs = PreferenceManager.getDefaultSharedPreferences(keyboard.context);
		keyboard.flingEnabled = keyboardPrefs.getBoolean(showKeysKey, true);
		keyboard.dragEnabled = keyboardPrefs.getBoolean(highlightKey, false);
		keyboard.pressedTracking = keyboardPrefs.getBoolean(labelKey, true);
	}

	public boolean onTrackballEvent(MotionEvent event) {
		// Trackball input goes to the tone selector while it is shown, otherwise to the active
		// keyboard container.
		if (toneSelectShown) {
			return toneSelect.onTrackballEvent(event);
		} else if (legacyDevice) {
			return keyboardOld.onTrackballEvent(event);
		} else {
			return keyboard.onTrackballEvent(event);
		}
	}
}
