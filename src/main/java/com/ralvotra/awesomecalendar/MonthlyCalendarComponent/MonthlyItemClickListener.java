/*
 * Posts the clicked item to MonthlyCalendarActivity.modifyItemHandler as a Message whose obj is
 * the item and whose what is the event, note or task code from Common. One instance is bound per
 * popup row.
 */
package com.ralvotra.awesomecalendar.MonthlyCalendarComponent;

import android.os.Message;
import android.view.View;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;

public class MonthlyItemClickListener implements View.OnClickListener {
	private BaseItem item = null;

	public MonthlyItemClickListener(BaseItem item) {
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		Message msg = new Message();

		// An item of none of the three types leaves what at its default of 0.
		if (item instanceof EventItem)
			msg.what = Common.ITEM_EVENT;
		else if (item instanceof NoteItem)
			msg.what = Common.ITEM_NOTE;
		else if (item instanceof TaskItem)
			msg.what = Common.ITEM_TASK;

		msg.obj = item;
		MonthlyCalendarActivity.modifyItemHandler.sendMessage(msg);
	}
}
