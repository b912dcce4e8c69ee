/*
 * Shows a photo-source chooser built from the dlg_upload_dog_profile layout with camera, gallery
 * and Facebook buttons; each tap calls the matching listener method and then closes the dialog.
 * The Facebook button works only when the current user has a Facebook id.
 */
package com.ralmeria.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralmeria.R;
import com.ralmeria.model.User;

public class UploadPhotoDialogHelper {

	public static interface UploadPhotoItemSelectedListener {
		public void onFacebookSelected();

		public void onCameraSelected();

		public void onGallerySelected();
	}

	private Context context;
	private UploadPhotoItemSelectedListener photoItemSelectedListener;

	public UploadPhotoDialogHelper(Context context, UploadPhotoItemSelectedListener photoItemSelectedListener) {
		super();

		this.context = context;
		this.photoItemSelectedListener = photoItemSelectedListener;
	}

	/**
	 * msgResId is a string resource shown as the message. The dialog is shown before its buttons
	 * are wired, and the listeners are then set on the same inflated views it displays.
	 */
	public void show(int msgResId) {
		final View layout = View.inflate(context, R.layout.dlg_upload_dog_profile, null);
		FontUtils.getInstance().overrideFonts(layout, Fonts.LIGHT);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		((TextView) layout.findViewById(R.id.message_text_view)).setText(msgResId);
		final AlertDialog dialog = builder.show();

		layout.findViewById(R.id.dogprofile_btn_upload_camera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoItemSelectedListener.onCameraSelected();
				dialog.dismiss();
			}
		});

		layout.findViewById(R.id.dogprofile_btn_upload_library).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoItemSelectedListener.onGallerySelected();
				dialog.dismiss();
			}
		});

		User parseUser =new User(context);
		System.out.print(parseUser);
		
		// A null, empty or whitespace-only id disables the button and halves its opacity; a
		// disabled view receives no clicks, so the listener below fires only when the button is
		// enabled.
		boolean enable = parseUser.facebookId != null && parseUser.facebookId.trim().length() > 0;
		View fb = layout.findViewById(R.id.dogprofile_btn_upload_facebook);
		fb.setEnabled(enable);
		fb.setAlpha(enable ? 1.0f : 0.5f);
		fb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoItemSelectedListener.onFacebookSelected();
				dialog.dismiss();
			}
		});
	}
}
