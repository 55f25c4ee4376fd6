/*
 * Handles a file handed over by an intent: it shows the file's size, and on the import button it
 * feeds the file to Category.Import on a worker thread. Category.Import returns the new category
 * id, or 0 on failure. On success the id is stored under Main.KEY_CATEGORY in the default
 * preferences and Main is started. Cancelling the progress dialog only raises the shared
 * Category.long_process_cancel flag.
 */
package com.melranix.copipe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

public class Import extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.import_intent);

		TextView	textFileSize	=	(TextView)this.findViewById(R.id.import_file_size);
		Intent		importIntent	=	this.getIntent();

		// Open or read errors here only leave the size label unfilled.
		try {
			InputStream	sizeStream	=	this.getContentResolver().openInputStream(importIntent.getData());
			// The size comes from available() on a stream that is closed straight away; the import
			// opens a second stream.
			float	fileSize	=	sizeStream.available();
			sizeStream.close();

			// A zero size leaves the label unchanged. Otherwise bytes are divided by 1000 and
			// rounded half up to three places, e.g. 12345 bytes gives 12.345, which is appended to
			// the label's existing text with "KB".
			if (fileSize != 0) {
				fileSize	=	(new BigDecimal(fileSize / 1000.0f)).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
				textFileSize.setText(textFileSize.getText() + String.valueOf(fileSize) + "KB");
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		Button	importButton	=	(Button)this.findViewById(R.id.import_intent_id_import);
		importButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				final ProgressDialog	progressDialog	=	new ProgressDialog(Import.this);
				progressDialog.setTitle("Import...");
				progressDialog.setMessage("Please wait...");

				Thread	importThread	=	new Thread(new Runnable() {
					public void run() {
						InputStream is	=	null;

						try {
							// The stream is opened inside the thread, so both opening and reading
							// happen off the UI thread.
							is	=	Import.this.getContentResolver().openInputStream(importIntent.getData());
						} catch (FileNotFoundException e) {
							// Toastは UIスレッドで表示する
							Import.this.runOnUiThread(new Runnable(){
								public void run(){
									Toast.makeText(Import.this.getApplicationContext(), "Error. Can't open file.", Toast.LENGTH_SHORT).show();
								}
							});
							progressDialog.dismiss();
							return;
						}

						// A result of 0 signals failure and is checked below.
						long	categoryId	=	Category.Import(Import.this.getApplicationContext(), is);

						try {
							is.close();
						} catch (IOException e) {
						}

						if (categoryId == 0) {
							Import.this.runOnUiThread(new Runnable(){
								public void run(){
									Toast.makeText(Import.this.getApplicationContext(), "Error. Import failed.", Toast.LENGTH_SHORT).show();
								}
							});
							progressDialog.dismiss();
							return;
						}

						// 取り込んだカテゴリを指定
						SharedPreferences		preference	=	PreferenceManager.getDefaultSharedPreferences(Import.this.getApplicationContext());
						SharedPreferences.Editor	preferenceEditor	=	preference.edit();
						preferenceEditor.putLong(Main.KEY_CATEGORY, categoryId);
						// commit completes the write before Main is started below.
						preferenceEditor.commit();

						// 正常終了
						Intent intent	=	new Intent(Import.this.getApplicationContext(), Main.class);

						// Toast表示
						Handler	handler	=	new Handler(Import.this.getMainLooper());
						// Posted to the main looper because toasts must be shown on the UI thread;
						// the success toast is skipped when the user has cancelled.
						handler.post(new Runnable(){
							public void run(){
								if (!Category.long_process_cancel) {
									Toast.makeText(Import.this.getApplicationContext(), "Import success.", Toast.LENGTH_SHORT).show();
								}
							}
						});

						Import.this.startActivity(intent);
						Import.this.finish();

						if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
					}
				});

				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Sets the flag read by the success toast above; the worker thread is not
						// stopped here.
						Category.long_process_cancel	=	true;
						Toast.makeText(Import.this.getApplicationContext(), "Cancel !", Toast.LENGTH_SHORT).show();
					}
				});

				// プログレスダイアログ表示
				progressDialog.show();

				// The dialog is shown before the thread starts, so the thread's dismiss calls find
				// it already showing.
				importThread.start();
			}
		});

		Button	cancel	=	(Button)this.findViewById(R.id.import_intent_id_cancel);
		cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Import.this.finish();
			}
		});

	}

	@Override
		public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
}
