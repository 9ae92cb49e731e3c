/*
 * Adapter that shows calendar events between startPos and endPos as list rows. Events are read
 * from CalendarAdaptor, sorted by start time and marked with a month header wherever the month
 * changes. findTodayPosition must run after every load, because it keeps originalitems in step
 * with the full list. setFilter then derives the visible items from that list. loadMoreData grows
 * the window by one month at either end, and getView binds a row for each visible event.
 */
package com.ralvotra.awesomecalendar.ListCalendarComponent;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class ListEventAdapter extends BaseAdapter {
	private Context context;
	private Calendar cal;
	private List<EventItem> items;
	private List<EventItem> originalitems;
	
	/**
	 * Months before the month of cal at which the loaded window begins.
	 */
	private int previousMonth = 1;
	
	/**
	 * Window bounds shared with the fragment, which uses them for the header and footer texts and
	 * moves them through loadMoreData.
	 */
	public  Calendar startPos;
	public Calendar endPos;
	
	/**
	 * Stays -1 until an event after the start of the current month is found; the getter turns -1
	 * into 0.
	 */
	private int currentMonthPosition  = -1;
	private int pickMonthPosition  = -1;
	private LayoutInflater inflater;
    /**
     * Index in items of the event whose start is nearest now, used to scroll to today.
     */
    public int todayPosition = 0;
    
    /**
     * Text filter last applied; it is reapplied after every reload.
     */
    public String filter = "";
    
	public ListEventAdapter(Context context, Calendar cal, int previousMonth) {
		super();
		this.context = context;
		this.cal = cal;
		this.previousMonth = previousMonth;
		init();
	}

	public void init() {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		startPos = Calendar.getInstance();
		// Lenient Calendar rolls a negative month back into the previous year. For example, cal in
		// May with previousMonth 2 gives a start of March 1 at 00:01 and an end of July 1 at
		// 00:00. For cal in January it gives a start of November 1 of the year before.
		startPos.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) - previousMonth, 1);
		startPos.set(Calendar.HOUR_OF_DAY, 0);
		startPos.set(Calendar.MINUTE, 1);
		startPos.set(Calendar.SECOND, 0);
		startPos.set(Calendar.MILLISECOND, 0);
		
		endPos = Calendar.getInstance();
		endPos.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 2, 1);
		endPos.set(Calendar.HOUR_OF_DAY, 0);
		endPos.set(Calendar.MINUTE, 0);
		endPos.set(Calendar.SECOND, 0);
		endPos.set(Calendar.MILLISECOND, 0);
		Log.d("touch", "START ENDPOS " + endPos.toString());
		try {
			// At construction filter still holds its initial empty value, so the whole window is
			// loaded.
			items = initEventItems(context, startPos, endPos, filter);
			findTodayPosition();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Reloads the current window without a filter, rebuilds originalitems and then reapplies the
	 * stored filter to that new list.
	 */
	public void refresh() {
		try {
			items = initEventItems(context, startPos, endPos, "");
			findTodayPosition();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setFilter(filter);
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Titles and the pattern are lowercased. An empty pattern restores
	 * originalitems. A filtered result is always a new list, so originalitems is left unchanged.
	 */
	public void setFilter(String pattern) {
		filter = pattern;
		// pattern must not be null, because isEmpty is called on it directly.
		if(!pattern.isEmpty()){
			List<EventItem> tmpList = new ArrayList<EventItem>();
			for (EventItem eventItem : originalitems) {
				if(eventItem.getTitle().toLowerCase().contains(pattern.toLowerCase())){
					tmpList.add(eventItem);
				}
			}
			items = tmpList;
			notifyDataSetChanged();
		}
		else {
			items = originalitems;
			notifyDataSetChanged();
		}
	}

	/**
	 * Extends the window by one month, earlier when first is true and later otherwise. The new
	 * events are always merged into the unfiltered list, and the filter is applied afterwards.
	 */
	public void loadMoreData(boolean first) {
		// Starts from originalitems, so new events join the full list rather than the filtered
		// view; addAll then changes that shared list in place.
		items = originalitems;
		if(items == null){
			items = new ArrayList<EventItem>();
		}
		if(first){
			// Cloned so startPos stays untouched until the load finishes. For example, a start of
			// March 1 at 00:01 loads from February 1 at 00:01 up to March 1.
			Calendar tmp = (Calendar)startPos.clone();
			tmp.add(Calendar.MONTH, -1);
			try {
				List<EventItem> moreList = initEventItems(context, tmp, startPos, "");
				items.addAll(0,moreList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startPos = tmp;
		}
		else {
			// Moves the end one minute forward and then loads one more month. For example, July 1
			// at 00:00 becomes 00:01, and the next load runs to August 1 at 00:01.
			endPos.add(Calendar.MINUTE, 1);
			Log.d("touch", "START " +  endPos.toString());
			Calendar tmp = Calendar.getInstance(); 
			tmp.setTimeInMillis(endPos.getTimeInMillis());
			tmp.add(Calendar.MONTH, 1);
			Log.d("touch", "END " +  tmp.toString());
			try {
				List<EventItem> moreList = initEventItems(context, endPos, tmp, "");
				items.addAll(items.size(), moreList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			endPos = tmp;
		}
		// Recomputes the header rows and positions over the merged list, then re-derives the
		// visible items from it.
		findTodayPosition();
		setFilter(filter);
	}
	
	public int getCount() {
		return items.size();
	}

	@Override
	public EventItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout row = (LinearLayout) convertView;
		listEventHolder holder = null;

        // A new row is inflated only when there is no recycled view. Otherwise the holder stored
        // in the recycled row's tag is reused and bound to the event at this position.
        if (row == null) {
			row = (LinearLayout) inflater.inflate(R.layout.list_event_item, null);
            holder  = new listEventHolder();
            holder.upper_month_year = (LinearLayout)row.findViewById(R.id.upper_month_year);
            holder.upper_month_year_text = (TextView)row.findViewById(R.id.upper_month_year_text);
            holder.date = (TextView)row.findViewById(R.id.date);
            holder.days = (TextView)row.findViewById(R.id.days);
            holder.time = (TextView)row.findViewById(R.id.time);
            holder.title = (TextView)row.findViewById(R.id.title);
            holder.month = (TextView)row.findViewById(R.id.month);
            holder.circle = (ImageView)row.findViewById(R.id.circle);
            holder.item = getItem(position);   
            row.setTag(holder);
		} else {
			holder = (listEventHolder) row.getTag();
            holder.item = getItem(position);

		}
        
        Calendar today = Calendar.getInstance();
        
        Calendar cal = Calendar.getInstance();
  
        cal.setTimeInMillis(holder.item.getStartTimeInLong());
        holder.date.setText(cal.get(Calendar.DAY_OF_MONTH) + "");
        
        holder.days.setText(Common.getShortDayOfWeekString(cal.get(Calendar.DAY_OF_WEEK)));
        
        holder.time.setText(Common.getEventTimeForAwesome(context,holder.item.getStartTimeInLong(),holder.item.getEndTimeInLong(),holder.item.isAllday()));
        holder.month.setText(Common.getDateFromDateFormat(context, cal.getTimeInMillis(), true, false, false));
        holder.title.setText(holder.item.getTitle());
        
        // A row whose event starts today gets an opaque white background. Any other row gets a
        // transparent background and a dark gray date.
        if(cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)){
        	row.setBackgroundColor(0xFFffffff);
        }
        else {
        	row.setBackgroundColor(0x00ffffff);
        	holder.date.setTextColor(context.getResources().getColor(R.color.text_dark_gray));
        }
        // A fresh oval filled with the event's color is built for each bind.
        ShapeDrawable _circle = new ShapeDrawable(new OvalShape());
        _circle.getPaint().setColor(holder.item.getColor());

        // setBackground exists only from API 16, so older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	holder.circle.setBackground(_circle);
        } else {
        	holder.circle.setBackgroundDrawable(_circle);
        } 
        
        // Row 0 marks the first event of a month, so only that row shows the month and year
        // header.
        if(holder.item.getRow() == 0){
        	holder.upper_month_year.setVisibility(View.VISIBLE);
        	holder.upper_month_year_text.setText(Common.getDateFromDateFormat(context, cal.getTimeInMillis(), false, true, false));
        }
        else {
        	holder.upper_month_year.setVisibility(View.GONE);
        }
  
        return row;
	}
    
	/**
	 * Caches a row's child views and the event currently bound to it, and is stored as the row's
	 * tag.
	 */
	public static class listEventHolder {
        EventItem item;
        
        LinearLayout upper_month_year;
    	TextView upper_month_year_text;
    	TextView date;
    	TextView days;
    	TextView time;
    	TextView title;
    	TextView  month;
    	
    	ImageView circle;
    }
	
	/**
	 * Reads the events for the range and keeps only those that match the filter and start at or
	 * after calStart. It then sorts them by start time and sets row 0 on the first one. With an
	 * empty filter only the start-time check applies.
	 */
	private ArrayList<EventItem> initEventItems(Context context, Calendar calStart, Calendar calEnd, String filter) throws JSONException {
		ArrayList<EventItem> items;
		items = CalendarAdaptor.readEventItems(context, calStart, calEnd);
		
		ArrayList<EventItem> myEvent = new ArrayList<EventItem>();
		
		for (EventItem eventItem : items) {
			// With a filter, an event is skipped when its title is shorter than the filter or does
			// not contain it, ignoring case.
			if(!filter.equals("") && (filter.length() > eventItem.getTitle().length() || !eventItem.getTitle().toLowerCase().contains(filter.toLowerCase()))){
				continue;
			}
			long time = eventItem.getStartTimeInLong();
			if(time < calStart.getTimeInMillis()){
				continue;
			}
			myEvent.add(eventItem);
		}
		if (myEvent.size() != 0) {
			quicksort(0, myEvent.size()-1, myEvent);
			// The first event always shows the month header
			myEvent.get(0).setRow(0);
			// befo becomes the first of the current month at 00:00, with seconds and milliseconds
			// taken from now. If the earliest event starts after that moment, currentMonthPosition
			// is set to 0.
			Calendar befo = Calendar.getInstance();
			Calendar after = Calendar.getInstance();
	    	befo.set(Calendar.DAY_OF_MONTH, 1);
	    	befo.set(Calendar.HOUR_OF_DAY, 0);
	    	befo.set(Calendar.MINUTE, 0);
	    	long currentTime = befo.getTimeInMillis();
	    	befo.setTimeInMillis(myEvent.get(0).getStartTimeInLong());
	    	if (befo.getTimeInMillis() > currentTime)
				currentMonthPosition = 0;
		}
		return myEvent;
	}
	
	/**
	 * Marks row 0 wherever the month or year differs from the previous event. Sets
	 * currentMonthPosition to the first event after the current month begins.
	 * Sets todayPosition to the start time nearest now. Index 0 is skipped, so a single-item list
	 * keeps the old todayPosition.
	 */
	private void findTodayPosition() {
		// An empty list still becomes originalitems, so setFilter has a list to read.
		if(items.size() == 0 || items.isEmpty()){
			originalitems = items;
			return;
		}

		Calendar befo = Calendar.getInstance();
		Calendar after = Calendar.getInstance();

    	befo.set(Calendar.DAY_OF_MONTH, 1);
    	befo.set(Calendar.HOUR_OF_DAY, 0);
    	befo.set(Calendar.MINUTE, 0);
    	long currentTime = befo.getTimeInMillis();
		
    	
    	// befo now tracks the previous event's start while the loop walks forward.
    	befo.setTimeInMillis(items.get(0).getStartTimeInLong());
    	// Set again over the whole list, as its indexes move when a month is added.
    	currentMonthPosition = befo.getTimeInMillis() > currentTime ? 0 : -1;

		long now = Calendar.getInstance().getTimeInMillis();
		long min = Long.MAX_VALUE;
		
		int n = items.size();
		
		// Index 0 is never compared, because it has no earlier event and its header row is set
		// when the list is loaded.
		for (int i = 1; i < n; i++) {
			after.setTimeInMillis(items.get(i).getStartTimeInLong());
			if (befo.get(Calendar.MONTH) != after.get(Calendar.MONTH) || befo.get(Calendar.YEAR) != after.get(Calendar.YEAR))
				 items.get(i).setRow(0);
			befo.setTimeInMillis(after.getTimeInMillis());
			if (befo.getTimeInMillis() > currentTime && currentMonthPosition < 0)
				currentMonthPosition = i;
			
			// For example, with now at 12:00 and events at 09:00 and 14:00 at indexes 1 and 2, the
			// differences are 3h and 2h, so todayPosition becomes 2.
			long diff = Math.abs(now - items.get(i).getStartTimeInLong());
			if (diff < min) {
				min = diff;
				todayPosition = i;
			}
		}
		// originalitems and items now refer to the same list object.
		originalitems = items;
	}

	/**
	 * Sorts in place by start time using an inclusive index range and the middle element as pivot.
	 * The range must not be empty, because item.get(start) is read first. Equal start times may
	 * change order.
	 */
	public void quicksort(int start, int end, ArrayList<EventItem> item) {
        int i = start, j = end;
        long pivot = item.get(start + (end - start) / 2).getStartTimeInLong();
        while (i <= j) {
            while (item.get(i).getStartTimeInLong() < pivot) {
                i++;
            }
            while (item.get(j).getStartTimeInLong() > pivot) {
                j--;
            }
            if (i <= j) {
                Collections.swap(item, i, j);
                i++;
                j--;
            }
        }
        if (start < j) {
            quicksort(start, j, item);
        }
        if (i < end) {
            quicksort(i, end, item);
        }
    }

	public int getCurrentMonthPosition() {
		// Returns 0 when no event after the start of the current month was found.
		return currentMonthPosition < 0 ? 0 : currentMonthPosition;
	}

	public int getPickMonthPosition() {
		// Falls back to the current month's position until a pick has been set; setting a negative
		// value restores that fallback.
		return pickMonthPosition < 0 ? getCurrentMonthPosition() : pickMonthPosition;
	}

	public void setPickMonthPosition(int pickMonthPosition) {
		this.pickMonthPosition = pickMonthPosition;
	}
}
