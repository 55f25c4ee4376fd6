/*
 * Prints the first screen as text rather than asserting it: the title, then one line per row with
 * a [folder] mark. With no saved category Main opens the first one, and Sample is the only one.
 */
package com.melranix.copipe;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: Robolectric is the Android host. This gives the app a category holding a folder, a text
 * item and a date item, starts Main and prints what its screen shows.
 */
public class Launch extends Fixture {

	@Test
	public void start() {
		long categoryId = category("Sample");
		long folder = item(categoryId, 0, PasteData.DATA_TYPE_DIRECTORY, "Folder");
		item(categoryId, folder, PasteData.DATA_TYPE_DATA, "In the folder");
		item(categoryId, 0, PasteData.DATA_TYPE_DATA, "Hello, world");
		item(categoryId, 0, PasteData.DATA_TYPE_DATE_EN, "MMM d, yyyy");

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		System.out.println("== " + main.getTitle());
		ListView list = main.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// A row counts as a folder when its folder icon has a drawable with a positive width;
			// other rows are taken to hold none.
			boolean isFolder = ((ImageView)row.findViewById(R.list_at_id.Icon_folder)).getDrawable().getIntrinsicWidth() > 0;
			System.out.println((isFolder ? "[folder] " : "         ") + ((TextView)row.findViewById(R.list_at_id.Text_paste_data)).getText());
		}
	}
}
