/*
 * Shows a popup list of calendar events, notes and to-do items received from other users, and lets
 * the user accept each one into local storage or decline it. onCreate lays out a scroll view, then
 * a worker thread parses the three stored property-list strings from Settings into dictionaries
 * and posts message 5, on which the handler builds one row per entry. Accepting runs an
 * InsertThread that stores the item and drops its key, while declining drops the key at once.
 * Either path sends message 3, which closes the popup once no rows remain, and onDestroy writes
 * whatever keys are left back to Settings.
 */
package com.ralvotra.awesomecalendar;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.ralvotra.awesomecalendar.Calendar.CalendarAccount;
import com.ralvotra.awesomecalendar.Calendar.CalendarList;
import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.EventComponent.CreateEvent;
import com.ralvotra.awesomecalendar.Note.NoteManagement;
import com.ralvotra.awesomecalendar.Note.NoteShareItem;
import com.ralvotra.awesomecalendar.Setting.Settings;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;
import com.ralvotra.awesomecalendar.Utils.Utils;
import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.XMLPropertyListParser;
import com.elrenor.taskhelper.TaskHelper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class NotificationActivity extends Activity{
	private RelativeLayout layout;
		
	/**
	 * Type codes stored after the slash in each row's tag; they are passed to InsertThread to pick
	 * the storage path and to setTitleText to pick the icon and bar colour.
	 */
	private static final int EVENT = 0;
	private static final int NOTE = 1;
	private static final int TODO = 2;
	
	/**
	 * Parsed received items, one entry per item key whose value is a dictionary of fields; each
	 * stays null when its stored string is empty or fails to parse. Worker threads remove keys
	 * while the UI thread reads them, and onDestroy saves what is left.
	 */
	private NSDictionary dicEvent;
	private NSDictionary dicNote;
	private NSDictionary dicTodo;
	
	/**
	 * Top offset for the scroll view, taken from the launching intent's topmargin extra.
	 */
	private int topMargin;
	private LayoutInflater inflater;			
	private LinearLayout scrollLayout;
	private ScrollView mScrollView;
	
	private Settings settings;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	    // Must come before setContentView, since Android rejects window feature requests once
	    // content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    WindowManager.LayoutParams winParams = new WindowManager.LayoutParams();
	    winParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    winParams.dimAmount = 1.0f;
	    setContentView(R.layout.layout_popup_notification);
	    // Runs before the worker starts because addView, reached through message 5, needs the
	    // scroll view and inflater set here.
	    initComponent();
	    
	    // Parsing runs off the UI thread, but rows must be built on it, so the worker only posts
	    // message 5 to mHandler, which was created on the main thread.
	    Thread th = new Thread(new Runnable(){
			@Override
			public void run() {
				parseItem();
				mHandler.sendEmptyMessage(5);
			}
	    });
	    th.start();
	}
	
	private void initComponent(){
		settings = Settings.getInstance(getApplicationContext());
		layout = (RelativeLayout)findViewById(R.id.layout_popup_notification);
	    
		// Falls back to 0 when the extra is absent, so the list starts right under the bar.
		topMargin = getIntent().getIntExtra("topmargin", 0);
	    inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    mScrollView = new ScrollView(getApplicationContext());
	    mScrollView.setBackgroundColor(Color.TRANSPARENT);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
	    		RelativeLayout.LayoutParams.MATCH_PARENT);
	    // Leaves 20 on the right and 10 at the bottom; the BELOW rule keeps the scroll view under
	    // the popup's R.id.bar view.
	    params.setMargins(0, topMargin, 20, 10);
	    params.addRule(RelativeLayout.CENTER_IN_PARENT);
	    params.addRule(RelativeLayout.BELOW, R.id.bar);
	    mScrollView.setLayoutParams(params);
	    layout.addView(mScrollView);
	}
	
	/**
	 * Each category is parsed on its own, so a bad note string still leaves events and to-dos
	 * shown. A failed parse leaves that field null, which addView and onDestroy treat as having no
	 * items.
	 */
	private void parseItem(){
		/* ready to receive EVENT object */
		String eventStr = settings.getReceivedEventList();
		if(eventStr != null && !eventStr.isEmpty()){
			try{
				dicEvent = (NSDictionary)XMLPropertyListParser.parse(new ByteArrayInputStream(eventStr.getBytes("UTF-8")));
			}
			catch(Exception e){
				
			}
		}
		
		/* ready to receive NOTE object */
		String noteStr = settings.getReceivedNoteList();
		if(noteStr != null && !noteStr.isEmpty()){
			try{
				dicNote = (NSDictionary)XMLPropertyListParser.parse(new ByteArrayInputStream(noteStr.getBytes("UTF-8")));
			}
			catch(Exception e){
				
			}
		}
		
		/* ready to receive TODO object */
		String todoStr = settings.getReceivedTodoList();
		if(todoStr != null && !todoStr.isEmpty()){
			try{
				dicTodo = (NSDictionary)XMLPropertyListParser.parse(new ByteArrayInputStream(todoStr.getBytes("UTF-8")));
			}
			catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Inflates one notification_item row per dictionary entry: events first, then notes, then
	 * to-dos, each in its dictionary's key order. A row's tag is the key, a slash and the type
	 * code, for example "k1/2" for a to-do, which onAccept and onDecline split to find the entry
	 * again.
	 */
	private void addView(){
		scrollLayout = new LinearLayout(getApplicationContext());
		scrollLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		scrollLayout.setOrientation(LinearLayout.VERTICAL);
		scrollLayout.setBackgroundColor(Color.TRANSPARENT);
		// The vertical layout is the scroll view's only child; message 3 counts its rows to decide
		// when to close.
		mScrollView.addView(scrollLayout);
		
		mScrollView.setBackgroundColor(Color.TRANSPARENT);
		
		/* Event : add event view item */
		if(dicEvent != null){
			String[] eventKeys = dicEvent.allKeys();
			for(String key : eventKeys){
				NSDictionary item = (NSDictionary)dicEvent.get(key);
				if(item != null){
					RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.notification_item, null);
					view.setTag(key + "/" + EVENT);
					
					Calendar start = Calendar.getInstance();
					start.setTime(((NSDate)item.get("start")).getDate());
					
					setDateText(view, start);
					
					// Contents reads as start time, start date, a dash, end time, then a comma and
					// the location when one is set. start is reused for the end only after
					// setDateText has drawn the start day into the badge.
					String contents = "" + Common.getTimeFromDateFormat(getApplicationContext(), start.getTime()) 
							+ " " + Common.getDateFromDateFormat(getApplicationContext(), start.getTimeInMillis(), true, true, true);
					start.setTime(((NSDate)item.get("end")).getDate());
					
					contents += " - " + Common.getTimeFromDateFormat(getApplicationContext(), start.getTime());
					if(item.get("location") != null){
						contents += ", " + ((NSString)item.get("location")).toString();
					}
					
					setTitleText(view, EVENT, ((NSString)item.get("title")).toString(), 
							((NSString)item.get("sender")).toString(), ((NSString)item.get("sendername")).toString(), 
							((NSDate)item.get("post_date")).getDate(), contents);
					scrollLayout.addView(view);
				}			
			}
		}
		
		/* Note : add note view item */
		if(dicNote != null){
			String[] noteKeys = dicNote.allKeys();
			for(String key : noteKeys){
				NSDictionary item = (NSDictionary)dicNote.get(key);
				if(item != null){
					RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.notification_item, null);
					view.setTag(key + "/" + NOTE);
					
					// Without a note_date the badge shows the current day, which matches the date
					// addNote stores in that case.
					Calendar start = Calendar.getInstance();
					if(item.get("note_date") != null){
						start.setTime(((NSDate)item.get("note_date")).getDate());
					}
					
					setDateText(view, start);
					setTitleText(view, NOTE, ((NSString)item.get("title")).toString(), 
							((NSString)item.get("sender")).toString(), ((NSString)item.get("sendername")).toString(),
							((NSDate)item.get("post_date")).getDate(), ((NSString)item.get("title")).toString());
					scrollLayout.addView(view);
				}			
			}
		}
		
		/* Todo : add todo view item */
		if(dicTodo != null){
			String[] todoKeys = dicTodo.allKeys();
			for(String key : todoKeys){
				NSDictionary item = (NSDictionary)dicTodo.get(key);
				if(item != null){
					RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.notification_item, null);
					view.setTag(key + "/" + TODO);
					
					Calendar start = Calendar.getInstance();
					String contents = "";
					if(item.get("todo_date") != null){
						start.setTime(((NSDate)item.get("todo_date")).getDate());
						contents = "Duedate: " + 
								Common.getDateFromDateFormat(getApplicationContext(), start.getTimeInMillis(), true, true, true);
					}
					
					setDateText(view, start);
					setTitleText(view, TODO, ((NSString)item.get("title")).toString(), 
							((NSString)item.get("sender")).toString(), ((NSString)item.get("sendername")).toString(),
							((NSDate)item.get("post_date")).getDate(), contents);
					scrollLayout.addView(view);
				}			
			}
		}		
	}

	private void setTitleText(RelativeLayout layout, int type, String title, String sender, String senderName, Date post_date, String contents) {
		ImageView icon = (ImageView)layout.findViewById(R.id.icon);
		View bar = layout.findViewById(R.id.bar);
		
		if(type == NOTE){
			icon.setBackgroundResource(R.drawable.note_icon);
			bar.setBackgroundColor(getResources().getColor(R.color.note_color));
		}
		else if(type == TODO){
			icon.setBackgroundResource(R.drawable.todo_icon);
			bar.setBackgroundColor(getResources().getColor(R.color.todo_color));
		}
		
		setTextView(layout, R.id.text_title, title);
		setTextView(layout, R.id.text_from_receive, getResources().getString(R.string.awesomeshare_from) + " " + senderName + "(" + sender 
				+ ") " + getResources().getString(R.string.awesomeshare_received) + " " 
				+ Common.getDateFromDateFormat(getApplicationContext(), post_date.getTime(), true, true, true));
		setTextView(layout, R.id.text_info, contents);
	}

	private void setDateText(RelativeLayout layout, Calendar cal) {
		// Calendar.MONTH is zero-based, so January arrives as 0 for getShortMonthsString.
		setTextView(layout, R.id.text_month, Common.getShortMonthsString(cal.get(Calendar.MONTH)));
		setTextView(layout,  R.id.text_date, String.valueOf(cal.get(Calendar.DATE)));
		setTextView(layout, R.id.text_year, String.valueOf(cal.get(Calendar.YEAR)));
	}

	/**
	 * Null or empty text becomes an empty string, so a missing field blanks the view instead of
	 * reaching setText as null.
	 */
	private void setTextView(RelativeLayout layout, int id, String text){
		TextView tv = (TextView)layout.findViewById(id);
		if(text != null && !text.isEmpty()){
			tv.setText(text);
		}
		else{
			tv.setText("");
		}
	}

	/**
	 * Runs on an InsertThread worker. The key is removed only when create returns 0; on any other
	 * code it stays, so onDestroy saves it and the item is offered again later.
	 */
	private void addEvent(String key) {
		NSDictionary info = (NSDictionary)dicEvent.get(key);
		String location = "";
		String memo = "";
		String title = "";
	
		Date start = ((NSDate)info.get("start")).getDate();
		Date end = ((NSDate)info.get("end")).getDate();
		if(info.get("location") != null){ 
			location = info.get("location").toString(); 
		}
		if(info.get("note") != null){		
			memo = info.get("note").toString();
		}
		if(info.get("title") != null){
			title = info.get("title").toString();
		}
	
		// The first Google account is both the event's owner and the account used to pick a
		// calendar.
		String myEmailid = AccountManager.get(this).getAccountsByType("com.google")[0].name;
		
		boolean hasId = false;
		AwesomePreference pref = AwesomePreference.getInstance(getApplicationContext());
		// A value of -1 means no default calendar; then the first calendar whose account matches
		// that email is taken, and failing that the first key in CalendarList.item.
		int calId = pref.getIntPreference("DEFAULT_CALENDAR");
		if(calId == -1){
			Iterator<Integer> itr = CalendarList.item.keySet().iterator();
			while(itr.hasNext()){
				int itemId = itr.next();
				CalendarAccount account = CalendarList.item.get(itemId);
				if(account.account_name.equals(myEmailid)){
					hasId = true;
					calId = itemId;
					break;
				}
			}
		
			if(!hasId){
				calId = (Integer)CalendarList.item.keySet().toArray()[0];
			}
		}
	
		// Stays -1 when calId is not in CalendarList.item.
		int color = -1;
		if(CalendarList.item.containsKey(calId)){
			color = CalendarList.item.get(calId).getColor();
		}
		
		CreateEvent create = new CreateEvent(getApplicationContext());
		// Start and end milliseconds are each passed twice, with the device's default time-zone ID
		// and an empty list; the colour and calId chosen above come last.
		int code = create.create(title, myEmailid, location, start.getTime(), end.getTime(), start.getTime(), end.getTime(), 
				false, TimeZone.getDefault().getID(), new ArrayList<String>(), "", memo, 0, "", 0, color, calId);
	
		if(code != 0){
			/* insert failed */
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(NotificationActivity.this, "Failed to add events", Toast.LENGTH_SHORT).show();
				}
			});
		}
		else{
			removeEvent(key);
		}
	}

	/**
	 * Runs on an InsertThread worker. It turns the note's paragraphs into a NoteShareItem list,
	 * hands them to NoteManagement with the title and date, then removes the key.
	 */
	private void addNote(String key) {
		NSDictionary info = (NSDictionary)dicNote.get(key);
		String title = info.get("title").toString();
	
		// A note sent without a date takes today, as its row in addView shows.
		Date d = info.get("note_date") != null ? new Date(((NSDate)info.get("note_date")).getDate().getTime()) : new Date();
		Log.e("TAG", "Note Date " + DateUtils.formatDateTime(getApplicationContext(), d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
	
		// Before storing, the date is passed through Utils.convertAlldayLocalToUTC with the
		// device's current time zone; the two logs show the value before and after.
		d = new Date(Utils.convertAlldayLocalToUTC(null, d.getTime(), Time.getCurrentTimezone()));
		Log.e("TAG", "Note Date " + DateUtils.formatDateTime(getApplicationContext(), d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
	
		NSArray paraArray = ((NSArray)info.get("paragraphs"));
		List<NoteShareItem> list = new ArrayList<NoteShareItem>();
		
		// Each paragraph holds an order as text, parsed to float, optional contents and an
		// optional Base64 photo, which is decoded into a bitmap; contents stays null when absent.
		for(int i = 0; i < paraArray.count(); i++){
			NSDictionary paragraph = (NSDictionary)paraArray.objectAtIndex(i);
			
			float order = Float.parseFloat(paragraph.get("order").toString());
			String contents = null;
			NoteShareItem item;
			if(paragraph.get("contents") != null){
				contents = paragraph.get("contents").toString();
			}
			
			if(paragraph.get("photo") != null){
				byte[] data = Base64.decode(paragraph.get("photo").toString().getBytes(), Base64.DEFAULT);
				item = new NoteShareItem(order, contents, BitmapFactory.decodeByteArray(data, 0, data.length));
			}
			else{
				item = new NoteShareItem(order, contents, null);
			}
			
			list.add(item);
		}
		
		NoteManagement noteManagement = NoteManagement.getInstance();
		noteManagement.insertNoteShareItem(title, d, list);
		
		removeNote(key);
	}

	/**
	 * Runs on an InsertThread worker. It inserts one parent task, then one child task per string
	 * in the items array, all in the same task list, and finally removes the key.
	 */
	private void addTodo(String key) {
		NSDictionary info = (NSDictionary)dicTodo.get(key);
		String title = info.get("title").toString();
    
		Date d = null;
		
		if(info.get("todo_date") != null){
			Date d1 = new Date(((NSDate)info.get("todo_date")).getDate().getTime());
			Log.e("TAG", "Todo Date " + DateUtils.formatDateTime(getApplicationContext(), d1.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
			
			d = new Date(Utils.convertAlldayLocalToUTC(null, ((NSDate)info.get("todo_date")).getDate().getTime(), Time.getCurrentTimezone()));
			Log.e("TAG", "Todo Date " + DateUtils.formatDateTime(getApplicationContext(), d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
		}

		TaskHelper mTaskHelper = TaskHelper.getInst(this);
		Task mTaskItem = new Task();
		// The parent id is TASK_ followed by the current milliseconds, while children use random
		// UUIDs, so several made in the same millisecond stay distinct.
		mTaskItem.setId("TASK_" + System.currentTimeMillis());
		mTaskItem.setTitle(title);
				
		// DEFAULT_TASKLIST picks the list; when it is unset or empty, the first list from
		// TaskHelper is used for the parent and for every child.
		String str = AwesomePreference.getInstance(getApplicationContext()).getStringPreference("DEFAULT_TASKLIST");
		
		if(str != null && !str.isEmpty()){
			mTaskItem.getUnknownKeys().put("listID", str);
		}
		else{
			mTaskItem.getUnknownKeys().put("listID", mTaskHelper.getTaskLists().get(0).getId());
		}
		
		if(d != null){
			DateTime db = new DateTime(d);
			mTaskItem.setDue(db);
		}
		
		mTaskHelper.insertTaskItem(mTaskItem);
		
		String[] itemStr;
		NSArray array = (NSArray)info.get("items");
		if(array.getArray().length > 0){
			NSObject[] items = array.getArray();
			itemStr = new String[items.length];
			
			for(int i = 0; i < items.length; i++){
				itemStr[i] = ((NSString)items[i]).toString();
				Task child = new Task();
				child.setId("TASK_" + java.util.UUID.randomUUID());
				// The parent is inserted before its children, and each child names the parent's
				// id.
				child.setParent(mTaskItem.getId());
				child.setTitle(itemStr[i]);
				
				if(str != null && !str.isEmpty()){
					child.getUnknownKeys().put("listID", str);
				}
				else{
					child.getUnknownKeys().put("listID", mTaskHelper.getTaskLists().get(0).getId());
				}
				
				mTaskHelper.insertTaskItem(child);
			}
		}
		
		removeTodo(key);
	}

	/**
	 * Removing a key only changes the in-memory dictionary; onDestroy makes the change last by
	 * saving the dictionary.
	 */
	private void removeEvent(String key){
		dicEvent.remove(key);
	}
	
	private void removeNote(String key){
		dicNote.remove(key);
	}
	
	private void removeTodo(String key){
		dicTodo.remove(key);
	}
	
	public void onDecline(View view){
		// Climbs three parents from the tapped button to the row root, so it depends on the
		// nesting in notification_item. The tag splits into key and type code, for example "k1/1"
		// into k1 and NOTE; this relies on the key holding no slash.
		RelativeLayout parent = ((RelativeLayout)view.getParent().getParent().getParent());
		String[] value = parent.getTag().toString().split("/");
		
		if(Integer.parseInt(value[1]) == EVENT){
			removeEvent(value[0]);
		}
		else if(Integer.parseInt(value[1]) == NOTE){
			removeNote(value[0]);
		}
		else if(Integer.parseInt(value[1]) == TODO){
			removeTodo(value[0]);
		}
		
		scrollLayout.removeView(parent);
		// Message 3 closes the popup once the last row is gone.
		mHandler.sendEmptyMessage(3);
	}
	
	/**
	 * The row disappears at once while the InsertThread stores the item; the thread sends message
	 * 3 only after storing, so the popup closes after the last insert has finished.
	 */
	public void onAccept(View view){
		RelativeLayout parent = ((RelativeLayout)view.getParent().getParent().getParent());
		String[] value = parent.getTag().toString().split("/");
		InsertThread insert = new InsertThread();
		
		if(Integer.parseInt(value[1]) == EVENT){
			insert.set(EVENT, value[0]);
			mHandler.sendEmptyMessage(2);
		}
		else if(Integer.parseInt(value[1]) == NOTE){
			insert.set(NOTE, value[0]);
			mHandler.sendEmptyMessage(2);
		}
		else if(Integer.parseInt(value[1]) == TODO){
			insert.set(TODO, value[0]);
			mHandler.sendEmptyMessage(2);
		}
		
		insert.Start();
		scrollLayout.removeView(parent);
	}
	
	/**
	 * Carries a type and key to its own background thread. set must be called before Start, and
	 * Start only once, because a Thread cannot be started twice.
	 */
	private class InsertThread implements Runnable{
		private Thread th = new Thread(this);
		private int type;
		private String key;
		
		public void set(int type, String key){
			this.type = type;
			this.key = key;
		}
		
		public void Start(){
			th.start();
		}
		
		@Override
		public void run() {
			if(type == EVENT){
				addEvent(key);
			}
			else if(type == NOTE){
				addNote(key);
			}
			else if(type == TODO){
				addTodo(key);
			}
			
			mHandler.sendEmptyMessage(3);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Writes each parsed dictionary back to Settings as an XML property list, so items neither
		// accepted nor declined are kept; a dictionary that never parsed leaves its stored string
		// untouched.
		if(dicEvent != null && dicEvent.count() >= 0){
			settings.setReceivedEventList(dicEvent.toXMLPropertyList());
		}
		if(dicNote != null && dicNote.count() >= 0){
			settings.setReceivedNoteList(dicNote.toXMLPropertyList());
		}
		if(dicTodo != null && dicTodo.count() >= 0){
			settings.setReceivedTodoList(dicTodo.toXMLPropertyList());
		}
		
		// Sent after the lists are saved, so receivers of UPDATE_VIEW read the new state.
		sendBroadcast(new Intent("UPDATE_VIEW"));
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there even when a worker sends. Messages 1
	 * and 5 build the rows, and 3 closes the activity once no rows remain.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what == 0){
			}
			else if(msg.what == 1){
				addView();
			}
			else if(msg.what == 2){
				
			}
			else if(msg.what == 3){
				if(scrollLayout.getChildCount() == 0){
					finish();
				}
			}
			else if(msg.what == 5){
				addView();
			}
		}
	};
}
