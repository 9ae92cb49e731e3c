/*
 * Turns the tasks of one list into indented, checkable, drag-sortable rows. initData loads the
 * root tasks from TaskDatabase, reorders them by their previous-task ids, loads their children
 * recursively into a MyTask tree, and flattens that tree depth-first into orderList with each
 * row's depth. setFilter swaps in a flat filteredList of title matches, and shownList picks
 * whichever is on show. The indent, outdent and drop handlers find the row's task through
 * shownList, change its parent and position string, persist it with moveTask, then rebuild
 * everything with initData. The checkbox handler instead updates status in place and only redraws.
 */
package com.elrenor.taskhelper.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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

import com.google.api.client.util.Data;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.mobeta.android.dslv.DragSortListView;
import com.elrenor.taskhelper.MyTask;
import com.elrenor.taskhelper.R;
import com.elrenor.taskhelper.Utils;
import com.elrenor.taskhelper.database.TaskDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public class TaskAdapter extends BaseAdapter implements DragSortListView.DropListener{
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Current search text; empty shows the full tree, anything else shows filteredList.
	 */
	private String filter;

	/**
	 * Depth-first flattening of the tree: one row per task, with each parent before its children.
	 */
	private List<MyTask> orderList;
	private List<MyTask> filteredList;
	/**
	 * Top-level tasks of the list; their children hang off each MyTask.
	 */
	private LinkedList<MyTask> rootList;

	private TaskDatabase mTaskDb;
	private String listId;

	/**
	 * When true, rows show the indent and outdent buttons, and those handlers act.
	 */
	private boolean isEdit = false;

	public TaskAdapter(Context context, LayoutInflater layoutInflater, int textViewResourceId, String listId) {
		this.context = context;
		this.layoutInflater = layoutInflater;
		filter = "";
		this.listId=listId;

		mTaskDb = new TaskDatabase(context);

		rootList = new LinkedList<MyTask>();
		orderList = new ArrayList<MyTask>();
		filteredList = new ArrayList<MyTask>();

		initData();
	}

	public void setEdit(boolean isEdit){
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds everything from the database, so any in-memory change not persisted through mTaskDb
	 * is lost here.
	 */
	public void initData(){
		rootList.clear();
		orderList.clear();
		List<Task> list = mTaskDb.getRootTaskItem(listId);

		List<MyTask> posChangedList = new ArrayList<MyTask>();
		for(Task task : list){
			MyTask r = new MyTask(task);
			rootList.add(r);
			// Tasks whose previous id is non-null, even an empty one, are repositioned after the
			// first pass.
			if(r.getPreviousId()!=null) posChangedList.add(r);
		}

		// change the position
		for(MyTask movedItem : posChangedList){
			// An empty previous id puts the task first.
			if(movedItem.getPreviousId().isEmpty()){
				rootList.remove(movedItem);
				rootList.add(0, movedItem);
			}else{
				int prevIdx = findIndexByIdInRoot(movedItem.getPreviousId());
				int curIdx = rootList.indexOf(movedItem);
				rootList.remove(movedItem);
				// Removing the task shifts later indices down by one, hence the two cases. In
				// [A,B,C] with C after A, prevIdx 0 and curIdx 2 give [A,C,B]. In [C,A,B] with C
				// after B, prevIdx is 2, B moves to 1 after the removal, and inserting at 2 gives
				// [A,B,C]. A previous id not found among the roots gives prevIdx -1 and puts the
				// task first.
				if(curIdx > prevIdx) rootList.add(prevIdx+1, movedItem);
				else rootList.add(prevIdx, movedItem);
			}
		}

		// Must run before orderTask, which flattens the children loaded here.
		makeTaskLinkedList(rootList);
		orderTask(rootList, 0);

		notifyDataSetChanged();
	}

	/**
	 * Linear scan of the flattened rows; returns null when no task has this id.
	 */
	private MyTask getMyTaskById(String id){
		for(MyTask task : orderList){
			if(task.getTask().getId().equals(id))
				return task;
		}
		return null;
	}

	private MyTask findChildTaskById(MyTask parent, String id){
		for(MyTask task : parent.getChildren()){
			if(task.getTask().getId().equals(id))
				return task;
		}
		return null;
	}

	private MyTask findRootTaskById(String id){
		for(MyTask task : rootList){
			if(task.getTask().getId().equals(id))
				return task;
		}
		return null;
	}

	/**
	 * Walks orderList upward from the row above startPos and returns the nearest task at the given
	 * depth, or null if there is none or startPos is 0.
	 */
	private MyTask findPrevEqualDepthTask(int startPos, int depth){
		if(startPos==0) return null;
		for(int i=startPos-1;i>=0;i--){
			MyTask task = orderList.get(i);
			if(task.getDepth()==depth)
				return task;
		}
		return null;
	}

	/**
	 * Returns -1 when the id belongs to no root task, which includes every child task.
	 */
	private int findIndexByIdInRoot(String id){
		MyTask task = findRootTaskById(id);
		if(task!=null)
			return rootList.indexOf(task);
		return -1;
	}

	/**
	 * Each task's children are queried by its id and attached recursively, one query per task, so
	 * the whole tree below every root gets loaded.
	 */
	private void makeTaskLinkedList(LinkedList<MyTask> parent){
		for(MyTask item : parent){
			Task task = item.getTask();

			List<Task> result = mTaskDb.getTaskItemListByParent(task.getId());
			for(Task resultItem : result){
				MyTask r = new MyTask(resultItem);
				r.setParent(item);
				item.getChildren().add(r);
			}
			makeTaskLinkedList(item.getChildren());
		}
	}

	/**
	 * Pre-order walk: a parent is added, then all its descendants one level deeper each. For
	 * example, A with child B and grandchild C yields rows A(0), B(1), C(2).
	 */
	private void orderTask(LinkedList<MyTask> parent, int depth){
		for(MyTask item : parent){
			item.setDepth(depth);
			orderList.add(item);
			orderTask(item.getChildren(), depth+1);
		}
	}

	public void setFilter(String filter){
		this.filter = filter;
		// Matching is a case-insensitive substring test on the title. Matches keep orderList order
		// and are set to depth 0 so they show no indent.
		if(!filter.isEmpty()){
			filteredList.clear();
			for(MyTask item : orderList){
				String title = item.getTask().getTitle();
				if(title.toLowerCase().contains(filter.toLowerCase())){
					item.setDepth(0);
					filteredList.add(item);
				}
			}
			notifyDataSetChanged();
		}else{
			filteredList.clear();
			// Clearing the filter rebuilds from the database, which also restores the depths that
			// were zeroed while filtering.
			initData();
		}
	}

	/** The rows on show: filteredList while a filter is set, else orderList. */
	private List<MyTask> shownList(){
		return filter.isEmpty() ? orderList : filteredList;
	}

	@Override
	public int getCount() {
		// Must agree with shownList, which every handler indexes by row position.
		return filter.isEmpty() ? orderList.size() : filteredList.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		TaskHolder holder = null;
		// A new row binds its listeners once; recycled rows keep them and only get a new task and
		// position tag.
		if(row==null){
			row = layoutInflater.inflate(R.layout.list_item_checkable, parent, false);
			holder = new TaskHolder();
			holder.checkedText = (CheckedTextView)row.findViewById(R.id.checked);
			holder.checkedText.setOnClickListener(clickCheck);
			holder.text = (TextView)row.findViewById(R.id.text);
			holder.note = (TextView)row.findViewById(R.id.note);
			holder.due = (TextView)row.findViewById(R.id.due);
			holder.btn_left = row.findViewById(R.id.btn_todo_left);
			holder.btn_right = row.findViewById(R.id.btn_todo_right);
			holder.dragHandle = row.findViewById(R.id.drag_handle);
			holder.btn_direction = (LinearLayout)row.findViewById(R.id.btn_direction);
			
			if(orderList.size()>position)
				holder.task = orderList.get(position);
			// With a filter set, the filtered row replaces the one picked from orderList.
			if(!filter.isEmpty() && filteredList.size()>position)
				holder.task = filteredList.get(position);

			holder.text.setEnabled(false);
			holder.dragHandle.setOnTouchListener(confirmTouched);
			holder.dragHandle.setTag(holder);
			holder.btn_left.setOnClickListener(moveLeftClickListener);
			holder.btn_right.setOnClickListener(moveRightClickListener);
			// clickCheck reads this position to find the row's task in shownList.
			holder.checkedText.setTag(position);
			row.setTag(holder);
		}else{
			holder = (TaskHolder)row.getTag();
			holder.task = orderList.get(position);
			if(!filter.isEmpty() && filteredList.size()>position)
				holder.task = filteredList.get(position);
			holder.checkedText.setTag(position);
		}

		String tap = "";
		// Four spaces per depth level go before the check mark, so depth 2 gives eight spaces.
		for(int i = 0; i < holder.task.getDepth(); i++){
			tap += "    ";
		}

		holder.checkedText.setText(tap);
		if(holder.task.getTask().getStatus().equals("completed")){
			holder.setChecked(true);
		}else{
			holder.setChecked(false);
		}
		if(holder.task.getTask().getNotes()!=null 
				&& !holder.task.getTask().getNotes().isEmpty()){
			holder.note.setVisibility(View.VISIBLE);
			holder.note.setText(holder.task.getTask().getNotes());
		}else{
			holder.note.setVisibility(View.GONE);
		}
		// The due value in milliseconds goes through Utils.convertAlldayUtcToLocal with the
		// device's current timezone and is shown as a date only.
		if(holder.task.getTask().getDue()!=null){
			DateTime _due = holder.task.getTask().getDue();
			holder.due.setVisibility(View.VISIBLE);
			holder.due.setTextColor(Color.rgb(46, 167, 224));
			holder.due.setText(DateUtils.formatDateTime(context, 
					Utils.convertAlldayUtcToLocal(null, _due.getValue(), Time.getCurrentTimezone()), 
					DateUtils.FORMAT_SHOW_DATE));
		}else{
			holder.due.setVisibility(View.GONE);
		}
		holder.text.setText(holder.task.getTask().getTitle());
		holder.text.setId(position);

		// The move buttons carry the row position only in edit mode, the only mode in which their
		// handlers act.
		if(!isEdit)
			holder.btn_direction.setVisibility(View.GONE);
		else{
			holder.btn_direction.setVisibility(View.VISIBLE);
			holder.btn_left.setTag(position);
			holder.btn_right.setTag(position);
		}

		return row;
	}

	/**
	 * Caches one row's views and the task currently bound to it; getView reuses it through the row
	 * tag.
	 */
	private class TaskHolder{
		public MyTask task;
		public LinearLayout btn_direction;
		public CheckedTextView checkedText;
		public TextView text;
		public TextView note;
		public TextView due;
		public View btn_left;
		public View btn_right;
		public View dragHandle;

		public void setChecked(boolean b){
			if(!b){
				checkedText.setChecked(false);
				checkedText.setSelected(false);
				checkedText.setCheckMarkDrawable(R.drawable.check_box);
				this.text.setTextColor(Color.DKGRAY);
				this.text.setText(task.getTask().getTitle());
				this.text.setAlpha((float) 1);
				// Strike-through is cleared only when it is set, and other paint flags are left
				// intact.
				if((this.text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0){
					this.text.setPaintFlags(this.text.getPaintFlags()& (~Paint.STRIKE_THRU_TEXT_FLAG));
				}
			}else{
				checkedText.setChecked(true);
				checkedText.setSelected(true);
				checkedText.setCheckMarkDrawable(R.drawable.check_box_checked);
				this.text.setTextColor(0xFF98908C);
				// Completed rows get strike-through, a check-mark prefix on the title and 30%
				// opacity.
				this.text.setPaintFlags(this.text.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
				this.text.setText("\u2713" + task.getTask().getTitle());
				this.text.setAlpha((float) 0.3);
			}
		}
	}
	
	/**
	 * Outdent: the clicked task moves up one level; the first row and root tasks are left as they
	 * are.
	 */
	public View.OnClickListener moveLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!isEdit) return;
			int position = (Integer)v.getTag();
			if(position<=0) return;
			MyTask clickedTask = shownList().get(position);
			if(clickedTask.getParent()==null) return; // already root

			MyTask parentTask = clickedTask.getParent();
			int curPositionInParent = parentTask.getChildren().indexOf(clickedTask);
			// move the following siblings under the moved task
			if(curPositionInParent!=parentTask.getChildren().size()-1){
				for(int i=curPositionInParent+1; i<parentTask.getChildren().size(); i++){
					MyTask afterClickedTask = parentTask.getChildren().get(i);
					MyTask lastTask = null;
					try{
						lastTask = clickedTask.getChildren().getLast();
					}catch(NoSuchElementException e){}
					afterClickedTask.setParent(clickedTask);
					if(lastTask!=null)
						afterClickedTask.getTask().setPosition(lastTask.getTask().getPosition());
					clickedTask.getChildren().add(afterClickedTask);
					mTaskDb.moveTask(afterClickedTask.getTask());
				}
			}
			// remove the moved task from parent
			parentTask.getChildren().remove(clickedTask);

			// When the old parent is a root, the task becomes a root. It takes the position of the
			// nearest root row above it, which in the unfiltered depth-first order is the old
			// parent itself. rootList's last task is the fallback.
			if(parentTask.getParent()==null){ // parent task is root
				MyTask lastItem = null;
				try{
					lastItem = rootList.getLast();
				}catch(NoSuchElementException e){}
				for(int i=position-1; i>=0;i--){
					MyTask temp = shownList().get(i);
					if(rootList.indexOf(temp)!=-1){
						lastItem = temp;
						break;
					}
				}
				clickedTask.setParent(null);
				if(lastItem!=null)
					clickedTask.getTask().setPosition(lastItem.getTask().getPosition());
			}else{
				// Otherwise the task joins the grandparent's children and takes the old parent's
				// position.
				parentTask.getParent().getChildren().add(clickedTask);
				clickedTask.setParent(parentTask.getParent());
				clickedTask.getTask().setPosition(parentTask.getTask().getPosition());
			}

			mTaskDb.moveTask(clickedTask.getTask());
			// Rebuilding from the database replaces the in-memory tree edited above.
			initData();
		}
	};

	/**
	 * Indent: the clicked task becomes a child of the sibling just above it; a first child or the
	 * first root stays put.
	 */
	public View.OnClickListener moveRightClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!isEdit) return;
			int position = (Integer)v.getTag();
			if(position<=0) return;
			MyTask clickedTask = shownList().get(position);
			MyTask parentTask = clickedTask.getParent();
			if(parentTask==null){ // if root
				int childPosition = rootList.indexOf(clickedTask);
				if(childPosition==0) return; // if first
				rootList.remove(clickedTask);

				// After the removal, childPosition-1 still indexes the previous sibling, since
				// only later items shifted.
				MyTask newParentTask = rootList.get(childPosition-1);
				MyTask lastTask = null;
				try{
					lastTask = newParentTask.getChildren().getLast();
				}catch(NoSuchElementException e){}
				clickedTask.setParent(newParentTask);
				if(lastTask!=null)
					clickedTask.getTask().setPosition(String.valueOf(Long.valueOf(lastTask.getTask().getPosition()) + 10));
			}else{
				int childPosition = parentTask.getChildren().indexOf(clickedTask);
				if(childPosition==0) return; // if first
				parentTask.getChildren().remove(clickedTask);

				MyTask newParentTask = parentTask.getChildren().get(childPosition-1);
				MyTask lastTask = null;
				try{
					lastTask = newParentTask.getChildren().getLast();
				}catch(NoSuchElementException e){}
				clickedTask.setParent(newParentTask);
				// A non-root task takes its new parent's last-child position as is, without the
				// +10 step.
				if(lastTask!=null)
					clickedTask.getTask().setPosition(lastTask.getTask().getPosition());
			}

			mTaskDb.moveTask(clickedTask.getTask());
			initData();
		}
	};

	/**
	 * On touch-down of the drag handle, the task's descendants are dropped from orderList so the
	 * drag moves a single row. Returning false leaves the event unconsumed for the list's drag
	 * handling.
	 */
	public View.OnTouchListener confirmTouched = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			TaskHolder holder = (TaskHolder)v.getTag();
			int action = event.getAction();
			if(action == MotionEvent.ACTION_DOWN){
				removeHolderChildForDrag(holder.task);
				notifyDataSetChanged();
			}
			return false;
		}
	};

	@Override
	public long getItemId(int position) {
		// Row positions double as ids, so ids change when rows move.
		return position;
	}

	@Override
	public Task getItem(int position) {
		return filter.isEmpty() ? orderList.get(position).getTask() : filteredList.get(position).getTask();
	}

	/**
	 * from and to are row indices, as in shownList(). Dropping in place still rebuilds, which restores the
	 * children hidden when the drag began.
	 */
	@Override
	public void drop(int from, int to) {
		if(from == to){
			initData();
			return;
		}
		MyTask movedTask = shownList().get(from);
		// Dropped at the top, the task leaves any parent and becomes a root just before the first
		// root; a first root at position 5 gives 4.
		if(to==0){
			if(movedTask.getParent()!=null)
				movedTask.getParent().getChildren().remove(movedTask);
			else
				rootList.remove(movedTask);
			movedTask.setParent(null);

			long newPosition = Long.valueOf(rootList.get(0).getTask().getPosition())-1;
			movedTask.getTask().setPosition(String.valueOf(newPosition));
		}else{
			MyTask targetTask;
			// Dragging up, the target is the row above the drop slot (to-1); dragging down, it is
			// the row at to, since the moved row has left the rows above it. Either way, the
			// target is the row that ends up directly above the moved one.
			if(from>to)
				targetTask = shownList().get(to-1);
			else targetTask = shownList().get(to);
			// A target with children takes the moved task as a child placed before its first
			// child; a first child at position 100 gives 90.
			if(targetTask.getChildren().size()>0){
				MyTask firstTask = targetTask.getChildren().get(0);
				movedTask.setParent(targetTask);
				movedTask.getTask().setPosition(String.valueOf(Long.valueOf(firstTask.getTask().getPosition())-10));
			}else{
				// A childless target gets the moved task as a sibling sharing its position, under
				// the same parent or at root level.
				if(targetTask.getParent()!=null){
					movedTask.setParent(targetTask.getParent());
					movedTask.getTask().setPosition(targetTask.getTask().getPosition());
				}else{
					movedTask.setParent(null);
					movedTask.getTask().setPosition(targetTask.getTask().getPosition());
				}
			}
		}
		// Only the moved task is persisted; initData then reloads the tree and restores the rows
		// hidden when the drag began.
		mTaskDb.moveTask(movedTask.getTask());
		initData();
	}

	// for drag and drop, helper function
	private void removeHolderChildForDrag(MyTask task){
		// Removes descendants from orderList only; the tree keeps them until initData rebuilds it.
		for(MyTask child : task.getChildren()){
			orderList.remove(child);
			removeHolderChildForDrag(child);
		}
	}

	/**
	 * Marks every descendant completed with the same timestamp as the clicked task and persists
	 * each one.
	 */
	private void setCheckedChild(MyTask root, DateTime d){
		for(MyTask item : root.getChildren()){
			item.getTask().setStatus("completed");
			item.getTask().setCompleted(d);
			mTaskDb.updateTaskItem(item.getTask());
			setCheckedChild(item, d);
		}
	}

	private void setUnCheckedChild(MyTask root){
		for(MyTask item : root.getChildren()){
			item.getTask().setStatus("needsAction");
			// Data.NULL_DATE_TIME is the client library's marker for an explicit null, which
			// clears the completion time.
			item.getTask().setCompleted(Data.NULL_DATE_TIME);
			mTaskDb.updateTaskItem(item.getTask());
			setUnCheckedChild(item);
		}
	}
	
	public View.OnClickListener clickCheck = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			int position = (Integer) v.getTag();
			// Toggles the row's task and cascades the new state to all its descendants in the
			// tree; the rows redraw without a database reload.
			if(position >= 0){
				MyTask task = shownList().get(position);
				if(task.getTask().getStatus().equals("completed")){
					task.getTask().setCompleted(Data.NULL_DATE_TIME);
					task.getTask().setStatus("needsAction");
					setUnCheckedChild(task);
					mTaskDb.updateTaskItem(task.getTask());
				}else{
					DateTime completed = new DateTime(System.currentTimeMillis());
					task.getTask().setStatus("completed");
					task.getTask().setCompleted(completed);
					setCheckedChild(task, completed);
					mTaskDb.updateTaskItem(task.getTask());
				}
				notifyDataSetChanged();
			}
		}
	};
}
