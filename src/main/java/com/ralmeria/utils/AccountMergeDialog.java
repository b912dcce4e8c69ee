/*
 * Prompts for the password of an email that is already registered and reports the user's choice
 * through MergeListener. The Merge button passes the original email and the trimmed password to
 * onMerge, and Cancel calls onCancel.
 */
package com.ralmeria.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.ralmeria.R;

public class AccountMergeDialog {


	public interface MergeListener {
		void onCancel();

		void onMerge(String email, String password);
	}


	public static void show(final Activity activity, final String email, final MergeListener listener) {

		// getDimension yields pixels as a float; the cast truncates it, and the same value pads
		// all four sides of the field.
		final int borderSize = (int) activity.getResources().getDimension(R.dimen.padding_large);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Merge Accounts");
		builder.setMessage("Looks like email " + email + " has already been taken, please enter password below to merge accounts. After merging accounts either options can be used to login.");

		final EditText editText = new EditText(activity);
		editText.setPadding(borderSize, borderSize, borderSize, borderSize);
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setHint("Password");
		editText.setText(null);
		// The password variation masks input only when combined with the text class, so both flags
		// are set.
		editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		builder.setView(editText);
		builder.setPositiveButton("Merge", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String password = editText.getText().toString().trim();
				// Whitespace-only input such as three spaces trims to empty, so a toast is shown
				// and onMerge is not called.
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(activity, R.string.Password_is_empty, Toast.LENGTH_SHORT).show();
					return;
				} else {
					dialog.dismiss();
					if (listener != null)
						listener.onMerge(email, password);
				}
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A null listener is allowed; the button then only dismisses the dialog.
				if (listener != null)
					listener.onCancel();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

}
