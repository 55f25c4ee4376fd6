package com.melranix.copipe;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the Android host. This gives the app a category holding a folder, a text
 * item and a date item, starts Main and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		Context context = RuntimeEnvironment.getApplication();
		Category category = new Category();
		category.name = "Sample";
		long categoryId = Category.insert(context, category);
		long folder = add(context, categoryId, 0, PasteData.DATA_TYPE_DIRECTORY, "Folder");
		add(context, categoryId, folder, PasteData.DATA_TYPE_DATA, "In the folder");
		add(context, categoryId, 0, PasteData.DATA_TYPE_DATA, "Hello, world");
		add(context, categoryId, 0, PasteData.DATA_TYPE_DATE_EN, "MMM d, yyyy");

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		System.out.println("== " + main.getTitle());
		ListView list = main.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			boolean isFolder = ((ImageView)row.findViewById(R.list_at_id.Icon_folder)).getDrawable().getIntrinsicWidth() > 0;
			System.out.println((isFolder ? "[folder] " : "         ") + ((TextView)row.findViewById(R.list_at_id.Text_paste_data)).getText());
		}
	}

	private static long add(Context context, long categoryId, long parentId, int type, String text) {
		PasteData data = new PasteData();
		data.category_id = categoryId;
		data.parent_id = parentId;
		data.data_type = type;
		data.data = text;
		return PasteData.insert(context, data);
	}
}
