/*
 * Shows an "add item" popup near the point of a long press on the weekly view. The popup is placed
 * relative to the touch point saved by WeeklyListener, moving right, left or below when it would
 * cross an edge, and a layout is chosen to match. The popup is stored in
 * WeeklyCalendarActivity.addItemView, so a second long press or the next touch removes it.
 */
package com.ralvotra.awesomecalendar.WeeklyComponent;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.WeeklyCalendarActivity;

public class WeeklyLongClickListener  implements View.OnLongClickListener {

    /**
     * Placement codes for the popup: horizontal uses CENTER, LEFT or RIGHT, and vertical uses TOP
     * or BOTTOM.
     */
    private static final int TOP = 1;
    private static final int LEFT = 2;
    private static final int BOTTOM = 3;
    private static final int RIGHT = 4;
    private static final int CENTER = 5;

    private FrameLayout touchView;
    private int position;
    /**
     * Both start at 10 until WeeklyListener calls setTouched on ACTION_DOWN.
     */
    private float touched_x = 10;
    private float touched_y = 10;
    private int horizontal;
    private int vertical;
    private LayoutInflater inflater;
    private Context ctx;

    public WeeklyLongClickListener(Context ctx, FrameLayout touchView, LayoutInflater inflater) {
        this.touchView = touchView;
        this.ctx = ctx;
        this.inflater = inflater;
    }

    public void setTouched(float touched_x, float touched_y) {
        this.touched_x = touched_x;
        this.touched_y = touched_y;
    }

    @Override
    public boolean onLongClick(View v) {

        // A long press during a swipe, or after the gesture was handed to the week view, is
        // consumed without showing anything.
        if(WeeklyListener.getDirection() == WeeklyListener.DIRECTION_MOVE || !WeeklyListener.isFling())
            return true;

        // A long press while the popup is open closes it instead of opening another.
        if(WeeklyCalendarActivity.addItemView != null) {
            touchView.removeView(WeeklyCalendarActivity.addItemView);
            WeeklyCalendarActivity.addItemView = null;
        } else {
            // Flagging the long click stops WeeklyListener and WeeklyItemClickListener from acting
            // on the release of this gesture.
            WeeklyListener.setLongClick();
            position = WeeklyCalendarActivity.currentTouchView;
            FrameLayout.LayoutParams params = null;

            // Sizes are in dp and converted to pixels with the screen density.
            float density = ctx.getResources().getDisplayMetrics().density;
            int popWidth = (int)(150*density);
            int popHeight = (int)(100*density);
            int popWidth_noncenter = (int)(125*density);
            int popHeight_noncenter = (int)(120*density);

            // By default the popup is centred on the touch and sits above it, with its bottom 10
            // dp below the touch point.
            int leftMargin = (int)touched_x - popWidth / 2 ;
            int topMargin = (int)(touched_y - popHeight + 10*density);

            horizontal = CENTER;
            vertical = TOP;

            // keep the popup inside the touch view
            if(leftMargin < 0) {
                horizontal = RIGHT;
                leftMargin = (int) (touched_x - 20*density);
            } else if(leftMargin + popWidth > touchView.getRight()) {
                horizontal = LEFT;
            }

            // If there is no room above, the popup opens below the touch.
            if(topMargin < 0) {
                vertical = BOTTOM;
                topMargin = (int)(touched_y - 10*density);
            }

            // horizontal is CENTER, LEFT or RIGHT and vertical is TOP or BOTTOM. These six
            // branches cover every combination, so params and v are set before use.
            if(horizontal == RIGHT && vertical == TOP){
                params = new FrameLayout.LayoutParams(popWidth_noncenter, popHeight_noncenter);
                topMargin = (int)(topMargin-10*density);
                params.setMargins(leftMargin, topMargin, 0, 0);
                v = inflater.inflate(R.layout.monthly_additem_top_right, null);
            } else if(horizontal == RIGHT && vertical == BOTTOM) {
                params = new FrameLayout.LayoutParams(popWidth_noncenter, popHeight_noncenter);
                topMargin = (int)(topMargin-10*density);
                params.setMargins(leftMargin, topMargin, 0, 0);
                v = inflater.inflate(R.layout.monthly_additem_bottom_right, null);
            } else if(horizontal == LEFT && vertical == TOP) {
                params = new FrameLayout.LayoutParams(popWidth_noncenter, popHeight_noncenter);
                leftMargin = (int)(leftMargin-popWidth_noncenter/2+20*density);
                topMargin = (int)(topMargin-10*density);
                params.setMargins(leftMargin, topMargin, 0, 0);
                v = inflater.inflate(R.layout.monthly_additem_top_left, null);
            } else if(horizontal == LEFT && vertical == BOTTOM) {
                params = new FrameLayout.LayoutParams(popWidth_noncenter,popHeight_noncenter);
                leftMargin = (int)(leftMargin-popWidth_noncenter/2+20*density);
                topMargin = (int)(topMargin-10*density);
                params.setMargins(leftMargin, topMargin, 0, 0);
                v = inflater.inflate(R.layout.monthly_additem_bottom_left, null);
            } else if(horizontal == CENTER && vertical == TOP){
                params = new FrameLayout.LayoutParams(popWidth, popHeight);
                leftMargin = leftMargin-(int)(10*density);
                params.setMargins(leftMargin, topMargin, 0, 0);
                v = inflater.inflate(R.layout.monthly_additem_center_top, null);
            } else if(horizontal == CENTER && vertical == BOTTOM) {
                params = new FrameLayout.LayoutParams(popWidth,popHeight);
                leftMargin = leftMargin-(int)(10*density);
                params.setMargins(leftMargin, topMargin, 0, 0);
                v = inflater.inflate(R.layout.monthly_additem_center_bottom, null);
            }
            params.gravity = Gravity.TOP;
            v.setLayoutParams(params);
            // The popup is kept in static state so that WeeklyListener and the next long press can
            // remove it.
            WeeklyCalendarActivity.addItemView = v;
            touchView.addView(v);
        }

        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
