/*
 * Shows a camera-or-gallery picker built from the shared upload layout and sends each button to
 * one listener callback, closing the dialog first. Each call to show inflates its own layout and
 * builds a new dialog.
 */
package com.ralmeria.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralmeria.R;

/**
 * Asks whether a picture comes from the camera or the gallery. It is UploadPhotoDialogHelper's dialog
 * without the Facebook choice, which its listener has no answer for.
 */
public class ImageSelectorDialog {

    public interface ImageSelectorListener {
        void onCameraSelected();

        void onGallerySelected();
    }

    private Context context;
    private ImageSelectorListener listener;

    public ImageSelectorDialog(Context context, ImageSelectorListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        final View layout = View.inflate(context, R.layout.dlg_upload_dog_profile, null);
        FontUtils.getInstance().overrideFonts(layout, Fonts.LIGHT);
        ((TextView) layout.findViewById(R.id.message_text_view)).setText(R.string.Upload_your_picture);
        layout.findViewById(R.id.dogprofile_btn_upload_facebook).setVisibility(View.GONE);

        // show() returns the dialog so that the button handlers below can dismiss it. Attaching
        // them after it is shown works because taps are handled on the UI thread only after this
        // method returns.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).show();

        layout.findViewById(R.id.dogprofile_btn_upload_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so a listener that opens the camera
                // or another screen leaves no dialog behind.
                dialog.dismiss();
                listener.onCameraSelected();
            }
        });
        layout.findViewById(R.id.dogprofile_btn_upload_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onGallerySelected();
            }
        });
    }
}
