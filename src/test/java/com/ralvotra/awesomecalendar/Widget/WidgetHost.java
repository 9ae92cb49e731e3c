/*
 * Static helpers the widget tests share, all working through the one Robolectric application and
 * its recorded intents. settle alternates between idling the main looper and running the next
 * started service until none is left. tap and tapRow clear the recorded activities, click, settle
 * and return what was started. rows runs a list's RemoteViewsService to build the rows, then hands
 * them to the list. addEvent saves an event through the real editor and then settles, so the
 * widgets pick it up.
 */
package com.ralvotra.awesomecalendar.Widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ralvotra.awesomecalendar.EditEventActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ScreenTestSupport;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * For the widget tests: plays the parts of the system and the home screen that Robolectric's
 * AppWidgetManager leaves out (it records started services without running them, and its list
 * adapter neither reloads a list nor marks the rows as list rows).
 */
final class WidgetHost {

	/** Runs the main looper and every service the widgets started, until nothing is left. */
	static void settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (;;) {
			// Idling first runs any posted work, which may itself start a service, before the
			// queue of started services is checked.
			shadowOf(Looper.getMainLooper()).idle();
			Intent service = shadowOf(app).getNextStartedService();
			if (service == null)
				return;
			// Each service is created and given a single start, with flags 0 and start id 1;
			// anything it posts or starts is handled on the next turn of the loop.
			Robolectric.buildService(serviceClass(service), service).create().startCommand(0, 1);
		}
	}

	private static Class<? extends Service> serviceClass(Intent intent) throws Exception {
		// asSubclass throws if the intent's component is not a Service.
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
	}

	/** A finger's tap on a view of a widget; returns the activity it started, or null. */
	static Intent tap(View view) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Clearing first means the returned intent can only come from this tap.
		shadowOf(app).clearNextStartedActivities();
		// The assertion fails if no click handler was set on the view.
		assertTrue(view.performClick());
		settle();
		return shadowOf(app).getNextStartedActivity();
	}

	/** A tap on a row of a widget's list; returns the activity it started, or null. */
	static Intent tapRow(ListView list, View row, int position) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearNextStartedActivities();
		// id is passed the position, matching the plain adapter that rows installs.
		assertTrue(list.performItemClick(row, position, position));
		settle();
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * The rows the home screen shows in a widget's list: it has the list's RemoteViewsService
	 * load its data, builds each row as a list row and puts the rows in the list.
	 */
	static List<View> rows(ListView list) throws Exception {
		// The widget list's adapter keeps the service intent privately, so it is fetched by
		// reflection.
		Intent intent = ReflectionHelpers.callInstanceMethod(list.getAdapter(), "getRemoteViewsServiceIntent");
		RemoteViewsService service = (RemoteViewsService) Robolectric.buildService(serviceClass(intent), intent).create().get();
		RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
		// onCreate comes before onDataSetChanged, and data is loaded before getCount is read, the
		// order a host follows.
		factory.onCreate();
		factory.onDataSetChanged();
		// The hidden flag's value is read by reflection so that each row can be marked as a child
		// of a collection before it is applied.
		int listRow = ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD");
		final List<View> rows = new ArrayList<View>();
		for (int i = 0; i < factory.getCount(); i++) {
			RemoteViews row = factory.getViewAt(i);
			ReflectionHelpers.callInstanceMethod(row, "addFlags", ClassParameter.from(int.class, listRow));
			rows.add(row.apply(list.getContext(), list));
		}
		// A plain adapter returns the prebuilt rows, so the ListView shows exactly these views.
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return rows.size();
			}

			public Object getItem(int position) {
				return rows.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return rows.get(position);
			}
		});
		// Measuring and laying out at a fixed 480 x 800 makes the list attach its rows as
		// children, which an item click needs.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return rows;
	}

	/** Saves a one-hour event in the app's event editor, opened as the month screen's "+" does. */
	static void addEvent(String title, int days, int hour) throws Exception {
		// The event lasts one hour (3600000 ms) from the given hour on today shifted by days.
		long start = ScreenTestSupport.fromToday(days, hour).getTimeInMillis();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditEventActivity.class)
				.putExtra("beginTime", start)
				.putExtra("endTime", start + 3600000L)
				.putExtra("allDay", false);
		EditEventActivity editor = Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.edit_event_title)).setText(title);
		// Done saves the event. settle then runs whatever services the save started, such as
		// widget updates.
		shadowOf(editor).clickMenuItem(MenuSetting.ID_DONE);
		settle();
	}
}
