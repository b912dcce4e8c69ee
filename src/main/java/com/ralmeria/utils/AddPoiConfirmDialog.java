/*
 * Asks the user to confirm adding a dog-friendly place at a map point, and shows that point's
 * street address once reverse geocoding finishes. The constructor builds the view and starts a
 * background Geocoder lookup. The result is posted to the UI thread, stored in address and shown
 * in the subtitle. Confirming reaches AddPoiConfirmListener only after a lookup has succeeded, and
 * only for Austin, Texas.
 */
package com.ralmeria.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeria.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class AddPoiConfirmDialog extends Dialog implements View.OnClickListener {

	Context context;

	TextView title_text_view, sub_title_text_view;
	Button cancel_btn, yes_button;

	private AddPoiConfirmListener listener;

	/**
	 * Written only on the UI thread once geocoding succeeds; it stays null if the lookup fails or
	 * returns nothing.
	 */
	private Address address;
	private boolean geoCoding = false;

	public AddPoiConfirmDialog(Context context, AddPoiConfirmListener listener, final LatLng latLng) {
		super(context);
		this.context = context;
		this.listener = listener;
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.dlg_add_poi_alert);

		title_text_view = (TextView) findViewById(R.id.title_text_view);
		title_text_view.setText("Do you want to add a new dog friendly place here?");

		sub_title_text_view = (TextView) findViewById(R.id.sub_title_text_view);
		// INVISIBLE rather than GONE keeps the subtitle's space, so the layout does not jump when
		// the address arrives.
		sub_title_text_view.setVisibility(View.INVISIBLE);

		cancel_btn = (Button) findViewById(R.id.cancel_button);
		cancel_btn.setOnClickListener(this);

		yes_button = (Button) findViewById(R.id.yes_button);
		yes_button.setOnClickListener(this);

		showAddPoiDialog(latLng);
	}

	private void showAddPoiDialog(final LatLng latLng) {
		geoCoding = true;
		// getFromLocation blocks while it looks up the address, so it runs off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				Geocoder gcd = new Geocoder(context, Locale.getDefault());
				try {
					List<Address> addresses = gcd.getFromLocation(latLng.latitude, latLng.longitude, 1);
					if (addresses != null && addresses.size() > 0 && sub_title_text_view != null) {
						final Address result = addresses.get(0);

						// Views may only be changed on the UI thread, so the result is posted to
						// the subtitle's message queue.
						sub_title_text_view.post(new Runnable() {
							@Override
							public void run() {
								address = result;
								sub_title_text_view.setVisibility(View.VISIBLE);
								String addressStr = "";
								// The i < 1 bound keeps only the first address line.
								for (int i = 0; address.getAddressLine(i) != null && i < 1; ++i) {
									addressStr += (address.getAddressLine(i));
								}
								sub_title_text_view.setText(addressStr);
							}
						});
					}

					geoCoding = false;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_button:
				this.dismiss();
				break;
			case R.id.yes_button:
				// Until an address exists, tapping confirm does nothing and the dialog stays open.
				if (listener != null && address != null) {
					this.dismiss();
					// Matching ignores case, so a locality of "austin" with an admin area of
					// "TEXAS" passes. The dialog is already dismissed at this point, so the toast
					// appears after it closes.
					if ("Austin".equalsIgnoreCase(address.getLocality()) && "Texas".equalsIgnoreCase(address.getAdminArea())) {
						listener.onAddConfirm(sub_title_text_view.getText().toString().trim(), address);
					} else {
						Toast.makeText(v.getContext(), "This facility is only limited to Austin, Texas.", Toast.LENGTH_SHORT).show();
					}

				}
				break;
			default:
				break;
		}

	}


	public interface AddPoiConfirmListener {
		void onAddConfirm(String formatedAddress, Address address);
	}

}
