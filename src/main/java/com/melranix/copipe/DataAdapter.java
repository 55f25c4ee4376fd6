/*
 * Shows PasteData rows from a cursor in a list, building each row in getView instead of through
 * newView and bindView, which do nothing. getView moves the cursor to the position, turns that row
 * into a PasteData and fills a recycled or newly inflated layout whose size variant follows
 * Main.fontSize. Folders show their name with a folder icon, date items show their stored pattern
 * rendered for the current time in yellow, and other items show their text.
 */
package com.melranix.copipe;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DataAdapter extends CursorAdapter {

	public long categoryId;
	public long folderId;
	public String folderName;
	ArrayList<PasteData> data;

	public DataAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

	}

	@Override
	public int getCount() {
		Cursor cur = getCursor();
		// A null cursor counts as an empty list.
		return cur == null ? 0 : cur.getCount();
	}

	@Override
	public Object getItem(int position) {
		Cursor cur = getCursor();
		// Moves the shared cursor, so its position follows the last item requested.
		cur.moveToPosition(position);
		return PasteData.getDataByCur(cur);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cursor cur = getCursor();
		cur.moveToPosition(position);
		PasteData data = PasteData.getDataByCur(cur);
		LinearLayout inflate = null;
		if(convertView == null){
			if(Main.fontSize.equals(Main.FONT_SIZE_NORMAL)){
				inflate = (LinearLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.list_at, null);
			}else if(Main.fontSize.equals(Main.FONT_SIZE_SMALL)){
				inflate = (LinearLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.list_at_small, null);
			}
		}else{
			// A recycled row may have shown another type, so every branch below sets both the text
			// colour and the icon.
			inflate = (LinearLayout)convertView;
		}
		//メモリがフォルダの場合
		if(data.data_type == PasteData.DATA_TYPE_DIRECTORY){
			TextView title = (TextView)inflate.findViewById(R.list_at_id.Text_paste_data);
			title.setTextColor(Color.parseColor("#ffffff"));
			title.setText(data.data);
			ImageView folderImage = (ImageView)inflate.findViewById(R.list_at_id.Icon_folder);
			folderImage.setImageResource(R.drawable.folder);
		
		//メモリが日付（日本語の場合）
		}else if(data.data_type == PasteData.DATA_TYPE_DATE_JP){
			TextView title = (TextView)inflate.findViewById(R.list_at_id.Text_paste_data);
			title.setTextColor(Color.parseColor("#ffff66"));
			// data.data holds a date pattern, rendered with the current time each time the row is
			// drawn.
			DateFormat formatter = new DateFormat();
			formatter.setFormat(data.data, DateFormat.LANG_JP);
			title.setText(formatter.replace());
			ImageView folderImage = (ImageView)inflate.findViewById(R.list_at_id.Icon_folder);
			// Clears any folder icon left on a recycled row.
			folderImage.setImageBitmap(null);
			
		//メモリが日付（英語の場合）
		}else if(data.data_type == PasteData.DATA_TYPE_DATE_EN){
			TextView title = (TextView)inflate.findViewById(R.list_at_id.Text_paste_data);
			title.setTextColor(Color.parseColor("#ffff66"));
			DateFormat formatter = new DateFormat();
			formatter.setFormat(data.data, DateFormat.LANG_EN);
			title.setText(formatter.replace());
			ImageView folderImage = (ImageView)inflate.findViewById(R.list_at_id.Icon_folder);
			folderImage.setImageBitmap(null);
			
		}else{
			TextView title = (TextView)inflate.findViewById(R.list_at_id.Text_paste_data);
			title.setTextColor(Color.parseColor("#ffffff"));
			title.setText(data.data);
			ImageView folderImage = (ImageView)inflate.findViewById(R.list_at_id.Icon_folder);
			folderImage.setImageBitmap(null);
		}
		return inflate;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

}
