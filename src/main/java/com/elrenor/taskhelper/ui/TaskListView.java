/*
 * Drag-sortable list of one task list's tasks. The constructor builds a TaskAdapter, wires a
 * DragSortController that starts drags from each row's drag handle, and makes the adapter both the
 * data source and the drop handler. Row clicks forward the task id to the given listener, and
 * setEdit, setFilter and refreshData pass straight to the adapter.
 */
package com.elrenor.taskhelper.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.elrenor.taskhelper.R;
import com.elrenor.taskhelper.TaskItemClickListener;

public class TaskListView extends DragSortListView{
	private Context mContext;
	private TaskAdapter adapter;
	private DragSortController controller;
	private String listId;
	
	@SuppressWarnings("deprecation")
	public TaskListView(Context context, String listId, final TaskItemClickListener listener){
		super(context, null);
		mContext = context;
		this.listId = listId;
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adapter = new TaskAdapter(mContext, inflater, R.layout.list_item_checkable, listId);

		controller = new DragSortController(this);
		controller.setDragHandleId(R.id.drag_handle);
		// Rows can only be reordered, never removed by dragging.
		controller.setRemoveEnabled(false);

		setFloatViewManager(controller);
		setOnTouchListener(controller);

		setAdapter(adapter);
		// The adapter's drop persists the move and reloads the rows.
		setDropListener(adapter);

		setCacheColorHint(0xFFFDC53E);
		setFloatAlpha((float) 0.6);
		
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null listener makes row clicks do nothing.
				if(listener != null){
					if(adapter.getItem(position) != null){
						listener.onTaskItemClicked(adapter.getItem(position).getId());
					}
				}
			}
		});
	}
	
	public void setEdit(boolean bEdit){
		adapter.setEdit(bEdit);
	}
	
	public void setFilter(String filterText){
		adapter.setFilter(filterText);
	}
	
	public void refreshData(){
		adapter.initData();
	}

}
