/*
 * Checks that a long press on the half-week all-day strip reports the column under the finger. The
 * listener must see the touch-down first, through onTouch, and then the long click. The result
 * arrives as the obj of a message sent to the static HalfWeeklyCalendarActivity.addItemHandler,
 * which the test replaces with a handler that collects each obj.
 */
package com.ralvotra.awesomecalendar.HalfWeeklyComponent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.ralvotra.awesomecalendar.HalfWeeklyCalendarActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HalfWeeklyAllDayClickListenerTest {

	@Test
	public void aLongPressOnTheAllDayStripNamesTheTouchedColumn() {
		final List<Object> columns = new ArrayList<Object>();
		// addItemHandler is static, so this replacement stays in place after the test ends.
		HalfWeeklyCalendarActivity.addItemHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				columns.add(msg.obj);
			}
		};
		// the strip: the 50 dp hour margin, then the day columns
		int margin = (int) (50 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
		int column = 100;
		View strip = new View(RuntimeEnvironment.getApplication());
		// The strip is exactly the margin plus one 100 px column per shown day, so each column is
		// 100 px wide.
		strip.layout(0, 0, margin + column * HalfWeeklyCalendarActivity.getViewNumber(), 100);
		HalfWeeklyAllDayClickListener listener = new HalfWeeklyAllDayClickListener(-1, 0, Calendar.getInstance());

		// x = margin + 100 + 50 is the middle of the second column, so the expected index is 1.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, margin + column + 50, 50, 0);
		// onTouch records the touch position that onLongClick then uses.
		listener.onTouch(strip, down);
		listener.onLongClick(strip);
		// The column number is sent as a message, so the looper must run before it reaches the
		// list.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, columns.get(0));
	}
}
