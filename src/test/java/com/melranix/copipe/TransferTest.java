/*
 * Robolectric tests that export a category to a text file on external storage and read it back
 * through the Import activity, plus the removed-storage and unopenable-file failure paths. The
 * export test builds a category with a nested folder, exports it from the menu and opens the
 * resulting file with a plain-text VIEW intent. It then runs the import and checks that Main
 * reopens on a new category holding the same rows.
 */
package com.melranix.copipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TransferTest extends Fixture {

	/** Presses Import and waits until the import thread has dismissed its progress dialog. */
	static void runImport(Import importer) throws InterruptedException {
		((Button)importer.findViewById(R.id.import_intent_id_import)).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Gives up after 500 waits of 20 ms, about ten seconds; idle() between sleeps lets the
		// main looper run the dismissal posted by the import thread.
		for (int wait = 0; wait < 500 && progress.isShowing(); wait++) {
			Thread.sleep(20);
			idle();
		}
		// Runs whatever was posted once the dialog closed, so the asserts that follow see the
		// finished import.
		idle();
	}

	@Test
	public void exportThenImportGivesTheCategoryBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Alphabetical order fixes the row order checked after import.
		setting("data_order", "alphabetical");
		long trip = category("Trip");
		item(trip, 0, PasteData.DATA_TYPE_DATA, "one");
		item(trip, 0, PasteData.DATA_TYPE_DATA, "two\nlines");
		// The returned id becomes the parent of the next item, so the export must carry nesting.
		long folder = item(trip, 0, PasteData.DATA_TYPE_DIRECTORY, "Folder");
		item(trip, folder, PasteData.DATA_TYPE_DATA, "inside");
		shadowOf(start(trip).get()).clickMenuItem(R.string.export);
		File file = new File(Environment.getExternalStorageDirectory(), "com.melranix.copipe/export/Trip.txt");
		assertEquals("Save " + file.getPath(), ShadowToast.getTextOfLatestToast());

		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
		// Confirms the manifest routes a plain-text VIEW intent to Import.
		assertEquals(Import.class.getName(), context.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		Import importer = Robolectric.buildActivity(Import.class, view.setClass(context, Import.class)).setup().get();
		// Size is bytes divided by 1000 as a float, so a 1500-byte file shows "1.5KB".
		assertEquals("File size: " + file.length() / 1000.0f + "KB",
			((TextView)importer.findViewById(R.id.import_file_size)).getText().toString());
		runImport(importer);
		assertEquals("Import success.", ShadowToast.getTextOfLatestToast());
		assertEquals(Main.class.getName(), shadowOf(importer).getNextStartedActivity().getComponent().getClassName());

		long imported = PreferenceManager.getDefaultSharedPreferences(context).getLong(Main.KEY_CATEGORY, 0);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(imported, Main.categoryId);
		// The import must create a fresh category rather than reuse the exported one.
		assertFalse(imported == trip);
		assertEquals("Trip", main.getTitle().toString());
		assertEquals("Folder|one|two\nlines", rows(main));
		// Row 0 is the folder; opening it lists only its child.
		tap(main, 0);
		assertEquals("inside", rows(main));
	}

	@Test
	public void exportNeedsExternalStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(start(category("A")).get()).clickMenuItem(R.string.export);
		assertEquals("Need SD-CARD.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importOfAFileThatCannotBeOpenedFailsAndStays() throws Exception {
		// The file is never created, so opening it must fail.
		Intent view = new Intent(context, Import.class).setData(Uri.fromFile(new File(context.getFilesDir(), "missing.txt")));
		Import importer = Robolectric.buildActivity(Import.class, view).setup().get();
		runImport(importer);
		assertEquals("Error. Can't open file.", ShadowToast.getTextOfLatestToast());
		// On failure Import stays open, starts nothing and stores no category id.
		assertFalse(importer.isFinishing());
		assertNull(shadowOf(importer).getNextStartedActivity());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains(Main.KEY_CATEGORY));
	}
}
