package com.ralvotra.awesomecalendar.MonthlyCalendarComponent;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;

import java.util.Calendar;

/**
 * Click listener of the month title. It opens a date picker on the shown month, and the month
 * screen then slides to the picked month.
 */
public class MonthlyDateChooseListener implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener {

	private MonthlyCalendarActivity monthlyCalendarActivity;
	private Calendar cal;

	public MonthlyDateChooseListener(MonthlyCalendarActivity pMonthlyCalendarActivity, Calendar cal) {
		this.monthlyCalendarActivity = pMonthlyCalendarActivity;
		this.cal = cal;
	}

	public void onClick(View v) {
		monthlyCalendarActivity.removeViewPopUp();

		DatePickerDialog datePickerDialog = new DatePickerDialog(
				monthlyCalendarActivity, this, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		int curMonth = cal.get(Calendar.MONTH);
		int curYear = cal.get(Calendar.YEAR);

		// Picking a day of the month already shown does nothing. A later month slides in from
		// the right, an earlier one from the left.
		if (year > curYear || (year == curYear && monthOfYear > curMonth)) {
			monthlyCalendarActivity.selectNextMonth(year, monthOfYear, dayOfMonth);
		} else if (year < curYear || monthOfYear < curMonth) {
			monthlyCalendarActivity.selectPreviousMonth(year, monthOfYear, dayOfMonth);
		}
	}
}
