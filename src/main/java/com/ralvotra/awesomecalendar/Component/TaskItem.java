/*
 * Task record that can be built four ways: blank, from a database Cursor row, from a Google Tasks
 * API Task, or as a copy of another TaskItem. Title, notes and account go to BaseItem, while ids,
 * list, parent and previous links, timestamps, status, flags and colour stay here. Times and links
 * use -1 as their empty value. update refreshes the remote fields from a Task without touching
 * local ids, links, colour or flags, and isPastEvent compares the due day with today.
 */
package com.ralvotra.awesomecalendar.Component;

import android.database.Cursor;
import android.graphics.Color;
import android.text.format.Time;

import com.google.api.services.tasks.model.Task;

import java.util.Calendar;

public class TaskItem extends BaseItem{

	private int level;
	private long mTaskIdInteger;
	private long mParent;
	private long mPreviousTaskIdInteger;
	private String mTaskIdString;
	private boolean isAlram;
	private boolean isDirty;
	private boolean isDeleted, isHidden;
	private long mDue;
	private long mUpdated;
	private long mCompleted;
	private int mColor;
	private String mStatus;
	private int mListId;
	
	
	public TaskItem() {
		// BaseItem gets empty text, start 0, end -1, all-day true and colour -1.
		super("", "", "", 0, -1L, true, -1);
		this.level = 0;
		this.isDirty = false;
		this.level = 0;
		this.mTaskIdInteger = -1L;
		this.mTaskIdString = "";
		this.mUpdated = 0;
		// A new task starts in the "needsAction" status with no ids, parent, previous task, due or
		// completed time.
		this.mStatus = "needsAction";
		this.mParent = -1L;
		this.mCompleted = -1;
		this.isHidden = false;
		this.mDue = -1;
		this.isDeleted = false;
		this.mColor = 0;
		this.mPreviousTaskIdInteger = -1L;
		setAlram(false);
	}

	/**
	 * The cursor must be positioned on a row holding every column named below.
	 */
	public TaskItem(Cursor cursor) {
		super("", "", "", 0, -1L, true, -1);
		this.level = 0;
		this.isDirty = false;
		
		this.setList(cursor.getInt(cursor.getColumnIndex("list_id")));
		this.mTaskIdInteger = cursor.getInt(cursor.getColumnIndex("_id"));
		this.setAccountName(cursor.getString(cursor.getColumnIndex("account")));
		this.setIdString(cursor.getString(cursor.getColumnIndex("task_id")));
		this.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		this.setDescription(cursor.getString(cursor.getColumnIndex("notes")));
		this.setUpdated(cursor.getLong(cursor.getColumnIndex("updated")));
		this.setParent(cursor.getInt(cursor.getColumnIndex("parent")));
		this.setStatus(cursor.getString(cursor.getColumnIndex("status")));
		this.setDue(cursor.getLong(cursor.getColumnIndex("due")));
		this.setCompleted(cursor.getLong(cursor.getColumnIndex("completed")));
		// Flags are stored as integers; any value above 0 reads as true.
		this.setHidden(cursor.getInt(cursor.getColumnIndex("hidden"))>0);
		this.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted"))>0);
		this.setColor(cursor.getInt(cursor.getColumnIndex("color")));
		
		this.setAlram(cursor.getInt(cursor.getColumnIndex("alram"))>0);
		this.setDirty(cursor.getInt(cursor.getColumnIndex("dirty"))>0);
		this.setPrevious(cursor.getLong(cursor.getColumnIndex("previous")));
	}

	/**
	 * Copies the Task's id, status and timestamps; DateTime values become epoch milliseconds,
	 * absent ones -1, and absent hidden or deleted flags false. mTaskIdInteger is not set here and
	 * keeps the default 0.
	 */
	public TaskItem(Task task, String accountName, int listId) {
		super(accountName, task.getNotes(), task.getTitle(), 0, -1L, true, -1);
		this.level = 0;
		this.isDirty = false;
		this.setLevel(0);
		this.mTaskIdString = task.getId();
		this.mStatus = task.getStatus();
		this.mListId = listId;
		if(task.getDue() != null){
			this.mDue = task.getDue().getValue();
		}else{
			this.mDue = -1L;
		}
		if(task.getCompleted() != null){
			this.mCompleted = task.getCompleted().getValue();
		}else{
			this.mCompleted = -1L;
		}
		if(task.getUpdated() != null){
			this.mUpdated = task.getUpdated().getValue();
		}else{
			this.mUpdated = -1L;
		}
		if(task.getHidden() != null){
			this.isHidden = task.getHidden().booleanValue();
		}else{
			this.isHidden = false;
		}
		if(task.getDeleted() != null){
			this.isDeleted = task.getDeleted().booleanValue();
		}else{
			this.isDeleted = false;
		}
		this.mColor = 0;
		this.mPreviousTaskIdInteger = -1L;
		setAlram(false);
	}

	/**
	 * Copies every task field, but BaseItem receives colour -1 and isDirty is reset to false, so a
	 * copy starts clean.
	 */
	public TaskItem(TaskItem t) {
		super(t.getAccountName(), t.getDescription(), t.getTitle(), t.getStartTimeInLong(), t.getEndTimeInLong(), t.isAllday(), -1);
		this.level = 0;
		this.isDirty = false;
		this.level = t.level;
		this.mTaskIdInteger = t.mTaskIdInteger;
		this.mTaskIdString = t.mTaskIdString;
		this.mUpdated = t.mUpdated;
		this.mStatus = t.mStatus;
		this.mParent = t.mParent;
		this.mCompleted = t.mCompleted;
		this.isHidden = t.isHidden;
		this.mDue = t.mDue;
		this.isDeleted = t.isDeleted;
		this.mColor = t.mColor;
		this.mPreviousTaskIdInteger = t.mPreviousTaskIdInteger;
		this.isAlram = t.isAlram;
		this.mListId = t.mListId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getIdInteger() {
		return mTaskIdInteger;
	}

	public void setIdInteger(long mTaskIdInteger) {
		this.mTaskIdInteger = mTaskIdInteger;
	}

	public String getIdString() {
		return mTaskIdString;
	}

	public void setIdString(String mTaskId) {
		this.mTaskIdString = mTaskId;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String mStatus) {
		this.mStatus = mStatus;
	}

	public int getList() {
		return mListId;
	}
	
	public void setList(int list) {
		this.mListId = list;
	}

	public long getDue() {
		return mDue;
	}

	public void setDue(long mDue) {
		this.mDue = mDue;
	}

	public long getUpdated() {
		return mUpdated;
	}

	public void setUpdated(long mUpdated) {
		this.mUpdated = mUpdated;
	}

	public long getCompleted() {
		return mCompleted;
	}

	public void setCompleted(long mCompleted) {
		this.mCompleted = mCompleted;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * Drops the alpha channel: 0x80112233 gives 0xff112233.
	 */
	public int getColor() {
		int red = Color.red(mColor);
		int green = Color.green(mColor);
		int blue = Color.blue(mColor);
		
		return Color.rgb(red, green, blue);
	}

	public void setColor(int mColor) {
		this.mColor = mColor;
	}

	public long getParent() {
		return mParent;
	}

	public void setParent(long mParent) {
		this.mParent = mParent;
	}

	public boolean isAlram() {
		return isAlram;
	}

	/**
	 * Returns the completion timestamp, the same value as getCompleted, and -1 when there is none.
	 */
	public long isCompleted(){
		return this.mCompleted;
	}
	
	public void setAlram(boolean isAlram) {
		this.isAlram = isAlram;
	}

	/**
	 * Refreshes the fields that come from the remote Task, with the same null defaults as the Task
	 * constructor; level, list, local id, parent, previous, colour, alarm and dirty flag are left
	 * as they are.
	 */
	public void update(Task task) {
		this.setTitle(task.getTitle());
		this.setDescription(task.getNotes());
		this.mTaskIdString = task.getId();
		this.mStatus = task.getStatus();
		if(task.getDue() != null){
			this.mDue = task.getDue().getValue();
		}else{
			this.mDue = -1L;
		}
		if(task.getCompleted() != null){
			this.mCompleted = task.getCompleted().getValue();
		}else{
			this.mCompleted = -1L;
		}
		if(task.getUpdated() != null){
			this.mUpdated = task.getUpdated().getValue();
		}else{
			this.mUpdated = -1L;
		}
		if(task.getHidden() != null){
			this.isHidden = task.getHidden().booleanValue();
		}else{
			this.isHidden = false;
		}
		if(task.getDeleted() != null){
			this.isDeleted = task.getDeleted().booleanValue();
		}else{
			this.isDeleted = false;
		}
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}

	public long getPrevious() {
		return mPreviousTaskIdInteger;
	}

	public void setPrevious(long mPreviousTask) {
		this.mPreviousTaskIdInteger = mPreviousTask;
	}
	
	/**
	 * True only when today's Julian day is after the due day, so a task due today is not past;
	 * with no due date (-1) the due day falls at the start of the epoch and the result is true.
	 * The Time object supplies only the zone offset, and the current instant comes from Calendar.
	 */
	public boolean isPastEvent(){
		Time time = new Time();
		time.setToNow();
		
		Calendar currentCalendar = Calendar.getInstance();
		long currentLong = currentCalendar.getTimeInMillis();
		
		return (Time.getJulianDay(currentLong, time.gmtoff) > Time.getJulianDay(getDue(), time.gmtoff));
	}
}
