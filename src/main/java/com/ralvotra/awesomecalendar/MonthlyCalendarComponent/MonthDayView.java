/*
 * One day cell of a month grid, placed at a week row and a weekday column. It shows its day number
 * and holds the items placed in that day.
 */
package com.ralvotra.awesomecalendar.MonthlyCalendarComponent;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.R;

import java.util.ArrayList;
import java.util.Calendar;

public class MonthDayView extends RelativeLayout {
    public int weekNum;
    public int dayNum;
    public TextView text_date;
    public ArrayList<BaseItem> itemList;
    public MonthData data;
    public int[] room;

    public MonthDayView(Context context, int weekNum, int dayNum) {
        super(context);

        // init runs before weekNum and dayNum are set, so it must not read them.
        init();

        this.weekNum = weekNum;
        this.dayNum = dayNum;
    }

    private void init() {
        View datev = View.inflate(getContext(), R.layout.monthitem, this);
        text_date = (TextView) datev.findViewById(R.id.text_date);

        itemList = new ArrayList<BaseItem>();
        // The array has a fixed size of ten, so callers that index it must stay below 10.
        room = new int[10];
    }

    public void setData(MonthData da) {
        this.data = da;
        int date = da.cal.get(Calendar.DATE);
        text_date.setText(date + "");
    }

    @Override
    public String toString() {
        // Only setData sets data, so setData must run before toString.
        int date = data.cal.get(Calendar.DATE);
        int month = data.cal.get(Calendar.MONTH) + 1;

        return month + "월" + date;
    }
}
