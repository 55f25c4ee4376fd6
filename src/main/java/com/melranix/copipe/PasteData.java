/*
 * Models a row of the paste_data table and wraps the queries, inserts, updates and deletes made
 * through the app's content provider. A row is either an entry or a folder (DATA_TYPE_DIRECTORY),
 * and rows are linked by parent_id; a parent_id of 0 selects the category's top level. Readers
 * turn cursor rows into objects with getDataByCur, and list order comes from a preference via
 * getOrder.
 */
package com.melranix.copipe;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;

public class PasteData {
	public static String		TABLE_NAME			=	"paste_data";
	public static String		_ID					=	"_id";
	public static String		CATEGORY_ID			=	"category_id";
	public static String		PARENT_ID			=	"parent_id";
	public static String		DATA_TYPE			=	"data_type";
	public static String		DATA				=	"data";
	public static String		ORDER				=	"sort_order";
	public static String		CREATED				=	"created";
	public static String		MODIFIED			=	"modified";

	/**
	 * getDataByCur reads each column at its index in this list, so queries (all made with a null
	 * projection) must return the columns in exactly this order.
	 */
	public static ArrayList<String>	FIELD	=	new ArrayList<String>(Arrays.asList
												  (_ID,
												   CATEGORY_ID,
												   PARENT_ID,
												   DATA_TYPE,
												   DATA,
												   ORDER,
												   CREATED,
												   MODIFIED
												  ));

	public long			_id;
	public long			category_id;
	public long			parent_id;
	public int			data_type;
	public String		data;
	public int			order;
	public long			created;
	public long			modified;

	/**
	 * Values stored in the data_type column; Edit maps spinner positions to 1, 3 and 4.
	 */
	public static int	DATA_TYPE_DATA			=	1;
	public static int	DATA_TYPE_DIRECTORY		=	2;
	public static int	DATA_TYPE_DATE_EN		=	3;
	public static int	DATA_TYPE_DATE_JP		=	4;

	// 取得
	public static ArrayList<PasteData>	findAll(Context context) {

		ArrayList<PasteData>	ret		=	new ArrayList<PasteData>();
		ContentResolver			cr		=	context.getContentResolver();
		Uri						uri		=	Uri.parse("content://com.melranix.copipe.provider/pastedata");
		Cursor					cur		=	cr.query(uri, null, null, null, null);

		// Rows are read by count, so an empty result adds nothing.
		cur.moveToFirst();

		for (int i = 0; i < cur.getCount(); i++) {
			PasteData		pastedata	=	getDataByCur(cur);

			ret.add(pastedata);
			cur.moveToNext();
		}

		cur.deactivate();
		cur.close();

		return ret;
	}

	public static String	getOrder(Context context){
		SharedPreferences	pref		=	PreferenceManager.getDefaultSharedPreferences(context);
		// Maps the "data_order" preference to an ORDER BY clause. The default and any unknown
		// value sort by newest modified first, "used" sorts by sort_order descending, and
		// "alphabetical" sorts by data ascending.
		String				orderText	=	pref.getString("data_order", PasteData.CREATED);

		if (orderText == null || orderText.equals(PasteData.CREATED)) {
			orderText						=	PasteData.MODIFIED + "  desc ";
		} else if(orderText.equals("used")) {
			orderText						=	PasteData.ORDER + " desc ";
		} else if(orderText.equals("alphabetical")) {
			orderText						=	PasteData.DATA + " asc ";
		} else {
			orderText						=	PasteData.MODIFIED + "  desc ";
		}

		return orderText;
	}

	public static Cursor	findByCategoryAndFolderId(Context context, long category_id, long parent_id) {

		Cursor		cur;
		String		orderText	=	PasteData.getOrder(context);

		ContentResolver	cr		=	context.getContentResolver();

		// Inside a folder, only that folder's rows in the category are returned.
		if (parent_id != 0) {
			Uri		uri		=	Uri.parse("content://com.melranix.copipe.provider/pastedata");

			cur				=	cr.query(
										 uri,
										 null,
										 CATEGORY_ID + " = ? AND " + PARENT_ID + " = ? ",
										 new String []{String.valueOf(category_id),String.valueOf(parent_id)},
										 orderText
										 );

		} else {
			// At the top level the "all" URI is used with no selection of its own; the provider
			// receives the category id and the directory type twice as arguments.
			Uri		uri		=	Uri.parse("content://com.melranix.copipe.provider/pastedata/all");

			cur				=	cr.query(
										 uri,
										 null,
										 null,
										 new String []{
											 String.valueOf(category_id),
											 String.valueOf(PasteData.DATA_TYPE_DIRECTORY),
											 String.valueOf(category_id),
											 String.valueOf(PasteData.DATA_TYPE_DIRECTORY)
										 },
										 orderText
										 );

		}


		// The caller owns the returned cursor and must close it.
		return cur;
	}

	public static ArrayList<PasteData>	findByCategoryIdOnlyFolder(Context context, long category_id) {

		String					orderText	=	PasteData.getOrder(context);
		ArrayList<PasteData>	ret			=	new ArrayList<PasteData>();

		ContentResolver	cr		=	context.getContentResolver();
		Uri				uri		=	Uri.parse("content://com.melranix.copipe.provider/pastedata");
		Cursor			cur		=	cr.query(
											 uri,
											 null,
											 CATEGORY_ID + " = ? AND " + DATA_TYPE + " = ? ",
											 new String []{String.valueOf(category_id), String.valueOf(PasteData.DATA_TYPE_DIRECTORY)},
											 orderText
											 );

		cur.moveToFirst();

		// Loops until isAfterLast, so an empty cursor yields an empty list.
		for (; !cur.isAfterLast(); cur.moveToNext()) {
			PasteData	folder	=	getDataByCur(cur);
			ret.add(folder);
		}

		cur.deactivate();
		cur.close();

		return ret;
	}

	// データ取得
	public static PasteData	getDataByCur(Cursor cur) {

		PasteData	pastedata	=	new PasteData();

		// lastIndexOf gives the name's position in FIELD, which serves as the cursor column index;
		// e.g. DATA is at 4.
		pastedata._id			=	cur.getLong(FIELD.lastIndexOf(_ID));
		pastedata.category_id	=	cur.getLong(FIELD.lastIndexOf(CATEGORY_ID));
		pastedata.parent_id		=	cur.getLong(FIELD.lastIndexOf(PARENT_ID));
		pastedata.data_type		=	cur.getInt(FIELD.lastIndexOf(DATA_TYPE));
		pastedata.data			=	cur.getString(FIELD.lastIndexOf(DATA));
		pastedata.order			=	cur.getInt(FIELD.lastIndexOf(ORDER));
		pastedata.created		=	cur.getLong(FIELD.lastIndexOf(CREATED));
		pastedata.modified		=	cur.getLong(FIELD.lastIndexOf(MODIFIED));

		return	pastedata;
	}

	// 新規登録
	public static long	insert(Context context, PasteData pasteData) {

		Uri				uri		=	Uri.parse("content://com.melranix.copipe.provider/pastedata");
		ContentValues	cv	=	new ContentValues();

		cv.put(CATEGORY_ID,		pasteData.category_id);
		cv.put(PARENT_ID,		pasteData.parent_id);
		cv.put(DATA_TYPE,		pasteData.data_type);
		cv.put(DATA,			pasteData.data);
		cv.put(ORDER,			pasteData.order);

		Uri		response	=	context.getContentResolver().insert(uri, cv);

		// The URI returned by the provider ends with the new row id, which is parsed as the
		// result.
		return Long.valueOf(response.getLastPathSegment());
	}

	// 更新
	public static void	update(Context context, long id, ContentValues cv) {
		Uri				uri		=	Uri.parse("content://com.melranix.copipe.provider/pastedata");

		// modified is stamped on every single-row update, which also moves the row to the top
		// under the default order.
		cv.put(MODIFIED,		System.currentTimeMillis());
		context.getContentResolver().update(uri, cv, _ID + " = ? ", new String[]{String.valueOf(id)});
	}

	public static void	update(Context context, String condition, String []params, ContentValues cv, boolean isModifyUpdate) {
		Uri				uri		=	Uri.parse("content://com.melranix.copipe.provider/pastedata");
		// In this bulk variant the caller supplies the where clause and its arguments, and decides
		// whether modified is stamped.
		if (isModifyUpdate) {
			cv.put(MODIFIED,		System.currentTimeMillis());
		}
		context.getContentResolver().update(uri, cv, condition, params);
	}

	public static void	delete(Context context, long data_id) {
		Uri				uri		=	Uri.parse("content://com.melranix.copipe.provider/pastedata");
		// After the row itself, rows whose parent_id equals its id are removed, which reaches only
		// a folder's direct children.
		context.getContentResolver().delete(uri, _ID + " = ? ", new String[]{String.valueOf(data_id)});
		context.getContentResolver().delete(uri, PARENT_ID + " = ? ", new String[]{String.valueOf(data_id)});
	}
}
