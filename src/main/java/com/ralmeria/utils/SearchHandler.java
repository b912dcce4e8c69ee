/*
 * Debounces typing in an EditText: each change cancels any queued search and schedules a new one
 * 500 ms later, so the listener receives only the trimmed text after typing pauses. searchPending
 * lets a reattached watcher resume a search that detaching cut off.
 */
package com.ralmeria.utils;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class SearchHandler {
	private EditText searchEt;
	private SearchListener searchListener;
	private Handler handler = new Handler();
	/**
	 * When false, text changes schedule no search at all.
	 */
	private boolean updateSearch = true;
	private boolean searchPending = false;
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			if (updateSearch) {
				// Passing null clears every queued runnable on this handler, which is what
				// restarts the 500 ms wait on each keystroke.
				handler.removeCallbacksAndMessages(null);
				searchPending = true;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						searchPending = false;
						if (searchListener != null) {
							// send search event
							searchListener.onSearch(searchEt.getText().toString().trim());
						}
					}
				}, 500);
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};

	public SearchHandler(EditText searchEt) {
		// just associate the search edit text
		this.searchEt = searchEt;
	}

	public void setSearchListener(SearchListener searchListener) {
		// set the listener and then attach
		this.searchListener = searchListener;
		attachSearchListener();
	}

	public void attachSearchListener() {
		if (searchEt != null) {
			searchEt.addTextChangedListener(textWatcher);
			// A search cancelled by clearSearchListener is replayed here on reattach, which
			// restarts the 500 ms delay with the current text.
			if (searchPending) {
				textWatcher.onTextChanged(searchEt.getText(), 0, 0, 0);
			}
		}
	}

	public void clearSearchListener() {
		if (searchEt != null) {
			searchEt.removeTextChangedListener(textWatcher);
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void setUpdateSearch(boolean updateSearch) {
		this.updateSearch = updateSearch;
	}

	public interface SearchListener {
		public void onSearch(String query);
	}
}
