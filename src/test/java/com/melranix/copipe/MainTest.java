/*
 * Exercises Main's list screen on fixed data: a Sample category with a folder holding "inside", a
 * text item and a date item, plus a second category, Other. Each test starts Main on Sample. It
 * then checks the rows shown, the clipboard, the stored rows and the open folder after taps, menus
 * and Edit.
 */
package com.melranix.copipe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainTest extends Fixture {

	long categoryId;
	long folder;
	long other;

	@Before
	public void data() {
		// alphabetical, so that the rows stand in a known order: Folder, hello, yyyy
		setting("data_order", "alphabetical");
		categoryId = category("Sample");
		folder = item(categoryId, 0, PasteData.DATA_TYPE_DIRECTORY, "Folder");
		item(categoryId, folder, PasteData.DATA_TYPE_DATA, "inside");
		item(categoryId, 0, PasteData.DATA_TYPE_DATA, "hello");
		item(categoryId, 0, PasteData.DATA_TYPE_DATE_EN, "yyyy");
		other = category("Other");
		item(other, 0, PasteData.DATA_TYPE_DATA, "elsewhere");
	}

	static String year() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	@Test
	public void startShowsTheSavedCategoryOrMakesOne() {
		Main main = start(categoryId).get();
		assertEquals("Sample", main.getTitle().toString());
		// The date row "yyyy" shows as the current year, and "inside" stays hidden in its folder.
		assertEquals("Folder|hello|" + year(), rows(main));

		Category.delete(context, categoryId);
		Category.delete(context, other);
		main = start(categoryId).get();
		// With both categories gone, Main makes one under the default name.
		assertEquals("Category", main.getTitle().toString());
		assertEquals(1, Category.findAll(context).size());
	}

	@Test
	public void tapCopiesCountsAndOpensFolders() {
		Main main = start(categoryId).get();
		// Index 2 is taken to be "hello", the third row inserted across both categories.
		PasteData before = PasteData.findAll(context).get(2);
		tap(main, 1);
		ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello", clipboard.getText().toString());
		PasteData after = PasteData.findAll(context).get(2);
		assertEquals(before.order + 1, after.order);
		assertEquals(before.modified, after.modified);

		// Row 2 is the date item, so what is copied is its pattern filled in: the current year.
		tap(main, 2);
		assertEquals(year(), clipboard.getText().toString());

		tap(main, 0);
		assertEquals(folder, Main.folderId);
		assertEquals("inside", rows(main));
		main.onBackPressed();
		assertEquals(0, Main.folderId);
		assertEquals("Folder|hello|" + year(), rows(main));
	}

	@Test
	public void editAddsIntoTheOpenFolderAndChangesAnItem() {
		ActivityController<Main> controller = start(categoryId);
		Main main = controller.get();
		tap(main, 0);
		shadowOf(main).clickMenuItem(R.string.add);
		Edit edit = Robolectric.buildActivity(Edit.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText)edit.findViewById(R.edit_id.Edit_text)).setText("added");
		((Button)edit.findViewById(R.edit_id.Button_ok)).performClick();
		// Pausing and resuming makes Main show its saved category again, which re-lists the open
		// folder with the new row.
		controller.pause().resume();
		assertEquals("added|inside", rows(main));
		// This is the sixth row inserted, after the five from data().
		PasteData added = PasteData.findAll(context).get(5);
		assertEquals(categoryId, added.category_id);
		assertEquals(folder, added.parent_id);

		longTap(main, 0, R.string.edit);
		Intent intent = shadowOf(main).getNextStartedActivity();
		edit = Robolectric.buildActivity(Edit.class, intent).setup().get();
		assertEquals("added", ((EditText)edit.findViewById(R.edit_id.Edit_text)).getText().toString());
		((EditText)edit.findViewById(R.edit_id.Edit_text)).setText("yyyy");
		((Spinner)edit.findViewById(R.edit_id.Spinner_format)).setSelection(2);
		((Button)edit.findViewById(R.edit_id.Button_ok)).performClick();
		controller.pause().resume();
		assertEquals("inside|" + year(), rows(main));
		assertEquals(PasteData.DATA_TYPE_DATE_JP, PasteData.findAll(context).get(5).data_type);
	}

	@Test
	public void deletingAFolderDeletesItsItems() {
		Main main = start(categoryId).get();
		longTap(main, 0, R.string.delete);
		assertEquals("hello|" + year(), rows(main));
		// The folder and its item are removed; hello, yyyy and elsewhere remain.
		assertEquals(3, PasteData.findAll(context).size());
	}

	@Test
	public void newFolderAndMoveIntoIt() {
		Main main = start(categoryId).get();
		shadowOf(main).clickMenuItem(R.string.new_folder);
		answer("Box");
		assertEquals("Box|Folder|hello|" + year(), rows(main));

		// Row 2 is hello. Entry 1 is the first folder offered, and Box is expected there, since
		// hello then shows inside it.
		longTap(main, 2, R.string.move_to_folder);
		choose(1);
		assertEquals("Box|Folder|" + year(), rows(main));
		tap(main, 0);
		assertEquals("hello", rows(main));
		longTap(main, 0, R.string.move_to_folder);
		// Entry 0 moves hello back to the top level, while Box stays open and is now empty.
		choose(0);
		assertEquals("", rows(main));
	}
}
