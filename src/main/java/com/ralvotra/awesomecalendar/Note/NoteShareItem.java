package com.ralvotra.awesomecalendar.Note;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class NoteShareItem {
	private float ordering;
	private String contents;
	private Bitmap imageBitmap;
	private String bitmap;

	public NoteShareItem(float ordering, String contents, Bitmap bitmap){
		this.ordering=ordering;
		this.contents=contents;
		this.imageBitmap=bitmap;
	}
	
	public float getOrdering() {
		return ordering;
	}
	public void setOrdering(float ordering) {
		this.ordering = ordering;
	}
	public String getContents() {	
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	public Bitmap getImageBitmap() {
		return imageBitmap;
	}
	/**
	 * Also stores the image as a Base64 PNG string for getImageString, or null for a null image; a
	 * bitmap passed only to the constructor leaves that string null.
	 */
	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
		if(imageBitmap!=null){
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			this.imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byte_arr = stream.toByteArray();
			bitmap = Base64.encodeToString(byte_arr, Base64.DEFAULT);		
		}else{
			bitmap = null;
		}
	}
	public String getImageString(){
		return bitmap;
	}
}
