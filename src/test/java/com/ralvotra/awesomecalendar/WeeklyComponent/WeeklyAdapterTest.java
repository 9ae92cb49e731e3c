/*
 * Checks that WeeklyAdapter clears the faded look of an overdue task when that task's row view is
 * reused for another item. The test builds a list with a task due yesterday and an event later
 * today, then turns on the global fade setting. It renders the task's row, passes the same row
 * back as convertView for the event, and expects the title, time and circle to be fully opaque.
 * Configs.isFadeOut is static state shared with other tests, so it is always switched back off.
 */
package com.ralvotra.awesomecalendar.WeeklyComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Setting.Configs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeeklyAdapterTest {

	@Test
	public void aRowRecycledFromAFadedPastToDoIsNotFaded() {
		Context ctx = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		List<BaseItem> items = new ArrayList<BaseItem>();
		TaskItem yesterday = new TaskItem();
		yesterday.setTitle("Pay rent");
		// One day back is 24 * 3600000 ms; the L suffix makes the product a long, so it cannot
		// overflow int.
		yesterday.setDue(now - 24 * 3600000L);
		items.add(yesterday);
		items.add(new EventItem("me", "Home", false, 0xFF3366CC, "", 0, "Dentist", now + 3600000L, now + 7200000L, null, 1, 1, "", false, 1));
		WeeklyAdapter adapter = new WeeklyAdapter(ctx, items);
		ListView list = new ListView(ctx);
		Configs.isFadeOut = true;
		try {
			View row = adapter.getView(0, null, list);
			// This checks that the fade really was applied; without it, the opaque checks below
			// would prove nothing.
			assertTrue(row.findViewById(R.id.title).getAlpha() < 1f);
			// Passing the task's row as convertView makes the adapter reuse that view instead of
			// inflating a fresh one.
			row = adapter.getView(1, row, list);

			assertEquals(1f, row.findViewById(R.id.title).getAlpha(), 0f);
			assertEquals(1f, row.findViewById(R.id.time).getAlpha(), 0f);
			assertEquals(1f, row.findViewById(R.id.circle).getAlpha(), 0f);
		} finally {
			// This runs in finally so a failed assertion still cannot leave fading on for later
			// tests.
			Configs.isFadeOut = false;
		}
	}
}
