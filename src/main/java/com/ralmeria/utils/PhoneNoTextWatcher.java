/*
 * Reformats a phone-number field as the user types into at most ten digits punctuated like
 * (555)123-4567, and remembers the length it wrote so it can ignore its own rewrite.
 */
package com.ralmeria.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

public class PhoneNoTextWatcher implements TextWatcher {

	int prevLen = 0;

	@Override
	public void afterTextChanged(Editable et) {

		// Clearing and appending below fires this callback again with a length equal to prevLen,
		// so that call returns here instead of looping.
		if (prevLen == et.length() || et.length() == 0)
			return;

		String number = getOnlyNumber(et);
		Log.d("PhoneNoTextWatcher", "number=" + number);
		// For example, the digits 5551234 become (555)123-4, while three or fewer digits stay
		// bare.
		if (number.length() > 6) {
			number = "(" + number.substring(0, 3) + ")" + number.substring(3, 6) + "-" + number.substring(6);
		} else if (number.length() > 3) {
			number = "(" + number.substring(0, 3) + ")" + number.substring(3);
		}
		prevLen = number.length();
		et.clear();
		et.append(number);
	}

	private String getOnlyNumber(Editable et) {
		String str = et.toString().replaceAll("[^\\d]", "");

		//MAXIMUM 10 DIGITS
		if (str.length() > 10)
			str = str.substring(0, 10);

		return str;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
							  int count) {

	}

}
