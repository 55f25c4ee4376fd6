/*
 * Asks for the saved password and reports the outcome as the activity result: RESULT_OK when the
 * typed text matches, RESULT_CANCELED on cancel. Both the Enter key and the OK button run check.
 */
package com.melranix.copipe;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class PasswordLock extends Activity {

  String	mPassword	=	"";

  @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.passcode);

      EditText	password	=	(EditText)findViewById(R.id_passcode.password);
      password.setOnKeyListener(new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          boolean	ret	=	false;

          // Enter is consumed so it is not also typed into the field; all other keys pass through.
          if (KeyEvent.KEYCODE_ENTER == keyCode) {
            PasswordLock.this.check();
            ret	=	true;
          }

          return ret;
        }
      });

      Button	ok		=	(Button)findViewById(R.id_passcode.ok_button);
      ok.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v) {
            PasswordLock.this.check();
        }
      });

      Button	cancel	=	(Button)findViewById(R.id_passcode.cancel_button);
      cancel.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v) {
          PasswordLock.this.setResult(RESULT_CANCELED);
          PasswordLock.this.finish();
        }
      });
    }

  /**
   * Reads and decodes the stored "password" preference on every attempt, so a password changed in
   * settings takes effect at once.
   */
  private void check() {
    SharedPreferences	pref	=	PreferenceManager.getDefaultSharedPreferences(this);

    this.mPassword	=	Password.decode(pref.getString("password", ""));

    EditText	password		=	(EditText)findViewById(R.id_passcode.password);
    String		passwordText	=	password.getText().toString();

    // On a mismatch the screen stays open, the result is set to RESULT_CANCELED in case the user
    // backs out, and an error message is shown.
    if (passwordText.equals(this.mPassword)) {
      this.setResult(RESULT_OK);
      this.finish();
    } else {
      this.setResult(RESULT_CANCELED);
      TextView	text	=	(TextView)findViewById(R.id_passcode.message);
      text.setText(R.string.setting_password_error);
    }
  }
}
