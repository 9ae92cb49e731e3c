package com.ralvotra.awesomecalendar.Component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;

import com.ralvotra.awesomecalendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckableLayoutTest {

	@Test
	public void rowsShowTheListViewsChoice() {
		final Context context = RuntimeEnvironment.getApplication();
		ListView listView = new ListView(context);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return 4;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Calendar rows and account rows of the default-calendar screen.
				return LayoutInflater.from(context).inflate(
						position % 2 == 0 ? R.layout.listview_item : R.layout.listview_item1, parent, false);
			}
		});
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setItemChecked(0, true);
		listView.setItemChecked(3, true);
		layout(listView);

		boolean[] expected = { true, false, false, true };
		for (int i = 0; i < expected.length; i++) {
			View row = listView.getChildAt(i);
			assertEquals("row " + i, expected[i], ((Checkable) row).isChecked());
			assertEquals("row " + i, expected[i], hasCheckedState(row));
		}

		// Unchecking in the list clears the row too.
		listView.setItemChecked(3, false);
		layout(listView);
		assertFalse(((Checkable) listView.getChildAt(3)).isChecked());
	}

	private static void layout(ListView listView) {
		listView.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		listView.layout(0, 0, 480, 800);
	}

	private static boolean hasCheckedState(View view) {
		for (int state : view.getDrawableState()) {
			if (state == android.R.attr.state_checked) {
				return true;
			}
		}
		return false;
	}
}
