/*
 * Turns an ImageView into a toggle switch paired with a label: tapping the image flips the state,
 * swaps between the two drawables and notifies the listener, unless disableFirstCheckedChange has
 * suppressed the next notification.
 */
package com.ralmeria.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeria.R;

public class SwitchHandler {
	private TextView textView;
	private ImageView imageView;
	private boolean checked;
	private int resIdNormal = R.drawable.switch_ios_no, resIdChecked = R.drawable.switch_ios_yes;
	private OnCheckedChangeListener onCheckedChangeListener;
	private boolean allowCheckedChangeCallback = true;

	public SwitchHandler(TextView textView, ImageView imageView, OnCheckedChangeListener onCheckedChangeListener) {
		this.textView = textView;
		this.imageView = imageView;
		this.onCheckedChangeListener = onCheckedChangeListener;
		NFontLoader.setSofiaRegularTypeface(this.textView);

		this.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setChecked(!checked);
			}
		});
	}

	public SwitchHandler setImageResource(int normalResId, int checkedResId) {
		this.resIdNormal = normalResId;
		this.resIdChecked = checkedResId;
		return this;
	}

	public void setVisibility(int visibility) {
		this.textView.setVisibility(visibility);
		this.imageView.setVisibility(visibility);
	}

	/**
	 * Suppresses the callback for the next setChecked call only, such as an initial state set
	 * during setup; setChecked restores the flag afterwards.
	 */
	public SwitchHandler disableFirstCheckedChange() {
		allowCheckedChangeCallback = false;
		return this;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		// A resource id of zero or less leaves the current image in place for that state.
		if (this.resIdNormal > 0 && !this.checked) {
			this.imageView.setImageResource(resIdNormal);
		}
		if (this.resIdChecked > 0 && this.checked) {
			this.imageView.setImageResource(resIdChecked);
		}

		if (this.onCheckedChangeListener != null && allowCheckedChangeCallback) {
			this.onCheckedChangeListener.onCheckedChange(this.checked);
		}
		// Reset unconditionally so that a suppression covers exactly one setChecked call.
		allowCheckedChangeCallback = true;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setEnabled(boolean enabled) {
		textView.setEnabled(enabled);
		imageView.setEnabled(enabled);
	}

	public interface OnCheckedChangeListener {
		public void onCheckedChange(boolean onOff);
	}
}
