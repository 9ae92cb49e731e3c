/*
 * Handles taps on an existing item: each click sends the stored item as the payload, with the
 * stored case code as its what, to the activity's modify-item handler.
 */
package com.ralvotra.awesomecalendar.DailyComponent;

import android.os.Message;
import android.view.View;

import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.DailyCalendarActivity;

public class DailyItemListener implements View.OnClickListener {

	private int itemCase = -1;
	private BaseItem item;

	public DailyItemListener(BaseItem pItem, int itemCase) {
		this.item = pItem;
		this.itemCase = itemCase;
	}

	public void onClick(View v) {
		Message msg = new Message();
		msg.what = itemCase;
		msg.obj = item;
		DailyCalendarActivity.modifyItemHandler.sendMessage(msg);
	}
}
