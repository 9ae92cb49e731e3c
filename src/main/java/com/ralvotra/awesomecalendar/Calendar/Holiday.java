/*
 * Loads one holiday iCalendar file into a list of VVEvent sorted by start time. It writes that
 * list back out in two forms: a JSON array of start time and name stored through Settings under
 * the file name, and a fresh .ics file in the app's files directory. readFile must run before
 * writeFile, because writeFile reads the file that readFile set. writeFile always needs
 * holidayName, and readFile needs it too unless it is given a file.
 */
package com.ralvotra.awesomecalendar.Calendar;

import android.content.Context;

import com.ralvotra.awesomecalendar.Setting.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.validate.ValidationException;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Version;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Holiday {

	private Calendar	icalenadar;
	/**
	 * Each readFile call appends to this list, so reading twice holds every event twice.
	 */
	private List<VVEvent>	eventList = new ArrayList<VVEvent>();
	private File file = null;
	private String holidayName;
	
	public Holiday() {
		super();
	}
	
	public Holiday(String holidayName) {
		super();
		this.holidayName = holidayName;
	}
	
	public boolean readFile(Context context, File f) {
		file = f;
		return readFile(context);
	}
	
	public boolean readFile(Context context) {
		boolean isSuccess = false;
		FileInputStream fis;
		
		try {
			// Used only when no file was given: "Hong Kong Holidays" becomes
			// HongKongHolidays_holidays.ics in the files directory.
			if (file == null)
				file = new File(context.getFilesDir() + "/" + holidayName.replace(" ", "") + "_holidays.ics");

			fis = new FileInputStream(file);
			
			CalendarBuilder builder = new CalendarBuilder();
			icalenadar = builder.build(fis);

			if (icalenadar != null) {
				ComponentList list = icalenadar.getComponents();
				
				// Every component, of any type, is wrapped as a VVEvent.
				for (int i = 0;i < list.size();i++) {
					Component comp = (Component)list.get(i);

					VVEvent event = new VVEvent(comp.getProperties());
					eventList.add(event);
				}
			}
			
			Collections.sort(eventList, new Comparator<VVEvent>() {
				@Override
				public int compare(VVEvent lhs, VVEvent rhs) {
					long l = lhs.getStartTimeinMillis();
					long r = rhs.getStartTimeinMillis();
					// Compares rather than subtracting, so a difference beyond int range cannot
					// flip the sign.
					return (l > r) ? 1 : ((l < r) ? -1 : 0);
				}
			});
			
			isSuccess = true;
		} catch(FileNotFoundException e) {
		} catch (IOException e) {
		} catch (ParserException e) {
		}
		
		// Any read or parse failure ends here as false, and the list is left as it was, because
		// parsing finishes before the loop adds anything.
		return isSuccess;
	}
	
	public boolean writeFile(Context context) {
		boolean isSuccess = true;
		
		JSONArray jArr = new JSONArray();
		for (VVEvent v : eventList) {
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("date", v.getStartTimeinMillis());
				
				// When the file name contains "lunar" in any case, "black" is appended to each
				// event name.
				if (file.getName().toLowerCase().contains("lunar")) {
					jObj.put("name", v.getSummary().getValue() + "black");
				} else {
					jObj.put("name", v.getSummary().getValue());
				}
			} catch (JSONException e) {
				// A JSON error stops before Settings or the .ics file is touched.
				return false;
			}
			
			jArr.put(jObj);
		}
		// The JSON is saved before the .ics is rewritten, so a later write failure still leaves it
		// stored.
		Settings.getInstance(context).setHolidayString(holidayName.replace(" ", "") + "_holidays.ics", jArr.toString());
		

    	try {
        	Calendar	calendar = new Calendar();
        	
			calendar.getProperties().add(new ProdId("-//James Bond//iCal4j 1.0//EN"));
			calendar.getProperties().add(Version.VERSION_2_0);
			calendar.getProperties().add(CalScale.GREGORIAN);

			for (VEvent v : eventList) {
				calendar.getComponents().add(v);
			}
        	
			// This is always the default path, even when readFile was given another file.
			File f = new File(context.getFilesDir() + "/" + holidayName.replace(" ", "") + "_holidays.ics");
			if (f.exists())
				f.delete();

			f = new File(f.getAbsolutePath());
        	
        	
        	FileOutputStream fos = new FileOutputStream(f);
        	final CalendarOutputter outputter = new CalendarOutputter();
        	// Validation failures from the outputter come back as a false return rather than an
        	// exception.
        	outputter.output(calendar, fos);
        	fos.close();
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    		isSuccess = false;
    	} catch (IOException e) {
    		e.printStackTrace();
    		isSuccess = false;
    	} catch (ValidationException e) {
    		e.printStackTrace();
    		isSuccess = false;
    	}
    	
		
		return isSuccess;
	}
	
	public Calendar getICalendar() {
		return icalenadar;
	}
	
	/**
	 * Callers get the list itself, so changes they make show up in the next writeFile.
	 */
	public List<VVEvent> getEventList() {
		return eventList;
	}
}
