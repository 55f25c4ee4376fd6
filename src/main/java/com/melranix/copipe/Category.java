/*
 * Stores categories through the app's content provider at the category URI and keeps their display
 * order in the sort_order column. Reads turn cursor rows into Category objects by column position.
 * insert, update, delete and the move helpers write back through the same provider, and delete
 * also removes the category's paste data rows. Import and Export convert one category and its
 * PasteData rows to and from UTF-8 text: a name line, then one item per line, multi-line items
 * between "<<<" and ">>>" lines, and folder lines prefixed with \d:. The static
 * long_process_cancel flag lets other code stop a running Import between lines.
 */
package com.melranix.copipe;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;

public class Category {

	//フィールド名
	public static String TABLE_NAME ="categories";
	public static String _ID ="_id";
	public static String NAME ="name";
	public static String ORDER ="sort_order";
	public static String LOCK ="lock";
	public static String CREATED ="created";
	public static String MODIFIED ="modified";

	public static int LOCK_OFF = 0;
	public static int LOCK_ON = 1;

	//フィールド
	public long _id;
	public String name;
	public int order;
	public int lock;
	public long created;
	public long modified;

	//フィールドリスト
	public static ArrayList<String> FIELD = new ArrayList<String>(Arrays.asList(_ID, NAME,ORDER,LOCK,CREATED,MODIFIED));

	/**
	 * Import resets this on entry and checks it before each line; setting it true makes Import
	 * return early with the category built so far.
	 */
	public static boolean long_process_cancel = false;
	
	/**
	 * カテゴリーを全件取得
	 * @param context
	 * @return
	 */
	public static ArrayList<Category> findAll(Context context){
		ArrayList<Category> ret = new ArrayList<Category>();
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse("content://com.melranix.copipe.provider/category");
		// Rows come back sorted by sort_order ascending, the display order; an empty table yields
		// an empty list.
		Cursor cur = resolver.query(uri, null, null, null, ORDER + " asc ");
		cur.moveToFirst();
		for(int i=0;i<cur.getCount();i++){
			ret.add(getCategoryByCur(cur));
			cur.moveToNext();
		}
		cur.deactivate();
		cur.close();
		return ret;
	}

	/**
	 * カテゴリーを取得
	 * @param context
	 * @return
	 */
	public static Category find(Context context, long category_id){
		Category ret = null;
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse("content://com.melranix.copipe.provider/category");
		Cursor cur = resolver.query(uri, null, _ID + " = ?", new String[]{Long.toString(category_id)}, ORDER + " asc ");
		// Returns null when no row has this id.
		if(cur.getCount() > 0){
			cur.moveToFirst();
			ret = getCategoryByCur(cur);
		}
		cur.deactivate();
		cur.close();
		return ret;
	}

	/**
	 * カーソルよりデータを取得
	 * @param cur
	 * @return
	 */
	private static Category getCategoryByCur(Cursor cur){
		// Reads the cursor's current row only; callers position the cursor first and close it
		// themselves.
		Category category = new Category();
		category._id = cur.getLong(FIELD.lastIndexOf(_ID));
		category.name = cur.getString(FIELD.lastIndexOf(NAME));
		category.order = cur.getInt(FIELD.lastIndexOf(ORDER));
		category.lock = cur.getInt(FIELD.lastIndexOf(LOCK));
		category.created = cur.getLong(FIELD.lastIndexOf(CREATED));
		category.modified = cur.getLong(FIELD.lastIndexOf(MODIFIED));
		return category;
	}

	/**
	 * インサートする
	 * @param context
	 * @param category
	 */
	public static long insert(Context context, Category category) {
		Uri uri = Uri.parse("content://com.melranix.copipe.provider/category");
		ContentValues values = new ContentValues();
		values.put(NAME, category.name);
		values.put(ORDER, category.order);
		Uri singleuri = context.getContentResolver().insert(uri, values);
		// The URI returned by the provider ends with the new row id, which becomes the return
		// value.
		Long category_id = Long.valueOf(singleuri.getLastPathSegment());
		
		//インサートし一番末尾に配置
		Cursor cur = context.getContentResolver().query(uri, null, null, null, ORDER + " desc ");
		// The first row of the descending query holds the highest sort_order, counting the row
		// just inserted, so the new category goes one past it; e.g. existing orders 1, 2, 3 and an
		// inserted order of 0 give 4.
		cur.moveToFirst();
		long order = cur.getLong(FIELD.lastIndexOf(ORDER)) + 1;
		cur.deactivate();
		cur.close();
		values = new ContentValues();
		values.put(ORDER, order);
		update(context, category_id, values);
		return category_id;
	}

	/**
	 * 更新
	 * @param context
	 * @param category_id
	 * @param values
	 */
	public static void update(Context context, long category_id, ContentValues values) {
		Uri uri = Uri.parse("content://com.melranix.copipe.provider/category");
		// Writes only the given columns to the row with this id; insert and move use it for
		// sort_order changes.
		context.getContentResolver().update(uri, values, _ID + " = ? ", new String[]{String.valueOf(category_id)});
	}

	/**
	 * 削除
	 * @param context
	 * @param category_id
	 */
	public static void delete(Context context, long category_id){
		Uri uri = Uri.parse("content://com.melranix.copipe.provider/pastedata");
		// The category's paste data rows are removed before the category row itself.
		context.getContentResolver().delete(uri, PasteData.CATEGORY_ID + " = ? ", new String[]{String.valueOf(category_id)});
		uri = Uri.parse("content://com.melranix.copipe.provider/category");
		context.getContentResolver().delete(uri, _ID + " = ? ", new String[]{String.valueOf(category_id)});
	}
	
	/**
	 * カテゴリー順変更（上）
	 * @param context
	 * @param category_id
	 */
	public static void movePrevious(Context context, long category_id){
		// Sorting descending makes the row after the target the one just above it, so swapping
		// with it moves the target up.
		move(context, category_id, " desc ");
	}
	
	/**
	 * カテゴリー順変更（下）
	 * @param context
	 * @param category_id
	 */
	public static void moveNext(Context context, long category_id){
		// Sorting ascending makes the row after the target the one just below it, so swapping with
		// it moves the target down.
		move(context, category_id, " asc ");
	}
	
	/**
	 * カテゴリー順変更（共通処理）
	 * @param context
	 * @param category_id
	 * @param option
	 */
	public static void move(Context context, long category_id, String option){
		Uri uri = Uri.parse("content://com.melranix.copipe.provider/category");
		Cursor cur = context.getContentResolver().query(uri, null, null, null, ORDER + option);
		// With fewer than two rows there is nothing to swap.
		if(cur.getCount() > 1){
			cur.moveToFirst();
			// Stops at the last row, so a category already at the end of this ordering keeps its
			// place, and an id not in the table changes nothing.
			while(!cur.isLast()){
				if(category_id == cur.getLong(FIELD.lastIndexOf(_ID))){
					long nowOrder = cur.getLong(FIELD.lastIndexOf(ORDER));
					if(cur.moveToNext()){
						// Swaps the two sort_order values: with A at 1 and B at 2, moveNext(A)
						// leaves A at 2 and B at 1.
						long changeOrder = cur.getLong(FIELD.lastIndexOf(ORDER));
						long changeId = cur.getLong(FIELD.lastIndexOf(_ID));
						ContentValues change = new ContentValues();
						// The two updates are sent between inserts on the provider's begin and
						// commit URIs.
						context.getContentResolver().insert(Uri.parse("content://com.melranix.copipe.provider/begin"), null);
						change.put(ORDER, changeOrder);
						update(context, category_id, change);
						// put replaces the ORDER value set above, so the same object carries the
						// second order.
						change.put(ORDER, nowOrder);
						update(context, changeId, change);
						context.getContentResolver().insert(Uri.parse("content://com.melranix.copipe.provider/commit"), null);
					}
					break;
				}
				cur.moveToNext();
			}
		}
		cur.deactivate();
		cur.close();
	}
	/**
	 * Turns one item into Export's line format, ending every line with CRLF. Text holding a
	 * newline, a "<<<" or ">>>" marker, or the literal \d: prefix is wrapped in a block so Import
	 * reads it back as one data item; e.g. "a\nb" becomes the four lines "<<<", "a", "b", ">>>",
	 * while "abc" stays the single line "abc".
	 */
	public static String formatData(String str){
		String ret = "";
		if(str.lastIndexOf("\n") >= 0 || str.lastIndexOf("<<<") >= 0 || str.lastIndexOf(">>>") >= 0 || str.lastIndexOf("\\d:") >= 0){
			ret += "<<<" + "\r\n"; 
			ret += str.replaceAll("\\n", "\r\n") + "\r\n";
			ret += ">>>" + "\r\n";
		}else{
			ret += str + "\r\n";
		}
		return ret;
	}
	
	/**
	 * インポート
	 * @param context
	 * @param is
	 */
	public static long Import(Context context, InputStream is) {
		// Returns the new category id, or 0 when the reader can't be created or any exception
		// occurs while importing; the category and items inserted before a failure stay in the
		// provider.
		long_process_cancel = false;
		//ファイル読み込み
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		} catch (Exception e) {
			return 0;
		}
		try{
			//インポートファイルのカテゴリー名インサート
			String category_name = reader.readLine();
			Category category = new Category();
			category.name = category_name;
			long category_id = Category.insert(context, category);
			
			//インポートファイルの読み込み開始
			String writeData = "";
			boolean contextflg = false;
			boolean is_folder = false;
			// Parent for following items: 0 until a \d: folder line is read, then that folder's id
			// until the next folder line.
			long folder_id = 0;
			
			//１行読み込み
			String oneLine;
			// readLine strips the line ending, so the CRLF lines written by Export read back as
			// plain text.
			while((oneLine = reader.readLine()) != null){
				//キャンセル
				if(long_process_cancel){
					return category_id;
				}
				//コンテキストフラグがONの場合
				if(contextflg){
					if(!oneLine.equals(">>>")){
						// Block lines are rejoined with the platform line separator; at ">>>" one
						// trailing character is cut, which drops the last separator when it is a
						// single character such as \n.
						writeData += oneLine + System.getProperty("line.separator");
					}else{
						contextflg = false;
						if(writeData.length() > 0){
							writeData = writeData.substring(0, writeData.length() - 1);
						}
						if(writeData.length() >= 3 && writeData.substring(0,3).equals("\\d:") && !is_folder){
							//フォルダを保存
							String insertData = writeData.substring(3);
							PasteData data = new PasteData();
							data.category_id = category_id;
							data.data = insertData;
							data.data_type = PasteData.DATA_TYPE_DIRECTORY;
							data.parent_id = 0;
							folder_id = PasteData.insert(context, data);
							is_folder = false;
							writeData = "";
						}else{
							//コンテキストデータを保存
							PasteData data = new PasteData();
							data.category_id = category_id;
							data.data = writeData;
							data.data_type = PasteData.DATA_TYPE_DATA;
							data.parent_id = folder_id;
							PasteData.insert(context, data);
							is_folder = false;
							writeData = "";
						}
					}
				}else{
					//ブロック開始判定
					if(oneLine.equals("<<<")){
						// A "<<<" line opens a block; the lines up to ">>>" are kept together as
						// one item.
						contextflg = true;
						is_folder = true;
					}else{
						// Outside a block, a line starting with \d: creates a top-level folder
						// (parent 0) named by the rest of the line; any other line is one data
						// item under the current folder_id.
						writeData = oneLine;
						//\\d: で始まる行はフォルダ
						if(writeData.length() >= 3 && writeData.substring(0,3).equals("\\d:") && !is_folder){
							//フォルダを保存
							writeData = writeData.substring(3);
							PasteData data = new PasteData();
							data.category_id = category_id;
							data.data = writeData;
							data.data_type = PasteData.DATA_TYPE_DIRECTORY;
							data.parent_id = 0;
							folder_id = PasteData.insert(context, data);
							is_folder = false;
							writeData = "";
						}else{
							//通常データを保存
							PasteData data = new PasteData();
							data.category_id = category_id;
							data.data = writeData;
							data.data_type = PasteData.DATA_TYPE_DATA;
							data.parent_id = folder_id;
							PasteData.insert(context, data);
							writeData = "";
						}
					}
				}
			}
			return category_id;
		}catch(Exception e){
			return 0;
		}
	}

	/**
	 * エクスポート
	 * @param context
	 * @param category_id
	 */
	public static void Export(Context context, long category_id) {
		//SDカードチェック
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// Without mounted external storage nothing is written and only a toast is shown.
			Toast.makeText(context, "Need SD-CARD.", Toast.LENGTH_SHORT).show();
			return ;
		}

		//情報取得
		Category category = Category.find(context, category_id);
		String file_name = category.name;
		// The file name is the first 10 characters of the category name plus .txt, so "Shopping
		// list" gives "Shopping l.txt"; categories whose names share those characters write to the
		// same file.
		if(file_name.length() > 10){
			file_name = file_name.substring(0, 10);
		}
		file_name += ".txt";
		if(category != null){
			
			File file;
			FileOutputStream out = null;
			BufferedWriter writer = null;
			try {
				//ファイルを絶対パスで出力
				File per_sd = new File(Environment.getExternalStorageDirectory(),"com.melranix.copipe");
				File sd = new File(per_sd,"export");
				sd.mkdirs();
				file = new File(sd, file_name);
				out = new FileOutputStream(file);
				writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
				writer.write(category.name + "\r\n");
			} catch (Exception e) {
				Toast.makeText(context, "Can't write SD-CARD.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Top-level rows (folder id 0) are walked twice: first writing items that are not
			// folders, then each folder as a \d: line followed by its children. Root items must
			// come before the first folder line because Import attaches every item after a folder
			// line to that folder.
			Cursor datas = PasteData.findByCategoryAndFolderId(context, category_id, 0);
			Cursor _datas = null;
			try {
				//フォルダ以外先に出力
				datas.moveToFirst();
				while(!datas.isAfterLast()){
					PasteData data = PasteData.getDataByCur(datas);
					if(data.data_type != PasteData.DATA_TYPE_DIRECTORY){
						writer.write(formatData(data.data));
					}
					datas.moveToNext();
				}
				//フォルダ出力
				datas.moveToFirst();
				while(!datas.isAfterLast()){
					PasteData data = PasteData.getDataByCur(datas);
					if(data.data_type == PasteData.DATA_TYPE_DIRECTORY){
						writer.write("\\d:" + data.data + "\r\n");
						// Children are written with formatData whatever their type, so only one
						// folder level is exported.
						_datas = PasteData.findByCategoryAndFolderId(context, category_id, data._id);
						_datas.moveToFirst();
						while(!_datas.isAfterLast()){
							PasteData _data = PasteData.getDataByCur(_datas);
							writer.write(formatData(_data.data));
							_datas.moveToNext();
						}
						_datas.deactivate();
						_datas.close();
					}
					datas.moveToNext();
				}
				datas.deactivate();
				datas.close();
				writer.close();
			} catch (IOException e) {
				// On a write error the writer and any open cursors are closed before the error
				// toast.
				try {
					writer.close();
				} catch (IOException e2) {
				}
				if(datas != null && !datas.isClosed()){
					datas.deactivate();
					datas.close();
				}
				if(_datas != null && !_datas.isClosed()){
					_datas.deactivate();
					_datas.close();
				}
				Toast.makeText(context, "Error. can't export.", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(context, "Save " + file.getPath(), Toast.LENGTH_LONG).show();
		}
	}

}
