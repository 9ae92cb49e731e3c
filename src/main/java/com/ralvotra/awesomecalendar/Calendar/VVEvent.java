package com.ralvotra.awesomecalendar.Calendar;

import java.util.Calendar;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStart;

public class VVEvent extends VEvent {
	 
	private static final long serialVersionUID = 1L;
	private Calendar	startCal = Calendar.getInstance();
	private Calendar	endCal = Calendar.getInstance();
	
    /**
     * The event must carry both a start and an end date. Their times are copied into local
     * Calendar fields that the getters and the sort use.
     */
    public VVEvent(final PropertyList properties) {
        super(properties);
        
        Date ds = getStartDate().getDate();
        startCal.setTimeInMillis(ds.getTime());

        Date de = getEndDate().getDate();
        endCal.setTimeInMillis(de.getTime());
    }
    
    public Calendar getStartCal() {
    	return startCal;
    }
    public Calendar getEndCal() {
    	return endCal;
    }
    
    public long getStartTimeinMillis() {
    	return startCal.getTimeInMillis();
    }
    
    /**
     * Copies the Calendar fields back into the iCal start and end properties. Call this after
     * changing those Calendars so the written file matches. The end moves as far as the start did.
     */
    public void writeCalendar() {
    	endCal.setTimeInMillis(endCal.getTimeInMillis() + startCal.getTimeInMillis() - getStartDate().getDate().getTime());
    	getStartDate().setDate(copy(getStartDate().getDate(), startCal));
    	getEndDate().setDate(copy(getEndDate().getDate(), endCal));
    }

    /**
     * A new date of d's kind at c's time: a date-time keeps its time of day and zone, a date
     * stays a day.
     */
    private static Date copy(Date d, Calendar c) {
    	Date copy = d instanceof DateTime ? new DateTime(d) : new Date(d);
    	copy.setTime(c.getTimeInMillis());
    	return copy;
    }
        
    /**
     * Keeps the caller's Calendar object itself, so later changes the caller makes to it show up
     * here.
     */
    public void setStartCal(Calendar c) {
    	startCal = c;
    	
    	PropertyList prop = getProperties();
    	
    	Date d = copy(getStartDate().getDate(), c);
    	DtStart start = new DtStart(d);
    	
    	prop.set(prop.indexOf(getStartDate()), start);
    }
    
    public void setEndCal(Calendar c) {
    	endCal = c;
    	
    	PropertyList prop = getProperties();
    	Date d = copy(getEndDate().getDate(), c);
    	DtEnd end = new DtEnd(d);
    	
    	prop.set(prop.indexOf(getEndDate()), end);
    }
}
