/*
 * Lists prediction entries in a RecyclerView, showing each entry's description text, and reports a
 * tapped entry to the PredictionClickListener given at construction. setList replaces the list and
 * redraws all rows. There is one view type, so creation and binding always take the place-name
 * branch.
 */
package com.ralmeria.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.R;
import com.ralmeria.retrofit.model.GooglePrediction;
import com.ralmeria.utils.NFontLoader;

import java.util.List;

public class GooglePredictionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PredictionClickListener listener;

    /**
     * Null before setList; getItemCount then returns 0, so binding never reads it.
     */
    private List<GooglePrediction> predictions;

    private static final int VIEW_TYPE_PLACE_NAME = 0;

    public GooglePredictionAdapter(PredictionClickListener listener) {
        this.listener = listener;
    }

    public void setList(List<GooglePrediction> predictions) {
        this.predictions = predictions;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PlaceViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_PLACE_NAME:
                // Reached for every row, since getItemViewType only returns this type; other types
                // would leave the holder null.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.google_place_row, null);
                holder = new PlaceViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_PLACE_NAME:
                final GooglePrediction prediction = (GooglePrediction) predictions.get(position);
                PlaceViewHolder holder = (PlaceViewHolder) viewHolder;
                holder.nameTv.setText(prediction.description);
                // Set on each bind so a recycled row reports the prediction now at its position;
                // the null check lets the adapter run without a listener.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPredictionClick(prediction);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return predictions == null ? 0 : predictions.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_PLACE_NAME;
    }

    /**
     * Looks up the name view once and applies its typeface at creation, so recycled rows keep the
     * font.
     */
    private class PlaceViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv;

        public PlaceViewHolder(View itemView) {
            super(itemView);

            nameTv = itemView.findViewById(R.id.name_tv);
            NFontLoader.setSofiaSemiBoldTypeface(nameTv);
        }
    }

    /**
     * Receives the bound prediction object itself, not its position.
     */
    public interface PredictionClickListener {
        public void onPredictionClick(GooglePrediction prediction);
    }
}
