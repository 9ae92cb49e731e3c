/*
 * Drives day-to-day navigation in the daily view. onTouch follows each gesture on the two
 * flippers: a horizontal swipe of more than 100 pixels, with vertical travel within 100, builds
 * the next or previous day through the activity, adds it and animates the flip, and other events
 * go on to the displayed scroll view. The date picker opened by onClick rebuilds both flippers for
 * the chosen day, and a long press asks the activity for an add-event popup at the touched slot.
 * The animation listener sets isAnim while a flip runs, which blocks touches, and trims the
 * flippers back to one child when it ends.
 */
package com.ralvotra.awesomecalendar.DailyComponent;

import android.app.DatePickerDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ViewFlipper;

import com.ralvotra.awesomecalendar.DailyCalendarActivity;
import com.ralvotra.awesomecalendar.R;

import java.util.Calendar;

public class DailyListener implements View.OnTouchListener,
		View.OnClickListener, DatePickerDialog.OnDateSetListener,
		View.OnLongClickListener {

	private DailyCalendarActivity dailyCalendarActivity;
	private Calendar cal;
	/**
	 * Set once the finger strays more than 10 pixels from the down point on either axis; a long
	 * press is then ignored.
	 */
	private boolean isMoving = false;
	/**
	 * Set by onLongClick so the rest of that gesture is no longer forwarded to the scroll view;
	 * cleared on the next down.
	 */
	private boolean isLongClick = false;
	/**
	 * Raw screen coordinates of the last down event, used for both the 10-pixel move test and the
	 * 100-pixel swipe test.
	 */
	private int pos_x;
	private int pos_y;

	private boolean isScroll = false;
	// Animation area
	private ViewFlipper calendar_day;
	private ViewFlipper all_day;
	/**
	 * Time in milliseconds of the last accepted up event; any up within 600 ms of it is ignored,
	 * so flips cannot be queued back to back.
	 */
	private long viewChangeTime = -1;
	private boolean isAnim = false;
	/**
	 * Down position in the touched view's own coordinates, passed to the activity to place the
	 * add-event popup.
	 */
	private int view_y;

	public DailyListener(ViewFlipper all_day, ViewFlipper pViewFlipper,
			Calendar cal, DailyCalendarActivity pDailyCalendarActivity) {

		this.all_day = all_day;
		this.calendar_day = pViewFlipper;
		this.cal = cal;
		this.dailyCalendarActivity = pDailyCalendarActivity;
	}

	public void setIsScroll(boolean pIsScroll) {

		isScroll = pIsScroll;
	}

	public boolean onTouch(View v, MotionEvent event) {

		// No touch is handled while a flip animation runs.
		if (isAnim) {
			return false;
		}

		if ((event.getAction() & 0xff00) == 0xffffffff) {
			return false;
		}

		if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			// Each new gesture closes any open popup and resets the gesture state.
			dailyCalendarActivity.removeViewPopUp();
			view_y = (int) event.getY();
			isMoving = false;
			isLongClick = false;
			pos_x = (int) event.getRawX();
			pos_y = (int) event.getRawY();
		} else if (event.getAction() == android.view.MotionEvent.ACTION_MOVE) {
			// A move beyond 10 pixels vertically or horizontally marks the gesture as a drag and
			// closes the popup.
			if ((int) event.getRawY() - pos_y < -10
					|| (int) event.getRawY() - pos_y > 10) {
				isMoving = true;
			} else if ((int) event.getRawX() - pos_x < -10
					|| (int) event.getRawX() - pos_x > 10) {
				isMoving = true;
			}

			if (isMoving) {
				dailyCalendarActivity.removeViewPopUp();
			}

		} else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
			if (isAnim
					|| (System.currentTimeMillis() - viewChangeTime < 600)) {
				// do nothing
			} else {
				viewChangeTime = System.currentTimeMillis();
				int curMonth = cal.get(Calendar.MONTH);
				int curYear = cal.get(Calendar.YEAR);
				int curDate = cal.get(Calendar.DAY_OF_MONTH);

				// A flipper that is auto-cycling is left alone.
				if (calendar_day.isFlipping()) {
					return false;
				}
				// Swipes count only when vertical travel stays within 100 pixels. Example: down at
				// x 400 and up at x 250 gives -150, so the next day is shown; up at x 520 gives
				// +120, so the previous day.
				if ((int) event.getRawY() - pos_y >= -100
						&& (int) event.getRawY() - pos_y <= 100) {
					if (((int) event.getRawX() - pos_x < -100)
							&& (!isAnim)) {

						// Index 0 of the returned pair is the all-day view and index 1 the hour
						// grid, matching the flipper each is added to; the day is passed as
						// curDate + 1.
						View[] calendar_view = dailyCalendarActivity
								.getCalendar(curMonth, curYear, curDate + 1);
						all_day.addView(calendar_view[0]);
						calendar_day.addView(calendar_view[1]);

						// left
						Animation anim1 = AnimationUtils.loadAnimation(
								dailyCalendarActivity.getApplicationContext(),
								R.anim.in_from_right);
						Animation anim2 = AnimationUtils.loadAnimation(
								dailyCalendarActivity.getApplicationContext(),
								R.anim.out_to_left);

						calendar_day.setInAnimation(anim1);
						calendar_day.setOutAnimation(anim2);
						// The listener sits on the incoming animation, which both flippers share,
						// so isAnim and the cleanup follow the flip.
						anim1.setAnimationListener(mCalendarMoveListener);

						all_day.setInAnimation(anim1);
						all_day.setOutAnimation(anim2);

						// The activity's current date moves one day ahead in step with the flip.
						dailyCalendarActivity.setCurrentDate(curMonth, curYear,
								curDate + 1);
						all_day.showNext();
						calendar_day.showNext();
						// After 100 ms the new page is scrolled down eight hour-heights, so the
						// day opens at 8:00.
						calendar_day.postDelayed(new Runnable() {
							public void run() {

								calendar_day.getCurrentView().scrollBy(0, 0);
								calendar_day.getCurrentView().scrollTo(
										0,
										DailyCalendarActivity._heightPerHour * 8);
							}// endrun
						}, 100);

					} else if (((int) event.getRawX() - pos_x > 100)
							&& (!isAnim)) {

						// Both flippers are emptied first here, so the previous day becomes their
						// only child.
						calendar_day.removeAllViews();
						all_day.removeAllViews();
						View[] calendar_view = dailyCalendarActivity
								.getCalendar(curMonth, curYear, curDate - 1);
						all_day.addView(calendar_view[0]);
						calendar_day.addView(calendar_view[1]);

						// right
						Animation anim1 = AnimationUtils.loadAnimation(
								dailyCalendarActivity.getApplicationContext(),
								R.anim.in_from_left);
						Animation anim2 = AnimationUtils.loadAnimation(
								dailyCalendarActivity.getApplicationContext(),
								R.anim.out_to_right);

						calendar_day.setInAnimation(anim1);
						calendar_day.setOutAnimation(anim2);
						anim1.setAnimationListener(mCalendarMoveListener);

						all_day.setInAnimation(anim1);
						all_day.setOutAnimation(anim2);

						dailyCalendarActivity.setCurrentDate(curMonth, curYear,
								curDate - 1);
						calendar_day.showPrevious();
						all_day.showPrevious();

						calendar_day.postDelayed(new Runnable() {
							public void run() {
								calendar_day.getCurrentView().scrollBy(0, 0);
								calendar_day.getCurrentView().scrollTo(
										0,
										DailyCalendarActivity._heightPerHour * 8);
							}// endrun
						}, 100);

					}
				}
			}
		}

		Log.e("TAG", event.getAction() + "/" + isLongClick);
		// Unless a long press has fired or a flip is running, the event also goes to the displayed
		// hour grid so it can scroll and record the touched slot.
		if (!isLongClick && !isAnim) {

			View scrollView = calendar_day.getChildAt(calendar_day
					.getDisplayedChild());
			scrollView.dispatchTouchEvent(event);
		}

		// Returning false lets the view's own click and long-click handling still run.
		return false;
	}

	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		int curMonth = cal.get(Calendar.MONTH);
		int curYear = cal.get(Calendar.YEAR);
		int curDate = cal.get(Calendar.DAY_OF_MONTH);

		// Picking the date already shown does nothing.
		if (!(year == curYear && monthOfYear == curMonth && dayOfMonth == curDate)) {
			// leftOrRight is true when the chosen date lies after the current one, compared by
			// year, then month, then day. Example: from 10 March (month 2) to 2 April (month 3),
			// the month is greater, so true.
			dailyCalendarActivity.leftOrRight = (year > curYear)
					|| ((year == curYear) && (monthOfYear > curMonth))
					|| ((year == curYear) && (monthOfYear == curMonth) && (dayOfMonth > curDate));

			dailyCalendarActivity.setCurrentDate(monthOfYear, year, dayOfMonth);
			calendar_day.removeAllViews();
			all_day.removeAllViews();
			// Each flipper gets the day before the chosen date at index 0 and the chosen date at
			// index 1; the activity's afterAnimation runnable is then posted to its handler.
			View[] calendar_view = dailyCalendarActivity.getCalendar(
					monthOfYear, year, dayOfMonth - 1);
			calendar_day.addView(calendar_view[1]);
			all_day.addView(calendar_view[0]);

			calendar_view = dailyCalendarActivity.getCalendar(monthOfYear,
					year, dayOfMonth);
			calendar_day.addView(calendar_view[1]);
			all_day.addView(calendar_view[0]);

			// Go to your favorite date
			dailyCalendarActivity.calendarHandler
					.post(dailyCalendarActivity.afterAnimation);
		}
	}

	public void onClick(View v) {
		dailyCalendarActivity.removeViewPopUp();

		// The picker opens on the listener's calendar, whose zero-based month matches what
		// DatePickerDialog takes.
		DatePickerDialog datePickerDialog = new DatePickerDialog(
				dailyCalendarActivity, this, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	public boolean onLongClick(View v) {

		// The hour and half-hour come from the static values DailyRectView records on every touch,
		// so they reflect the last touch on any such view.
		int time = DailyRectView.getTouchedTime();
		int minute = DailyRectView.getTouchedMinute();
		// A drag suppresses the popup; once it opens, isLongClick stops touch forwarding for the
		// rest of the gesture.
		if (!isMoving) {
			dailyCalendarActivity.addViewForAddEvent(view_y, time, minute);
			isLongClick = true;
		}
		return false;
	}

	// Set a listener that will be called when the animation that underlies a
	// view transition ends
	private Animation.AnimationListener mCalendarMoveListener = new Animation.AnimationListener() {

		public void onAnimationStart(Animation animation) {
			isAnim = true;
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {

			// With two children present, the one not displayed, at index (current + 1) % 2, is
			// removed from both flippers and their animations are cleared, so each flipper holds
			// one page again. Example: after showNext current is 1, so index 0 goes.
			int current = calendar_day.getDisplayedChild();
			if (calendar_day.getChildCount() > 1) {
				calendar_day.setInAnimation(null);
				calendar_day.setOutAnimation(null);
				calendar_day.setAnimation(null);
				calendar_day.removeViewAt((current + 1) % 2);

				all_day.setInAnimation(null);
				all_day.setOutAnimation(null);
				all_day.setAnimation(null);
				all_day.removeViewAt((current + 1) % 2);
			}

			isAnim = false;
		}
	};

}
