/*
 * Forwards taps on the all-day strip of the half-weekly view to
 * HalfWeeklyCalendarActivity.addItemHandler as Messages. onTouch runs first on ACTION_DOWN and
 * stores the touched column in count. onLongClick then sends that column with what=1. onClick
 * sends the constructor's type and Calendar instead.
 */
package com.ralvotra.awesomecalendar.HalfWeeklyComponent;

import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ralvotra.awesomecalendar.HalfWeeklyCalendarActivity;

import java.util.Calendar;

/**
 * One instance serves a whole all-day view, so count is overwritten on each press and read by the
 * long-click that follows.
 */
public class HalfWeeklyAllDayClickListener implements  View.OnTouchListener, View.OnClickListener, View.OnLongClickListener{
	private int type;
	private float pos_x;
	private Calendar cal;
	private int count;
	public  HalfWeeklyAllDayClickListener(int type,int count,Calendar cal)
	{
		this.type=type;
		this.cal=cal;
		this.count=count;
	}
	@Override
	public boolean onLongClick(View v) {
		Log.d("TAG","Allday long click");	
		
		Message msg=new Message();	
		// Initially the count given to the constructor; after any ACTION_DOWN it is the column
		// computed in onTouch.
		msg.obj=count;
		msg.what=1;
		HalfWeeklyCalendarActivity.addItemHandler.sendMessage(msg);
		
		return true;
	}

	@Override
	public void onClick(View v) {
		Message msg=new Message();	
		msg.what=type;
		// arg1 is fixed at 100, which tells this click apart from other messages that share the
		// same what code.
		msg.arg1=100;
		msg.obj=cal;
		HalfWeeklyCalendarActivity.addItemHandler.sendMessage(msg);
		
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d("TAG","HalfWeekly Allday Touch");	
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			// A 50dp left strip, converted to pixels, is left out of the column area; at density 2
			// it is 100 px.
			float v_width=50*v.getResources().getDisplayMetrics().density;
			pos_x=event.getX()-v_width;
			Log.d("TAG","onTouch "+pos_x+", "+v.getWidth());
			// The column index is the offset past the strip divided by the column width. Example:
			// width 1050, strip 100, three views gives width (1050-100)/3 ≈ 316.7, and x=500 gives
			// 400/316.7 = 1.26, so column 1. The cast truncates toward zero, so a slightly
			// negative offset also gives column 0.
			count=(int)(pos_x/((v.getWidth()-v_width)/HalfWeeklyCalendarActivity.getViewNumber()));
			Log.d("TAG","Ontouch "+(pos_x/((v.getWidth()-v_width)/HalfWeeklyCalendarActivity.getViewNumber()))+", int "+(int)(pos_x/((v.getWidth()-v_width)/HalfWeeklyCalendarActivity.getViewNumber())));
		}
		// Returning false leaves the event unconsumed, so the click and long-click callbacks still
		// fire.
		return false;
	}

}
