/*
 * A LinearLayout that inflates one child per adapter item, so every item is laid out at once and
 * nothing scrolls inside the view. Each data change rebuilds the children, reusing existing ones
 * position by position as convert views.
 */
package com.ralmeria.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NonScrollableListView extends LinearLayout {

	Adapter adapter;
	Observer observer = new Observer(this);

	public NonScrollableListView(Context context) {
		super(context);
	}
	
	public NonScrollableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	/**
	 * Rebuilds or clears the parent's children when the adapter reports a change.
	 */
	private class Observer extends DataSetObserver {
		NonScrollableListView context;
		public Observer(NonScrollableListView context) {
			this.context = context;
		}
		
		@Override
		public void onChanged() {
			// The old children are copied first because removeAllViews detaches them before
			// getView can be offered them for reuse.
			List<View> copy = new ArrayList<View>(context.getChildCount());
			for(int i = 0; i < context.getChildCount(); ++i) {
				copy.add(context.getChildAt(i));
			}
			
			Iterator iter = copy.iterator();
			context.removeAllViews();
			for(int i = 0; i < context.adapter.getCount(); ++i) {
				View oldView = null;
				// If the adapter has grown, positions past the old child count get a null convert
				// view.
				if(iter.hasNext()) {
					oldView = (View) iter.next();
				}
				context.addView(context.adapter.getView(i, oldView, context));
			}
			super.onChanged();
		}
		
		@Override
		public void onInvalidated() {
			// Drops all children without asking the adapter for new ones.
			context.removeAllViews();
			super.onInvalidated();
		}
	}
	
	/**
	 * The adapter must be non-null; the old adapter is unregistered so it no longer rebuilds this
	 * view, and the children are built immediately.
	 */
	public void setAdapter(Adapter adapter) {
		if(this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(observer);
		observer.onChanged();
	}
}
