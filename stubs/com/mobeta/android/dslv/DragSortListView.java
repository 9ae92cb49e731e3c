/*
 * Stand-in for drag-sort-listview's DragSortListView (com.mobeta.android.dslv, a library project no
 * package registry serves as a jar). A ListView whose rows can be dragged to a new place: a
 * DragSortController (its touch listener) starts the drag when a row's drag handle is pressed, the
 * FloatViewManager's float view follows the finger at the float alpha, and on release
 * DropListener.drop(from, to) gets the dragged row's position and the position of the row it was
 * released over. Nothing else moves: the drop listener reorders the adapter's data.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

	/** Told where a dragged row was released. */
	public interface DropListener {
		void drop(int from, int to);
	}

	/** Makes the view that floats under the finger during a drag, and is told when it goes. */
	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDestroyFloatView(View floatView);
	}

	private DropListener mDropListener;
	private FloatViewManager mFloatViewManager;
	private boolean mDragEnabled = true;
	private float mFloatAlpha = 1.0f;

	private int mSrcPos = INVALID_POSITION;
	private View mFloatView;
	// Distance from the top of the dragged row to the finger, and the finger's y.
	private int mTouchOffset;
	private int mTouchY;

	public DragSortListView(Context context, AttributeSet attrs) {
		// The dslv layout attributes go unread and no controller is made; the library reads them,
		// float_alpha and drag_enabled among them, and builds its own DragSortController by
		// default.
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		mFloatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setFloatAlpha(float alpha) {
		mFloatAlpha = alpha;
	}

	/**
	 * Starts dragging the row at position, pressed at y (in this view). Returns false when dragging
	 * is off, a drag is running or the row is not on screen.
	 */
	public boolean startDrag(int position, int y) {
		// The library's startDrag takes drag flags and x and y offsets, not a y.
		View row = getChildAt(position - getFirstVisiblePosition());
		if (!mDragEnabled || mSrcPos != INVALID_POSITION || row == null)
			return false;
		mSrcPos = position;
		mTouchOffset = y - row.getTop();
		mTouchY = y;
		if (mFloatViewManager != null) {
			mFloatView = mFloatViewManager.onCreateFloatView(position);
			if (mFloatView != null) {
				mFloatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
				mFloatView.layout(0, 0, row.getWidth(), row.getHeight());
			}
		}
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mSrcPos == INVALID_POSITION)
			return super.onTouchEvent(ev);
		mTouchY = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			stopDrag(positionAt(mTouchY));
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(mSrcPos);
			break;
		default:
			// A move only redraws the float here; the library's list also shifts rows to open a
			// gap and scrolls near its top and bottom edges.
			invalidate();
		}
		return true;
	}

	/** The row under y; above the first row that is the first visible, below the last the last. */
	private int positionAt(int y) {
		int index = 0;
		for (int i = 1; i < getChildCount(); i++) {
			if (getChildAt(i).getTop() <= y)
				index = i;
		}
		int position = getFirstVisiblePosition() + index;
		int last = getCount() - getFooterViewsCount() - 1;
		return Math.max(getHeaderViewsCount(), Math.min(position, last));
	}

	private void stopDrag(int to) {
		int from = mSrcPos;
		mSrcPos = INVALID_POSITION;
		if (mFloatView != null) {
			mFloatViewManager.onDestroyFloatView(mFloatView);
			mFloatView = null;
		}
		invalidate();
		if (mDropListener != null)
			mDropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mFloatView != null) {
			int top = Math.max(0, Math.min(mTouchY - mTouchOffset, getHeight() - mFloatView.getHeight()));
			canvas.save();
			canvas.translate(0, top);
			canvas.saveLayerAlpha(0, 0, mFloatView.getWidth(), mFloatView.getHeight(), (int) (mFloatAlpha * 255),
					Canvas.ALL_SAVE_FLAG);
			mFloatView.draw(canvas);
			canvas.restore();
			canvas.restore();
		}
	}
}
