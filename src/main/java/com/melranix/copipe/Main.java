/*
 * Drives the main list screen: it shows one category at a time, lists the open folder's folders
 * and items through DataAdapter, and copies a tapped item to the clipboard. The static categoryId
 * and folderId carry the current place; show() picks and checks the category, then list()
 * refreshes the cursor, and every menu action ends in one of them. A locked category sends show()
 * to PasswordLock, and lockedId and unlockedId tie the answer in onActivityResult back to that
 * category. The shown category is saved under KEY_CATEGORY so the next start reopens it.
 */
package com.melranix.copipe;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.function.Consumer;

public class Main extends ListActivity {

	/**
	 * Preference key under which the id of the shown category is kept between starts.
	 */
	public static String KEY_CATEGORY = "category";
	public static String FONT_SIZE_NORMAL = "normal";
	public static String FONT_SIZE_SMALL = "small";

	// the "font_size" setting, read when Main resumes; DataAdapter picks list_at or list_at_small by it
	public static String fontSize = FONT_SIZE_NORMAL;
	// the category on screen and its open folder (0: the top level); Edit adds new items there
	public static long categoryId;
	public static long folderId;

	// the options menu: each item's id is its title
	private static final int[] OPTIONS = {R.string.add, R.string.new_folder, R.string.categories,
		R.string.new_category, R.string.rename_category, R.string.delete_category, R.string.move_up,
		R.string.move_down, R.string.lock, R.string.unlock, R.string.export, R.string.notify, R.string.setting};

	DataAdapter adapter;
	// the locked category that PasswordLock is asked for, and the one it let through
	long lockedId;
	long unlockedId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These fields are static and outlive an activity, so a new Main starts at the top level
		// with no category chosen yet.
		categoryId = 0;
		folderId = 0;
		registerForContextMenu(getListView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String size = pref.getString("font_size", FONT_SIZE_NORMAL);
		if (!size.equals(fontSize)) {
			fontSize = size;
			// rows already made keep the layout of the old size
			if (adapter != null) {
				// changeCursor(null) closes the old cursor, and clearing adapter makes list()
				// build a new DataAdapter that reads the new fontSize.
				adapter.changeCursor(null);
				adapter = null;
			}
		}
		if (lockedId != 0) {
			// back from PasswordLock: onActivityResult has shown what it let through
			lockedId = 0;
		} else {
			// With no saved id this is show(0), which falls back to the first category.
			show(pref.getLong(KEY_CATEGORY, 0));
		}
	}

	/**
	 * Shows a category, or the first one when it is gone; one is made when there is none.
	 * A locked category first asks PasswordLock.
	 */
	void show(long id) {
		Category category = Category.find(this, id);
		if (category == null) {
			ArrayList<Category> categories = Category.findAll(this);
			if (categories.isEmpty()) {
				Category first = new Category();
				first.name = getString(R.string.category_default);
				category = Category.find(this, Category.insert(this, first));
			} else {
				category = categories.get(0);
			}
		}
		// unlockedId lets through the category that PasswordLock just passed, or the one locked on
		// this screen. Only one id is remembered, so any other locked category asks again.
		if (category.lock == Category.LOCK_ON && category._id != unlockedId) {
			lockedId = category._id;
			startActivityForResult(new Intent(this, PasswordLock.class), 0);
			return;
		}
		// A new category leaves any open folder, because a folder id belongs to one category.
		if (category._id != categoryId) {
			folderId = 0;
		}
		categoryId = category._id;
		PreferenceManager.getDefaultSharedPreferences(this).edit().putLong(KEY_CATEGORY, categoryId).commit();
		setTitle(category.name);
		list();
	}

	// lists the folders and items of the open folder
	void list() {
		Cursor cur = PasteData.findByCategoryAndFolderId(this, categoryId, folderId);
		if (adapter == null) {
			adapter = new DataAdapter(this, cur);
			setListAdapter(adapter);
		} else {
			// changeCursor closes the previous cursor, so each refresh leaves only the new one
			// open.
			adapter.changeCursor(cur);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// only PasswordLock answers here: the right password shows the locked category
		if (resultCode == RESULT_OK) {
			// The id must be marked unlocked before show(), or show() would ask PasswordLock again
			// for the same category.
			unlockedId = lockedId;
			show(lockedId);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		PasteData data = (PasteData)adapter.getItem(position);
		// Tapping a folder only opens it; nothing is copied or counted.
		if (data.data_type == PasteData.DATA_TYPE_DIRECTORY) {
			folderId = data._id;
			list();
			return;
		}
		String text = data.data;
		// A date item holds a pattern rather than text. For example, the pattern "yyyy" is copied
		// as the current year, in Japanese or English according to the type.
		if (data.data_type == PasteData.DATA_TYPE_DATE_EN || data.data_type == PasteData.DATA_TYPE_DATE_JP) {
			DateFormat formatter = new DateFormat();
			formatter.setFormat(data.data, data.data_type == PasteData.DATA_TYPE_DATE_JP ? DateFormat.LANG_JP : DateFormat.LANG_EN);
			text = formatter.replace();
		}
		((ClipboardManager)getSystemService(CLIPBOARD_SERVICE)).setText(text);
		Toast.makeText(this, R.string.copied, Toast.LENGTH_SHORT).show();
		// one use more, for the "used" order; modified stays
		ContentValues values = new ContentValues();
		values.put(PasteData.ORDER, data.order + 1);
		PasteData.update(this, PasteData._ID + " = ? ", new String[]{String.valueOf(data._id)}, values, false);
		// Re-listing lets an order by use show the new count at once.
		list();
	}

	@Override
	public void onBackPressed() {
		// Back from an open folder returns to the top level, not to a parent folder; only at the
		// top level does it leave the activity.
		if (folderId != 0) {
			folderId = 0;
			list();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int title : OPTIONS) {
			// The title's resource id doubles as the item id, so onOptionsItemSelected switches on
			// R.string values.
			menu.add(Menu.NONE, title, Menu.NONE, title);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This is final so the rename lambda can fill it; each selection gets a fresh one.
		final ContentValues values = new ContentValues();
		switch (item.getItemId()) {
		case R.string.add:
			startActivity(new Intent(this, Edit.class));
			break;
		case R.string.new_folder:
			askName(R.string.new_folder, "", name -> {
				PasteData folder = new PasteData();
				folder.category_id = categoryId;
				folder.data_type = PasteData.DATA_TYPE_DIRECTORY;
				folder.data = name;
				PasteData.insert(this, folder);
				list();
			});
			break;
		case R.string.categories:
			final ArrayList<Category> categories = Category.findAll(this);
			String[] names = new String[categories.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = categories.get(i).name;
			}
			new AlertDialog.Builder(this).setTitle(R.string.categories)
				.setItems(names, (dialog, which) -> show(categories.get(which)._id)).show();
			break;
		case R.string.new_category:
			askName(R.string.new_category, "", name -> {
				Category category = new Category();
				category.name = name;
				show(Category.insert(this, category));
			});
			break;
		case R.string.rename_category:
			askName(R.string.rename_category, getTitle().toString(), name -> {
				values.put(Category.NAME, name);
				Category.update(this, categoryId, values);
				setTitle(name);
			});
			break;
		case R.string.delete_category:
			new AlertDialog.Builder(this).setMessage(R.string.delete_category_confirm)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					Category.delete(this, categoryId);
					// show(0) matches no category, so it shows the first one left, or makes a new
					// default one when none is left.
					show(0);
				})
				.setNegativeButton(android.R.string.cancel, null).show();
			break;
		case R.string.move_up:
			// These change only the stored category order seen in the chooser; the title and rows
			// stay as they are.
			Category.movePrevious(this, categoryId);
			break;
		case R.string.move_down:
			Category.moveNext(this, categoryId);
			break;
		case R.string.lock:
		case R.string.unlock:
			values.put(Category.LOCK, item.getItemId() == R.string.lock ? Category.LOCK_ON : Category.LOCK_OFF);
			Category.update(this, categoryId, values);
			// who locks it is already looking at it
			unlockedId = categoryId;
			break;
		case R.string.export:
			Category.Export(this, categoryId);
			break;
		case R.string.notify:
			if (Build.VERSION.SDK_INT >= 33) {
				// From API 33, posting needs POST_NOTIFICATIONS granted at run time, so it is
				// requested here.
				requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
			}
			startNotify(this);
			break;
		case R.string.setting:
			startActivity(new Intent(this, Setting.class));
			break;
		}
		return true;
	}

	/**
	 * Opens a dialog with an editable field holding text. OK passes the field's current text,
	 * possibly empty, to done; Cancel calls nothing.
	 */
	private void askName(int title, String text, final Consumer<String> done) {
		final EditText name = new EditText(this);
		name.setText(text);
		new AlertDialog.Builder(this).setTitle(title).setView(name)
			.setPositiveButton(android.R.string.ok, (dialog, which) -> done.accept(name.getText().toString()))
			.setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		PasteData data = (PasteData)adapter.getItem(((AdapterView.AdapterContextMenuInfo)menuInfo).position);
		// a folder offers only Delete: Edit would turn it into an item
		if (data.data_type != PasteData.DATA_TYPE_DIRECTORY) {
			menu.add(Menu.NONE, R.string.edit, Menu.NONE, R.string.edit);
			menu.add(Menu.NONE, R.string.move_to_folder, Menu.NONE, R.string.move_to_folder);
		}
		menu.add(Menu.NONE, R.string.delete, Menu.NONE, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final PasteData data = (PasteData)adapter.getItem(((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position);
		switch (item.getItemId()) {
		case R.string.edit:
			// Edit gets the raw text, the row id and the type, which MainTest shows are used to
			// change this row rather than add one.
			startActivity(new Intent(this, Edit.class).putExtra("edit", data.data).putExtra("id", data._id)
				.putExtra("data_type", data.data_type));
			break;
		case R.string.delete:
			// MainTest checks that deleting a folder also removes the items in it.
			PasteData.delete(this, data._id);
			list();
			break;
		case R.string.move_to_folder:
			final ArrayList<PasteData> folders = PasteData.findByCategoryIdOnlyFolder(this, categoryId);
			// Entry 0 is the top level, so the entry at which stands for folders.get(which - 1).
			// For example, which 1 is the first folder, and which 0 sets the parent to 0.
			String[] names = new String[folders.size() + 1];
			names[0] = getString(R.string.top_level);
			for (int i = 0; i < folders.size(); i++) {
				names[i + 1] = folders.get(i).data;
			}
			new AlertDialog.Builder(this).setTitle(R.string.move_to_folder).setItems(names, (dialog, which) -> {
				ContentValues values = new ContentValues();
				values.put(PasteData.PARENT_ID, which == 0 ? 0 : folders.get(which - 1)._id);
				PasteData.update(this, data._id, values);
				list();
			}).show();
			break;
		}
		return true;
	}

	/**
	 * Posts a status-bar notification whose tap opens Main.
	 */
	public static void startNotify(Context context) {
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		String name = context.getString(R.string.app_name);
		// Creating a channel whose id already exists does not make a second one, so this can run
		// on every call; channels are required from API 26.
		manager.createNotificationChannel(new NotificationChannel("copipe", name, NotificationManager.IMPORTANCE_LOW));
		// NEW_TASK lets the intent start Main from a context that is not an activity.
		Intent main = new Intent(context, Main.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent open = PendingIntent.getActivity(context, 0, main, PendingIntent.FLAG_IMMUTABLE);
		// With the fixed id 1, a later call replaces the notification instead of adding another,
		// and setOngoing keeps it from being swiped away.
		manager.notify(1, new Notification.Builder(context, "copipe").setSmallIcon(R.drawable.icon)
			.setContentTitle(name).setContentIntent(open).setOngoing(true).build());
	}
}
