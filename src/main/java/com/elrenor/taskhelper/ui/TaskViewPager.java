/*
 * Shows one TaskListView page per task list read from TaskListDatabase. The inner adapter reads
 * the shared mTaskList field, so reloading that list and notifying the adapter changes the pages.
 * The current edit flag and filter text are kept in fields so pages built later pick them up, and
 * are also pushed straight to pages already attached. reset reopens the database and swaps in a
 * fresh adapter, while refreshData reloads the lists in place.
 */
package com.elrenor.taskhelper.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.api.services.tasks.model.TaskList;
import com.elrenor.taskhelper.TaskItemClickListener;
import com.elrenor.taskhelper.database.TaskListDatabase;

import java.util.List;

public class TaskViewPager extends ViewPager {
	private boolean isEdit;
	private TaskItemClickListener listener;
	private TaskPagerAdapter adapter;
	private List<TaskList> mTaskList;
	private TaskListDatabase mTaskListDb;
	/**
	 * Starts empty, so refreshData reloads until a filter is set.
	 */
	private String filter = "";
	
	private Context mContext;

	public TaskViewPager(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public TaskViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public void setTaskItemClickListener(TaskItemClickListener list) {
		listener = list;
	}

	private void init() {
		// Must run before setAdapter, since adapter stays null until initComponent creates it.
		initComponent();
		
		setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	public void reset(){
		mTaskListDb.close();
		mTaskListDb = new TaskListDatabase(mContext);
		mTaskList = mTaskListDb.getTaskLists();
	
		adapter = new TaskPagerAdapter();
	
		// Clearing the adapter first makes the pager drop every page built by the old adapter
		// before the new one instantiates pages.
		setAdapter(null);
		setAdapter(adapter);
	}

	private void initComponent() {
		mTaskListDb = new TaskListDatabase(mContext);
		mTaskList = mTaskListDb.getTaskLists();
		
		adapter = new TaskPagerAdapter();
	}
	
	public void setFilter(String str){
		filter = str;
		// Only pages currently attached as children are updated here; pages created later read the
		// field in instantiateItem.
		for(int i=0;i<this.getChildCount();i++) {
			((TaskListView)getChildAt(i)).setFilter(str);
		}
	}
	
	public void setEdit(boolean edit){
		isEdit = edit;
		for(int i=0;i<this.getChildCount();i++){
			((TaskListView)getChildAt(i)).setEdit(edit);
		}
	}

	private class TaskPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mTaskList.size();
		}
		
		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == (View)obj;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTaskList.size() > position ? mTaskList.get(position).getTitle() : "";
		}

		@Override
		public Object instantiateItem(ViewGroup pager, int position) {
			String strTlId = mTaskList.get(position).getId();
			System.out.println("INSTANTIATE TASK PRINT : "+strTlId);
			TaskListView v = new TaskListView(mContext, strTlId, listener);
			// getItemPosition matches this list id tag to find the page again after the lists are
			// reloaded.
			v.setTag(strTlId);
			v.setEdit(isEdit);
			v.setFilter(filter);
			
			((ViewPager)pager).addView(v, 0);
			return v;
		}

		@Override
		public int getItemPosition(Object obj) {
			// A page stays only while its list is still there; it moves to where that list now is.
			for(int i=0;i<mTaskList.size();i++){
				if(mTaskList.get(i).getId().equals(((View)obj).getTag()))
					return i;
			}
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			((ViewPager)container).removeView((View)view);
		}

		@Override
		public void startUpdate(View v) {
		}

		@Override
		public void finishUpdate(View v) {
		}

	}
	
	public void refreshData(){
		// While a filter is set, neither the lists nor the pages are reloaded.
		if(filter.isEmpty()){
			mTaskList = mTaskListDb.getTaskLists();
			adapter.notifyDataSetChanged();
			for(int i=0;i<this.getChildCount();i++){
				((TaskListView)getChildAt(i)).refreshData();
			}
		}
	}

}
