/*
 * Adapter that shows notes from the NoteManagement singleton, filtered by text, as list rows
 * grouped by the month of each note's end time. refreshNote fetches the list and marks a header
 * row wherever the month or year differs from the previous note. It also finds the first note
 * ending after the current month begins. notifyDataSetChanged reloads through refreshNote before
 * redrawing. getItem swaps a note without a title for the full record, fetched by id.
 */
package com.ralvotra.awesomecalendar.ListCalendarComponent;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.Note.NoteManagement;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Utils.Utils;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ListNoteAdapter extends BaseAdapter {
	private Context context;
	private List<NoteItem> items;
    
	private int currentMonthPosition  = -1;
	private int pickMonthPosition  = -1;
	private LayoutInflater inflater;
	
	private NoteManagement mNoteManagement;
	
	/**
	 * Set by refreshNote, which init calls with an empty string, so it is not null after
	 * construction.
	 */
	public String filter;
	public ListNoteAdapter(Context context, Calendar cal) {
		super();
		this.context = context;
		this.init();
	}
	
	public void init() {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		
		mNoteManagement = NoteManagement.getInstance();
		refreshNote("");
	}
	
	/**
	 * Marks row 0 on the first note and on each note whose month or year differs from the one
	 * before, and -1 on the others. For example, notes ending in March, March and April get rows
	 * 0, -1 and 0. The grouping follows the order getList returns. An empty list leaves
	 * currentMonthPosition as it was.
	 */
	public void refreshNote(String filter) { 
		this.filter = filter;
		items = mNoteManagement.getList(filter);
		if (items.size() != 0) {
			Calendar befo = Calendar.getInstance();
			Calendar after = Calendar.getInstance();
	    	// befo becomes the first of the current month at 00:00, with seconds and milliseconds
	    	// taken from now.
	    	befo.set(Calendar.DAY_OF_MONTH, 1);
	    	befo.set(Calendar.HOUR_OF_DAY, 0);
	    	befo.set(Calendar.MINUTE, 0);
	    	long currentTime = befo.getTimeInMillis();
	    	items.get(0).setRow(0);
	    	befo.setTimeInMillis(items.get(0).getEndTimeInLong());
	    	currentMonthPosition = -1;
	    	if (befo.getTimeInMillis() > currentTime)
				currentMonthPosition = 0;
			int n = items.size();
			for (int i = 1; i < n; i++) {
				after.setTimeInMillis(items.get(i).getEndTimeInLong());
				Log.d("TAG", "i "+ i + ", " + befo.get(Calendar.MONTH)+ ", " + after.get(Calendar.MONTH));
				if (befo.get(Calendar.MONTH) == after.get(Calendar.MONTH) && befo.get(Calendar.YEAR) == after.get(Calendar.YEAR)) {
					items.get(i).setRow(-1);
				}
				else {
					items.get(i).setRow(0);
				}
				befo.setTimeInMillis(after.getTimeInMillis());
				if (befo.getTimeInMillis() > currentTime && currentMonthPosition < 0)
					currentMonthPosition = i;
			}
		}
	}
	
	/**
	 * Every notify reloads the notes with the stored filter, so callers see fresh data without
	 * calling refreshNote themselves.
	 */
	public void notifyDataSetChanged() {
		refreshNote(filter);
		super.notifyDataSetChanged();
	}
	
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// An index past the end yields null.
		if (items.size() > position) { 
			NoteItem item =  items.get(position);
			// A null title triggers a fetch by id. The fetched note replaces the list entry with
			// the old row value copied over, so its header mark survives.
			if (item.getTitle() == null ) {
				int row = item.getRow();
				Log.e("TAG", "Row "+ row);
				item  = mNoteManagement.getNoteItemById(item.getId());
				item.setRow(row);
				items.set(position, item);
			}
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (position > getCount()) {
			return null;
		}
		LinearLayout row = (LinearLayout) convertView;
		listNoteHolder holder = null;

        if (row == null) {
        	row = (LinearLayout) inflater.inflate(R.layout.list_note, null);
            holder  = new listNoteHolder();
            holder.upper_month_year = (LinearLayout)row.findViewById(R.id.upper_month_year);
            holder.upper_month_year_text = (TextView)row.findViewById(R.id.upper_month_year_text);
            
            holder.text_content = (TextView)row.findViewById(R.id.text_content);
            holder.text_date = (TextView)row.findViewById(R.id.text_date);
            holder.text_time = (TextView)row.findViewById(R.id.text_time);
            
            holder.text_title = (TextView)row.findViewById(R.id.text_title);

            holder.picture = (ImageView)row.findViewById(R.id.picture); 

            
            holder.item = (NoteItem) getItem(position);           
            row.setTag(holder);
		} else {
			holder = (listNoteHolder) row.getTag();
			holder.item = (NoteItem) getItem(position); 
		}

        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        // The displayed date comes from the note's end time, passed through
        // Utils.convertAlldayUtcToLocal with the device's current timezone.
        cal.setTimeInMillis(Utils.convertAlldayUtcToLocal(null, holder.item.getEndTimeInLong(), Time.getCurrentTimezone()));
        holder.text_title.setText(holder.item.getTitle());
        
        holder.text_date.setText(cal.get(Calendar.DAY_OF_MONTH) + "");
        // text_time shows the short weekday name, not a time.
        holder.text_time.setText(Common.getShortDayOfWeekString(cal.get(Calendar.DAY_OF_WEEK)));
        
        holder.text_content.setText(holder.item.getDescription());
        
        // A note ending today gets an opaque white background. Any other note gets a transparent
        // background and a dark gray date.
        if(cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) && cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)){
        	
        	row.setBackgroundColor(0xFFffffff);
        }
        else {
        	row.setBackgroundColor(0x00ffffff);
        	holder.text_date.setTextColor(context.getResources().getColor(R.color.text_dark_gray));
        }
         
        // Without a picture, the image is cleared and hidden, so a recycled row does not keep the
        // previous note's picture.
        if(holder.item.getFirstPicture() != null){
        	holder.picture.setImageBitmap(holder.item.getFirstPicture());
            holder.picture.setVisibility(View.VISIBLE);

        }
        else {
        	holder.picture.setImageBitmap(null);
            holder.picture.setVisibility(View.GONE);
        }
        // Row 0 shows the month and year header for the first note of each group.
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
	 * Sorts the inclusive range in place by end time, using the middle element as pivot. The range
	 * must not be empty, because item.get(start) is read first.
	 */
	public void quicksort(int start, int end, List<NoteItem> item) {
        int i = start, j = end;
        long pivot = item.get(start + (end - start) / 2).getEndTimeInLong();
        while (i <= j) {
            while (item.get(i).getEndTimeInLong() < pivot) {
                i++;
            }
            while (item.get(j).getEndTimeInLong() > pivot) {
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
		// Returns 0 when no note ending after the start of the current month was found.
		return currentMonthPosition < 0 ? 0 : currentMonthPosition;
	}

	public int getPickMonthPosition() {
		// Falls back to the current month's position until a pick is set.
		return pickMonthPosition < 0 ? getCurrentMonthPosition() : pickMonthPosition;
	}

	public void setPickMonthPosition(int pickMonthPosition) {
		this.pickMonthPosition = pickMonthPosition;
	}
	
	/**
	 * Caches a note row's child views and the note bound to it, and is stored as the row's tag.
	 */
	public static class listNoteHolder {
        NoteItem item;
        LinearLayout upper_month_year;
    	TextView upper_month_year_text;
    	TextView text_date;
    	TextView text_day;
    	TextView text_time;
    	TextView text_content;
    	TextView text_title;
    	ImageView picture;
    }
	
}
