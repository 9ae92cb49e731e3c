/*
 * Turns taps on a day-view row into messages for the activity's add-item handler: a long press
 * posts what 1, and a plain tap posts the type given at construction with no payload.
 */
package com.ralvotra.awesomecalendar.DailyComponent;

import android.os.Message;
import android.view.View;

import com.ralvotra.awesomecalendar.DailyCalendarActivity;

public class DailyAllDayClickListener implements View.OnClickListener,
		View.OnLongClickListener {
	private int type;

	public DailyAllDayClickListener(int type) {
		this.type = type;
	}

	public boolean onLongClick(View v) {

		DailyCalendarActivity.addItemHandler.sendEmptyMessage(1);
		return true;
	}

	public void onClick(View v) {
		Message msg = new Message();
		msg.what = type;
		msg.obj = null;
		DailyCalendarActivity.addItemHandler.sendMessage(msg);
	}
}
