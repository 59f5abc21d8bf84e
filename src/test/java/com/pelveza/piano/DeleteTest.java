/*
 * Checks the load-menu flow that deletes saved songs. The menu lists each song stored as a
 * ".xpiano.txt" file under its bare name, and a pick opens a confirmation dialog. Confirming
 * removes the song together with its ".mid" file and reports it by toast. A second test covers the
 * toasts for an empty folder and for storage that cannot be used.
 */
package com.pelveza.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DeleteTest extends PianoTestBase {
	@Test
	public void deleteListsSavedSongsAsksAndRemovesBothFiles() throws Exception {
		File base = new File(Recording.baseDir);
		File song = new File(base, "tune.xpiano.txt");
		File midi = new File(base, "tune.mid");
		song.createNewFile();
		midi.createNewFile();
		// Neither this plain ".txt" file nor the ".mid" file becomes an entry, so the list holds
		// only "tune".
		new File(base, "notes.txt").createNewFile();
		startMain();
		shadowOf(main).clickMenuItem(R.id.loadmenu);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = list.getListView();
		assertEquals(1, items.getAdapter().getCount());
		assertEquals("tune", items.getAdapter().getItem(0));
		shadowOf(list).clickOnItem(0);
		assertTrue(main.pendingDialog.isShowing());
		// Title and message are compared with resource strings; the message is formatted with the
		// picked name.
		assertEquals(main.getString(0x7f080002), shadowOf(main.pendingDialog).getTitle().toString());
		assertEquals(String.format(main.getString(0x7f08000e), "tune"), shadowOf(main.pendingDialog).getMessage());
		main.pendingDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(song.exists());
		assertFalse(midi.exists());
		assertEquals(String.format(main.getString(0x7f08000f), "tune"), ShadowToast.getTextOfLatestToast());
		// The same pick again finds nothing to delete.
		shadowOf(list).clickOnItem(0);
		main.pendingDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The list dialog still offers the stale "tune" entry, and confirming it gives an
		// unformatted toast, unlike the formatted success toast above.
		assertEquals(main.getString(0x7f080011), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteToastsWhenThereIsNothingOrNoStorage() throws Exception {
		startMain();
		shadowOf(main).clickMenuItem(R.id.loadmenu);
		assertEquals(main.getString(R.string.no_files), ShadowToast.getTextOfLatestToast());
		File base = new File(Recording.baseDir);
		// delete() succeeds only because the folder is empty here, as the no_files toast shows; a
		// plain file of the same name then makes the storage unusable.
		base.delete();
		base.createNewFile();
		try {
			shadowOf(main).clickMenuItem(R.id.loadmenu);
			assertEquals(main.getString(R.string.sd_unmounted), ShadowToast.getTextOfLatestToast());
		} finally {
			// Files.createDirectories fails where a plain file holds the path, so removing it lets
			// the next test's setup create the folder again.
			base.delete();
		}
	}
}
