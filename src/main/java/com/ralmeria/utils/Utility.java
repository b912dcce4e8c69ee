/*
 * Static helpers that hide the keyboard, guess whether an on-screen navigation bar is drawn, show
 * modal OK dialogs, compute MD5 hex digests, limit EditText length, log, toast, check email syntax
 * and crop thumbnails. Each method stands alone, with no shared state.
 */
package com.ralmeria.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {
	public static void hideSoftKeyboard(EditText editText) {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/* Check If Has Nav Bar or Not */
	public static boolean hasNavigationBar(Activity activity) {
		// A device with neither a permanent menu key nor a hardware back key is taken to show
		// software navigation, judged only by which keys are present.
		boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		return !hasMenuKey && !hasBackKey;
	}


	/**
	 * Not cancellable: back presses and outside taps do nothing, so only the Okay button closes
	 * it.
	 */
	public static void showDialog(Context activity, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
					}
				});

		final AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Same dialog, but the message is a string resource id.
	 */
	public static void showDialog(Context activity, String title, int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
					}
				});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently under different charsets.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single-digit bytes, so 0x0A gives "a" and becomes "0a", and a successful
                // result is always 32 hex characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, and then callers get an empty string.
        return "";
    }

	public static void setMaxLength(EditText editText, int length) {
		// Replaces any filters already on the EditText with this single length filter.
		InputFilter filterArray[] = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(length);
		editText.setFilters(filterArray);
	}

	public static void ShowLog(String message, Context context) {
		// The context's toString() becomes the log tag.
		Log.i(context.toString(), message);
	}

	public static void ShowToast(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLog(String value) {
		String TAG = "Utility";
		Log.i(TAG, "VALUE:" + value);
	}

	public static boolean checkEmail(String email) {

		if (email == null)
			return false;

		Pattern pattern = Pattern
				.compile("^([a-zA-Z0-9_.\\-\\\\+])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");
		Matcher matcher = pattern.matcher(email);

		return matcher.matches() ? true : false;

	}

	public static Bitmap extractThumbnail(Bitmap importedBitmap, int width,
										  int height) {
		Bitmap resultBitmap = null;
		try {
			// Scales and centre-crops to exactly width by height; on OutOfMemoryError the original
			// bitmap is returned unchanged instead.
			resultBitmap = ThumbnailUtils.extractThumbnail(importedBitmap,
					width, height);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			resultBitmap = importedBitmap;
		}
		return resultBitmap;
	}
}
