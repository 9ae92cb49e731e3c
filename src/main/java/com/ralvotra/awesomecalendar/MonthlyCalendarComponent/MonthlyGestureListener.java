/*
 * Turns touches on the monthly grid into calendar actions. A long press shows an add-item popup at
 * the position MonthlyView reported in onDown. A confirmed tap opens a popup listing the tapped
 * day's items, with a pointer arrow. A fling posts a direction code to
 * MonthlyCalendarActivity.flingHandler, and a double tap launches another calendar view for the
 * touched day. popupParentView also serves as the open-popup flag: long press, tap and fling each
 * first close any popup it holds and stop there. setMonthlyView must run before the first gesture,
 * since onDown and the tap handlers read monthlyView.
 */
package com.ralvotra.awesomecalendar.MonthlyCalendarComponent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralvotra.awesomecalendar.BaseActivity.BaseLockActivity;
import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.DailyCalendarActivity;
import com.ralvotra.awesomecalendar.HalfWeeklyCalendarActivity;
import com.ralvotra.awesomecalendar.ListCalendarActivity;
import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Setting.Configs;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;
import com.ralvotra.awesomecalendar.WeeklyCalendarActivity;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class MonthlyGestureListener extends GestureDetector.SimpleOnGestureListener {
	/**
	 * Both thresholds are device-scaled pixel values from ViewConfiguration, read once in the
	 * constructor.
	 */
	private final int swipeMinDistance;
	private final int swipeThresholdVelocity;

	private Context ctx;
	private ViewFlipper view_flipper;
	private View transparentView;
	private FrameLayout popupParentView;
	private LayoutInflater inflater;
	/**
	 * Touch position as reported by MonthlyView in onDown, not taken from the MotionEvent;
	 * onLongPress places its popup from it.
	 */
	private float touched_x, touched_y;

	/**
	 * Placement of the last popup, using the direction codes below. onSingleTapConfirmed stores
	 * any of the four sides in vertical; onLongPress uses horizontal for LEFT, RIGHT or CENTER and
	 * vertical for TOP or BOTTOM.
	 */
	private int horizontal;
	private int vertical;
	private final static int TOP = 1;
	private final static int LEFT = 2;
	private final static int BOTTOM = 3;
	private final static int RIGHT = 4;
	private final static int CENTER = 5;

	private MonthlyView monthlyView;

	public MonthlyGestureListener(Context context, ViewFlipper flipper,
			FrameLayout popupv, View v, LayoutInflater inflater) {
		ctx = context;
		final ViewConfiguration viewConfig = ViewConfiguration.get(context);
		swipeMinDistance = viewConfig.getScaledTouchSlop();
		swipeThresholdVelocity = viewConfig.getScaledMinimumFlingVelocity();
		view_flipper = flipper;
		transparentView = v;
		popupParentView = popupv;
		this.inflater = inflater;
	}

	/**
	 * Must be called before gestures arrive, otherwise onDown dereferences a null view.
	 */
	public void setMonthlyView(MonthlyView view) {
		monthlyView = view;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The position comes from the view rather than from e, so it is in whatever coordinates
		// MonthlyView tracks.
		touched_x = monthlyView.getPosX();
		touched_y = monthlyView.getPosY();
		Log.d("TAG", "Gesture on down " + touched_x + ", " + touched_y);
		return super.onDown(e);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// A long press while a popup is open only closes it; another long press is needed to open
		// the add-item popup.
		if (popupParentView.getChildCount() != 0)
			popupParentView.removeAllViews();
		else {
			int left, top;
			int popupViewWidth, popupViewHeight, popupViewWidth_non, popupViewHeight_non;
			float density = ctx.getResources().getDisplayMetrics().density;

			// Sizes in dp converted to pixels: the centered layout is 150x100 dp and the edge
			// layouts are 125x120 dp.
			popupViewWidth = (int) (150 * density);
			popupViewHeight = (int) (100 * density);
			popupViewWidth_non = (int) (125 * density);
			popupViewHeight_non = (int) (120 * density);

			// Starts centered above the touch point and falls back per edge. Example at density 2
			// with touched_x 100: left = 100 - 150 = -50, so horizontal becomes RIGHT and left =
			// 100 - 40 = 60. With touched_y 50 and a 100 px transparentView, top = 50 - 200 + 10 +
			// 100 = -40, so vertical becomes BOTTOM and top = 50 - 20 = 30.
			left = (int) touched_x - popupViewWidth / 2;
			top = (int) touched_y - popupViewHeight + 10
					+ transparentView.getHeight();

			horizontal = CENTER;
			vertical = TOP;

			// Only a left overflow moves left here; a right overflow keeps the centered left,
			// which the LEFT branches below shift.
			if (left < 0) {
				horizontal = RIGHT;
				left = (int) (touched_x - 20 * density);
			} else if (left + popupViewWidth > popupParentView.getRight())
				horizontal = LEFT;

			if (top < 0) {
				vertical = BOTTOM;
				top = (int) (touched_y - 10 * density);
			}

			FrameLayout.LayoutParams params = null;
			View v = null;
			// horizontal takes one of three values and vertical one of two, so exactly one of
			// these six branches matches. The edge layouts subtract another 10 dp from top, which
			// takes the example above to top 10.
			if (horizontal == RIGHT && vertical == TOP) {
				params = new FrameLayout.LayoutParams(popupViewWidth_non,
						popupViewHeight_non);
				top -= 10 * density;
				params.setMargins(left, top, 0, 0);
				v = inflater.inflate(R.layout.monthly_additem_top_right, null);
			} else if (horizontal == RIGHT && vertical == BOTTOM) {
				params = new FrameLayout.LayoutParams(popupViewWidth_non,
						popupViewHeight_non);
				top -= 10 * density;
				params.setMargins(left, top, 0, 0);
				v = inflater.inflate(R.layout.monthly_additem_bottom_right,
						null);
			} else if (horizontal == LEFT && vertical == TOP) {
				params = new FrameLayout.LayoutParams(popupViewWidth_non,
						popupViewHeight_non);
				// Shifts the narrower edge layout left by half its width, then back right by 20
				// dp, so it sits toward the touch point from the right side.
				left = (int) (left - popupViewWidth_non / 2 + 20 * density);
				top -= 10 * density;
				params.setMargins(left, top, 0, 0);
				v = inflater.inflate(R.layout.monthly_additem_top_left, null);
			} else if (horizontal == LEFT && vertical == BOTTOM) {
				params = new FrameLayout.LayoutParams(popupViewWidth_non,
						popupViewHeight_non);
				left = (int) (left - popupViewWidth_non / 2 + 20 * density);
				top -= 10 * density;
				params.setMargins(left, top, 0, 0);
				v = inflater.inflate(R.layout.monthly_additem_bottom_left, null);
			} else if (horizontal == CENTER && vertical == TOP) {
				params = new FrameLayout.LayoutParams(popupViewWidth,
						popupViewHeight);
				left -= (int) (10 * density);
				params.setMargins(left, top, 0, 0);
				v = inflater.inflate(R.layout.monthly_additem_center_top, null);
			} else if (horizontal == CENTER && vertical == BOTTOM) {
				params = new FrameLayout.LayoutParams(popupViewWidth,
						popupViewHeight);
				left -= (int) (10 * density);
				params.setMargins(left, top, 0, 0);
				v = inflater.inflate(R.layout.monthly_additem_center_bottom,
						null);
			}
			if (v != null) {
				// The inflated view is published in WeeklyCalendarActivity.addItemView before
				// being added to popupParentView.
				params.gravity = Gravity.TOP;
				v.setLayoutParams(params);
				WeeklyCalendarActivity.addItemView = v;
				popupParentView.addView(v);
			}
			super.onLongPress(e);
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// A tap while a popup is shown only dismisses it.
		if (popupParentView.getChildCount() != 0) {
			popupParentView.removeAllViews();
			return super.onSingleTapConfirmed(e);
		}
		// getCurrentDays gives the tapped cell index in a 7-column grid; a negative value means no
		// day cell, and nothing opens.
		int index = monthlyView.getCurrentDays();
		if (index < 0)
			return false;
		int _x, _y, left = 0, top = 0;
		int _right, _top, _params[], _width, _height;
		int cellTop, cellLeft;
		int popupViewWidth, popupViewHeight;
		int arrowWidth, arrowHeight;
		float density;
		String name;
		ImageView openedItemArrow;
		FrameLayout.LayoutParams params_arrow;
		FrameLayout.LayoutParams params;
		int arrowMargin = 0;

		// _top is the first pixel below transparentView. Cell coordinates below are relative to
		// the grid and are shifted by transparentView.getHeight() only when margins are set.
		_right = popupParentView.getRight();
		_top = popupParentView.getTop() + transparentView.getHeight();

		density = ctx.getResources().getDisplayMetrics().density;
		popupViewWidth = (int) (240 * density);
		popupViewHeight = (int) (180 * density);

		arrowWidth = (int) (20 * density);
		arrowHeight = (int) (10 * density);

		// _params holds the cell width, then the cell height. Example: index 9 gives column 2, row
		// 1; with 100x120 cells and a 40 px day-name header, cellLeft = 200 and cellTop = 160.
		_params = monthlyView.getDateParams();
		_x = index % 7;
		_y = index / 7;

		cellTop = _params[1] * _y
				+ ctx.getResources().getDimensionPixelSize(
						R.dimen.monthly_days_height);
		cellLeft = _params[0] * _x;
		_width = _params[0];
		_height = _params[1];

		int popup_left = popupParentView.getTop() + transparentView.getHeight();
		// popup_bottom is the usable height below transparentView, the lower bound for every
		// popup.
		int popup_bottom = popupParentView.getHeight()
				- transparentView.getHeight();

		// choose on which side of the touched cell the popup opens
		if (_y == 0
				&& _height + popupViewHeight + arrowHeight < popup_bottom) {
			// The order of preference is: below the cell for the first row when it fits; above for
			// cells reaching popup_bottom; LEFT for the first column; RIGHT when less than one
			// cell width remains on the right. Otherwise it tries above, then below if above
			// crosses _top, then sideways if below overflows. LEFT means the arrow points left
			// with the popup to the right of the cell; RIGHT is the mirror.
			vertical = BOTTOM;
		} else {
			if (cellTop + _height - popup_bottom >= 0) {
				vertical = TOP;
			} else {
				if (cellLeft == 0)
					vertical = LEFT;
				else {
					if (_right - (cellLeft + _width) < _width)
						vertical = RIGHT;
					else {
						vertical = TOP;
						top = cellTop - _height - arrowHeight - popupViewHeight
								+ 15;
						if (top < _top) {
							vertical = BOTTOM;
							top = cellTop + _height + arrowHeight - 15;
						}
						if (top + popupViewHeight > popup_bottom) {
							if (cellLeft < transparentView.getWidth() / 2
									&& cellLeft + _width + popupViewWidth < transparentView
											.getWidth()) {
								vertical = LEFT;
							} else if (cellLeft > transparentView.getWidth() / 2
									&& popupViewWidth + arrowWidth < cellLeft) {
								vertical = RIGHT;
							} else {
								vertical = TOP;
								top = cellTop - _height - arrowHeight
										- popupViewHeight + 15;
								Log.e("TAG",
										"popup "
												+ popupParentView.getTop()
												+ ", " + top);
							}
						}
					}
				}
			}
		}
		// Sideways arrows swap width and height, so the 20x10 dp arrow becomes 10x20 dp. At a
		// density of exactly 3 they also get a 4 px gap from the cell.
		switch (vertical) {
		case TOP:
		case BOTTOM:
			break;
		case LEFT:
		case RIGHT:
			int temp;
			temp = arrowHeight;
			arrowHeight = arrowWidth;
			arrowWidth = temp;
			if (density == 3)
				arrowMargin = 4;
			break;
		}
		params_arrow = new FrameLayout.LayoutParams(arrowWidth, arrowHeight);
		params_arrow.gravity = Gravity.TOP;
		openedItemArrow = new ImageView(ctx);

		switch (vertical) {
		case TOP:
			params_arrow.setMargins(cellLeft + _width / 2 - arrowWidth / 2, cellTop
					- arrowHeight + transparentView.getHeight(), 0, 0);
			openedItemArrow
					.setBackgroundResource(R.drawable.pop_up_arrow_down);
			left = cellLeft + _width / 2 - popupViewWidth / 2;
			// Steps right in 5 px increments until the popup starts on screen, then pins it 5 px
			// inside the right edge if it overflows. Example: a left of -13 becomes -8, -3, then
			// 2.
			while (left < 0)
				left += 5;
			if (left + popupViewWidth > _right)
				left = _right - popupViewWidth - 5;
			top = cellTop - arrowHeight - popupViewHeight + 15;
			Log.e("TAG", "top margin " + top);
			// If the popup would start above the area top, its height is reduced and it is pinned
			// so its final top, after the shift below, lands at 15 px.
			if (top + transparentView.getHeight() < 0) {
				popupViewHeight += top - 15;
				top = 15 - transparentView.getHeight();
			}
			break;
		case BOTTOM:
			params_arrow.setMargins(cellLeft + _width / 2 - arrowWidth / 2, cellTop
					+ _height + transparentView.getHeight(), 0, 0);
			openedItemArrow.setBackgroundResource(R.drawable.pop_up_arrow_up);
			left = cellLeft + _width / 2 - popupViewWidth / 2;
			while (left < 0)
				left += 5;
			if (left + popupViewWidth > _right)
				left = _right - popupViewWidth - 5;
			top = cellTop + _height + arrowHeight - 15;
			break;
		case LEFT:
			params_arrow.setMargins(cellLeft + _width + arrowMargin, cellTop
					+ _height / 2 - arrowHeight / 2
					+ transparentView.getHeight(), 0, 0);
			openedItemArrow.setBackgroundResource(R.drawable.pop_up_arrow_left);
			// The 12 px term pulls the popup toward the arrow; the RIGHT case uses +12 for the
			// same effect from the other side.
			left = cellLeft + _width + arrowWidth - 12;
			top = cellTop + _height / 2 - popupViewHeight / 2;
			// Slides up in 5 px steps until the bottom fits popup_bottom, then down until top is
			// not negative. The second loop wins when the popup is taller than the area.
			while (top + popupViewHeight > popup_bottom)
				top -= 5;
			while (top < 0)
				top += 5;
			break;
		case RIGHT:
			params_arrow
					.setMargins(cellLeft - arrowWidth - arrowMargin, cellTop
							+ _height / 2 - arrowHeight / 2
							+ transparentView.getHeight(), 0, 0);
			openedItemArrow
					.setBackgroundResource(R.drawable.pop_up_arrow_right);
			left = cellLeft - popupViewWidth - arrowWidth + 12;
			top = cellTop + _height / 2 - popupViewHeight / 2;
			while (top + popupViewHeight > popup_bottom)
				top -= 5;
			while (top < 0)
				top += 5;
			break;
		}
		openedItemArrow.setLayoutParams(params_arrow);
		// Converts from grid coordinates to popupParentView coordinates; the arrow margins above
		// already include this offset.
		top += transparentView.getHeight();

		View v = inflater.inflate(R.layout.monthly_itemlist_popup, null);
		params = new FrameLayout.LayoutParams(popupViewWidth, popupViewHeight);
		params.gravity = Gravity.TOP;
		params.setMargins(left, top, 0, 0);
		v.setLayoutParams(params);

		// With no item list nothing is added, so neither the popup nor the arrow appears.
		List<BaseItem> itemList = monthlyView.getDataByDaysIndex(index);

		if (itemList == null)
			return false;

		LinearLayout ll, text_ll;
		View circle;
		ShapeDrawable shape;
		TextView tv;
		LinearLayout list_ll = (LinearLayout) v
				.findViewById(R.id.layout_popup_list);
		// The dot is 8 dp below density 2 and 7 dp otherwise; one LayoutParams instance is shared
		// by every dot.
		int margin = (int) (3 * ctx.getResources().getDisplayMetrics().density);
		int padding;
		if (ctx.getResources().getDisplayMetrics().density < 2)
			padding = (int) (8 * ctx.getResources().getDisplayMetrics().density);
		else
			padding = (int) (7 * ctx.getResources().getDisplayMetrics().density);

		LinearLayout.LayoutParams circleParam = new LinearLayout.LayoutParams(
				padding, padding);
		circleParam.gravity = Gravity.TOP;
		circleParam.setMargins(margin, margin * 2, margin, margin);

		Iterator<BaseItem> iter = itemList.iterator();
		// Each item becomes a horizontal row of a colored dot and a text column; the row's click
		// listener hands the item to MonthlyItemClickListener.
		while (iter.hasNext()) {
			BaseItem item = iter.next();
			ll = new LinearLayout(ctx);
			ll.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			ll.setOrientation(LinearLayout.HORIZONTAL);

			text_ll = new LinearLayout(ctx);
			text_ll.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			text_ll.setOrientation(LinearLayout.VERTICAL);

			circle = new View(ctx);
			circle.setLayoutParams(circleParam);
			shape = new ShapeDrawable(new OvalShape());

			tv = new TextView(ctx);
			tv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setTextSize(13);
			tv.setTypeface(null, Typeface.BOLD);
			text_ll.addView(tv);

			tv.setTextColor(Color.BLACK);

			tv.setText(item.getTitle());

			if (item instanceof EventItem) {
				TextView t = new TextView(ctx);

				t.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				t.setTextSize(13);
				text_ll.addView(t);
				t.setTextColor(Color.BLACK);
				if (item.getTitle().equals("올데이")) {
					Log.e("TAG",
							"올데이 " + item.getStartTimeInLong() + ", "
									+ item.getEndTimeInLong() + "("
									+ (item.getEndTimeInLong() - item.getStartTimeInLong()));
					Log.d("TAG", Common.getEventTimeForAwesome(ctx,
							item.getStartTimeInLong(), item.getEndTimeInLong(),
							item.isAllday()));
				}
				// Events get a second line with the time range from Common and an optional
				// location, plus a dot painted in the event color. setBackground exists only from
				// API 16, so older versions use the deprecated call.
				t.setText(Common.getEventTimeForAwesome(ctx,
						item.getStartTimeInLong(), item.getEndTimeInLong(),
						item.isAllday()));
				String location = ((EventItem) item).getLocation();
				if (location != null && location.length() != 0)
					t.append("\n at " + location);

				t.append("\n");

				shape.getPaint().setColor(((EventItem) item).getColor());
				if (Build.VERSION.SDK_INT >= 16)
					circle.setBackground(shape);
				else
					circle.setBackgroundDrawable(shape);
			} else if (item instanceof TaskItem) {
				tv.append("\n");
				// Completed tasks get a check-mark prefix and are drawn at 30% opacity.
				if (((TaskItem) item).getStatus().equals("completed")) {
					tv.setText("✓" + tv.getText());
					tv.setAlpha(0.3F);
				}
				circle.setBackgroundResource(R.drawable.circle_task);
			} else if (item instanceof NoteItem) {
				tv.append("\n");
				circle.setBackgroundResource(R.drawable.circle_note);
			}

			ll.addView(circle);
			ll.addView(text_ll);
			ll.setOnClickListener(new MonthlyItemClickListener(item));
			list_ll.addView(ll);
		}

		Calendar cal = monthlyView.getTouchedCalendar();
		// The holiday key is month/day with Calendar.MONTH zero-based, so March 5 looks up "2/5".
		// Without a holiday, the header shows the weekday, month, day and week of year.
		name = monthlyView.getHoliday(cal.get(Calendar.MONTH) + "/"
				+ cal.get(Calendar.DAY_OF_MONTH));
		TextView text = (TextView) v.findViewById(R.id.popup_textView);
		if (name != null)
			text.setText(name);
		else
			text.setText(Common.getShortDayOfWeekString(cal
					.get(Calendar.DAY_OF_WEEK))
					+ ", "
					+ Common.getShortMonthsString(cal.get(Calendar.MONTH))
					+ "  "
					+ cal.get(Calendar.DAY_OF_MONTH)
					+ ", Week " + cal.get(Calendar.WEEK_OF_YEAR));

		text.setSingleLine();

		// The popup is added before the arrow, so the arrow is drawn on top of it.
		popupParentView.addView(v);
		popupParentView.addView(openedItemArrow);

		return super.onSingleTapConfirmed(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1 == null || e2 == null)
			return false;
		// While the flipper is auto-flipping, flings are consumed without effect.
		if (view_flipper.isFlipping()) {
			return true;
		}
		if (popupParentView.getChildCount() != 0) {
			popupParentView.removeAllViews();
			return true;
		}
		// Horizontal swipes need 30 px beyond the touch slop, vertical ones only the slop, and
		// horizontal is tested first. Right-to-left posts 0, left-to-right 1, upward 2 and
		// downward 3. Every fling with both events is consumed, even when no message is sent.
		if (e1.getX() - e2.getX() > swipeMinDistance + 30
				&& Math.abs(velocityX) > swipeThresholdVelocity) {
			MonthlyCalendarActivity.flingHandler.sendEmptyMessage(0);
		} else if (e2.getX() - e1.getX() > swipeMinDistance + 30
				&& Math.abs(velocityX) > swipeThresholdVelocity) {
			MonthlyCalendarActivity.flingHandler.sendEmptyMessage(1);
		} else if (e1.getY() - e2.getY() > swipeMinDistance
				&& Math.abs(velocityY) > swipeThresholdVelocity) {
			MonthlyCalendarActivity.flingHandler.sendEmptyMessage(2);
		} else if (e2.getY() - e1.getY() > swipeMinDistance
				&& Math.abs(velocityY) > swipeThresholdVelocity) {
			MonthlyCalendarActivity.flingHandler.sendEmptyMessage(3);
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Calendar cal = monthlyView.getTouchedCalendar();
		Log.w("TAG", "Double tap " + cal.get(Calendar.DAY_OF_MONTH) + ", "
				+ cal);
		// The Time is set from the touched calendar and truncated to midnight, so the target view
		// opens at the start of that day.
		Time time = new Time(Time.getCurrentTimezone());
		time.setToNow();
		time.set(cal.getTimeInMillis());
		time.hour = 0;
		time.minute = 0;
		time.second = 0;

		Intent intent;
		int type = AwesomePreference.getInstance(ctx).getIntPreference(
				"double_tab");
		// The stored double-tap target applies only when Configs.isPro is set. An unset value (-1)
		// or a non-pro build falls back to 101, which, like any unlisted code, opens the daily
		// view.
		if (type == -1 || !Configs.isPro)
			type = 101;
		switch (type) {
		case 102:
			intent = new Intent(ctx, HalfWeeklyCalendarActivity.class);
			break;
		case 103:
			intent = new Intent(ctx, WeeklyCalendarActivity.class);
			break;
		case 105:
			intent = new Intent(ctx, ListCalendarActivity.class);
			break;
		default:
			intent = new Intent(ctx, DailyCalendarActivity.class);
			break;
		}
		// Required because ctx may be a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("calendar_view_change", time.toMillis(true));
		// Clears the static needsLock flag on BaseLockActivity before the launch.
		BaseLockActivity.needsLock = false;
		ctx.startActivity(intent);
		return super.onDoubleTap(e);
	}
}
