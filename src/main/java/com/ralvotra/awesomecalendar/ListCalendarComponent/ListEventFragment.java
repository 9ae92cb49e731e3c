/*
 * Fragment that lists calendar events through a ListEventAdapter, with a load-more header above
 * the events and a load-more footer below them. The adapter and both extra rows are created on the
 * first resume and after onDetach, since both leave adapter null. A click on the header or the
 * footer widens the window by a month and updates that row's text. A click on any other row opens
 * EventInfoActivity for that event. Positions from the list are shifted by one to skip the header.
 */
package com.ralvotra.awesomecalendar.ListCalendarComponent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.EventInfoActivity;
import com.ralvotra.awesomecalendar.R;

import java.util.Calendar;

public class ListEventFragment extends AwesomeListFragment  {
	public ListEventAdapter adapter;
	private LinearLayout header,footer;
	/**
	 * Stays true until the first resume has scrolled to today.
	 */
	private boolean first = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {     
    	super.onPause();
	}

	
	@Override
	public void onDetach() {
		if(header != null){
			header.setVisibility(View.GONE);
		}
		if(footer != null){
			footer.setVisibility(View.GONE);
		}
		setListAdapter(null);
		// Leaves adapter null, so the next onResume rebuilds it through reset.
		adapter = null;
	
		super.onDetach(); 
	}
	
	public void refresh() {
		adapter.refresh();
	}
	
	@Override
	public void onResume() {
        super.onResume();
        if (adapter == null)
        	reset();
        // Runs after reset because both texts read the adapter's window and the header and footer
        // views.
        setText(true); setText(false);
        if (first) {
        	setToday();
        	first=false;
        }
        
        setListShown(true);
    }
	
	public void reset() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		header = (LinearLayout) inflater.inflate(R.layout.list_loadmore, null);
	    ((TextView)header.findViewById(R.id.text)).setText("Load Previous");
	    // The header and footer are added before setListAdapter, as ListView requires on older
	    // Android versions.
	    getListView().addHeaderView(header);
	    
	    footer = (LinearLayout) inflater.inflate(R.layout.list_loadmore, null);
	    ((TextView)footer.findViewById(R.id.text)).setText("Load After");

	    getListView().addFooterView(footer);
	    // Uses the current date with two previous months. The window therefore runs from the first
	    // of the month two months back to the first of the month after next.
	    adapter = new ListEventAdapter(getActivity().getApplicationContext(), Calendar.getInstance(), 2);
	    setListAdapter(adapter);
	    adapter.notifyDataSetChanged();
	    if (adapter.filter.isEmpty())
	    	setSelection(adapter.todayPosition + 1);
	    setListAdapter(adapter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setListShown(false);
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		

	}
	
	/**
	 * The header names the first day of startPos's month. The footer names the last day of
	 * endPos's month, taken from getActualMaximum, so a 30-day month ends the text in 30 and a
	 * leap February in 29.
	 */
	public void setText(boolean head) {
		if (head) {
			Calendar calendar = (Calendar) adapter.startPos.clone();
			String monthName = Common.getShortMonthsString(calendar.get(Calendar.MONTH));
			monthName = "Click to view events before " + monthName;
			monthName +=  " 1, ";
			monthName += calendar.get(Calendar.YEAR);
			((TextView)header.findViewById(R.id.text)).setText(monthName);
		}
		else {
			Calendar calendar = adapter.endPos;
			
			String monthName = Common.getShortMonthsString(calendar.get(Calendar.MONTH));
			int lastDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			monthName = "Click to view events after " + monthName;
			monthName +=  " " + lastDate + ", ";
			monthName += calendar.get(Calendar.YEAR);
			((TextView)footer.findViewById(R.id.text)).setText(monthName);

		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the header row.
		if(position == 0) {
			adapter.loadMoreData(true);
			setText(true);
		}
		else {
			// A click on the footer row loads the next month.
			if(v == footer) {
				adapter.loadMoreData(false);
				setText(false);
			}
			else {
				// position - 1 maps the list position past the header to an adapter index.
				EventItem eventItem = adapter.getItem(position - 1);
				if(null != eventItem){
		
		    		Calendar calendar = Calendar.getInstance(); 
		    		calendar.setTimeInMillis(eventItem.getStartTimeInLong());
		    		Intent intent = new Intent(getActivity(), EventInfoActivity.class);
		    		// EventInfoActivity receives the event id, start and end times and color as
		    		// extras.
		    		intent.putExtra("key_event_id", eventItem.getEventId());
		    		intent.putExtra("key_start_millis",  eventItem.getStartTimeInLong());
		    		intent.putExtra("key_end_millis", eventItem.getEndTimeInLong());
		    		intent.putExtra("key_event_color", eventItem.getColor());
	
		    		startActivity(intent);
				}
			}
		}
	}
	
	@Override
	public void setToday() {
		if(adapter != null)
		setSelection(adapter.todayPosition + 1);
	}
	@Override
	public void setFilter(String text) {
		if(adapter != null)
		adapter.setFilter(text);
	}
	

}
