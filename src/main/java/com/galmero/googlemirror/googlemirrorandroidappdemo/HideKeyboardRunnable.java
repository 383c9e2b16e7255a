package com.galmero.googlemirror.googlemirrorandroidappdemo;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Ends the edit of the receiver's name: hides the keyboard, leaves the field and renames the
 * receiver to the field's text.
 */
final class HideKeyboardRunnable implements Runnable
{
	private MainActivity activity;
	private EditText titleView;

	HideKeyboardRunnable(MainActivity mainActivity, EditText titleField)
	{
		activity = mainActivity;
		titleView = titleField;
	}

	@Override
	public final void run()
	{
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
		titleView.clearFocus();
		activity.sdk.ChangeServerName(titleView.getText().toString());
	}
}
