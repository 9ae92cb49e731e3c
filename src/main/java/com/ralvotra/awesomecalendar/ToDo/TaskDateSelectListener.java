package com.ralvotra.awesomecalendar.ToDo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Click listener of a task's due date. A date picker writes the picked date into the task's
 * Calendar, then setTime() shows it. The Calendar is in UTC and holds wall-clock values, so its
 * fields are read and written as they are.
 */
public class TaskDateSelectListener implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener {

	private Activity activity;
	private TaskSetTimeInterface timeInterface;
	private Calendar cal;

	public TaskDateSelectListener(Activity activity, TaskSetTimeInterface timeInterface, Calendar cal) {
		this.activity = activity;
		this.timeInterface = timeInterface;
		this.cal = cal;
	}

	@Override
	public void onClick(View v) {
		new DatePickerDialog(activity, this, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		timeInterface.setTime();
	}
}
