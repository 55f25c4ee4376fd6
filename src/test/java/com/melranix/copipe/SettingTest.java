/*
 * Checks that the settings screen writes the keys the rest of the app reads. It also checks that
 * the ongoing notification comes both from the menu and from the boot broadcast.
 */
package com.melranix.copipe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingTest extends Fixture {

	@Test
	public void settingsScreenStoresWhatTheAppReads() {
		Main main = start(category("A")).get();
		shadowOf(main).clickMenuItem(R.string.setting);
		Setting setting = Robolectric.buildActivity(Setting.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((ListPreference)setting.findPreference("font_size")).setValue(Main.FONT_SIZE_SMALL);
		((ListPreference)setting.findPreference("data_order")).setValue("used");
		Preference password = setting.findPreference("password");
		// The listener is called directly, as typing "1234" would call it, so the stored value is
		// its encoded form.
		password.getOnPreferenceChangeListener().onPreferenceChange(password, "1234");

		assertEquals("1234", Password.decode(PreferenceManager.getDefaultSharedPreferences(context).getString("password", "")));
		// The "used" order sorts by use count, highest first.
		assertEquals(PasteData.ORDER + " desc ", PasteData.getOrder(context));
		item(Main.categoryId, 0, PasteData.DATA_TYPE_DATA, "row");
		// A new Main reads font_size in onResume, so its adapter is built with the small row
		// layout, expected at 14sp.
		main = Robolectric.buildActivity(Main.class).setup().get();
		ListView list = main.getListView();
		TextView row = (TextView)list.getAdapter().getView(0, null, list).findViewById(R.list_at_id.Text_paste_data);
		// Dividing the pixel size by scaledDensity turns it back into sp.
		assertEquals(14f, row.getTextSize() / main.getResources().getDisplayMetrics().scaledDensity, 0.01f);
	}

	@Test
	public void notificationFromTheMenuAndAtBootWhenTurnedOn() {
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// A boot broadcast alone posts nothing while auto_start_notify_onboot is off.
		assertEquals(0, shadowOf(manager).getAllNotifications().size());

		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		((CheckBoxPreference)setting.findPreference("auto_start_notify_onboot")).setChecked(true);
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// Tapping the notification is expected to open Main.
		assertEquals(Main.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// Clearing first means the count below shows only the menu's notification.
		manager.cancelAll();
		shadowOf(start(category("A")).get()).clickMenuItem(R.string.notify);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
	}
}
