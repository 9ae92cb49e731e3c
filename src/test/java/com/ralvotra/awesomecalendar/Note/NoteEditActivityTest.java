/*
 * Checks that a photo picked in the note editor is still added when the activity is recreated
 * before the result comes back. The test answers the picker by writing a PNG to the output file
 * named in the picker intent. It then recreates the editor and delivers RESULT_OK to the new
 * instance. The content text must gain the image marker, and the cropped file must be gone
 * afterwards.
 */
package com.ralvotra.awesomecalendar.Note;

import static com.ralvotra.awesomecalendar.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NoteEditActivityTest {

	@Test
	public void aPickedPhotoIsAddedAfterTheScreenWasRecreatedMeanwhile() throws Exception {
		ScreenTestSupport.resetApp();
		Application app = RuntimeEnvironment.getApplication();
		// NoteManagement is constructed before the editor opens, and the instance is not kept.
		new NoteManagement(app);
		ActivityController<NoteEditActivity> editor = Robolectric.buildActivity(NoteEditActivity.class,
				new Intent(app, NoteEditActivity.class)).setup();
		editor.get().findViewById(R.id.btn_photos).performClick();
		Intent pick = shadowOf(editor.get()).getNextStartedActivityForResult().intent;
		// the picker writes its crop to the file it is given
		File crop = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		crop.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(crop);
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// the system recreates the editor while the picker is in front
		editor.recreate();
		// The result reaches the recreated instance with the original request intent, so it must
		// handle a result for a request made by the old instance.
		shadowOf(editor.get()).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals("[img=1]", text(editor.get(), R.id.content_text));
		assertFalse(crop.exists());
	}
}
