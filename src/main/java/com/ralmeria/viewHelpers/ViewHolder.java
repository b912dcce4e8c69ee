package com.ralmeria.viewHelpers;

import android.util.SparseArray;
import android.view.View;

/** The views of a list row, by id (the outermost view wins when ids repeat, as with findViewById). */
public class ViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    public ViewHolder() {
    }

    public void addView(View view) {
        if (view.getId() != View.NO_ID && views.get(view.getId()) == null) {
            views.put(view.getId(), view);
        }
    }

    public View getView(int viewId) {
        return views.get(viewId);
    }
}
