/*
 * Stand-in for drag-sort-listview's DragSortController (com.mobeta.android.dslv, a library project
 * no package registry serves as a jar). Set as the list's touch listener, it starts a drag when a
 * press lands on the drag-handle view (setDragHandleId) of a row; as the list's FloatViewManager it
 * makes the floating copy of the dragged row, a picture of it. Removing rows by swiping is not
 * offered; the app turns it off.
 */
package com.mobeta.android.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
	private final DragSortListView mDslv;
	private int mDragHandleId;

	public DragSortController(DragSortListView dslv) {
		mDslv = dslv;
	}

	public void setDragHandleId(int id) {
		mDragHandleId = id;
	}

	/**
	 * The flag is ignored; with it on, the library's controller removes a row by fling or click.
	 */
	public void setRemoveEnabled(boolean enabled) {
	}

	/** Never consumes the touch, so the list goes on to drag, click or scroll. */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Only a press starts a drag, as in the library's default ON_DOWN mode; its ON_DRAG and
		// ON_LONG_PRESS modes have no counterpart here.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = mDslv.pointToPosition(x, y);
			if (position != DragSortListView.INVALID_POSITION && isOnDragHandle(position, x, y))
				mDslv.startDrag(position, y);
		}
		return false;
	}

	private boolean isOnDragHandle(int position, int x, int y) {
		View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
		View handle = (row == null || mDragHandleId == 0) ? row : row.findViewById(mDragHandleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE)
			return false;
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		mDslv.offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains(x, y);
	}

	@Override
	public View onCreateFloatView(int position) {
		View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
		if (row == null || row.getWidth() == 0 || row.getHeight() == 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		ImageView floatView = new ImageView(mDslv.getContext());
		floatView.setImageBitmap(bitmap);
		return floatView;
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		((BitmapDrawable) ((ImageView) floatView).getDrawable()).getBitmap().recycle();
	}
}
