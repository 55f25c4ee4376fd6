/*
 * A KeyboardView that can be given a target view through setView, while long presses are passed
 * straight to the base class unchanged.
 */
package com.melranix.copipe;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.View;

public class PasswordKeyboardView extends KeyboardView {

	View	sendView;

	public PasswordKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setView(View v){this.sendView = v;}

	@Override
		protected boolean onLongPress(Keyboard.Key popupKey) {
		return super.onLongPress(popupKey);
	}
}
