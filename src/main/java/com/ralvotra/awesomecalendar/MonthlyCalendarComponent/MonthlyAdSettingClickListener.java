/*
 * Swaps one slot of the upper ViewFlipper between the sub_wise panel and the view stored as
 * sub_wise's tag, with a slide-from-right animation on each click. getWise fills sub_wise's author
 * and phrase text from a WiseManager that it creates on its first call.
 */
package com.ralvotra.awesomecalendar.MonthlyCalendarComponent;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralvotra.awesomecalendar.Animation.CalendarAnimation;
import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;
import com.ralvotra.awesomecalendar.Wise.WiseManager;

public class MonthlyAdSettingClickListener implements View.OnClickListener {

	ViewFlipper layout_upper_ad;
	RelativeLayout sub_wise;
	WiseManager wiseManager=null;
	private View sub_add;
	MonthlyCalendarActivity ctx;
	AwesomePreference pref;
	
	public MonthlyAdSettingClickListener(MonthlyCalendarActivity ctx,ViewFlipper layout_upper_ad,RelativeLayout sub_wise,View sub_add) {
		this.layout_upper_ad =layout_upper_ad;
		this.sub_wise =sub_wise;
		this.sub_add = sub_add;
		this.ctx = ctx;
		pref = AwesomePreference.getInstance(ctx);
	}
	
	@Override
	public void onClick(View v) {
		View curView = layout_upper_ad.getCurrentView();
		int idx = layout_upper_ad.indexOfChild(curView);
		// The branch is chosen by reference comparison. If the shown child is sub_wise, the first
		// branch runs; if it is the tag view, the second runs; any other child is left as it is.
		if(curView == sub_wise){
			//명언
			sub_wise.getTag();
			// idx is the index of the shown child, so the tag view goes in just before sub_wise
			// and showPrevious lands on it. The tag view must have no parent, or addView throws.
			layout_upper_ad.addView((View) sub_wise.getTag(),idx);
			layout_upper_ad.setInAnimation(CalendarAnimation.inFromRightAnimation());
			layout_upper_ad.setOutAnimation(CalendarAnimation.outToLeftAnimation());
			// The replacement is inserted right before the current child, shown, and then the old
			// child after it is removed, so the shown index and the child count stay right.
			layout_upper_ad.showPrevious();
			layout_upper_ad.removeView(sub_wise);
		}
		else{
			//광고
			if(sub_wise.getTag() == null)return;
			// This mirrors the branch above: sub_wise goes back in before the tag view, is shown,
			// and the tag view is removed, so repeated clicks alternate between the two.
			if(curView == (View)sub_wise.getTag()){
				layout_upper_ad.addView(sub_wise,idx);
				layout_upper_ad.setInAnimation(CalendarAnimation.inFromRightAnimation());
				layout_upper_ad.setOutAnimation(CalendarAnimation.outToLeftAnimation());
				layout_upper_ad.showPrevious();
				layout_upper_ad.removeView((View) sub_wise.getTag());
			}
		}
	}

	public void getWise(){
		if(wiseManager==null)wiseManager=new WiseManager(ctx);
		// Index 0 is read as the phrase and index 1 as the author, so the array needs at least two
		// entries.
		String[] s = wiseManager.getWiseSaying();
		TextView author = (TextView)sub_wise.findViewById(R.id.author);
		author.setText(s[1]);
		TextView wise_txt = (TextView)sub_wise.findViewById(R.id.phrase);
		wise_txt.setText(s[0]);
	}

}
