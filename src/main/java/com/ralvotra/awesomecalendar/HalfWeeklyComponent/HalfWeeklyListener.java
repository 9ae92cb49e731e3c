/*
 * Handles gestures on the half-weekly calendar, which is shown in two ViewFlippers kept in step:
 * all-day strips and hourly grids. onTouch records the press, turns horizontal swipes of over 100
 * px into paging by getViewNumber() days, and forwards events to the shown grid. onLongClick uses
 * the column and y recorded on ACTION_DOWN to ask the activity for an add-event view. onClick
 * opens a date picker whose result rebuilds both flippers. isAnim, set by the slide animation's
 * listener, blocks all touch handling until the old pages are removed.
 */
package com.ralvotra.awesomecalendar.HalfWeeklyComponent;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ViewFlipper;

import com.ralvotra.awesomecalendar.DailyComponent.DailyRectView;
import com.ralvotra.awesomecalendar.HalfWeeklyCalendarActivity;
import com.ralvotra.awesomecalendar.R;

import java.util.Calendar;

public class HalfWeeklyListener  implements View.OnLongClickListener,View.OnTouchListener, View.OnClickListener, DatePickerDialog.OnDateSetListener{
	private boolean isMoving=false;
	private int count=0;
	private boolean isLongClick=false;
	private long viewChangeTime=-1;	
	private int pos_x,pos_y,view_y;
	private boolean leftOrRight=false;
	private boolean isAnim=false;
	private int leftMargin;
	private ViewFlipper all_day;
	private ViewFlipper calendar_day;
	private Calendar cal;
	
	private HalfWeeklyCalendarActivity halfWeeklyCalendarActivity;
	
	public HalfWeeklyListener(Context ctx,ViewFlipper all_day,ViewFlipper calendar_day,Calendar cal,HalfWeeklyCalendarActivity halfWeeklyCalendarActivity)
	{
		// 50dp converted to pixels, the left strip excluded from columns; 100 px at density 2.
		leftMargin=(int)(50 * ctx.getResources().getDisplayMetrics().density);
		this.all_day=all_day;
		this.calendar_day=calendar_day;
		this.cal=cal;
		this.halfWeeklyCalendarActivity=halfWeeklyCalendarActivity;
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// During a slide animation events are ignored entirely, including forwarding to the grid.
		if(!isAnim)
		{
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				halfWeeklyCalendarActivity.removeViewPopUp();
				pos_x = (int)event.getRawX();
				pos_y = (int)event.getRawY();
				view_y=(int)event.getY();
				// Raw screen X is used for the column. Example: width 1080, margin 100, 3 views:
				// (980)/3 = 326 in integer division, and rawX 600 gives 500/326 = 1.53, so column
				// 1. Presses inside the margin give -1, which onLongClick rejects.
				if((event.getRawX()-leftMargin)>0)
					count= (int)((event.getRawX()-leftMargin)/((v.getWidth()-leftMargin)/HalfWeeklyCalendarActivity.getViewNumber()));
				else
					count=-1;
				isMoving=false;
				isLongClick=false;
				
			}
			else if(event.getAction()==MotionEvent.ACTION_MOVE)
			{
				// Moving over 10 px on either axis marks the gesture as moving, which blocks a
				// later long-click add. The flag is cleared only on the next ACTION_DOWN.
				if((int)event.getRawY()-pos_y<-10||(int)event.getRawY()-pos_y>10)
					isMoving=true;
				else if((int)event.getRawX()-pos_x<-10||(int)event.getRawX()-pos_x>10)
					isMoving=true;
				if(isMoving)
					halfWeeklyCalendarActivity.removeViewPopUp();
				
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				// The date is read before any setCurrentDate below, so both directions step from
				// the date shown when the finger lifted.
				final int curMonth = cal.get(Calendar.MONTH);			
				final int curYear = cal.get(Calendar.YEAR);
				final int curDate = cal.get(Calendar.DATE);
				final int viewNumber=HalfWeeklyCalendarActivity.getViewNumber();
				if (calendar_day.isFlipping()) {
					return false;
				}
				View[] calendar_view;
				// A mostly vertical gesture is not a swipe
				if((int)event.getRawY()-pos_y<-100||(int)event.getRawY()-pos_y>100)
				{
					
				}
				else if((int)event.getRawX()-pos_x<-100&&!isAnim)
				{
					// A leftward swipe builds the pages viewNumber days ahead and appends them to
					// each flipper. showNext moves onto them, and onAnimationEnd removes the old
					// ones.
					calendar_view=halfWeeklyCalendarActivity.getCalendar(curMonth,curYear,curDate+viewNumber);
					all_day.addView(calendar_view[0]);
					calendar_day.addView(calendar_view[1]);
					
					Animation anim1 = AnimationUtils.loadAnimation(halfWeeklyCalendarActivity.getApplicationContext(), R.anim.in_from_right);
					Animation anim2= AnimationUtils.loadAnimation(halfWeeklyCalendarActivity.getApplicationContext(), R.anim.out_to_left);
					calendar_day.setInAnimation(anim1);
					calendar_day.setOutAnimation(anim2);
					// anim1 is shared by both flippers, and only it carries the listener, so
					// isAnim and the cleanup run once per slide.
					anim1.setAnimationListener(mCalendarMoveListener);
					all_day.setInAnimation(anim1);
					all_day.setOutAnimation(anim2);	
					
					all_day.showNext();
					calendar_day.showNext();
					
					// Updating the activity's date makes the next swipe or date picker start from
					// the new range.
					halfWeeklyCalendarActivity.setCurrentDate(curMonth,curYear,curDate+viewNumber);
					
					
					calendar_day.postDelayed(new Runnable() {
		                public void run() {
		                	
		                	calendar_day.getCurrentView().scrollBy(0, 0);
		                	// After 100 ms the new grid is scrolled down eight hours; with
		                	// _heightPerHour 60 that is 480 px.
		                	calendar_day.getCurrentView().scrollTo(0,HalfWeeklyCalendarActivity._heightPerHour*8);  
						
					                		
		                }
		            }, 100);
				}
				
				else if((int)event.getRawX()-pos_x>100&&!isAnim)
				{
					// Only backward swipes set viewChangeTime, so only they are throttled to one
					// per 600 ms.
					if(System.currentTimeMillis()-viewChangeTime<600)
					{
						return false;
					}
					viewChangeTime=System.currentTimeMillis();
					calendar_view=halfWeeklyCalendarActivity.getCalendar(curMonth,curYear,curDate-viewNumber);
					all_day.addView(calendar_view[0]);
					calendar_day.addView(calendar_view[1]);
					

					Animation anim1 = AnimationUtils.loadAnimation(halfWeeklyCalendarActivity.getApplicationContext(), R.anim.in_from_left);
					Animation anim2= AnimationUtils.loadAnimation(halfWeeklyCalendarActivity.getApplicationContext(), R.anim.out_to_right);
					calendar_day.setInAnimation(anim1);
					calendar_day.setOutAnimation(anim2);					
					anim1.setAnimationListener(mCalendarMoveListener);
					all_day.setInAnimation(anim1);
					all_day.setOutAnimation(anim2);	
					
					// With children [old, new] and index 0 shown, showPrevious wraps to the last
					// child, the new page.
					calendar_day.showPrevious();
					all_day.showPrevious();

					halfWeeklyCalendarActivity.setCurrentDate(curMonth,curYear,curDate-viewNumber);
					
					
					calendar_day.postDelayed(new Runnable() {
		                public void run() {
		                	
		                	calendar_day.getCurrentView().scrollBy(0, 0);
		                	calendar_day.getCurrentView().scrollTo(0,HalfWeeklyCalendarActivity._heightPerHour*8);  
						
					                		
		                }
		            }, 100);
				}
				
				
			}
			// Every event not dropped above is passed on to the shown grid so it can scroll. After
			// a long click has fired, the rest of that gesture is kept from it.
			if(!isLongClick)
			{
				View scrollView=calendar_day.getChildAt(calendar_day.getDisplayedChild());	
				scrollView.dispatchTouchEvent(event);				
			}
		}
		return false;
	}


	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		final int curMonth = cal.get(Calendar.MONTH);			
		final int curYear = cal.get(Calendar.YEAR);
		final int curDate = cal.get(Calendar.DATE);
		// Picking the date already shown does nothing.
		if(year!=curYear||monthOfYear!=curMonth||dayOfMonth!=curDate)
		{
			// True when the picked date is later than the current one.
			if(year>curYear||(year==curYear&&monthOfYear>curMonth)||(year==curYear&&monthOfYear==curMonth&&dayOfMonth>curDate))
				leftOrRight=true;
			else
				leftOrRight=false;

			halfWeeklyCalendarActivity.setCurrentDate(monthOfYear,year,dayOfMonth);
			View[] tempView;
			// Both flippers are cleared and refilled with a single page, so no slide animation or
			// cleanup runs. The activity's afterAnimation runnable is posted directly instead.
			calendar_day.removeAllViews();
			all_day.removeAllViews();
			tempView=halfWeeklyCalendarActivity.getCalendar(monthOfYear,year,dayOfMonth);
			calendar_day.addView(tempView[1]);
			all_day.addView(tempView[0]);
			
			halfWeeklyCalendarActivity.calendarHandler.post(halfWeeklyCalendarActivity.afterAnimation);
		}
	}
	@Override
	public void onClick(View v) {
		halfWeeklyCalendarActivity.removeViewPopUp();
    	// Calendar.MONTH and DatePickerDialog both count months from 0, so the value is passed
    	// through as is.
    	DatePickerDialog datePickerDialog = new DatePickerDialog(halfWeeklyCalendarActivity, this, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
    	datePickerDialog.show();
		
	}
	
	@Override
	public boolean onLongClick(View v) {
		int time=DailyRectView.getTouchedTime();
		// Adding needs a still press that started right of the margin. isLongClick then stops
		// onTouch forwarding the rest of the gesture.
		if(!isMoving&&count>=0)
			{
			halfWeeklyCalendarActivity.addViewForAddEvent(view_y,time,count);
			isLongClick=true;
			}
		return false;
	}
	private Animation.AnimationListener mCalendarMoveListener=new Animation.AnimationListener(){
    	@Override
		public void onAnimationStart(Animation animation){
    		isAnim=true;
    	}


		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// With two children the shown one is the new page, so (current+1)%2 is the old one:
			// current 1 removes 0, current 0 removes 1. Animations are cleared first so the
			// removal is not animated.
			int current=calendar_day.getDisplayedChild();	    		
			if(calendar_day.getChildCount()>1)
			{
				calendar_day.setInAnimation(null);
				calendar_day.setOutAnimation(null);
				calendar_day.setAnimation(null);			
				calendar_day.removeViewAt((current+1)%2);
				
				all_day.setInAnimation(null);
				all_day.setOutAnimation(null);
				all_day.setAnimation(null);			
				all_day.removeViewAt((current+1)%2);
				Log.d("TAG","Child Size "+calendar_day.getChildCount());
				
			}
			// Clearing isAnim lets onTouch handle gestures again.
			isAnim=false;
		}     	
    };

    
}
