/*
 * Note record that adds an integer id, styled text contents and a first picture to the fields it
 * passes to BaseItem. Getters and setters return and store the given references.
 */
package com.ralvotra.awesomecalendar.Component;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;

public class NoteItem extends BaseItem {
	
	private int id;
	
	private SpannableStringBuilder contents;
	
	private Bitmap firstPicture;
	
	/**
	 * The first seven arguments go straight to BaseItem in the same order.
	 */
	public NoteItem(String acount,String description, String title, long start, long end, boolean isAllday, int colour, int id, SpannableStringBuilder contents, Bitmap firstPicture) {
		super(acount, description, title, start, end, isAllday, colour);
		
		this.id = id;
		this.contents = contents;
		this.firstPicture = firstPicture;
	}
	
	public int getId()
	{
		return id;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}

	public SpannableStringBuilder getContents() {
		return contents;
	}

	public void setContents(SpannableStringBuilder contents) {
		this.contents = contents;
	}

	public Bitmap getFirstPicture() {
		return firstPicture;
	}

	public void setFirstPicture(Bitmap firstPicture) {
		this.firstPicture = firstPicture;
	}
	
}
