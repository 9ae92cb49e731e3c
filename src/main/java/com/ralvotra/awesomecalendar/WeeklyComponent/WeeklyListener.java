/*
 * Handles gestures and date picking for the weekly view, whose weeks are pages in a ViewFlipper.
 * onTouch tracks each gesture through static state (direction, isFling, isLongClick, isAnim) that
 * WeeklyLongClickListener and WeeklyItemClickListener read. A horizontal drag flips to the next or
 * previous week. A vertical drag or a tap is replayed into the current week view. onClick opens a
 * DatePickerDialog, and onDateSet rebuilds the page for the chosen day and animates it in.
 */
package com.ralvotra.awesomecalendar.WeeklyComponent;

import android.app.DatePickerDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.ralvotra.awesomecalendar.Animation.CalendarAnimation;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.WeeklyCalendarActivity;

import java.util.Calendar;

public class WeeklyListener  implements View.OnTouchListener, View.OnClickListener, DatePickerDialog.OnDateSetListener{

    /**
     * DIRECTION_MOVE marks a gesture locked as a horizontal swipe; DIRECTION_FREEZE means no swipe
     * has started.
     */
    public static final int DIRECTION_MOVE = 14;
    public static final int DIRECTION_FREEZE = 16;

    /**
     * These flags are static, so one value is shared across instances and read by the other
     * listeners.
     */
    private static int direction = DIRECTION_FREEZE;
    private static boolean isFling = false;
    private static boolean isLongClick = false;
    private static boolean isAnim = false;
    /**
     * The time of the last week change, used to space swipes at least 600 ms apart.
     */
    private long viewChageTime = -1;
    private int pos_x;
    private int pos_y;
    /**
     * True when the new date is later, which selects the slide-in-from-right animation.
     */
    private boolean leftOrRight = false;
    /**
     * A copy of the last ACTION_DOWN, replayed to the week view once the gesture turns out not to
     * be a swipe.
     */
    private MotionEvent touchDownEvent;
    private WeeklyCalendarActivity weeklyCalendar;
    private ViewFlipper calendar_week;
    private Calendar cal;
    private FrameLayout touchView;
    private WeeklyLongClickListener weeklyLongClickListener;

    public WeeklyListener(WeeklyCalendarActivity weeklyCalendar, ViewFlipper calendar_week, Calendar cal
            , FrameLayout touchView, WeeklyLongClickListener weeklyLongClickListener) {
        this.weeklyCalendar = weeklyCalendar;
        this.calendar_week = calendar_week;
        this.cal = cal;
        this.touchView = touchView;
        this.weeklyLongClickListener = weeklyLongClickListener;
    }

    public static boolean isFling() {
        return isFling;
    }

    public static boolean isLongClick() {
        return isLongClick;
    }

    public static int getDirection() {
        return direction;
    }

    public static void setLongClick() {
        WeeklyListener.isLongClick = true;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        int curMonth = cal.get(Calendar.MONTH);
        int curYear = cal.get(Calendar.YEAR);
        int curDate = cal.get(Calendar.DATE);
        // Picking the date already shown does nothing.
        if(year != curYear || monthOfYear != curMonth || dayOfMonth != curDate) {
            // a later date slides in from the right, an earlier one from the left
            if(year > curYear || (year == curYear && monthOfYear > curMonth) || (year == curYear && monthOfYear == curMonth && dayOfMonth > curDate))
                leftOrRight = true;
            else
                leftOrRight = false;
            weeklyCalendar.setCurrentDate(monthOfYear, year, dayOfMonth);
            // The flipper is emptied before the new page is added, so it holds one child when
            // afterAnimation runs.
            calendar_week.removeAllViews();
            View calendar_view = weeklyCalendar.getCalendar(monthOfYear, year, dayOfMonth);
            calendar_week.addView(calendar_view);
            // The animation is posted to the handler rather than run here, so it runs after this
            // callback returns.
            weeklyCalendar.calendarHandler.post(afterAnimation);
        }
    }

    @Override
    public void onClick(View view) {
        weeklyCalendar.removeViewPopUp();
        DatePickerDialog datePickerDialog = new DatePickerDialog(weeklyCalendar, this
                , cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        datePickerDialog.show();
    }

    private Animation.AnimationListener mCalendarMoveListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            isAnim = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {

            // Swipes add a second page, so after a flip the flipper has two children. The one not
            // displayed is the old week: with current 1, (1 + 1) % 2 = 0 is removed.
            int current = calendar_week.getDisplayedChild();   //0 or 1

            if(calendar_week.getChildCount() > 1) {
                calendar_week.setInAnimation(null);
                calendar_week.setOutAnimation(null);
                calendar_week.setAnimation(null);
                calendar_week.removeViewAt((current + 1) % 2);
                Log.d("TAG", "child " + calendar_week.getChildCount());
            }
            // Touches are ignored while isAnim is true, so clearing it here ends that block.
            isAnim = false;
        }
    };

    private Runnable afterAnimation = new Runnable() {
        @Override
        public void run() {
            if(!leftOrRight) {
                calendar_week.setInAnimation(CalendarAnimation.inFromLeftAnimation());
                calendar_week.setOutAnimation(CalendarAnimation.outToRightAnimation());
                calendar_week.showNext();
            } else {
                calendar_week.setInAnimation(CalendarAnimation.inFromRightAnimation());
                calendar_week.setOutAnimation(CalendarAnimation.outToLeftAnimation());
                calendar_week.showNext();
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Touches are dropped while a flip animation runs. The method always returns false, so the
        // event also reaches the view's normal handling.
        if (!isAnim) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each gesture starts as a possible swipe.
                isFling = true;
                isLongClick = false;

                // A touch while the add popup is open closes the popup. The gesture is marked as a
                // long click, so it neither swipes nor opens an item.
                if(WeeklyCalendarActivity.addItemView != null) {
                    touchView.removeAllViews();
                    WeeklyCalendarActivity.addItemView = null;

                    isLongClick = true;
                }

                pos_x = (int) event.getRawX();
                pos_y = (int) event.getRawY();
                // The long-click listener places its popup at this touch point.
                weeklyLongClickListener.setTouched(event.getX(),event.getY());

                touchDownEvent = null;
                // The event is copied because the framework reuses the MotionEvent it passes in.
                touchDownEvent = MotionEvent.obtain(event);
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                if (!calendar_week.isFlipping() && !isLongClick) {
                    if(isFling && direction != DIRECTION_FREEZE) {
                        direction = DIRECTION_FREEZE;

                        int curMonth = cal.get(Calendar.MONTH);
                        int curYear = cal.get(Calendar.YEAR);
                        int curDate = cal.get(Calendar.DATE);

                        // Week changes are limited to one per 600 ms.
                        if(System.currentTimeMillis() - viewChageTime >= 600) {
                            viewChageTime = System.currentTimeMillis();
                            // A drag of more than 100 px is needed. For example, pos_x 300 and up
                            // at 150 gives -150, which moves to the next week (day + 7).
                            if ((int) event.getRawX() - pos_x < -100 && !isAnim)
                            {
                                calendar_week.addView(weeklyCalendar.getCalendar(curMonth, curYear, curDate + 7));
                                Animation anim1 = AnimationUtils.loadAnimation(weeklyCalendar.getApplicationContext(), R.anim.in_from_right);
                                Animation anim2 = AnimationUtils.loadAnimation(weeklyCalendar.getApplicationContext(), R.anim.out_to_left);
                                anim1.setAnimationListener(mCalendarMoveListener);
                                calendar_week.setInAnimation(anim1);
                                calendar_week.setOutAnimation(anim2);
                                calendar_week.showNext();
                                // The day of the month may go past the month's length, such as 28
                                // + 7 = 35, and is passed unchanged to getCalendar and
                                // setCurrentDate.
                                weeklyCalendar.setCurrentDate(curMonth,curYear,curDate + 7);
                            } else if ((int) event.getRawX() - pos_x > 100 && !isAnim) {
                                calendar_week.addView(weeklyCalendar.getCalendar(curMonth, curYear, curDate - 7));
                                Animation anim1 = AnimationUtils.loadAnimation(weeklyCalendar.getApplicationContext(), R.anim.in_from_left);
                                Animation anim2 = AnimationUtils.loadAnimation(weeklyCalendar.getApplicationContext(), R.anim.out_to_right);
                                anim1.setAnimationListener(mCalendarMoveListener);
                                calendar_week.setInAnimation(anim1);
                                calendar_week.setOutAnimation(anim2);
                                calendar_week.showPrevious();
                                weeklyCalendar.setCurrentDate(curMonth,curYear,curDate - 7);
                            }
                        }

                    } else {
                        // The gesture was not a swipe, so the saved down event and then this up
                        // event are replayed so the week view sees a tap.
                        if(this.touchDownEvent != null)
                            calendar_week.getCurrentView().dispatchTouchEvent(MotionEvent.obtain(this.touchDownEvent));
                        MotionEvent _event = MotionEvent.obtain(event);
                        calendar_week.getCurrentView().dispatchTouchEvent(MotionEvent.obtain(_event));
                        isFling = false;
                    }
                } else {
                    // While flipping or after a long click, isFling and the direction are reset,
                    // and only the down event is replayed.
                    isFling = true;
                    direction = DIRECTION_FREEZE;
                    if(this.touchDownEvent != null)
                        calendar_week.getCurrentView().dispatchTouchEvent(MotionEvent.obtain(this.touchDownEvent));
                }
            } else if(MotionEvent.ACTION_MOVE == event.getAction()) {
                // Vertical movement over 10 px before any horizontal lock hands the gesture to the
                // week view, starting with the saved down event.
                if(direction == DIRECTION_FREEZE && Math.abs(event.getRawY() - pos_y) > 10 && isFling) {
                    isFling = false;
                    calendar_week.getCurrentView().dispatchTouchEvent(this.touchDownEvent);
                    this.touchDownEvent = null;
                } else if(!isFling) {
                    MotionEvent _event = MotionEvent.obtain(event);
                    calendar_week.getCurrentView().dispatchTouchEvent(MotionEvent.obtain(_event));
                } else if(direction == DIRECTION_FREEZE && Math.abs(event.getRawX() - pos_x) > 10) {
                    direction = DIRECTION_MOVE;
                }
            }
        }

        return false;
    }
}
