/*
 * Drives the screen for creating or editing one Google task: title, notes, list, completed state,
 * due date and an alert hour. setComponent loads the task from the intent (a new Task, or a stored
 * one plus a second lookup kept as originalItem), and only then does setListener wire the views.
 * One UTC Calendar is shared by this screen and both select listeners, and setTime mirrors the
 * isDue and isAlert flags into the views. The list id and alarm time travel in the task's unknown
 * keys "listID" and "ALARM". Saving inserts the task, updates it, or, when the list changed,
 * reinserts it and its whole subtree under new ids.
 */
package com.ralvotra.awesomecalendar.ToDo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.util.Data;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.EventComponent.ListDialogPositiveButtonListener;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Utils.Utils;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TaskEditActivity extends BaseActivity implements TaskSetTimeInterface {
    /**
     * The task shown and written back on save; for a new task it is built in setComponent and not
     * stored until save.
     */
    private Task mTaskItem;
    /**
     * Stays null for a new task; for an edit it keeps the stored listID and id that the save step
     * compares against and deletes.
     */
    private Task originalItem;

    //	checked
    private boolean isChecked;
    private LinearLayout todo_cancel;
    private LinearLayout todo_save;
    private EditText edit_todo_title;
    private TextView description;
    private TextView list_spinner;
    private ImageView checkedBox;
    private TextView checkedText;
    private LinearLayout check;
    // alert
    private LinearLayout alert;
    private View alert_add;
    private ImageView alert_delete;
    private TextView alert_time;
    private View layout_alert;
    /**
     * Holds the due date and the alert hour together, in UTC; the date and time select listeners
     * get this same instance.
     */
    private Calendar calendar;
    // due
    private LinearLayout due;
    private View due_add;
    private TextView due_date;
    private ImageView due_delete;
    private TaskTimeSelectListener timeSelectListener;
    private TaskDateSelectListener dateSelectListener;
    /**
     * The alert row only shows while isDue is set, and clearing the due date also clears isAlert.
     */
    private boolean isDue = false;
    private boolean isAlert = false;
    /**
     * Set to true only for an existing task, and only after the stored check state has been shown;
     * it gates the subtask cascade in setChecked and makes save update rather than insert.
     */
    private boolean isEdit;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_edit);

        // setComponent reads task lists by index and by id, so the screen closes at once when none
        // are cached yet.
        if (mTaskHelper.getTaskLists().size() == 0) {
            // not yet syncing with task list
            makeToast("Syncing with Google task now, please wait......");
            finish();
        } else {
            getActionBar().hide();

            setComponent();
            setListener();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Called whenever isDue, isAlert or calendar change; it rebuilds both rows from those three
     * values and reads calendar through convertAlldayUtcToLocal.
     */
    @Override
    public void setTime() {

        if (isDue) {
            due_add.setVisibility(View.GONE);
            due.setVisibility(View.VISIBLE);
            due_date.setText(Common.getDateFromDateFormat(getApplicationContext(),
                    Utils.convertAlldayUtcToLocal(null, calendar.getTimeInMillis(), Time.getCurrentTimezone()), true, true, true));
            layout_alert.setVisibility(View.VISIBLE);
        } else {
            due_add.setVisibility(View.VISIBLE);
            due.setVisibility(View.GONE);
            layout_alert.setVisibility(View.GONE);
        }

        if (isAlert) {
            alert_add.setVisibility(View.GONE);
            alert.setVisibility(View.VISIBLE);
            alert_time.setText(Common.getTimeFromLong(Utils.convertAlldayUtcToLocal(null, calendar.getTimeInMillis(),
                    Time.getCurrentTimezone())));
        } else {
            alert_add.setVisibility(View.VISIBLE);
            alert.setVisibility(View.GONE);
        }
    }

    public void setComponent() {

        // Pinning the zone to UTC makes the YEAR, MONTH and DAY_OF_MONTH fields read in
        // alertClickListener match the UTC all-day due value.
        calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        mTaskManagement = TaskManagement.getInstance(getApplicationContext());

        edit_todo_title = (EditText) findViewById(R.id.edit_todo_title);
        todo_cancel = (LinearLayout) findViewById(R.id.todo_cancel);
        todo_save = (LinearLayout) findViewById(R.id.todo_save);
        list_spinner = (TextView) findViewById(R.id.list_spinner);
        check = (LinearLayout) findViewById(R.id.check);
        checkedBox = (ImageView) findViewById(R.id.checkedBox);
        checkedText = (TextView) findViewById(R.id.checkedText);
        description = (TextView) findViewById(R.id.description);

        due = (LinearLayout) findViewById(R.id.due);
        due_add = findViewById(R.id.due_add);
        due_date = (TextView) findViewById(R.id.due_date);
        due_delete = (ImageView) findViewById(R.id.due_delete);
        layout_alert = findViewById(R.id.layout_alert);

        alert = (LinearLayout) findViewById(R.id.alert);
        alert_add = findViewById(R.id.alert_add);
        alert_time = (TextView) findViewById(R.id.alert_time);
        alert_delete = (ImageView) findViewById(R.id.alert_delete);

        // The activity is passed both as context and as the TaskSetTimeInterface that setTime
        // implements.
        dateSelectListener = new TaskDateSelectListener(this, this, calendar);
        timeSelectListener = new TaskTimeSelectListener(this, this, calendar);

//		set TaskObject
        if (getIntent().getStringExtra("id") == null) { // create new todo

            // Without an "id" extra the screen creates a task.
            isEdit = false;

            mTaskItem = new Task();

            // The list id is taken from the "listid" extra, then from the DEFAULT_TASKLIST
            // preference, then from the first cached list.
            if (getIntent().getStringExtra("listid") == null) {
                // set to default
                String defaultList = pref.getStringPreference("DEFAULT_TASKLIST");
                if (defaultList == null || defaultList.isEmpty()) {
                    mTaskItem.getUnknownKeys().put("listID", mTaskHelper.getTaskLists().get(0).getId());
                } else {
                    mTaskItem.getUnknownKeys().put("listID", defaultList);
                }
            } else {
                // set to target id
                mTaskItem.getUnknownKeys().put("listID", getIntent().getStringExtra("listid"));
            }

            // A millisecond timestamp serves as the local id until the task is synced.
            mTaskItem.setId("TASK_" + String.valueOf(System.currentTimeMillis()));
            // -1 marks "no due extra".
            long due = getIntent().getLongExtra("due", -1);
            if (due != -1) {
                //due that date at 00:00
                Time time = new Time(Time.getCurrentTimezone());
                // Only the hour is zeroed here; the minute and second of the passed value are
                // kept, and the local wall time is then moved to its UTC all-day form.
                time.set(due);
                time.hour = 0;
                time.normalize(false);
                due = Utils.convertAlldayLocalToUTC(null, time.toMillis(false), Time.getCurrentTimezone());
                mTaskItem.setDue(new DateTime(due));
            }

        } else { // edit todo
            String id = getIntent().getStringExtra("id");
            // Looked up twice so that originalItem can still supply the stored id and listID after
            // the user changes mTaskItem.
            mTaskItem = mTaskHelper.getTaskItemById(id);
            // make a copy of todo for change list case
            originalItem = mTaskHelper.getTaskItemById(id);
        }

        if (mTaskItem.getTitle() != null)
            edit_todo_title.setText(mTaskItem.getTitle());
        else
            edit_todo_title.setText("");

        if (mTaskItem.getNotes() != null) {
            description.setText(mTaskItem.getNotes());
        }


        // Every task reaching this point must carry a "listID" key, or toString throws.
        list_spinner.setText(mTaskHelper.getTaskListTitleById(mTaskItem.getUnknownKeys().get("listID").toString()));

        if (mTaskItem.getDue() != null) {
            isDue = true;
        } else {
            isDue = false;
        }

//		check
        isChecked = mTaskItem.getStatus() != null ? mTaskItem.getStatus().equals("completed") : false;
        setChecked(isChecked);
        // Set only now, so showing the stored state does not write the subtasks.
        isEdit = originalItem != null;

        // The due value goes into calendar first; a stored ALARM then overrides it, since the
        // alarm millis carry both the date and the hour.
        if (mTaskItem.getDue() != null)
            calendar.setTimeInMillis(mTaskItem.getDue().getValue());

        if (mTaskItem.getUnknownKeys().containsKey("ALARM")) {
            isAlert = true;
            calendar.setTimeInMillis(Long.valueOf(mTaskItem.getUnknownKeys().get("ALARM").toString()));
        }

        // Brings the due and alert rows in line with the loaded state before any listener is
        // attached.
        setTime();
    }

    public void setListener() {

        due_date.setOnClickListener(dateSelectListener);
        due_delete.setOnClickListener(dueClickListener);
        due_add.setOnClickListener(dueClickListener);

        alert_time.setOnClickListener(timeSelectListener);
        alert_delete.setOnClickListener(alertClickListener);
        alert_add.setOnClickListener(alertClickListener);

        check.setOnClickListener(checkClickListener);

        todo_cancel.setOnClickListener(upperBtnClickListener);
        todo_save.setOnClickListener(upperBtnClickListener);
        list_spinner.setOnClickListener(listClickListener);
    }

    public View.OnClickListener listClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AlertDialog.Builder adb = new AlertDialog.Builder(TaskEditActivity.this);
            adb.setTitle(R.string.list);
            // Falls back to the first entry when no list id matches.
            int index = 0;

            final List<TaskList> taskLists = mTaskHelper.getTaskLists();
            final String[] items = new String[taskLists.size()];
            int n = taskLists.size();

            for (int i = 0; i < n; i++) {
                if (taskLists.get(i).getId().equals(mTaskItem.getUnknownKeys().get("listID").toString())) {
                    index = i;
                }
                items[i] = taskLists.get(i).getTitle();
            }

            adb.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    list_spinner.setText(items[which]);
                    // The choice is written into the task at once but only stored when the user
                    // saves.
                    mTaskItem.getUnknownKeys().put("listID", taskLists.get(which).getId());
                }
            });
            adb.setPositiveButton(R.string.ok, new ListDialogPositiveButtonListener());
            adb.show();

        }
    };

    public OnClickListener checkClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setChecked(!isChecked);
        }
    };

    public OnClickListener dueClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Every toggle restarts from the current moment, so turning the due date back on drops
            // any earlier pick.
            calendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis());

            if (isDue) {
                isDue = false;
                isAlert = false;
            } else {
                isDue = true;
            }

            setTime();
        }
    };

    public OnClickListener alertClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // The alert can only turn on while a due date is set; a second tap, or a tap with no
            // due date, turns it off.
            if (!isAlert & isDue)
                isAlert = true;
            else
                isAlert = false;

            Calendar time = Calendar.getInstance();

            // Rounds the current hour up to the next whole hour: 09:05 gives 10, while exactly
            // 09:00:00 stays 9. At 23:30 the hour wraps to 0, and because only the hour is read
            // the due date itself does not move.
            if (time.get(Calendar.MINUTE) != 0 || time.get(Calendar.SECOND) != 0) {
                time.add(Calendar.HOUR_OF_DAY, 1);
            }

            // Keeps the due date already in calendar and writes the local hour into the UTC fields
            // with minute and second at zero, matching how setTime reads it back.
            calendar.set(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    time.get(Calendar.HOUR_OF_DAY),
                    0, 0);

            setTime();
        }
    };

    public OnClickListener upperBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            // The keyboard is hidden for both save and cancel.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit_todo_title.getWindowToken(), 0);

            if (v == todo_save) {

                String title = edit_todo_title.getText().toString().trim();

                // The emptiness check uses the trimmed title, but the untrimmed text is what gets
                // stored.
                if ((title.equals("")) || (title.length() == 0)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_title), Toast.LENGTH_SHORT).show();
                } else {

                    mTaskItem.setNotes(description.getText().toString());
                    mTaskItem.setTitle(edit_todo_title.getText().toString());

                    // ALARM is rewritten only when a due date is set; 0 stands for "due date but
                    // no alert", and with no due date the key is left as it was.
                    if (isDue) {
                        mTaskItem.setDue(new DateTime(calendar.getTimeInMillis()));

                        if (isAlert)
                            mTaskItem.getUnknownKeys().put("ALARM", calendar.getTimeInMillis());
                        else
                            mTaskItem.getUnknownKeys().put("ALARM", (long) 0);
                    } else {
                        mTaskItem.setDue(null);
                    }

                    if (!isEdit) {
                        // insert todo
                        mTaskItem.setParent(null);
                        // A new top-level task gets one less than the next position from the
                        // helper.
                        mTaskItem.setPosition(String.valueOf(mTaskHelper.getNewTaskItemPosition() - 1));

                        mTaskHelper.insertTaskItem(mTaskItem);
                    } else {
                        // update todo
                        String curListId = mTaskItem.getUnknownKeys().get("listID").toString();
                        String originalId = originalItem.getUnknownKeys().get("listID").toString();
                        // A change of list is stored as a new task with a new id; the children are
                        // copied depth-first under that id, and only then is the original deleted,
                        // because the copy reads the children by the original id.
                        if (!curListId.equals(originalId)) {
                            // copy any child task from the original list to new list
                            mTaskItem.setId("TASK_" + String.valueOf(System.currentTimeMillis()));

                            mTaskItem.setParent(null);
                            mTaskItem.setPosition(String.valueOf(mTaskHelper.getNewTaskItemPosition() - 1));

                            mTaskHelper.insertTaskItem(mTaskItem);
                            moveChildListToAnotherList(originalItem.getId(), mTaskItem.getId(), curListId);
                            // delete the original parent/ child list items
                            // please note that the children has been inserted again under a new parent with different Id
                            mTaskHelper.deleteTaskItem(originalItem);
                        } else {
                            // When the list is the same, the task keeps its id and is updated in
                            // place.
                            mTaskHelper.updateTaskItem(mTaskItem);
                        }
                    }
                    if (isAlert)
                        mTaskHelper.registerTaskAlarm();

                    // The returned id may be the newly made one after a list change.
                    intent.putExtra("id", mTaskItem.getId());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    sendBroadcast(new Intent("UPDATE_VIEW"));
                }
            } else if (v == todo_cancel) {
                // Cancel returns an empty id and stores nothing.
                intent.putExtra("id", "");
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        }
    };

    /**
     * Walks the subtree depth-first: each child gets a random UUID id, the target list and the new
     * parent id, is inserted, and is then used as the parent for its own children. The clone keeps
     * the child's old id, which the recursive call needs to find the grandchildren. Random ids
     * stay distinct even when many children are inserted within the same millisecond.
     */
    private void moveChildListToAnotherList(String originalParentId, String newParentId, String listId) {
        List<Task> items = mTaskHelper.getTaskDataBase().getTaskItemListByParent(originalParentId);
        Task original;
        for (Task task : items) {
            original = task.clone();
            task.setId("TASK_" + java.util.UUID.randomUUID());
            task.getUnknownKeys().put("listID", listId);
            task.setParent(newParentId);
            mTaskHelper.insertTaskItem(task);
            moveChildListToAnotherList(original.getId(), task.getId(), listId);
        }
    }

    /**
     * Updates the check box, text colour and status. A completion time is stamped on every tick in
     * edit mode and also for a new task, and in edit mode both directions spread to the subtasks.
     * While setComponent shows the stored state, isEdit is still false, so the stored completion
     * time and the subtasks are left as they were.
     */
    public void setChecked(boolean isUpdate) {
        isChecked = isUpdate;

        if (isUpdate) {
            checkedBox.setImageResource(R.drawable.check_box_checked);
            checkedText.setTextColor(0xff98908c);
            mTaskItem.setStatus("completed");
            DateTime now = new DateTime(System.currentTimeMillis());
            if (isEdit || originalItem == null) // a tick, not the stored state being shown
                mTaskItem.setCompleted(now);
            if (isEdit) {
                // set all its children to checked
                mTaskHelper.setCheckedChild(mTaskItem, now);
            }
        } else {
            checkedBox.setImageResource(R.drawable.check_box);
            checkedText.setTextColor(0xff000000);
            mTaskItem.setStatus("needsAction");
            // Clearing the completion time and the children is done only in edit mode; for a new
            // task only the status changes.
            if (isEdit) {
                mTaskItem.setCompleted(Data.NULL_DATE_TIME);
                // set all its children to unchecked
                mTaskHelper.setUncheckedChild(mTaskItem);
            }
        }
    }
}
