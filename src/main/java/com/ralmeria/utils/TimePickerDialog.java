/*
 * Shows a title-less dialog with a start time picker and, in range mode, an end picker; Done turns
 * the picked times into Calendar values for today and hands both to the listener. Only range mode
 * checks that start comes before end; otherwise Done always closes the dialog.
 */
package com.ralmeria.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralmeria.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimePickerDialog extends Dialog implements View.OnClickListener {

	/**
	 * Twelve-hour clock with an AM/PM marker, so 9:05 pm formats as 09:05PM.
	 */
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mma");
	private TimePicker startTp;
	private TimePicker endTp;
	private Button okBtn;
	private Calendar start;
	private Calendar end;
	private TimePikerListener timePikerListener;
	private Context context;
	private boolean enableValidation;

	public TimePickerDialog(Context context, boolean enableRangePicker) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_time_picker);

		startTp = (TimePicker) findViewById(R.id.start_tp);
		endTp = (TimePicker) findViewById(R.id.end_tp);
		TextView endTv = (TextView) findViewById(R.id.end_tv);
		// Single-time mode hides the end picker but leaves it in the layout, so onClick still
		// reads it and passes its value as end.
		if (!enableRangePicker) {
			endTp.setVisibility(View.GONE);
			endTv.setVisibility(View.GONE);
		} else {
			enableValidation = true;
		}
		okBtn = (Button) findViewById(R.id.done_btn);
		okBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.done_btn:

				// Extract info
				start = Calendar.getInstance();
				// getCurrentHour is 0 to 23, so HOUR_OF_DAY takes it directly; both calendars
				// start from now, so they share today's date.
				start.set(Calendar.HOUR_OF_DAY, startTp.getCurrentHour());
				start.set(Calendar.MINUTE, startTp.getCurrentMinute());
				start.set(Calendar.SECOND, 0);
				start.set(Calendar.MILLISECOND, 0);

				end = Calendar.getInstance();
				end.set(Calendar.HOUR_OF_DAY, endTp.getCurrentHour());
				end.set(Calendar.MINUTE, endTp.getCurrentMinute());
				end.set(Calendar.SECOND, 0);
				end.set(Calendar.MILLISECOND, 0);

				// Validate
				if (!enableValidation || start.getTimeInMillis() < end.getTimeInMillis()) {
					if (timePikerListener != null)
						timePikerListener.onTimePick(start, end);
					dismiss();
				} else {
					Toast.makeText(v.getContext(), "Start time should be less than end time", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	public interface TimePikerListener {
		void onTimePick(Calendar start, Calendar end);
	}

	public void setTimePikerListener(TimePikerListener timePikerListener) {
		this.timePikerListener = timePikerListener;
	}
}
