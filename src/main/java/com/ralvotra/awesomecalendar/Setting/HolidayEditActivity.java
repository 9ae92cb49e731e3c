/*
 * Loads one named holiday calendar file on a background thread and shows each event as an editable
 * row with a title field, a date and a delete button. The user can add rows, change dates and
 * delete rows, and choosing Done writes the titles back to the events and saves the file. The
 * event list and the layout's child rows are kept in the same order, and each row, date view and
 * delete view is tagged with its index, which the click listeners use to find the event. One
 * handler on the main thread drives the spinner and closing the screen, so the loading thread and
 * the saving thread both report back through it. Saving is allowed only after loading has
 * finished, and only once.
 */
package com.ralvotra.awesomecalendar.Setting;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Calendar.Holiday;
import com.ralvotra.awesomecalendar.Calendar.VVEvent;
import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Listener.DateSetListener;
import com.ralvotra.awesomecalendar.R;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.Uid;

public class HolidayEditActivity extends BaseActivity {

    /**
     * Set only by handler messages 0 and 1 on the main thread; the add button and the Done item do
     * nothing while it is false, because the event list does not exist yet.
     */
    private boolean loadingDone = false;
    private Menu myMenu;
    private LinearLayout layout;
    private LayoutInflater inflater;
    private Holiday holiday;
    private String holidayName;
    /**
     * Index i here matches child i of layout, and the delete and save steps depend on that match.
     */
    private List<VVEvent> list;
    private View btn_plus;
    private View customView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws, so this has
        // to come first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_holiday);

        // This must run before the action bar view is built, because that view's title reads
        // holidayName.
        initComonent();

        getActionBar().setCustomView(getCustimView());

        // Message 1 shows the spinner and clears loadingDone before the loading thread begins.
        mHandler.sendEmptyMessage(1); // to start progressbar
        th.start();
    }

    private View getCustimView() {
        customView = getLayoutInflater().inflate(
                R.layout.actionbar_title_color, null);

        ((TextView) customView.findViewById(R.id.title)).setText(holidayName);

        btn_plus = customView.findViewById(R.id.btn_color);
        btn_plus.setBackgroundResource(R.drawable.btn_actionbar_add);
        btn_plus.setOnClickListener(btnOnClickListener);

        return customView;

    }

    private void initComonent() {
        inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        holidayName = getIntent().getStringExtra("name");
        layout = (LinearLayout) findViewById(R.id.layout_setting_holiday);
    }

    /**
     * Message codes: 0 means loading is done, 1 means work has started, 2 means saving is done and
     * the screen closes, and 3 means loading failed and the screen closes.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) { // when loading done
                loadingDone = true;
                setProgressBarIndeterminateVisibility(false);
            } else if (msg.what == 1) { // when loading starts
                loadingDone = false;
                setProgressBarIndeterminateVisibility(true);
            } else if (msg.what == 2) { // when saving done
                setProgressBarIndeterminateVisibility(false);
                finish();
            } else if (msg.what == 3) {
                makeToast("Failed to load holidays.. Please download agian.. ");
                finish();
            }
        }
    };

    /**
     * Reads the file off the main thread. If the read fails, the file is deleted and the screen
     * exits. If it succeeds, the rows are built in a Runnable posted to the handler, because views
     * may only be touched on the main thread.
     */
    private Thread th = new Thread(new Runnable() {
        public void run() {

            holiday = new Holiday(holidayName);
            boolean result = holiday.readFile(getApplicationContext());

            if (!result) {
                deleteFile();
            } else {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The list is assigned only here, so it stays null until loading succeeds.
                        list = holiday.getEventList();
                        addEvents();

                        mHandler.sendEmptyMessage(0); // to end progressbar
                    }
                });

            }
        }

        private void deleteFile() {
            // The path is the app's files directory plus the name without spaces plus
            // "_holidays.ics". For example, "My List" becomes MyList_holidays.ics.
            // HolidaySettingActivity builds the same path.
            String fileName = getFilesDir() + "/"
                    + holidayName.replace(" ", "") + "_holidays.ics";

            File file = new File(fileName);
            file.delete();

            mHandler.sendEmptyMessage(3); // to exit this activity
        }
    });

    /**
     * Builds one row for each event in list order and tags the row, its date view and its delete
     * view with the same index i, so that listeners can look up list.get(i).
     */
    private void addEvents() {

        EditText title;
        TextView date;
        ImageView delete;

        LinearLayout l;

        int i = 0;
        String dateStr = "";
        Calendar startCal;
        for (VVEvent event : list) {
            l = (LinearLayout) inflater.inflate(
                    R.layout.list_holiday_edit_item, null);
            l.setTag(Integer.valueOf(i));

            title = (EditText) l.findViewById(R.id.holiday_edit_text);
            date = (TextView) l.findViewById(R.id.holiday_edit_date);
            delete = (ImageView) l.findViewById(R.id.holiday_edit_delete);

            title.setText(event.getSummary().getValue());
            startCal = event.getStartCal();
            dateStr = Common.getDateFromDateFormat(getApplicationContext(),
                    startCal.getTimeInMillis(), true, true, true);
            date.setText(dateStr);
            date.setTag(Integer.valueOf(i));
            date.setOnClickListener(dateOnClickListener);

            delete.setTag(Integer.valueOf(i));
            delete.setOnClickListener(delOnClickListener);

            layout.addView(l);
            i++;
        }
    }

    /**
     * Opens a date picker that starts on the event's start date. DateSetListener gets the clicked
     * TextView and the Calendar returned by getStartCal.
     */
    private View.OnClickListener dateOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int i = (Integer) v.getTag();
            DatePickerDialog dialog;

            VVEvent event = list.get(i);

            Calendar cal = event.getStartCal();

            dialog = new DatePickerDialog(HolidayEditActivity.this,
                    new DateSetListener((TextView) v, cal,
                            getApplicationContext()), cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

            dialog.show();
        }
    };

    private View.OnClickListener delOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is unboxed to a primitive int, so list.remove picks the remove-by-position
            // overload, not remove(Object).
            int i = (Integer) v.getTag();

            // The event and the row are removed at the same index so the two stay aligned.
            list.remove(i);
            layout.removeViewAt(i);

            LinearLayout l;

            // re-index the remaining rows and their clickable views
            for (int k = 0; k < layout.getChildCount(); k++) {
                l = (LinearLayout) layout.getChildAt(k);
                l.setTag(Integer.valueOf(k));
                l.findViewById(R.id.holiday_edit_date).setTag(Integer.valueOf(k));
                l.findViewById(R.id.holiday_edit_delete).setTag(Integer.valueOf(k));
            }
        }
    };

    /**
     * For each row in order, copies the EditText text into the summary of the matching event and
     * calls writeCalendar on it. It then saves the whole holiday file and sends message 2, which
     * hides the spinner and closes the screen.
     */
    private Thread th_write = new Thread(new Runnable() {
        public void run() {

            String title;
            LinearLayout l;
            VVEvent event;
            for (int i = 0; i < layout.getChildCount(); i++) {
                l = (LinearLayout) layout.getChildAt(i);
                event = list.get(i);

                title = ((EditText) l.findViewById(R.id.holiday_edit_text))
                        .getText().toString();

                event.getSummary().setValue(title);

                event.writeCalendar();
            }

            holiday.writeFile(getApplicationContext());

            mHandler.sendEmptyMessage(2);
        }
    });

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        myMenu = menu;

        MenuSetting.settingCancelDone(this.getResources(), myMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        // to save, once, and only after the rows are loaded
            case MenuSetting.ID_DONE:
                // A Thread can be started only once; calling start again throws
                // IllegalThreadStateException. Checking for State.NEW allows exactly one save, and
                // loadingDone blocks saving before the rows exist.
                if (!loadingDone || th_write.getState() != Thread.State.NEW)
                    break;
                mHandler.sendEmptyMessage(1); // to start progress
                th_write.start();

                break;

            case MenuSetting.ID_CANCEL:
                finish();
                break;
        }

        return true;
    }

    private View.OnClickListener btnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Requiring loadingDone makes sure list is not null before a row is added.
            if ((btn_plus == v) && loadingDone) {
                addItemLayout();
            }
        }
    };

    /**
     * Appends a blank row for today. Its tags are set to list.size() before the new event is
     * added, and that size is exactly the new row's index. The row also gets a matching event
     * whose start and end are both today, with an empty summary.
     */
    private void addItemLayout() {

        LinearLayout l = (LinearLayout) inflater.inflate(
                R.layout.list_holiday_edit_item, null);
        l.setTag(Integer.valueOf(list.size()));

        EditText title = (EditText) l
                .findViewById(R.id.holiday_edit_text);
        title.setHint("Title");
        title.setText("");

        TextView date = (TextView) l
                .findViewById(R.id.holiday_edit_date);
        Calendar cal = Calendar.getInstance();
        date.setTag(Integer.valueOf(list.size()));
        // The text is shown as year, month and day joined by ". ", with the month moved from
        // Calendar's 0-based value to 1-based.
        date.setText(cal.get(Calendar.YEAR) + ". "
                + Common.getNumberString(cal.get(Calendar.MONTH) + 1) + ". "
                + Common.getNumberString(cal.get(Calendar.DAY_OF_MONTH)));
        date.setOnClickListener(dateOnClickListener);

        ImageView delete = (ImageView) l
                .findViewById(R.id.holiday_edit_delete);
        delete.setTag(Integer.valueOf(list.size()));
        delete.setOnClickListener(delOnClickListener);

        Date d = new Date(cal.getTimeInMillis());
        VEvent event = new VEvent(d, d, "");
        VVEvent vevent = new VVEvent(event.getProperties());
        // A Uid built from the current time in milliseconds is attached to the new event.
        vevent.getProperties().add(new Uid("" + System.currentTimeMillis()));
        list.add(vevent);

        layout.addView(l);

        // The cast expects layout's parent to be a ScrollView. Scrolling to the bottom brings the
        // new row into view.
        ScrollView sView = (ScrollView) layout.getParent();
        sView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
