/*
 * Supplies spinner rows from a string array and can append one suffix, set through
 * setAdditionalText, to every entry except the first. getView inflates the given layout only when
 * no recycled view is passed in, applies the regular typeface to the android.R.id.text1 view, and
 * then picks the label text; drop-down rows use the inherited ArrayAdapter behaviour.
 */
package com.ralmeria.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralmeria.utils.NFontLoader;

/**
 * An adapter to show the content of spinners
 *
 */
public class NSpinnerAdapter extends ArrayAdapter<String> {

    private LayoutInflater layoutInflater = null;
    private String[] items;
    private String addText = null;
    private int layoutResId;

    public NSpinnerAdapter(Context context, int layoutResId, String[] items) {
        super(context, layoutResId, items);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.layoutResId = layoutResId;
    }

    public void setAdditionalText(String addText) {
        this.addText = addText;
        // Rebinds the visible rows so they pick up the new suffix at once.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = layoutInflater.inflate(layoutResId, parent, false);

        TextView textTV = (TextView) convertView.findViewById(android.R.id.text1);
        NFontLoader.setSofiaRegularTypeface(textTV);

        // Position 0 always shows the raw item, and a null or empty suffix turns off all
        // rewriting; otherwise item "3" with suffix "years old" becomes "3 years old", while item
        // "1" with that suffix becomes "1 year old".
        if (TextUtils.isEmpty(addText) || position == 0) {
            textTV.setText(items[position]);
        } else if ("Less than a year old".equalsIgnoreCase(items[position])) {
            textTV.setText("Less than a year old");
        } else if ("1".equalsIgnoreCase(items[position])
                && "years old".equalsIgnoreCase(addText)) {
            textTV.setText("1 year old");
        } else {
            textTV.setText(items[position] + " " + addText);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

}
