/*
 * Backs a drag-sortable to-do list, showing tasks as a flat list of rows that are indented by
 * their nesting level. prepareData loads every task from TaskManagement, drops those whose
 * lowercased title does not contain the filter, and groups the rest by parent id in xMapList. The
 * drop handler, the indent buttons and the check handler all read the flat list and that map. Each
 * edit rewrites the parent and previous-sibling ids of the tasks it touches, saves each one
 * through addTask, and then calls prepareData to reload and redraw.
 */
package com.ralvotra.awesomecalendar.ToDo;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Utils.Utils;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TaskObjectAdapter extends BaseAdapter implements DragSortListView.DropListener {

	/**
	 * Rows in display order. prepareData replaces this list with the result of getTasks, and
	 * confirmTouched shrinks it while a drag is in progress.
	 */
	private List<TaskItem> xTaskItemList = new ArrayList<TaskItem>();
	/**
	 * Maps a parent id, with -1 for top level, to that parent's children in the order they appear
	 * in the flat list. Without a filter, a task has children exactly when its id is a key here.
	 */
	private HashMap<Long, List<TaskItem>> xMapList = new HashMap<Long, List<TaskItem>>();
	private LayoutInflater layoutInflater;
	private Context context;
	private int textViewResourceId;
	private TaskManagement xTaskManagement;
	private String filter;
	/**
	 * Controls whether the indent and outdent buttons are shown; their click handlers also do
	 * nothing unless it is true.
	 */
	private boolean isEdit = false;

	public TaskObjectAdapter(Context context, LayoutInflater layoutInflater,
			int textViewResourceId) {
		this.context = context;
		this.layoutInflater = layoutInflater;
		this.textViewResourceId = textViewResourceId;
		xTaskManagement = TaskManagement.getInstance(context);
		filter = "";
		// Loads the data at once with an empty filter, so the list first shows every task.
		prepareData();
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	/**
	 * Does not reload the data; call prepareData afterwards to apply the new filter.
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void prepareData() {
		xTaskItemList.clear();
		xMapList.clear();
		xTaskItemList = xTaskManagement.getTasks();
        // Tasks that fail the filter are collected here and removed only after the loop, so the
        // list is never changed while it is being indexed.
        List<TaskItem> deletedList = new ArrayList<TaskItem>();
		for (int i = 0; i < xTaskItemList.size(); i++) {
			TaskItem item = xTaskItemList.get(i);
            // Only the title is lowercased, so a filter containing capital letters matches
            // nothing.
            if(!filter.isEmpty() && !item.getTitle().toLowerCase().contains(filter))
                deletedList.add(item);
            else {
                long parent = item.getParent();
                if (parent == -1)
                    item.setParent(-1);

                List<TaskItem> list = null;

                if (xMapList.containsKey(parent)) {
                    list = xMapList.get(parent);
                } else {
                    list = new ArrayList<TaskItem>();
                }
                list.add(item);
                xMapList.put(parent, list);
            }
		}
        xTaskItemList.removeAll(deletedList);
		notifyDataSetChanged();
	}

	@Override
	public void drop(int from, int to) {

		// No move took place, but prepareData still runs so the subtasks hidden by confirmTouched
		// at touch-down return.
		if (from == to) {
			prepareData();
		} else {

			// Unlinks the moved task from its old sibling chain by giving the next sibling the
			// moved task's previous id. For siblings A, B, C with B.prev = A and C.prev = B,
			// moving B sets C.prev = A.
			TaskItem movedTask = xTaskItemList.get(from);
			List<TaskItem> tmpList = xMapList.get(movedTask.getParent());
			int pos = tmpList.indexOf(movedTask);
			if (tmpList.size() > pos + 1) {
				TaskItem movedNextTask = tmpList.get(pos + 1);
				movedNextTask.setPrevious(movedTask.getPrevious());
				xTaskManagement.addTask(movedNextTask);
			}

			TaskItem prevTask = null;
			// to is a position in the list without the moved row, which still sits at from. For
			// from = 2 and to = 5, to becomes 6, so index to - 1 = 5 is the row that will end up
			// directly above it.
			if (from < to) {
				to++;
			}

			if (to != 0) {
				prevTask = xTaskItemList.get(to - 1);
				if (prevTask.getIdInteger() == movedTask.getIdInteger())
					prevTask = xTaskItemList.get(to);
			}
			if (to != 0 && prevTask != null) {
				// The row above has no children, so the moved task becomes its next sibling. The
				// first later sibling other than the moved task is then relinked to point at the
				// moved task.
				if (!xMapList.containsKey(prevTask.getIdInteger())) {
					movedTask.setParent(prevTask.getParent());
					movedTask.setPrevious(prevTask.getIdInteger());
					List<TaskItem> curLevelList = xMapList.get(prevTask
							.getParent());
					int prevTaskPos = curLevelList.indexOf(prevTask);
					for (int i = prevTaskPos + 1; i < curLevelList.size(); i++) {
						TaskItem nextItem = curLevelList.get(i);
						if (nextItem.getIdInteger() != movedTask
								.getIdInteger()) {
							nextItem.setPrevious(movedTask.getIdInteger());
							xTaskManagement.addTask(nextItem);
							break;
						}
					}
				} else {
					// The row above has children, so the moved task becomes its first child, and
					// the former first child now points back to it.
					movedTask.setParent(prevTask.getIdInteger());
					movedTask.setPrevious(-1);

					TaskItem nextItem = xMapList
							.get(prevTask.getIdInteger()).get(0);
					nextItem.setPrevious(movedTask.getIdInteger());
					xTaskManagement.addTask(nextItem);
				}
			} else {
				// Dropped at the very top, the task becomes the first top-level task, and the
				// current first row is relinked behind it.
				movedTask.setParent(-1);
				movedTask.setPrevious(-1);
				TaskItem nextItem = xTaskItemList.get(0);
				nextItem.setPrevious(movedTask.getIdInteger());
				xTaskManagement.addTask(nextItem);
			}
			xTaskManagement.addTask(movedTask);
			prepareData();
		}
	}

	@Override
	public int getCount() {
		return xTaskItemList != null ? xTaskItemList.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever the data is reloaded.
		return position;
	}

	@Override
	public TaskItem getItem(int position) {
		return xTaskItemList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TaskHolder holder;
		View row = convertView;
		TaskItem item;
		// A new row looks up its views once, keeps them in a TaskHolder, and attaches the shared
		// listeners. Data that changes per row travels through tags.
		if (row == null) {
			row = layoutInflater.inflate(textViewResourceId, parent, false);

			holder = new TaskHolder();
			holder.checkedText = (CheckedTextView) row
					.findViewById(R.id.checked);
			holder.checkedText.setOnClickListener(clickCheck);

			holder.text = (TextView) row.findViewById(R.id.text);
			holder.note = (TextView) row.findViewById(R.id.note);
			holder.due = (TextView) row.findViewById(R.id.due);
			holder.btn_left = row.findViewById(R.id.btn_todo_left);
			holder.btn_right = row.findViewById(R.id.btn_todo_right);
			holder.dragHandle = row.findViewById(R.id.drag_handle);
			holder.btn_direction = (LinearLayout) row
					.findViewById(R.id.btn_direction);

			if (xTaskItemList.size() > position)
				holder.xTaskItem = xTaskItemList.get(position);

			holder.text.setEnabled(false);

			holder.dragHandle.setOnTouchListener(confirmTouched);
			holder.dragHandle.setTag(holder);
			holder.btn_left.setOnClickListener(moveLeftClickListener);
			holder.btn_right.setOnClickListener(moveRightClickListener);
			holder.checkedText.setTag(position);
			row.setTag(holder);
		} else {
			holder = (TaskHolder) row.getTag();
			holder.xTaskItem = xTaskItemList.get(position);
			// Recycled rows can show a different position, so the position tag must be refreshed
			// for clickCheck.
			holder.checkedText.setTag(position);
		}
		// Indent the row by the task's nesting level
		String tap = "";
		item = xTaskItemList.get(position);
		// Adds four spaces for each level above 1. Level 1 gets no padding and level 3 gets eight
		// spaces.
		for (int i = 1; i < item.getLevel(); i++) {
			tap = tap + "    ";
		}
		holder.checkedText.setText(tap);

		// Status is a string that toggles between completed and needsAction.
		if (item.getStatus().equals("completed")) {
			holder.setChecked(true);
		} else {
			holder.setChecked(false);
		}

		if (item.getDescription() == null || item.getDescription().isEmpty())
			holder.note.setVisibility(View.GONE);
		else {
			holder.note.setVisibility(View.VISIBLE);
			holder.note.setText(item.getDescription());
		}

		// A due value of 0 or less means no due date, so the field is hidden. The time is appended
		// after the date only when isAlram is true.
		if (item.getDue() > 0) {
			Date _due = new Date(item.getDue());
			holder.due.setVisibility(View.VISIBLE);
			holder.due.setText(DateUtils.formatDateTime(context,
					Utils.convertAlldayUtcToLocal(null, _due.getTime(),
							Time.getCurrentTimezone()), DateUtils.FORMAT_SHOW_DATE));
			if(item.isAlram())
					holder.due.append(" " + (DateUtils.formatDateTime(context,
							Utils.convertAlldayUtcToLocal(null, _due.getTime(),
									Time.getCurrentTimezone()), DateUtils.FORMAT_SHOW_TIME)));
		} else
			holder.due.setVisibility(View.GONE);

		holder.text.setText(item.getTitle());
		holder.text.setId(position);

		// The button tags are refreshed only in edit mode, which is the only mode in which their
		// handlers act.
		if (!isEdit) {
			holder.btn_direction.setVisibility(View.GONE);
		} else {
			holder.btn_direction.setVisibility(View.VISIBLE);
			holder.btn_left.setTag(position);
			holder.btn_right.setTag(position);
		}

		return row;
	}

	public View.OnClickListener moveLeftClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isEdit) {
				int position = (Integer) v.getTag();
				// The first row, level-1 tasks and top-level tasks cannot move further out.
				if (position <= 0)
					return;
				TaskItem clickedTask = xTaskItemList.get(position);
				if (clickedTask.getLevel() == 1
						|| clickedTask.getParent() == -1)
					return;
				int curPosition = xTaskItemList.indexOf(clickedTask);

				List<TaskItem> curLevelList = xMapList.get(clickedTask
						.getParent());
				int positionInLevel = curLevelList.indexOf(clickedTask);
				// Unlinks the task from its current sibling chain, the same way drop does.
				if (curLevelList.size() > positionInLevel + 1) {
					TaskItem clickedNextTask = curLevelList
							.get(positionInLevel + 1);
					clickedNextTask.setPrevious(clickedTask.getPrevious());
					xTaskManagement.addTask(clickedNextTask);
				}

				// The new parent is the grandparent, read from TaskManagement rather than from the
				// map.
				TaskItem curParent = xTaskManagement.getTask(clickedTask
						.getParent());
				long parentId = curParent.getParent();
				List<TaskItem> tmpList = xMapList.get(parentId);

				clickedTask.setParent(parentId);
				// By default the task goes to the end of the grandparent's children.
				clickedTask.setPrevious(tmpList.get(tmpList.size() - 1)
						.getIdInteger());

				// Inserts the task before the first new sibling found below it in the flat list.
				// If the grandparent has children P (the old parent) and Q, the task gets previous
				// = P and Q gets previous = the task.
				for (int i = 0; i < tmpList.size(); i++) {
					TaskItem item = tmpList.get(i);
					int pos = xTaskItemList.indexOf(item);
					if (pos > curPosition) {
						if (i == 0)
							clickedTask.setPrevious(-1);
						else
							clickedTask.setPrevious(tmpList.get(i - 1)
									.getIdInteger());

						item.setPrevious(clickedTask.getIdInteger());
						xTaskManagement.addTask(item);
						break;
					}
				}
				xTaskManagement.addTask(clickedTask);
				prepareData();
			}
		}
	};

	public View.OnClickListener moveRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (isEdit) {
				int position = (Integer) v.getTag();
				if (position <= 0)
					return;
				TaskItem clickedTask = xTaskItemList.get(position);
				TaskItem prevTask = xTaskItemList.get(position - 1);

				// A task already one level deeper than the row above is that row's child, so it
				// cannot be indented further.
				if (clickedTask.getLevel() - prevTask.getLevel() == 1)
					return;

				List<TaskItem> curLevelList = xMapList.get(clickedTask
						.getParent());
				int positionInLevel = curLevelList.indexOf(clickedTask);
				if (curLevelList.size() > positionInLevel + 1) {
					TaskItem clickedNextTask = curLevelList
							.get(positionInLevel + 1);
					clickedNextTask.setPrevious(clickedTask.getPrevious());
					xTaskManagement.addTask(clickedNextTask);
				}

				// When the row above is at the same level, the task becomes that row's first and
				// only child.
				if (prevTask.getLevel() == clickedTask.getLevel()) {
					clickedTask.setParent(prevTask.getIdInteger());
					clickedTask.setPrevious(-1);
				} else {
					// Otherwise the row above is a deeper descendant of an earlier sibling, so the
					// task becomes the last child of the sibling directly before it in its own
					// level.
					if (!xMapList.containsKey(clickedTask.getParent()))
						return;

					List<TaskItem> tmpList = xMapList.get(clickedTask
							.getParent());
					int pos = tmpList.indexOf(clickedTask);
					// The first task in its level has no sibling before it to nest under.
					if (pos == 0)
						return;
					TaskItem prevTask1 = tmpList.get(pos - 1);
					clickedTask.setParent(prevTask1.getIdInteger());

					if (xMapList.containsKey(prevTask1.getIdInteger())) {
						List<TaskItem> prevList = xMapList.get(prevTask1
								.getIdInteger());
						TaskItem lastTask = prevList.get(prevList.size() - 1);
						clickedTask.setPrevious(lastTask.getIdInteger());
					} else {
						clickedTask.setPrevious(-1);
					}
				}
				xTaskManagement.addTask(clickedTask);
				prepareData();
			}
		}
	};

	/**
	 * Set on touch-down of a drag handle: the subtasks hidden for the drag, and the task being
	 * dragged.
	 */
	List<TaskItem> moveList;
	TaskItem moveItem;
	public View.OnTouchListener confirmTouched = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			TaskHolder holder = (TaskHolder) v.getTag();

			// On touch-down, the rows below the task that are deeper than it, which are its
			// subtasks, leave the flat list so that only the parent row drags; the next
			// prepareData brings them back.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				moveList = new ArrayList<TaskItem>();
				((View) v.getParent().getParent())
                        .setBackgroundColor(0x00FFFFFF);

				int number = 0;
				int pos = xTaskItemList.indexOf(holder.xTaskItem);

				// Collect the subtasks below the dragged task so they move with it
				for (int i = pos + 1; i < xTaskItemList.size(); i++) {
					TaskItem _task = xTaskItemList.get(i);
					if (_task.getLevel() > holder.xTaskItem.getLevel()) {
						moveList.add(_task);
					} else
						break;
				}
				moveItem = holder.xTaskItem;
				xTaskItemList.removeAll(moveList);
				if (number != 0)
					holder.text.setText("(+" + number + ")");
			}
			notifyDataSetChanged();

			// Returns false, so this listener does not consume the event.
			return false;
		}
	};

	/**
	 * Marks every descendant completed depth-first and saves each one. It walks xMapList, so
	 * descendants hidden by the filter are not reached.
	 */
	private void setCheckedChild(long id) {
		if (xMapList.containsKey(id)) {
			List<TaskItem> tmpList = xMapList.get(id);
			for (TaskItem item : tmpList) {
				setCheckedChild(item.getIdInteger());
				item.setStatus("completed");
				xTaskManagement.addTask(item);
			}
		}
	}

	/**
	 * Walks up through ancestors in TaskManagement until it reaches -1, reopening each one,
	 * because an open child leaves no ancestor completed.
	 */
	private void setUnCheckedParent(long parentId) {
		if (parentId != -1) {
			TaskItem parent = xTaskManagement.getTask(parentId);
			parent.setStatus("needsAction");
			xTaskManagement.addTask(parent);
			setUnCheckedParent(parent.getParent());
		}
	}

	/**
	 * Caches a row's views and the task bound to it. setChecked reads xTaskItem's title, so
	 * xTaskItem must be set before it is called.
	 */
	public static class TaskHolder {
		public TaskItem xTaskItem;
		public CheckedTextView checkedText;
		public TextView text;
		public TextView note;
		public TextView due;

		public View btn_left;
		public View btn_right;
		public View dragHandle;
		public LinearLayout btn_direction;

		public void setChecked(boolean b) {
			if (b == false) {
				checkedText.setChecked(false);
				checkedText.setSelected(false);
				checkedText.setCheckMarkDrawable(R.drawable.check_box);
				text.setTextColor(Color.DKGRAY);
				text.setText(xTaskItem.getTitle());
				text.setAlpha(1.0f);
			} else {
				checkedText.setChecked(true);
				checkedText.setSelected(true);
				checkedText.setCheckMarkDrawable(R.drawable.check_box_checked);
				text.setTextColor(0xff98908c);
				// A completed task is shown with a check-mark prefix and faded text.
				text.setText("\u2713" + xTaskItem.getTitle());
				text.setAlpha(0.3f);
			}
		}
	}

	public View.OnClickListener clickCheck = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the row position set in getView.
			int position = (Integer) v.getTag();
			if (position >= 0) {
				TaskItem clickedTask = xTaskItemList.get(position);
				// Any status other than needsAction counts as completed here, so clicking it
				// reopens the task and its ancestors. Completing a task also completes its
				// descendants.
				if (clickedTask.getStatus().equals("needsAction")) {
					clickedTask.setStatus("completed");
					xTaskManagement.addTask(clickedTask);
					setCheckedChild(clickedTask.getIdInteger());
				} else {
					clickedTask.setStatus("needsAction");
					xTaskManagement.addTask(clickedTask);
					setUnCheckedParent(clickedTask.getParent());
				}
                prepareData();
			}
		}
	};

}
