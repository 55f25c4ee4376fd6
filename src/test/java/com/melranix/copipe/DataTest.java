/*
 * Checks the data layer without screens: the list order for each "data_order" setting, date
 * pattern replacement, and that millisecond timestamps survive a round trip.
 */
package com.melranix.copipe;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class DataTest extends Fixture {

	/**
	 * Sets a row's use count and modified time, passing the same false flag that Main's tap
	 * passes.
	 */
	void counts(long id, int order, long modified) {
		ContentValues values = new ContentValues();
		values.put(PasteData.ORDER, order);
		values.put(PasteData.MODIFIED, modified);
		PasteData.update(context, PasteData._ID + " = ? ", new String[]{String.valueOf(id)}, values, false);
	}

	String listed(long categoryId, String order) {
		setting("data_order", order);
		Cursor cur = PasteData.findByCategoryAndFolderId(context, categoryId, 0);
		StringBuilder listed = new StringBuilder();
		for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			listed.append(PasteData.getDataByCur(cur).data);
		}
		cur.close();
		return listed.toString();
	}

	@Test
	public void listOrderFollowsTheSetting() {
		long categoryId = category("A");
		counts(item(categoryId, 0, PasteData.DATA_TYPE_DATA, "b"), 5, 1);
		counts(item(categoryId, 0, PasteData.DATA_TYPE_DATA, "a"), 1, 3);
		counts(item(categoryId, 0, PasteData.DATA_TYPE_DATA, "c"), 3, 2);
		// The rows are b (order 5, modified 1), a (1, 3) and c (3, 2). "created" lists by
		// modified, newest first, giving a c b; "used" lists by count, highest first, giving b c
		// a.
		assertEquals("acb", listed(categoryId, "created"));
		assertEquals("bca", listed(categoryId, "used"));
		assertEquals("abc", listed(categoryId, "alphabetical"));
	}

	@Test
	public void dateFormatReplacesLongTokensBeforeShortOnes() {
		DateFormat formatter = new DateFormat();
		// Each pattern puts a long token beside a shorter one, so replacing the short token first
		// would break the long one. NNN and NN are checked against the full and short day names.
		formatter.setFormat("yyyy/yy MMMM MMM MM-M dd-d NNN NN", DateFormat.LANG_EN);
		String expected = new SimpleDateFormat("yyyy/yy MMMM MMM MM-M dd-d EEEE EEE", Locale.ENGLISH).format(new Date());
		assertEquals(expected, formatter.replace());
	}

	@Test
	public void millisecondTimestampsReadBackWhole() {
		long categoryId = category("A");
		// The value is past the int range, so it reads back equal only if the column is read as a
		// whole long.
		long millis = 1765760000000L;
		counts(item(categoryId, 0, PasteData.DATA_TYPE_DATA, "a"), 0, millis);
		assertEquals(millis, PasteData.findAll(context).get(0).modified);
		ContentValues values = new ContentValues();
		values.put(Category.CREATED, millis);
		Category.update(context, categoryId, values);
		assertEquals(millis, Category.find(context, categoryId).created);
	}

	@Test
	public void japaneseEraIsReiwaAfterApril2019() {
		DateFormat formatter = new DateFormat();
		formatter.setFormat("GGGE年", DateFormat.LANG_JP);
		assertEquals("令和" + (Calendar.getInstance().get(Calendar.YEAR) - 2018) + "年", formatter.replace());
	}
}
