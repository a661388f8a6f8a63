/*
 * Static helpers for the screens: checks on typed text, hiding the soft keyboard, and a one-button
 * information dialog that both overloads end up building.
 */
package fr.ralrilix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class Utils {

	public static boolean isValidEmail(CharSequence email) {
		// Null or empty text fails before the pattern is tried; otherwise the whole text, not just
		// a part of it, must match Android's e-mail pattern.
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * True when one of the fields shows no text.
	 */
	public static boolean hasEmptyField(TextView... fields) {
		// Stops at the first empty field; passing no fields at all gives false.
		for (TextView field : fields) {
			if (TextUtils.isEmpty(field.getText())) {
				return true;
			}
		}
		return false;
	}

	public static void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view's window token picks the window whose input is closed; flag 0 hides it with no
		// extra condition.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showInformationDialog(Activity activity, int messageId) {
		showInformationDialog(activity, activity.getString(messageId));
	}

	public static void showInformationDialog(Activity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.information)
		.setMessage(message)
		.setCancelable(true)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		// Cancelable, so back also closes the dialog; the OK button only dismisses it.
		builder.create().show();
	}
}
