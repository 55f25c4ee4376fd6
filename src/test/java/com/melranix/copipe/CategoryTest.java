/*
 * Drives Main's category menu end to end: adding, ordering, switching, renaming, deleting and
 * locking categories. Results are read back through the chooser dialog, the title and the shown
 * rows. The lock test runs PasswordLock by hand with the intent Main started, then feeds its
 * answer back with receiveResult.
 */
package com.melranix.copipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CategoryTest extends Fixture {

	/** The category chooser's entries, in their order. */
	static String chooser(Main main) {
		shadowOf(main).clickMenuItem(R.string.categories);
		// The entries come in Category.findAll order, so this string shows the stored category
		// order.
		return Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	@Test
	public void addSwitchMoveRenameAndDelete() {
		long a = category("A");
		item(a, 0, PasteData.DATA_TYPE_DATA, "a1");
		long b = category("B");
		Main main = start(b).get();
		shadowOf(main).clickMenuItem(R.string.new_category);
		answer("C");
		assertEquals("C", main.getTitle().toString());
		// C was just added after B, and moving it up one place gives [A, C, B].
		shadowOf(main).clickMenuItem(R.string.move_up);
		assertEquals("[A, C, B]", chooser(main));
		shadowOf(main).clickMenuItem(R.string.move_down);
		// The first move_down restores [A, B, C]; the second finds C already last and leaves it
		// there.
		shadowOf(main).clickMenuItem(R.string.move_down);
		assertEquals("[A, B, C]", chooser(main));

		choose(0);
		assertEquals("A", main.getTitle().toString());
		assertEquals("a1", rows(main));
		// A is already first, so move_up leaves the order unchanged.
		shadowOf(main).clickMenuItem(R.string.move_up);
		shadowOf(main).clickMenuItem(R.string.rename_category);
		answer("Z");
		assertEquals("[Z, B, C]", chooser(main));

		shadowOf(main).clickMenuItem(R.string.delete_category);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete's show(0) falls back to the first remaining category, B, and A's item a1 is
		// removed along with A.
		idle();
		assertEquals("B", main.getTitle().toString());
		assertEquals(0, PasteData.findAll(context).size());
		assertEquals(2, Category.findAll(context).size());
	}

	@Test
	public void lockedCategoryAsksThePassword() {
		setting("password", Password.encode("1234"));
		long secret = category("Secret");
		item(secret, 0, PasteData.DATA_TYPE_DATA, "hidden");
		// Locking from the menu marks that screen's own category as unlocked, so it keeps showing
		// it.
		shadowOf(start(secret).get()).clickMenuItem(R.string.lock);
		assertEquals(Category.LOCK_ON, Category.find(context, secret).lock);

		// A fresh Main has no unlockedId, so showing the locked category asks PasswordLock and
		// lists nothing yet.
		Main main = start(secret).get();
		Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PasswordLock.class.getName(), ask.getComponent().getClassName());
		assertEquals("", rows(main));

		PasswordLock lock = Robolectric.buildActivity(PasswordLock.class, ask).setup().get();
		((Button)lock.findViewById(R.id_passcode.cancel_button)).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());
		// onActivityResult ignores a cancelled answer, so the list stays empty.
		shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals("", rows(main));

		lock = Robolectric.buildActivity(PasswordLock.class, ask).setup().get();
		EditText password = (EditText)lock.findViewById(R.id_passcode.password);
		password.setText("0000");
		((Button)lock.findViewById(R.id_passcode.ok_button)).performClick();
		// A wrong password keeps PasswordLock open and shows its error message.
		assertFalse(lock.isFinishing());
		assertEquals(lock.getString(R.string.setting_password_error),
			((TextView)lock.findViewById(R.id_passcode.message)).getText().toString());
		password.setText("1234");
		((Button)lock.findViewById(R.id_passcode.ok_button)).performClick();
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
		assertEquals("Secret", main.getTitle().toString());
		assertEquals("hidden", rows(main));
	}
}
