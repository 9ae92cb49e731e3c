package com.ralvotra.awesomecalendar.MonthlyCalendarComponent;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvotra.awesomecalendar.Note.NoteManagement;
import com.ralvotra.awesomecalendar.ToDo.TaskManagement;

import java.util.Calendar;

/**
 * Pages come from a 5000-position loop centred on January 2015, but only five MonthView instances
 * exist and are reused.
 */
public class MonthViewPagerAdapter extends PagerAdapter {

	//시작 날짜. 2015년 1월 무조건 시작날짜이다.
	int mYear=-1;
	int mMonth=-1;
	/**
	 * BASE_POSITION is the page for BASE_YEAR/BASE_MONTH, so 2500 months are reachable before it
	 * and 2499 after it.
	 */
	private static final int BASE_POSITION=2500; 
	private static final int PAGES = 5;  
	private static final int LOOPS = 1000;  
	private static final int BASE_MONTH = 0;
	private static final int BASE_YEAR = 2015;
	final Calendar BASE_CAL;
	
	private MonthView[] monthViews;
	
	public MonthViewPagerAdapter(Context ctx,NoteManagement noteManagement,TaskManagement taskManagement,RelativeLayout popupLayout,ImageView arrow, StickerDbHelper mHelper) {
		BASE_CAL= Calendar.getInstance(); // 기준 날짜를 설정한다. 
		// Months are 0-based, so BASE_MONTH 0 is January. The time-of-day fields keep the current
		// time.
		BASE_CAL.set(BASE_YEAR, BASE_MONTH, 1); //실제는 개월수 +1해야 된다. 그래야 30일 or 31일이 있다. 2월 경우는 28일까지 밖에 없다. 
		monthViews=new MonthView[PAGES];
		
		for(int i=0;i<PAGES;i++){
			monthViews[i]=new MonthView(ctx, noteManagement, taskManagement,popupLayout,arrow,mHelper);
			monthViews[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		}
		Calendar today = Calendar.getInstance();
		mYear = today.get(Calendar.YEAR);
		mMonth = today.get(Calendar.MONTH);
	}
	
	public int getPosition(int year ,int month) {
		// 이 월교체 페이저에서 입력된 연,월에 해당하는 인덱스를 반환한다. 외부에서 이 어댑터 취급하는 모든 페이저는
		//이 기준 연/월을 이용해서 월을 변경한다.
		Calendar cal = Calendar.getInstance();
		// set() normalises overflowing months. For example, (2015, 12) reads back as January 2016,
		// giving 2512.
		cal.set(year, month, 1);
		
		// For example, getPosition(2016, 2) returns 2500 + 12 + 2 = 2514, which is March 2016.
		int pageNum = BASE_POSITION+howFarFromBase(cal.get(Calendar.YEAR) , cal.get(Calendar.MONTH));
		// 기준월(2015년 1월) 에서 입력된 월이 몇번째 떨어지는 지를 반환하고 기준위치를 더한다. 
		
		return pageNum;
	}

	/**
	 * The parameters shadow the fields of the same name.
	 */
	private int howFarFromBase(int mYear, int mMonth){
		//기준연/월(2015년1월)에서 입력된 연,월까지 몇개월이 떨어져 있는지 반환하는 함수이다. 
		int disY = (mYear - BASE_YEAR) *12;
		int disM = mMonth - BASE_MONTH;
		return disY+disM;
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		for(int i=0;i<monthViews.length;i++){
			monthViews[i].drawItems();
		}
	}
	
	public void clearItemLayout()
	{
		for(int i=0;i<monthViews.length;i++){
			monthViews[i].clearItems();
		}
	}
	
	public MonthView getCurrentMonthView(int position)
	{
		// This must use the same modulo as instantiateItem. For example, position 2514 maps to
		// monthViews[4].
		position=position%PAGES;
		return monthViews[position];
	}
	
	@Override
	public int getCount() {
		return PAGES*LOOPS;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works only because instantiateItem returns the MonthView itself as the key.
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if(position==0||position==1)return null;
		
		Log.d("touch",  "instantiate Item : "+position);
		int frombase = position - BASE_POSITION;
		Calendar calendar = (Calendar)BASE_CAL.clone();
		calendar.add(Calendar.MONTH, frombase); //절대 위치 + 증분 = 현재 보여줄 년/월
		// Positions five apart share one view, so at most five pages can be attached at a time.
		position = position % PAGES; //인스턴들 생성하기 위해서 원하는 숫자로 나눔 그래야 메모리 절약이 된다.  
		container.addView(monthViews[position]);
		monthViews[position].make(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
		return monthViews[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
		container.removeView((View)object);
	}


}
