/*
 * Stores calendar notes in a SQLite database of three tables: list holds each note's title and day
 * timestamp, content holds its text, and image holds PNG blobs, the last two tied to the note by
 * list_id. Images sit in the saved text as [img=N] markers naming an image row id. Writers delete
 * a note's images, insert them again and rebuild the marker text with the new ids. Readers turn
 * markers back into ImageSpans, split the text at them into NoteShareItem pieces, or strip them
 * for previews. Every method works on the one database handle opened in the constructor, and
 * getInstance returns the most recently built instance.
 */
package com.ralvotra.awesomecalendar.Note;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.Time;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.EditText;

import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteManagement extends SQLiteOpenHelper {
	
	/**
	 * Set by each constructor call and returned by getInstance, so getInstance gives null until a
	 * NoteManagement has been built.
	 */
	private static NoteManagement instance=null;
	/**
	 * Opened once in the constructor and reassigned in onCreate; every query and write in this
	 * class goes through it, except getList, which opens its own handle.
	 */
	private SQLiteDatabase db;
	private Context ctx;
	public static NoteManagement getInstance(){
		return instance;
	}
	/**
	 * Opening the database here runs onCreate on first use, so the tables exist before any other
	 * method is called.
	 */
	public NoteManagement(Context context) {
		super(context, "Note.db", null, 1);
		ctx=context;
		instance = this;
		if (db == null) {
			db = getReadableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db=db;
		// The three tables have no foreign keys; content and image rows point at list._id only
		// through list_id, and removeNote deletes all three by hand.
		String sql = "CREATE TABLE list(_id INTEGER PRIMARY KEY,title TEXT,date long);";
		this.db.execSQL(sql);
		sql = "CREATE TABLE content(_id INTEGER PRIMARY KEY,list_id INTEGER,txt TEXT);";
		this.db.execSQL(sql);
		sql = "CREATE TABLE image(_id INTEGER PRIMARY KEY,list_id INTEGER,img BLOB);";
		this.db.execSQL(sql);
		
	}

	/**
	 * Any version change drops all notes and images and rebuilds empty tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS list");
		db.execSQL("DROP TABLE IF EXISTS content");
		db.execSQL("DROP TABLE IF EXISTS image");
		onCreate(db);
	}

	/**
	 * Inserts the note and then reads back the highest _id in list, which is normally the row just
	 * inserted, since SQLite gives a new INTEGER PRIMARY KEY row one more than the current
	 * largest.
	 */
	public int newNote(String title, long date) {
		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("date", date);
		db.insert("list", null, cv);
		Cursor c = db.query("list", new String[] { "_id" }, "1=1", null, null,
				null, "_id DESC");
		c.moveToFirst();
		int res = c.getInt(c.getColumnIndex("_id"));
		return res;
	}

	private void updateContent(int content_id, String text) {
		ContentValues cv = new ContentValues();
		cv.put("txt", text);
		db.update("content", cv, "_id=?",
				new String[] { String.valueOf(content_id) });
	}

	/**
	 * Returns the _id of the lowest-numbered content row for the note, or -1 when it has none;
	 * callers treat only positive values as found.
	 */
	private int contentExist(int list_id) {
		Cursor c = db.query("content", new String[] { "_id" }, "list_id=?",
				new String[] { String.valueOf(list_id) }, null, null, "_id ASC");
		c.moveToFirst();
		if (c.getCount() > 0) {
			int res = c.getInt(c.getColumnIndex("_id"));
			c.close();
			return res;
		} else {
			c.close();
			return -1;
		}
	}

	/**
	 * Keeps one content row per note: an existing row is overwritten, otherwise a new one is
	 * inserted.
	 */
	private void addContext(int list_id, String context) {
		int content_id = contentExist(list_id);
		if (content_id > 0) {
			updateContent(content_id, context);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("list_id", list_id);
			cv.put("txt", context);
			db.insert("content", null, cv);
		}
	}

	/**
	 * Returns the new image's _id by taking the highest _id among this note's image rows; that id
	 * is what writeContents puts into the [img=N] marker.
	 */
	private int addImage(int list_id, Bitmap bitmap) {
		ContentValues cv = new ContentValues();
		cv.put("list_id", list_id);
		cv.put("img", bitmapToByteArray(bitmap));
		db.insert("image", null, cv);
		Cursor c = db.query("image", new String[] { "_id" }, "list_id=?",
				new String[] { String.valueOf(list_id) }, null, null,
				"_id DESC");
		c.moveToFirst();
		int res = c.getInt(c.getColumnIndex("_id"));
		return res;
	}

	/**
	 * Saves an EditText as marker text. For example, "ab" followed by an image span over offset 2
	 * to 3 and then "cd" becomes "ab[img=7]cd " when the image row gets id 7; the characters under
	 * the span are replaced by the marker.
	 */
	public void writeContents(int list_id, EditText et) {
		String context = "";
		String need = "";
		final String origin = et.getText().toString();

		SpannableStringBuilder spans = SpannableStringBuilder.valueOf(et
				.getText());
		ImageSpan[] imspans = spans.getSpans(0, spans.length(), ImageSpan.class);
		// Old images are dropped first because every save inserts all images again under new ids,
		// and the rebuilt markers refer only to those.
		removeImages(list_id);

		// With no image spans at all, the whole text is kept as it is.
		if (imspans.length == 0) {
			need = origin;
		}
		int begin = 0;

		// Each span goes in before the first listed span that starts at or after it, and is also
		// appended. The next loop then meets them by rising start and passes over the repeated
		// entries through its begin check.
		ArrayList<ImageSpan> hashImspans = new ArrayList<ImageSpan>();
		for (int i = 0; i < imspans.length; i++) {
			ImageSpan imspan = imspans[i];
			// Spans whose drawable has no bitmap are left out, so the characters they cover stay
			// in the saved text.
			if (imspan != null
					&& ((BitmapDrawable) imspan.getDrawable()).getBitmap() != null) {
				for (int j = 0; j < hashImspans.size(); j++) {
					if (spans.getSpanStart(hashImspans.get(j)) >= spans
							.getSpanStart(imspan)) {
						hashImspans.add(j, imspan);
						break;
					}
				}
				hashImspans.add(imspan);
			}
		}

		Log.e("TAG", "span length " + imspans.length + ", ");
		for (int i = 0; i < hashImspans.size(); i++) {
			int start = spans.getSpanStart(hashImspans.get(i));
			int end = spans.getSpanEnd(hashImspans.get(i));
			Log.e("TAG", "Start " + start + ", end " + end + ", begin " + begin
					+ ", " + hashImspans.get(i));
			if (hashImspans.get(i) != null
					&& ((BitmapDrawable) hashImspans.get(i).getDrawable())
							.getBitmap() != null) {
				// spans already handled (or overlapping) are skipped
				if (begin > start) {
					continue;
				}
				// Copies the plain text between the previous image and this one, then advances
				// begin past this span.
				context += origin.substring(begin, start);
				// Holds the text after the latest image; once the loop ends it is the tail after
				// the last image saved.
				need = origin.substring(end, origin.length());
				begin = end;
				int id = addImage(list_id,
						((BitmapDrawable) hashImspans.get(i).getDrawable())
								.getBitmap());
				context += "[img=" + id + "]";
			}
		}
		context += need;
		// A space is always appended, so saved text ends one character after its last marker.
		context += " ";
		addContext(list_id, context);
	}

	/**
	 * Rebuilds the text from ordered pieces, writing each piece's image marker before its text;
	 * pieces with neither image nor text add nothing.
	 */
	public void writeContents(int list_id, List<NoteShareItem> shareItems) {
		String context = "";
		removeImages(list_id);
		for(int i=0; i<shareItems.size(); i++){
			if(shareItems.get(i).getImageBitmap()!=null){
				int id = addImage(list_id, shareItems.get(i).getImageBitmap());
				context += "[img=" + id + "]";
			}
			if(shareItems.get(i).getContents()!=null){
				context += shareItems.get(i).getContents();
			}
		}
		addContext(list_id, context);
	}
	
	/**
	 * Updates the title and date only when the note already has a content row; a note saved
	 * without content keeps the values given to newNote.
	 */
	public void writeTitle(int list_id, String title, long date) {
		int content_id = contentExist(list_id);
		if (content_id > 0) {
			ContentValues cv = new ContentValues();
			cv.put("title", title);
			cv.put("date", date);
			db.update("list", cv, "_id=?",
					new String[] { String.valueOf(list_id) });
		}
	}

	/**
	 * Lists notes whose date falls from the UTC midnight of gStart's day up to, but not including,
	 * the UTC midnight of gEnd's day.
	 */
	public ArrayList<NoteItem> readNoteItem(Calendar gStart, Calendar gEnd){
		ArrayList<NoteItem> nis = new ArrayList<NoteItem>();
		long start = Utils.convertAlldayLocalToUTC(new Time(),
				gStart.getTimeInMillis(), gStart.getTimeZone().getID());
		long end = Utils.convertAlldayLocalToUTC(new Time(),
				gEnd.getTimeInMillis(), gEnd.getTimeZone().getID());
		// Clearing hour, minute and second makes both bounds midnight UTC, the form
		// insertNoteShareItem stores dates in.
		Time startTime = new Time("UTC");
		Time endTime = new Time("UTC");
		startTime.set(start);
		startTime.hour = 0;
		startTime.minute = 0;
		startTime.second = 0;
		start = startTime.toMillis(true);
		endTime.set(end);
		endTime.hour = 0;
		endTime.minute = 0;
		endTime.second = 0;
		end = endTime.toMillis(true);

		Cursor cs = db.query("list", new String[] { "_id", "title", "date" },
				"date >=" + start + " and date <" + end, null, null, null,
				"_id DESC");
		cs.moveToFirst();
		if (cs.getCount() != 0) {
			do {
				int id = cs.getInt(cs.getColumnIndex("_id"));
				String title = cs.getString(cs.getColumnIndex("title"));
				long date = cs.getLong(cs.getColumnIndex("date"));

				Cursor content = db.query("content",
						new String[] { "_id", "txt" }, "list_id=?",
						new String[] { String.valueOf(id) }, null, null,
						"_id ASC");
				// Only the first content row is read; its markers are stripped below, so the
				// NoteItem carries plain preview text and the note id.
				if (content.moveToFirst()) {
					String contentString = content.getString(content
							.getColumnIndex("txt"));
					contentString = contentString.replaceAll(
							"\\[img=[0-9]+\\]", "");
					content.close();
					NoteItem noteItem=new NoteItem(null, contentString, title, 0, date, true, -1, id, null, null);
					if(noteItem!=null)
					nis.add(noteItem);

				} else {
					// A note in range without a content row is skipped.
					content.close();
				}

			} while (cs.moveToNext());

		}
		return nis;
	}
	
	/**
	 * Expects the note to have a content row: on an empty cursor the getString call throws.
	 * Markers stay in the returned text, each covered by an ImageSpan of its image.
	 */
	public SpannableStringBuilder readContents(int list_id) {
		SpannableStringBuilder res = new SpannableStringBuilder();
		String context = "";
		Cursor content = db.query("content", new String[] { "_id", "txt" },
				"list_id=?", new String[] { String.valueOf(list_id) }, null,
				null, "_id ASC");
		content.moveToFirst();
		context = content.getString(content.getColumnIndex("txt"));

		res.append(context);
		content.close();

		// Loads every image of the note into a map by row id so that markers can be resolved in
		// any order.
		content = db.query("image", new String[] { "_id", "img" }, "list_id=?",
				new String[] { String.valueOf(list_id) }, null, null, "_id ASC");
		content.moveToFirst();
		HashMap<Integer, Bitmap> hashBitmap = new HashMap<Integer, Bitmap>();
		int id;
		while (!content.isAfterLast()) {
			id = content.getInt(content.getColumnIndex("_id"));
			Bitmap bitmap = byteArrayToBitmap(content.getBlob(content
					.getColumnIndex("img")));
			hashBitmap.put(id, bitmap);
			if (!content.moveToNext())
				break;
		}
		content.close();
		int show_id = 0;
		Pattern p = Pattern.compile("\\[img=[0-9]+\\]");
		Matcher m = p.matcher(context);
		while (m.find()) {
			// Removes the brackets and prefix, so "[img=12]" gives 12.
			show_id = Integer.parseInt(m.group().replaceAll("\\[img=", "")
					.replaceAll("\\]", ""));
			ImageSpan imageSpan = new ImageSpan(ctx,
					hashBitmap.get(show_id));
			// The span covers the marker's characters, for example offsets 3 to 10 for "hi
			// [img=4]".
			res.setSpan(imageSpan, m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return res;
	}

	/**
	 * Images are matched to text pieces by position, not by the id in each marker: the i-th image
	 * in _id order is given to piece i+1. Each piece gets ordering 1000 plus its index.
	 */
	public List<NoteShareItem> readContentsForAwesomeShare(int list_id){
		String context = "";
		Cursor content = db.query("content", new String[] { "_id", "txt" },
				"list_id=?", new String[] { String.valueOf(list_id) }, null,
				null, "_id ASC");
		content.moveToFirst();
		context = content.getString(content.getColumnIndex("txt"));
		content.close();

		content = db.query("image", new String[] { "_id", "img" }, "list_id=?",
				new String[] { String.valueOf(list_id) }, null, null, "_id ASC");
		content.moveToFirst();
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		while (!content.isAfterLast()) {
			Bitmap bitmap = byteArrayToBitmap(content.getBlob(content
					.getColumnIndex("img")));
			bitmaps.add(bitmap);
			if (!content.moveToNext())
				break;
		}
		content.close();
		Log.e("TAG", "Contents " + context);
		List<NoteShareItem> noteShareItems=new ArrayList<NoteShareItem>();
		// For example, "a[img=5]b[img=6]c" gives pieces a, b and c, where b carries image 5 and c
		// carries image 6; a trailing marker gives an empty last piece that carries its image.
		String[] items=context.split("\\[img=[0-9]+\\]", -1);
		for(int i=0; i<items.length; i++){
			NoteShareItem noteShareItem=null;
			// Empty pieces are stored with null text, so an empty piece with an image carries only
			// that image.
			if(items[i]!=null && !items[i].equals("")){
				noteShareItem = new NoteShareItem(1000+i, items[i], null);				
			}else{
				noteShareItem = new NoteShareItem(1000+i, null, null);
			}
			// each text piece after the first is preceded by an image
			if(bitmaps.size() >= i && i > 0){
				Log.e("TAG", "Bitmap " + bitmaps.get(i-1));
				noteShareItem.setImageBitmap(bitmaps.get(i-1));
			}
			noteShareItems.add(noteShareItem);
		}
		return noteShareItems;
	}
	
	/**
	 * Deletes the note row with its content and image rows; an id with no rows changes nothing.
	 */
	public void removeNote(int id) {
		db.delete("list", "_id=?", new String[] { String.valueOf(id) });
		db.delete("content", "list_id=?", new String[] { String.valueOf(id) });
		db.delete("image", "list_id=?", new String[] { String.valueOf(id) });
	}

	public void removeImages(int list_id) {
		db.delete("image", "list_id=?", new String[] { String.valueOf(list_id) });
	}

	public void removeAll() {
		db.delete("list", "1=1", null);
		db.delete("content", "1=1", null);
		db.delete("image", "1=1", null);
	}

	/**
	 * Search modes taken by searchList's style argument; any other value returns an empty list.
	 */
	public static final int SEARCH_TITLE_TEXT = 0;
	public static final int SEARCH_CONTENT_TEXT = 1;
	public static final int SEARCH_DATE = 2;
	public static final int SEARCH_ID = 3;

	/**
	 * Returns rows of { _id, title, date } as strings, with the date in milliseconds as decimal
	 * text.
	 */
	public List<String[]> searchList(String text, int style) {
		List<String[]> res = new ArrayList<String[]>();
		Cursor cursor;
		switch (style) {
		case SEARCH_TITLE_TEXT:
			// The text is wrapped in % wildcards, so it matches anywhere in the title; % or _
			// inside the text also act as wildcards.
			cursor = db.query("list", new String[] { "_id", "title", "date" },
					"LOWER(title) LIKE ?", new String[] { "%" + text + "%" }, null, null,
					"date ASC, _id DESC");
			cursor.moveToFirst();
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				do {
					res.add(new String[] {
							cursor.getString(cursor.getColumnIndex("_id")),
							cursor.getString(cursor.getColumnIndex("title")),
							String.valueOf(cursor.getLong(cursor
									.getColumnIndex("date"))) });
				} while (cursor.moveToNext());
				cursor.close();
			}
			break;
		case SEARCH_CONTENT_TEXT:
			// Content matches are mapped to their notes through list_id; a note whose text matches
			// in several content rows is listed once per row.
			cursor = db.query("content", new String[] { "list_id", "txt" },
					"LOWER(txt) LIKE ?", new String[] { "%" + text + "%" }, null, null,
					"_id DESC");
			cursor.moveToFirst();
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				do {
					int list_id = cursor.getInt(cursor
							.getColumnIndex("list_id"));
					Cursor secondCursor = db.query("list", new String[] {
							"_id", "title", "date" }, "_id=?",
							new String[] { String.valueOf(list_id) }, null,
							null, "date ASC, _id DESC");
					secondCursor.moveToFirst();
					// The first content row with no matching list row stops the whole scan, and
					// later matches are not collected.
					if (secondCursor.getCount() == 0) {
						secondCursor.close();
						break;
					}
					do {
						res.add(new String[] { secondCursor
								.getString(secondCursor
										.getColumnIndex("_id")),
								secondCursor.getString(secondCursor
										.getColumnIndex("title")),
								String.valueOf(secondCursor
										.getLong(secondCursor
												.getColumnIndex("date"))) });
					} while (secondCursor.moveToNext());
					secondCursor.close();
				} while (cursor.moveToNext());
				cursor.close();
			}
			break;
		case SEARCH_DATE:
			// Matches on the leading digits of the stored millisecond value, so text "12" matches
			// dates 1234 and 120.
			cursor = db.query("list", new String[] { "_id", "title", "date" },
					"date LIKE ?", new String[] { text + "%" }, null, null, "_id DESC");
			cursor.moveToFirst();
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				do {
					res.add(new String[] {
							cursor.getString(cursor.getColumnIndex("_id")),
							cursor.getString(cursor.getColumnIndex("title")),
							String.valueOf(cursor.getLong(cursor
									.getColumnIndex("date"))) });
				} while (cursor.moveToNext());
				cursor.close();
			}
			break;
		case SEARCH_ID:
			cursor = db.query("list", new String[] { "_id", "title", "date" },
					"_id=?", new String[] { text }, null, null, "_id DESC");
			cursor.moveToFirst();
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				do {
					res.add(new String[] {
							cursor.getString(cursor.getColumnIndex("_id")),
							cursor.getString(cursor.getColumnIndex("title")),
							String.valueOf(cursor.getLong(cursor
									.getColumnIndex("date"))) });
				} while (cursor.moveToNext());
				cursor.close();
			}
			break;
		}
		return res;
	}

	/**
	 * Builds NoteItems holding only date and id. Empty keywords list every note by date, then by
	 * newest id first.
	 */
	public List<NoteItem> getList(String keywords) {
		SQLiteDatabase db = getReadableDatabase();
		List<NoteItem> res = new ArrayList<NoteItem>();
		NoteItem fb;
		Cursor cursor;
		HashSet<Integer> hs = new HashSet<Integer>();
		// Keywords must not be null, or equals throws.
		if (keywords.equals("")) {
			cursor = db.query("list", new String[] { "_id", "date" }, "", null,
					null, null, "date ASC, _id DESC");
			cursor.moveToFirst();
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				do {
					fb = new NoteItem(null, null, null, 0, cursor.getLong(cursor.getColumnIndex("date")), true, -1, Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))), null, null);
					res.add(fb);

				} while (cursor.moveToNext());
				cursor.close();
			}
		} else {
			// Title matches come first, and content matches are added only for notes not already
			// found by title, so no note appears twice.
			List<String[]> searched = searchList(keywords, SEARCH_TITLE_TEXT);
			List<String[]> contents = searchList(keywords,
					SEARCH_CONTENT_TEXT);
			List<Integer> contentsId = new ArrayList<Integer>();
			for (int i = 0, n = searched.size(); i < n; i++) {
				fb = new NoteItem(null, null, null, 0, Long
						.parseLong(searched.get(i)[2]), true, -1,  Integer.parseInt(searched.get(i)[0]),
						null, null);
				res.add(fb);
				contentsId.add(Integer.parseInt(searched.get(i)[0]));
			}
			for (int i = 0, n = contents.size(); i < n; i++) {
				if (!contentsId.contains(Integer
						.parseInt((contents.get(i)[0])))) {
					fb = new NoteItem(null, null, null, 0, Long
							.parseLong(contents.get(i)[2]), true, -1, Integer.parseInt(contents.get(i)[0]),
							null, null);
					res.add(fb);
				}
			}
		}
		return res;
	}

	/**
	 * Returns null when the note has no content row. Otherwise it builds a preview with
	 * marker-free text, the title and date from the list row, and at most one image as a
	 * thumbnail.
	 */
	public NoteItem getNoteItemById(int id) {
		Cursor content = db.query("content", new String[] { "_id", "txt" },
				"list_id=?", new String[] { String.valueOf(id) }, null, null,
				"_id ASC");
		if (content.moveToFirst()) {
			String contentString = content.getString(content
					.getColumnIndex("txt"));
			contentString = contentString.replaceAll("\\[img=[0-9]+\\]", "");
			content.close();

			// The query limit of 1 and _id ASC order fetch only the note's earliest image.
			content = db.query("image", new String[] { "_id", "img" },
					"list_id=?",
					new String[] { String.valueOf(id) }, null, null, "_id ASC", "1");
			content.moveToFirst();
			Bitmap bitmap = null;
			if(!content.isAfterLast()){
				bitmap = byteArrayToFirstBitmap(content.getBlob(content.getColumnIndex("img")));
			}
			content.close();
			
			// Reads the first result without a check, so a content row whose list row is missing
			// makes get(0) throw.
			List<String[]> items = searchList(String.valueOf(id), SEARCH_ID);
			String title = items.get(0)[1];
			long date = Long.parseLong(items.get(0)[2]);
			Calendar gStart = Calendar.getInstance();
			gStart.setTimeInMillis(date);
			NoteItem noteItem=new NoteItem(null, contentString, title, 0, date, true, -1, id, null, bitmap);
			return noteItem;

		} else {
			return null;
		}
	}

	/**
	 * PNG is lossless, so the quality value 100 has no effect.
	 */
	private byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		byte[] res = os.toByteArray();
		return res;
	}

	/**
	 * Decodes at full size in ARGB_8888, four bytes per pixel, for display in the editor.
	 */
	private Bitmap byteArrayToBitmap(byte[] input) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = 1;
		option.inJustDecodeBounds = false;
		option.inPurgeable = true;
		option.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
		Bitmap res = BitmapFactory.decodeByteArray(input, 0, input.length,
				option);
		return res;
	}
	
	/**
	 * Decodes a thumbnail: inSampleSize 8 keeps one pixel in eight along each side, so a 800x600
	 * image becomes 100x75, and ARGB_4444 uses two bytes per pixel.
	 */
	private Bitmap byteArrayToFirstBitmap(byte[] input) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = 8;
		option.inJustDecodeBounds = false;
		option.inPurgeable = true;
		option.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_4444;
		Bitmap res = BitmapFactory.decodeByteArray(input, 0, input.length,
				option);
		return res;
	}
	
	/**
	 * Creates a note from shared pieces, storing the given date set to midnight of its UTC day so
	 * readNoteItem's day ranges include it.
	 */
	public void insertNoteShareItem(String title, Date date, List<NoteShareItem> shareItems){
		Calendar eventDate = Calendar.getInstance();
		eventDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		eventDate.setTimeInMillis(date.getTime());
		eventDate.set(Calendar.HOUR_OF_DAY, 0);
		eventDate.set(Calendar.MINUTE, 0);
		eventDate.set(Calendar.SECOND, 0);
		int id = newNote(title, eventDate.getTimeInMillis());
		writeContents(id, shareItems);
	}
}
