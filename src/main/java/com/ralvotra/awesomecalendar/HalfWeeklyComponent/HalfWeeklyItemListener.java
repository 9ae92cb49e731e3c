/*
 * Sends a tapped item to HalfWeeklyCalendarActivity.modifyItemHandler, with the constructor's
 * itemCase as the message code and the item as its payload.
 */
package com.ralvotra.awesomecalendar.HalfWeeklyComponent;

import android.os.Message;
import android.view.View;

import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.HalfWeeklyCalendarActivity;

public class HalfWeeklyItemListener implements View.OnClickListener{
	private BaseItem item;
	private int itemCase=-1;
	public HalfWeeklyItemListener(BaseItem item,int itemCase)
	{
		this.item=item;
		this.itemCase=itemCase;
	}
	@Override
	public void onClick(View v) {
		Message msg=new Message();	
		msg.what=itemCase;
		msg.obj=item;
		HalfWeeklyCalendarActivity.modifyItemHandler.sendMessage(msg);
				
	}

}
