/*
 * Shows the task list as a drag-sortable list backed by TaskObjectAdapter. initView must run
 * before setFilter, refreshData, setEdit or getTaskObjectAdapter, since it creates the adapter
 * they use. In normal mode a tap opens the task summary. In edit mode drag is on, taps are off,
 * and the reordered rows go to the adapter, which is also the drop listener.
 */
package com.ralvotra.awesomecalendar.ToDo;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.ralvotra.awesomecalendar.BaseActivity.BaseLockActivity;
import com.ralvotra.awesomecalendar.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class TaskListView extends DragSortListView {

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (position >= 0) {
                Intent intent = new Intent(getContext(), TaskSummaryActivity.class);
                // The view's context may not be an activity, so the new-task flag is set before
                // the summary screen is started.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id", adapter.getItem(position).getIdInteger());

                BaseLockActivity.needsLock = false;

                getContext().startActivity(intent);
            }
        }
    };
    private DragSortController controller;
    private TaskObjectAdapter adapter;
    private Context ctx;
    private String mListId;

    public TaskListView(Context context) {
        super(context, null);

        ctx = context;
    }

    public TaskListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ctx = context;
    }

    /**
     * The adapter rebuilds its data after each filter change, so the list updates at once.
     */
    public void setFilter(String filter) {
        adapter.setFilter(filter);
        adapter.prepareData();
    }

    public void refreshData() {

        adapter.prepareData();
    }

    public void initView(LayoutInflater layoutInflater) {

        // The controller serves as both the float view manager and the touch listener, and drags
        // start only from the drag_handle view; swipe-to-remove is turned off.
        controller = new DragSortController(this);

        adapter = new TaskObjectAdapter(ctx, layoutInflater,
                R.layout.list_item_checkable);

        controller.setDragHandleId(R.id.drag_handle);
        controller.setRemoveEnabled(false);

        this.setAdapter(adapter);
        this.setDropListener(adapter);
        this.setFloatViewManager(controller);
        this.setOnTouchListener(controller);
        this.setCacheColorHint(0xFFFDC53E);
        this.setOnItemClickListener(itemClickListener);
        this.setFloatAlpha(0.6f);
    }

    /**
     * Turning edit on also removes the item click listener, so a tap while reordering does not
     * open a task.
     */
    public void setEdit(Boolean isEdit) {
        adapter.setEdit(isEdit);
        if (isEdit) {
            this.setDragEnabled(true);
            this.setOnItemClickListener(null);
        } else {
            this.setDragEnabled(false);
            this.setOnItemClickListener(itemClickListener);
        }
    }

    public TaskObjectAdapter getTaskObjectAdapter() {
        return adapter;
    }
}
