/*
 * Lets the user write or change one paste entry and save it through PasteData. If the launching
 * intent carries an "edit" extra, the OK button updates that row; otherwise it inserts a new one.
 * The format spinner sets the stored data type. For the two date positions, it adds a button that
 * fills the text from a list of sample formats, and a preview label that a shared DateFormat
 * refreshes on every text change. getSpinnerSelection and getType map between spinner positions
 * and PasteData type codes in both directions.
 */
package com.melranix.copipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class Edit extends Activity {

  /**
   * These are compared directly with getSelectedItemPosition, so position 1 means English date and
   * position 2 means Japanese date.
   */
  static	int						SPINNER_NORMAL	=	0;
  static	int						SPINNER_DATE_EN	=	1;
  static	int						SPINNER_DATE_JP	=	2;

  EditText						text;
  Spinner							formatSpinner;
  TextView						preview;
  /**
   * Row id of the entry being edited; it is set only when the intent has an "edit" extra, and only
   * the update path of the OK button reads it.
   */
  long							id;
  /**
   * Type read from the intent, used only to preselect the spinner; the saved type is always
   * recomputed from the current spinner position.
   */
  int								dataType;
  /**
   * Language of the sample formats offered by the format button; it changes when a date type is
   * selected and keeps its last value when the spinner goes back to normal.
   */
  int								formatLang	=	DateFormat.LANG_EN;

  @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.edit);

      LinearLayout	formatLayout	=	(LinearLayout)findViewById(R.edit_id.Layout_format);
      LinearLayout	editLayout		=	(LinearLayout)findViewById(R.edit_id.Layout_edit);

      // The text watcher and the spinner listener share this one formatter. Each use first calls
      // setFormat with the current text and the spinner position (not the PasteData type code),
      // then calls replace to build the preview.
      final DateFormat	formatter	=	new DateFormat();

      this.text				=	(EditText)findViewById(R.edit_id.Edit_text);
      this.formatSpinner		=	(Spinner)findViewById(R.edit_id.Spinner_format);

      this.text.addTextChangedListener(new TextWatcher(){
          // EditTextの文字列が変化する直前の処理
          public void beforeTextChanged(CharSequence s, int start, int count, int after){
          }

          // EditTextの文字列に変化があったときの処理
          public void onTextChanged(CharSequence s, int start, int before, int count){
          }

          // EditTextの文字列が変化した後の処理
          public void afterTextChanged(Editable s){
            // Only the date positions have a preview, rebuilt from the whole text after every
            // edit. preview is created by the spinner listener when a date position is chosen.
            if (Edit.this.formatSpinner.getSelectedItemPosition() != SPINNER_NORMAL) {
              formatter.setFormat(s.toString(), Edit.this.formatSpinner.getSelectedItemPosition());
              Edit.this.preview.setText(formatter.replace());
            }
          }
      });



      this.formatSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){

          // アイテムが選択された時
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id_){
            // This local shadows the dataType field, so the field keeps the value read from the
            // intent.
            int	dataType		=	Edit.this.getType(position);

            // Plain text: both dynamic areas are emptied, removing the format button and the
            // preview.
            if (dataType == PasteData.DATA_TYPE_DATA) {
              editLayout.removeAllViews();
              formatLayout.removeAllViews();
            } else {
              if (PasteData.DATA_TYPE_DATE_EN == dataType) {
                Edit.this.formatLang	=	DateFormat.LANG_EN;
              } else if (PasteData.DATA_TYPE_DATE_JP == dataType){
                Edit.this.formatLang	=	DateFormat.LANG_JP;
              }

              // Both areas are cleared before views are added, so switching between the two date
              // types never leaves a second button or preview behind.
              editLayout.removeAllViews();
              formatLayout.removeAllViews();
              Button	formatButton	=	new Button(Edit.this);
              formatButton.setText(getString(R.string.sample_format));
              formatButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {

                  AlertDialog.Builder	builder	=	new AlertDialog.Builder(Edit.this);

                  builder.setTitle("choice");

                  // The dialog lists display strings for formatLang, but the chosen index picks
                  // from the matching DefineFormats array, so each pair of arrays must list
                  // formats in the same order.
                  builder.setItems(DateFormat.getDispFormats(Edit.this.formatLang), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                      String format	=	"";

                      if (Edit.this.formatLang == DateFormat.LANG_JP) {
                        format	=	DateFormat.DefineFormatsJP()[which];
                      } else {
                        format	=	DateFormat.DefineFormatsEN()[which];
                      }

                      // Replacing the text fires afterTextChanged, which refreshes the preview
                      // with the chosen format.
                      Edit.this.text.setText(format);
                    }
                  });

                  AlertDialog	alert	=	builder.create();
                  alert.show();
                }
              });
              editLayout.addView(formatButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

              // A new preview label replaces the old one on each date selection, and the watcher
              // writes to whichever label is current. It is filled at once so the preview shows
              // before any typing.
              Edit.this.preview	=	new TextView(Edit.this);
              formatter.setFormat(Edit.this.text.getText().toString(), Edit.this.formatSpinner.getSelectedItemPosition());
              Edit.this.preview.setText(formatter.replace());
              formatLayout.addView(Edit.this.preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
          }

          // アイテムが選択されなかった時
          public void onNothingSelected(AdapterView<?> parent){
          }
      });

      Button	cancel	=	(Button)findViewById(R.edit_id.Button_cancel);
      cancel.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v) {
          Edit.this.finish();
        }
      });

      Button	paste	=	(Button)findViewById(R.edit_id.Button_paste);
      paste.setOnClickListener(new View.OnClickListener(){
          public void onClick(View v) {
          // クリップボートからのペースト
          ClipboardManager clipboard = (ClipboardManager)getSystemService(Activity.CLIPBOARD_SERVICE);
          Edit.this.text.setText(clipboard.getText());
          // Moves the cursor to the end of the pasted text.
          Edit.this.text.setSelection(Edit.this.text.length());
        }
      });

      Button	ok	=	(Button)findViewById(R.edit_id.Button_ok);

      // Whether the "edit" key is present decides between update and insert; its value seeds the
      // text box.
      if (this.getIntent().getExtras() != null &&
          this.getIntent().getExtras().containsKey("edit")) {
        String edit	=	this.getIntent().getExtras().getString("edit");
        this.id		=	this.getIntent().getExtras().getLong("id");
        // Defaults to plain data when the caller sends no type.
        this.dataType	=	this.getIntent().getExtras().getInt("data_type", PasteData.DATA_TYPE_DATA);

        this.text.setText(edit);
        // Selecting the stored type's position lets the item listener build the date views for a
        // date entry.
        this.formatSpinner.setSelection(this.getSpinnerSelection(this.dataType));

        ok.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

              // DB更新
              ContentValues	values	=	new ContentValues();
              values.put(PasteData.DATA,			 	Edit.this.text.getText().toString());
              // The type comes from the spinner at save time, so changing the format also changes
              // the stored type.
              values.put(PasteData.DATA_TYPE, 		Edit.this.getType(Edit.this.formatSpinner.getSelectedItemPosition()));
              PasteData.update(Edit.this, Edit.this.id, values);

              Edit.this.finish();
          }
        });
      } else {

        ok.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
              // DB登録
              PasteData	pasteData			=	new PasteData();
              // The new entry goes into the category and folder held in Main's static fields, with
              // sort_order 0; created and modified are not set here.
              pasteData.category_id	=	Main.categoryId;
              pasteData.parent_id		=	Main.folderId;
              pasteData.data			=	Edit.this.text.getText().toString();
              pasteData.order			=	0;
              pasteData.data_type		=	Edit.this.getType(Edit.this.formatSpinner.getSelectedItemPosition());

              PasteData.insert(Edit.this, pasteData);

              Edit.this.finish();
            }
        });
      }
    }

  /**
   * Maps a stored type to a spinner position; unknown types, directory included, fall back to the
   * normal position. Example: DATA_TYPE_DATE_JP (4) gives position 2.
   */
  private int getSpinnerSelection(int type){
    int	ret	=	SPINNER_NORMAL;

    if (type == PasteData.DATA_TYPE_DATA) {
      ret	=	SPINNER_NORMAL;
    } else if (type == PasteData.DATA_TYPE_DATE_EN) {
      ret	=	SPINNER_DATE_EN;
    } else if (type == PasteData.DATA_TYPE_DATE_JP) {
      ret	=	SPINNER_DATE_JP;
    }

    return ret;
  }

  /**
   * Inverse of getSpinnerSelection: position 1 gives DATA_TYPE_DATE_EN (3), and any position
   * outside 0–2 gives DATA_TYPE_DATA.
   */
  private int getType(int selection){
    int	type	=	PasteData.DATA_TYPE_DATA;

    if (selection == SPINNER_NORMAL) {
      type	=	PasteData.DATA_TYPE_DATA;
    } else if (selection == SPINNER_DATE_EN) {
      type	=	PasteData.DATA_TYPE_DATE_EN;
    } else if (selection == SPINNER_DATE_JP) {
      type	=	PasteData.DATA_TYPE_DATE_JP;
    }

    return type;
  }
}
