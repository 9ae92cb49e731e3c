/*
 * Lets the user write or edit one note: a title, a date and text that can hold inline images.
 * initialize reads the id extra, where -1 means a new note dated by the time extra; otherwise it
 * loads the title, date and contents through NoteManagement. Save writes to the database on a
 * worker thread and posts messages to mHandler, which first shows a wait dialog and then returns
 * the id and broadcasts UPDATE_VIEW. Images come from the camera followed by a crop step, or from
 * a picker, and are inserted at the cursor as an ImageSpan over an [img=1] tag. mImageCaptureUri
 * names the temp file that each camera, crop and picker case reads and then deletes.
 */
package com.ralvotra.awesomecalendar.Note;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.Time;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Setting.Configs;
import com.ralvotra.awesomecalendar.Utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class NoteEditActivity extends BaseActivity {

	/***************************************************************
	 *
	 * Variables
	 *
	 **************************************************************/
	
	private NoteManagement				noteManagement;
	/**
	 * Stays -1 while the note is new; saving replaces it with the id from newNote, and the id is
	 * returned as the result extra.
	 */
	private int							id;
	
	// LAYOUT
	private LinearLayout				noteLayout;
	private LinearLayout				upper_button;
	private LinearLayout				note_cancel;
	private LinearLayout				note_save;
	private TextView					calendar_date;
	private EditText					edit_note_title;
	private EditText					content_text;
	private LinearLayout				bottom_view;
	private ImageView					btn_camera;
	private ImageView					btn_photos;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to choose how
	 * the image is read.
	 */
	private static final int PICK_FROM_CAMERA	= 1110;
	private static final int PICK_FROM_ALBUM	= 1111;
	private static final int CROP_FROM_CAMERA	= 1112;
	private static final int PICK_FROM_ALBUM_AMAZON	= 11111;
	/**
	 * The note date, held in UTC with hour, minute and second set to zero; its millis are what
	 * save stores.
	 */
	private Calendar					curCalendar;
	
	/**
	 * Runs on the main thread. Message 0 opens the wait dialog; any other value closes it and
	 * finishes with the note id as the result.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mLoadingDialog = ProgressDialog.show(NoteEditActivity.this, "",
						getResources().getString(R.string.awesomeshare_wait));
			} else {
				// The dialog exists here because message 0 is queued before the worker thread
				// starts, so the handler always sees it first.
				mLoadingDialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("id", id);
				setResult(RESULT_OK, intent);
				finish();
				sendBroadcast(new Intent("UPDATE_VIEW"));
			}
		}
	};

	/**
	 * Temp file under external storage that the camera, crop screen or picker writes into.
	 */
	private Uri							mImageCaptureUri;
	/**
	 * True from the moment the crop screen starts until its result arrives; onResume reads it.
	 */
	private boolean isCamera = false;
	private ProgressDialog				mLoadingDialog;
	
	/***************************************************************
	 *
	 * Override Methods
	 *
	 **************************************************************/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Restored before any pending image result can be delivered to onActivityResult.
		if (savedInstanceState != null) mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		
		setContentView(R.layout.note_edit);
		getActionBar().hide();
		
		// setComponent must run first, because the listeners and initialize use the view fields it
		// fills.
		setComponent();
		setListener();
		initialize();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// While returning from the crop screen, needsLock is set to false.
		if(isCamera) needsLock = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera, crop or picker result is read back from this temp file after a recreation.
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}

	/***************************************************************
	 *
	 * Event Methods
	 *
	 **************************************************************/	
	private void setComponent() {
		
		noteLayout =			(LinearLayout) findViewById(R.id.note_layout);
		upper_button =			(LinearLayout) findViewById(R.id.upper_button);
		note_cancel =			(LinearLayout) findViewById(R.id.note_cancel);
		note_save =				(LinearLayout) findViewById(R.id.note_save);
		calendar_date =			(TextView) findViewById(R.id.calendar_date);
		edit_note_title =		(EditText) findViewById(R.id.edit_note_title);
		content_text =			(EditText) findViewById(R.id.content_text);
		bottom_view =			(LinearLayout) findViewById(R.id.bottom_view);
		btn_camera			=	(ImageView) findViewById(R.id.btn_camera);
		btn_photos			=	(ImageView) findViewById(R.id.btn_photos);
	}

	/**
	 * Counts the keyboard as open when the root view is more than 250 pixels taller than the note
	 * layout; the image buttons show only then, and only while the content field has focus.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener softKeyboardDetectListner = new ViewTreeObserver.OnGlobalLayoutListener() {
		
		@Override
		public void onGlobalLayout() {
			
			if(noteLayout.getRootView().getHeight() - noteLayout.getHeight() > 250 && content_text.isFocused()) {
				
				bottom_view.setVisibility(View.VISIBLE);
			} else {
				
				bottom_view.setVisibility(View.GONE);
			}
		}
	};
		
	public void setListener() {
		
		noteLayout.getViewTreeObserver().addOnGlobalLayoutListener(softKeyboardDetectListner);
		
		note_save.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {				
				
				String title = edit_note_title.getText().toString().trim();
				// A title of only spaces trims to empty and is refused with a toast before
				// anything is written.
				if (title.equals("") || title.length() == 0) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_title),
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Show the wait dialog before the worker starts, so the later dismiss message
				// always finds it.
				mHandler.sendEmptyMessage(0);
				Thread th = new Thread(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edit_note_title
								.getWindowToken(), 0);

						String title = edit_note_title.getText().toString()
								.trim();

						// When the field is not empty, the stored title is the untrimmed text; the
						// trimmed value is kept only for an empty field.
						if (!edit_note_title.getText().toString().equals("")) {
							title = edit_note_title.getText().toString();
						}
						// A new note gets its row first so that its contents can be written under
						// the returned id.
						if (id == -1) {
							id = noteManagement.newNote(title, curCalendar
									.getTimeInMillis());
							noteManagement.writeContents(id, content_text);
						} else {
							noteManagement.writeContents(id, content_text);
							noteManagement.writeTitle(id, title, curCalendar
									.getTimeInMillis());
						}
						// Message 1 closes the dialog and finishes on the main thread.
						mHandler.sendEmptyMessage(1);
					}
				});
				th.start();
			}
		});
		
		note_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_note_title.getWindowToken(), 0);

				// Cancel sends no intent back, so the caller receives no id.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		btn_camera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!hasCamera())
				{
					makeToast("No Camera...");
				}
				else
				{
					Intent intent	= new Intent("android.media.action.IMAGE_CAPTURE");
					// Each capture gets a fresh temp name; the camera writes the photo there, and
					// the crop step later overwrites the same file.
					mImageCaptureUri	= createSaveCropFile();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					startActivityForResult(intent, PICK_FROM_CAMERA);
				}
			}
		});
		btn_photos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if( Configs.isAmazon ) { // Amazon devices pick the image without cropping
					Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, PICK_FROM_ALBUM_AMAZON);
				} else {
					// The picker is asked to crop to a square and write into the temp file instead
					// of returning data, so PICK_FROM_ALBUM reads the file.
					mImageCaptureUri	= createSaveCropFile();
					double maxWidth	= getResources().getDisplayMetrics().widthPixels	* 0.85;
					double maxHeight	= getResources().getDisplayMetrics().heightPixels	* 0.85;
					Intent intent	= new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					if( !Configs.isAmazon )intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
					intent.putExtra("scale", true);
					intent.putExtra("return-data", false);
					startActivityForResult(intent, PICK_FROM_ALBUM);
				}
			}
		});
		
		// Hides the image buttons while the title has focus; the layout listener may set
		// visibility again on the next layout pass.
		edit_note_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				Log.e("TAG", "Focus " + hasFocus);
				if(hasFocus) {
					
					bottom_view.setVisibility(View.GONE);
				} else {
					
					bottom_view.setVisibility(View.VISIBLE);
				}
			}
		});	
	}
	
	/**
	 * Must run after setComponent, since readTextById and setTime write to the views.
	 */
	public void initialize() {

		
		noteManagement = NoteManagement.getInstance();

		Intent intent = getIntent();
		
		id = intent.getIntExtra("id", -1);
		
		if (id != -1) {

			readTextById(id);
			content_text.requestFocus();
		} else {

			// Takes the time extra, or the current time when it is missing, then cuts it to UTC
			// midnight; for example, 15:30 UTC on a day becomes 00:00 UTC of that same day.
			curCalendar = Calendar.getInstance();
			curCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
			curCalendar.setTimeInMillis(intent.getLongExtra("time", curCalendar.getTimeInMillis()));

			curCalendar.set(Calendar.HOUR_OF_DAY, 0);
			curCalendar.set(Calendar.MINUTE, 0);
			curCalendar.set(Calendar.SECOND, 0);
			
			setTime();
		}
	}
	
	public void setTime() {
		// Turns the UTC all-day time into the device's local zone before formatting it for the
		// date label.
		String date = Common.getDateFromDateFormat(
				getApplicationContext(),
				Utils.convertAlldayUtcToLocal(null,
						curCalendar.getTimeInMillis(), Time
								.getCurrentTimezone()), true, true, true);

		calendar_date.setText(date);
	}

	/**
	 * Expects searchList to return at least one row for this id; the title comes from column 1 and
	 * the stored time from column 2 of the first row.
	 */
	public void readTextById(int id) {
		
		SpannableStringBuilder contents = noteManagement.readContents(id);
		
		content_text.setText(contents);
		// Places the cursor at the end, so an inserted image goes after the existing text.
		content_text.setSelection(content_text.getText().length(), content_text.getText().length());
		
		List<String[]> noteList = 	noteManagement.searchList(String.valueOf(id), NoteManagement.SEARCH_ID);
		
		edit_note_title.setText(noteList.get(0)[1]);
		
		curCalendar = Calendar.getInstance();
		curCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		curCalendar.setTimeInMillis(Long.parseLong(noteList.get(0)[2]));
		
		curCalendar.set(Calendar.HOUR_OF_DAY, 0);
		curCalendar.set(Calendar.MINUTE, 0);
		curCalendar.set(Calendar.SECOND, 0);
	
		setTime();
	}
	private boolean hasCamera()
	{
		// A rear or a front camera counts.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
				|| getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)){
			// this device has a camera
		return true;}
		else{
		return false;}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Every cancelled request stops here, so no case below handles a cancelled result.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {

		// The picker wrote the cropped image into the temp file, which is decoded at full size,
		// squared by resizeImage, inserted, and then deleted. If the file is missing, the case
		// ends without inserting anything.
		case PICK_FROM_ALBUM: {

			Bitmap originalBitmap;

			String full_path = mImageCaptureUri.getPath();
			FileInputStream inStream;
			try {
				
				inStream = new FileInputStream(full_path);
			
			} catch (FileNotFoundException e1) {
			
				e1.printStackTrace();
				break;
			}
			
			BitmapFactory.Options options = new BitmapFactory.Options();

			originalBitmap = BitmapFactory.decodeStream(inStream, null,
						options);
			addImageInEditText(resizeImage(originalBitmap));
			originalBitmap.recycle();

			File f	= new File(mImageCaptureUri.getPath());
			f.delete();
			break;
		}
			
		// The photo is now in the temp file, and a crop screen is asked to read and overwrite that
		// same file. If no crop activity exists, activityNotFound inserts the uncropped photo
		// instead.
		case PICK_FROM_CAMERA:{

			BitmapFactory.Options options = new BitmapFactory.Options();
			
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(mImageCaptureUri, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			
			try
			{
				startActivityForResult(intent, CROP_FROM_CAMERA);
			}
			catch (ActivityNotFoundException e) {

				activityNotFound();
				break;
			}
			// Set only after the crop screen has started, so onResume sees it on return.
			isCamera = true;
			break;
		}
			
		// Decoding tries inSampleSize values from 1 up to 32, adding one after each
		// OutOfMemoryError. A missing file also counts as a failed try, so all 32 tries fail and
		// the toast shows.
		case CROP_FROM_CAMERA: {

			isCamera = false;
			String full_path = mImageCaptureUri.getPath();
			BitmapFactory.Options options = new BitmapFactory.Options();
			boolean isSuccess = false;
			options.inSampleSize = 1;
			while (options.inSampleSize <= 32) {
				try {
					FileInputStream inStream = new FileInputStream(full_path);
					Bitmap originalBitmap = BitmapFactory.decodeStream(inStream,
							null, options);
							
					addImageInEditText(resizeImage(originalBitmap));
					originalBitmap.recycle();
					isSuccess = true;
					break;
					
				} catch (OutOfMemoryError error) {
				
					// retry with a larger sample size
				
				} catch (FileNotFoundException e) {
				
					e.printStackTrace();
				}
				options.inSampleSize++;
			}
			if (!isSuccess) {
				Toast.makeText(getApplicationContext(), "Failed load image",
						Toast.LENGTH_SHORT).show();
			}
			// The temp file is deleted whether or not the image loaded.
			File f	= new File(mImageCaptureUri.getPath());
			f.delete();
			break;
		}
			
		// The picker returns a content URI. Its file path is read from the media DATA column and
		// decoded directly, then scaled to the width limit while keeping the aspect ratio.
		case PICK_FROM_ALBUM_AMAZON:
		if (data != null){
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Get the cursor
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor != null) {
				// Move to first row
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();

				// A null decode, for example from an unreadable path, ends the case without a
				// message.
				Bitmap originalBitmap = BitmapFactory.decodeFile(picturePath);
				if (originalBitmap != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					boolean isSuccess = false;
					options.inSampleSize = 1;
					while (options.inSampleSize <= 32) {
						try {
							double maxWidth = getResources()
									.getDisplayMetrics().widthPixels * 0.88;
							double maxHeight = getResources()
									.getDisplayMetrics().heightPixels * 0.88;
							// The width limit is the smaller of 88% of screen width and height; on
							// a 1080x1920 screen this gives 950.4.
							if (maxHeight < maxWidth) {
								maxWidth = maxHeight;
							}
							int w = originalBitmap.getWidth();
							int h = originalBitmap.getHeight();

							// Example: a 2000x1500 image with a limit of 950.4 gives wrate 0.4752,
							// so it becomes 950x712.
							float wrate = (float) (maxWidth / (float) w);
							

							Bitmap image = Bitmap.createScaledBitmap(
									originalBitmap, (int) maxWidth,
									(int) (h * wrate), true);

							addImageInEditText(image);

							originalBitmap.recycle();

							isSuccess = true;
							break;
						} catch (OutOfMemoryError error) {
							options.inSampleSize++;
						}
					}
					if (!isSuccess) {
						Toast.makeText(getApplicationContext(),
								"Failed load image", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		}
	}
	
	/**
	 * Used when no crop screen exists. It decodes the camera file, retrying with a larger
	 * inSampleSize after OutOfMemoryError, and scales it to the width limit keeping the aspect
	 * ratio, unlike the square from resizeImage. The temp file is deleted only after a successful
	 * insert.
	 */
	private void activityNotFound()
	{
		String full_path = mImageCaptureUri.getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		boolean isSuccess = false;
		options.inSampleSize = 1;
		while (options.inSampleSize <= 32) {
			try {
				FileInputStream inStream = new FileInputStream(full_path);
				Bitmap originalBitmap = BitmapFactory.decodeStream(inStream,
						null, options);
				double maxWidth	= getResources().getDisplayMetrics().widthPixels	* 0.88;
				double maxHeight	= getResources().getDisplayMetrics().heightPixels	* 0.88;
				if(maxHeight < maxWidth) {
							
					maxWidth = maxHeight;
				}
				
				int w = originalBitmap.getWidth();
				int h = originalBitmap.getHeight();

				// The ratio from the limited width to the decoded width also scales the height;
				// for example, 3000x4000 with a limit of 950.4 becomes 950x1267.
				float wrate		= (float)(maxWidth	/ (float)w);		
				
				Bitmap image = Bitmap.createScaledBitmap(originalBitmap, (int)maxWidth, (int)(h * wrate), true);
				
				addImageInEditText(image);
				
				originalBitmap.recycle();
				isSuccess = true;
				break;
			} catch (OutOfMemoryError error) {
				// retry with a larger sample size
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			options.inSampleSize++;
		}
		if (!isSuccess) {
			Toast.makeText(getApplicationContext(), "Failed load image",
					Toast.LENGTH_SHORT).show();
		} else {

			File copy_file = new File(mImageCaptureUri.getPath());
			copy_file.delete();
		}
	}
	/**
	 * Replaces the current selection with the tag [img=1], copies the text into a new builder, and
	 * lays the ImageSpan over the tag so the picture shows in its place. Example: a cursor at 5
	 * with no selection puts the tag at 5 to 12, and the span covers those 7 characters. Earlier
	 * image spans come along because the builder copies the spans of the text it appends.
	 */
	protected void addImageInEditText(Bitmap image) {
		
		ImageSpan imageSpan = new ImageSpan(getApplicationContext(), image, ImageSpan.ALIGN_BASELINE);

		SpannableStringBuilder builder = new SpannableStringBuilder();
		String imgId= "[img=1]";
		
		int selStart = content_text.getSelectionStart();
		content_text.getText().replace(content_text.getSelectionStart(), content_text.getSelectionEnd(), imgId);
		builder.append(content_text.getText());
		builder.setSpan(imageSpan, selStart, selStart + imgId.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		content_text.setText(builder);
		// The cursor ends after all the text, not just after the new image.
		content_text.setSelection(builder.length());
	}
	
	/**
	 * Scales to a square whose side is the smaller of 88% of screen width and height, ignoring the
	 * image's aspect ratio; a 1080x1920 screen gives 950x950.
	 */
	private Bitmap resizeImage(Bitmap image) {
		
		double maxWidth	= getResources().getDisplayMetrics().widthPixels	* 0.88;
		double maxHeight	= getResources().getDisplayMetrics().heightPixels	* 0.88;
		if(maxWidth > maxHeight) {
			
			maxWidth = maxHeight;
		}
		
		return Bitmap.createScaledBitmap(image, (int)maxWidth, (int)maxWidth, true);

	}
	
	/**
	 * Returns false when the source cannot be opened, the copy fails or closing fails; the input
	 * is closed even when copyToFile returns false.
	 */
	public static boolean copyFile(File srcFile, File destFile) {
	    boolean result = false;
	    try {
	        InputStream in = new FileInputStream(srcFile);
	        try {
	            result = copyToFile(in, destFile);
	        } finally {
	            in.close();
	        }
	    } catch (IOException e) {
	        result = false;
	    }
	    return result;
	}
	
	/**
	 * Copies in 4096-byte chunks until read returns -1, closing the output in finally, and returns
	 * false on any IOException. The input stream is left for the caller to close.
	 */
	private static boolean copyToFile(InputStream inputStream, File destFile) {
	    try {
	        OutputStream out = new FileOutputStream(destFile);
	        try {
	            // Transfer bytes from in to out
	            byte[] buf = new byte[4096];
	            int len;
	            while ((len = inputStream.read(buf)) >= 0) {
	                out.write(buf, 0, len);
	            }
	        } finally {
	            out.close();
	        }
	    } catch (IOException e) {
	        return false;
	    }
	    return true;
	}
	/**
	 * Builds a Uri for tmp_ plus the current milliseconds and .png under the external storage
	 * root. It does not create the file; whichever step writes the image creates it.
	 */
	private Uri createSaveCropFile() {

		String url	= "tmp_"	+ String.valueOf(System.currentTimeMillis()) + ".png";
		Uri uri	= Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));

		return uri;
	}
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
	}
}
