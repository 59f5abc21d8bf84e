/*
 * Checks the options menu's outgoing intents and dialogs. Help opens a web page chosen by the
 * device language. The download entry goes to the store, or to a helper package's main activity
 * once that package is installed. The about and licence entries open dialogs. The pick helper
 * clicks an item and returns the activity intent it started.
 */
package com.pelveza.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends PianoTestBase {
	private Intent pick(int item) {
		shadowOf(main).clickMenuItem(item);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void menuOpensHelpDownloadsAppsAboutAndLicence() throws Exception {
		startMain();
		Intent help = pick(R.id.help);
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://help.example/xPiano/help.html#_home", help.getDataString());
		assertEquals("market://details?id=com.pelveza.xpianofiledownloader", pick(R.id.downloadmenu).getDataString());
		PackageInfo helper = new PackageInfo();
		helper.packageName = "com.pelveza.xpianofiledownloader";
		// Registering the helper package with the shadow package manager turns the download entry
		// from a store page into an explicit component.
		shadowOf(main.getPackageManager()).installPackage(helper);
		assertEquals("com.pelveza.xpianofiledownloader.Main", pick(R.id.downloadmenu).getComponent().getClassName());
		assertEquals("market://search?q=pub:example_publisher", pick(R.id.moreappsmenu).getDataString());

		shadowOf(main).clickMenuItem(R.id.misc);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(main.getString(R.string.about_title), shadowOf((AlertDialog) about).getTitle().toString());
		about.dismiss();
		shadowOf(main).clickMenuItem(R.id.misc);
		// After dismiss, a second click shows the same Dialog instance, so it is reused rather
		// than built again.
		assertSame(about, ShadowDialog.getLatestDialog());

		shadowOf(main).clickMenuItem(R.id.license);
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.license_title), shadowOf(licence).getTitle().toString());
		assertEquals(main.getString(R.string.license_msg), shadowOf(licence).getMessage().toString());
	}

	@Test
	@Config(qualifiers = "ja-w640dp-h360dp-land")
	public void helpIsInJapaneseWhereTheLanguageSaysSo() throws Exception {
		startMain();
		// Only the language qualifier differs from the base class's configuration, and it selects
		// the help-ja page.
		assertEquals("http://help.example/xPiano/help-ja.html#_home", pick(R.id.help).getDataString());
	}
}
