package com.ralvotra.awesomecalendar.ToDo;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Click listener of a task's alert time. A time picker writes the picked hour and minute into the
 * task's Calendar (UTC, holding wall-clock values), then setTime() shows it.
 */
public class TaskTimeSelectListener implements View.OnClickListener,
		TimePickerDialog.OnTimeSetListener {

	private Activity activity;
	private TaskSetTimeInterface timeInterface;
	private Calendar cal;

	public TaskTimeSelectListener(Activity activity, TaskSetTimeInterface timeInterface, Calendar cal) {
		this.activity = activity;
		this.timeInterface = timeInterface;
		this.cal = cal;
	}

	@Override
	public void onClick(View v) {
		new TimePickerDialog(activity, this, cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity)).show();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		timeInterface.setTime();
	}
}
