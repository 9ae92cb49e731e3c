/*
 * Holds one day cell of a month grid: its date and label, three layout row slots, an overflow
 * counter, a list of EventItem objects without duplicates, and the View that shows the cell.
 * Layout code can find a free slot with getEmptyRow and claim it with setOccupiedRow.
 */
package com.ralvotra.awesomecalendar.Component;

import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarItem {

	public int year;
	public int month;
	public int day;
	public String text;
	public boolean[] rows;

	private List<EventItem> items;

	public int overCount = 0;

	public boolean isThisMonth = true;

	private View view;
	public long id;

	public CalendarItem(int y, int mo, int d) {

		year = y;
		month = mo;
		day = d;
		text = String.valueOf(day);

		// The decimal fields are joined as text, so y=12, mo=3, d=7 gives 1237; month is used as
		// passed, which is zero-based when it comes from Calendar.
		id = Long.valueOf(year + "" + month + "" + day);
		// Three layout slots, all free at the start.
		rows = new boolean[3];

		items = new ArrayList<EventItem>();

		for (int i = 0; i < rows.length; i++) {
			rows[i] = false;
		}
	}

	/**
	 * Copies the date fields of cal once, so later changes to cal do not affect this item.
	 */
	public CalendarItem(Calendar cal) {
		this(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
	}


	/**
	 * Two items are equal when year, month and day match; text, rows, items and view are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof CalendarItem))
			return false;
		else {
			CalendarItem item = (CalendarItem) o;
			if (item.year == this.year && item.month == this.month
					&& item.day == this.day)
				return true;
			else
				return false;
		}
	}

	public void setOccupiedRow(int n) {
		rows[n] = true;
	}

	/**
	 * Returns the index of the first free slot, or -1 once all three are taken.
	 */
	public int getEmptyRow() {
		for (int i = 0; i < rows.length; i++) {
			if (!rows[i])
				return i;
		}

		return -1;
	}

	public int getOverCount() {
		return overCount;
	}

	public void addOverCount() {
		overCount++;
	}

	public void setView(View v) {
		view = v;
	}

	public View getView() {
		return view;
	}

	public boolean hasItem(EventItem test) {
		return items.contains(test);
	}

	/**
	 * Returns the live list, so changes made through it change this item.
	 */
	public List<EventItem> getItemList() {
		return items;
	}

	/**
	 * Duplicates are found through the item's equals and skipped.
	 */
	public void addItem(EventItem target) {
		if (!items.contains(target))
			items.add(target);
	}

	public void removeItem(EventItem target) {
		if (items.contains(target))
			items.remove(target);
	}
}
