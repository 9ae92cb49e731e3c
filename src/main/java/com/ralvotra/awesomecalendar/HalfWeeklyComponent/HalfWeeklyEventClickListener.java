/*
 * Opens the add-event flow for one hour cell: the cell's time is fixed when the listener is built
 * and sent to addItemHandler as an ITEM_EVENT message on click.
 */
package com.ralvotra.awesomecalendar.HalfWeeklyComponent;

import android.os.Message;
import android.view.View;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.HalfWeeklyCalendarActivity;

import java.util.Calendar;

public class HalfWeeklyEventClickListener implements View.OnClickListener{
	Calendar myCal=Calendar.getInstance();
	
	public HalfWeeklyEventClickListener(int date, int hour,Calendar cal)
	{
		// The listener works on its own Calendar copied from cal, so later changes to cal do not
		// move this cell's time.
		myCal.setTimeInMillis(cal.getTimeInMillis());
		// Calendar.add rolls across month and year ends, so a date offset past the month's last
		// day lands in the next month.
		myCal.add(Calendar.DATE, date);				
		myCal.set(Calendar.HOUR_OF_DAY, hour);
		
		// The minute is zeroed but seconds and milliseconds keep cal's values.
		myCal.set(Calendar.MINUTE, 0);
		
	}
	@Override
	public void onClick(View v) {
		Message msg=new Message();
		msg.obj=myCal;
		msg.what=Common.ITEM_EVENT;
		HalfWeeklyCalendarActivity.addItemHandler.sendMessage(msg);
				
	}

}
