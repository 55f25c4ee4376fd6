/*
 * Gives the Robolectric tests shared helpers. Rows and categories are made through Category and
 * PasteData, Main is started on a chosen category, and taps and dialogs are driven through
 * shadows. The dialog helpers act on the latest AlertDialog, then run the main looper so posted
 * work finishes before the assertions.
 */
package com.melranix.copipe;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Data, screens and taps for the tests, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public abstract class Fixture {

	Context context = RuntimeEnvironment.getApplication();

	long category(String name) {
		Category category = new Category();
		category.name = name;
		return Category.insert(context, category);
	}

	long item(long categoryId, long parentId, int type, String text) {
		PasteData data = new PasteData();
		data.category_id = categoryId;
		data.parent_id = parentId;
		data.data_type = type;
		data.data = text;
		return PasteData.insert(context, data);
	}

	void setting(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	ActivityController<Main> start(long categoryId) {
		// Main reads KEY_CATEGORY in onResume, so saving it before setup() decides which category
		// the new Main shows.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(Main.KEY_CATEGORY, categoryId).commit();
		return Robolectric.buildActivity(Main.class).setup();
	}

	/** The texts of Main's rows, as shown. */
	static String rows(Main main) {
		ListView list = main.getListView();
		StringBuilder rows = new StringBuilder();
		// The adapter check covers a Main still waiting on PasswordLock, which has set no adapter
		// and gives "".
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.append(i == 0 ? "" : "|").append(((TextView)list.getAdapter().getView(i, null, list)
				.findViewById(R.list_at_id.Text_paste_data)).getText());
		}
		return rows.toString();
	}

	static void tap(Main main, int position) {
		// Main's onListItemClick reads only the position, so the null view and id 0 go unused.
		main.getListView().performItemClick(null, position, 0);
	}

	/** Chooses an entry of a row's context menu. */
	static void longTap(Main main, final int position, int itemId) {
		// A real context menu is not needed: Main reads only the position from the menu info, so a
		// fake item carrying it is enough.
		main.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
	}

	/** Types a name into the dialog on screen and presses OK. */
	static void answer(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText)shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void choose(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	static void idle() {
		// Runs the tasks queued on the main looper, such as the dialog's click callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
