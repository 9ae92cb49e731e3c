/*
 * Reads touches on the upper ViewFlipper as horizontal swipes or taps. ACTION_DOWN records the raw
 * x position. On ACTION_UP, a move of more than 100 pixels to the left shows the next child and
 * one of more than 100 to the right shows the previous, each with matching slide animations. A
 * shorter move counts as a tap on the shown child: the weather panel asks WeatherManager to change
 * its layout, and the purchase panel calls the activity's purchase.
 */
package com.ralvotra.awesomecalendar.MonthlyCalendarComponent;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralvotra.awesomecalendar.Animation.CalendarAnimation;
import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.YahooWeather.WeatherManager;

public class MonthlyAdTouchListener implements View.OnTouchListener {

	ViewFlipper layout_upper_ad;
	View sub_weather;
	View sub_add;
	/**
	 * Raw x from the latest ACTION_DOWN. On ACTION_UP the swipe is measured from it: down at 400
	 * and up at 250 gives -150, a left swipe.
	 */
	int pos_x;
	WeatherManager weatherManager;
	MonthlyCalendarActivity ctx;
	
	public MonthlyAdTouchListener(MonthlyCalendarActivity ctx,ViewFlipper layout_upper_ad,View sub_weather,View sub_add) {
		this.ctx = ctx;
		this.layout_upper_ad = layout_upper_ad;
		this.sub_weather = sub_weather;
		this.sub_add = sub_add;
		weatherManager = WeatherManager.getInstance();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			pos_x = (int)event.getRawX();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP){
			// While the flipper is auto-flipping, the release is ignored and false is returned.
			if(layout_upper_ad.isFlipping())return false;
			if((int)event.getRawX()-pos_x<-100){
				layout_upper_ad.setInAnimation(CalendarAnimation.inFromRightAnimation());
				layout_upper_ad.setOutAnimation(CalendarAnimation.outToLeftAnimation());
				layout_upper_ad.showNext();
				return false; 
			}
			else if((int)event.getRawX()-pos_x>100){
				layout_upper_ad.setInAnimation(CalendarAnimation.inFromLeftAnimation());
				layout_upper_ad.setOutAnimation(CalendarAnimation.outToRightAnimation());
				layout_upper_ad.showPrevious();
				return false; 
			}
			else{
				View curView = layout_upper_ad.getCurrentView();
				if(curView == sub_weather){
					//날씨보기
					weatherManager.changeLayout();
				}
				else if(curView == sub_add){
					//구매하기
					ctx.purchase();
				}
			}
		}
		// Returning true for ACTION_DOWN keeps the later events of the gesture, including
		// ACTION_UP, coming to this listener.
		return true;
	}

}
