/*
 * Handles taps on a time slot: the constructor copies the given day and sets its hour and minute,
 * and each tap sends that calendar as an event-type message to the add-item handler.
 */
package com.ralvotra.awesomecalendar.DailyComponent;

import android.os.Message;
import android.view.View;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.DailyCalendarActivity;

import java.util.Calendar;

public class DailyEventClickListener implements View.OnClickListener {

	Calendar myCal = Calendar.getInstance();

	public DailyEventClickListener(int hour, int minute, Calendar cal) {
		myCal.setTimeInMillis(cal.getTimeInMillis());
		myCal.set(Calendar.HOUR_OF_DAY, hour);
		myCal.set(Calendar.MINUTE, minute);
	}

	public void onClick(View v) {

		Message msg = new Message();
		msg.obj = myCal;
		msg.what = Common.ITEM_EVENT;
		DailyCalendarActivity.addItemHandler.sendMessage(msg);
	}
}
