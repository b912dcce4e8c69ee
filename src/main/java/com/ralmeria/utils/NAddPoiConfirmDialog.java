/*
 * Shows a no-title dialog that reverse-geocodes a map coordinate and asks the user to confirm
 * adding a place there. The constructor builds the views and starts a background lookup. The
 * lookup's result is stored in the address field and shown in the title on the UI thread. The Add
 * button passes the displayed title text and that address to the listener, and it does nothing
 * until an address has been set.
 */
package com.ralmeria.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralmeria.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class NAddPoiConfirmDialog extends Dialog implements OnClickListener {

    private Context context;
    private TextView titleTv, subTitleTv;
    private Button addBtn, cancelBtn;

    public interface AddPoiConfirmListener {

        public void onAddConfirm(String title, Address address);
    }

    private AddPoiConfirmListener listener;

    public NAddPoiConfirmDialog(Context context,
                                final AddPoiConfirmListener listener, final LatLng latLng) {
        super(context);
        this.context = context;
        this.listener = listener;
        // The window feature must be requested before setContentView below, or Android throws. The
        // transparent background leaves only the layout's own drawing visible instead of the
        // default dialog frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// Make
        // it
        // transparent

        setContentView(R.layout.n_add_poi_confirm_dialog);

        titleTv = (TextView) findViewById(R.id.title_tv);
        // The title stays hidden until geocoding produces text, so no empty title is shown while
        // the lookup runs.
        titleTv.setVisibility(View.INVISIBLE);

        subTitleTv = (TextView) findViewById(R.id.sub_title_tv);

        addBtn = (Button) findViewById(R.id.add_btn);
        addBtn.setOnClickListener(this);

        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);

        NFontLoader.setSofiaMediumTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(subTitleTv, addBtn, cancelBtn);

        showAddPoiDialog(latLng);
    }

    private Address address;
    private boolean geoCoding = false;

    /**
     * Geocoder.getFromLocation blocks, so it runs on a new thread, and every UI change is posted
     * back through the title view. If the lookup returns an empty list, address stays null, the
     * title stays hidden and Add has no effect.
     */
    private void showAddPoiDialog(final LatLng latLng) {
        geoCoding = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    if (addresses != null && addresses.size() > 0 && titleTv != null) {
                        address = addresses.get(0);
                        titleTv.post(new Runnable() {

                            @Override
                            public void run() {
                                titleTv.setVisibility(View.VISIBLE);

                                String fullAddress = "";
                                // The i < 1 bound keeps at most the first address line, and the
                                // null check stops early when even that line is absent.
                                for (int i = 0; address.getAddressLine(i) != null && i < 1; i++) {
                                    fullAddress += address.getAddressLine(i);
                                }

                                titleTv.setText(fullAddress);
                            }
                        });
                    }
                    geoCoding = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any lookup failure the coordinates themselves become the address, so
                    // latitude 36.8 and longitude -2.4 show as "36.8, -2.4" and the user can still
                    // add the place.
                    final Address fallback = new Address(Locale.getDefault());
                    fallback.setLatitude(latLng.latitude);
                    fallback.setLongitude(latLng.longitude);
                    fallback.setAddressLine(0, latLng.latitude + ", " + latLng.longitude);
                    fallback.setCountryName(""); // the place form saves the country, which may not be null
                    titleTv.post(new Runnable() {

                        @Override
                        public void run() {
                            // The address is assigned inside the posted runnable, so Add becomes
                            // active in the same UI step that fills the title.
                            address = fallback;
                            titleTv.setVisibility(View.VISIBLE);
                            titleTv.setText(fallback.getAddressLine(0));
                        }
                    });
                    geoCoding = false;
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.add_btn:
                // A null address means geocoding has not finished or found nothing, so the tap is
                // ignored and the dialog stays open.
                if (listener != null && address != null) {
                    // The listener receives the title as displayed and trimmed, which is either
                    // the first address line or the coordinate text.
                    dismiss();
                    listener.onAddConfirm(titleTv.getText().toString().trim(), address);
                }
                break;
        }
    }
}
