/*
 * A single-line label for one calendar item in a month cell, styled by the item's runtime type.
 * Tasks get a background drawable, events get their own color, and notes keep the default style.
 * After styling, the title is set and any overflow is cut with an ellipsis at the end.
 */
package com.ralvotra.awesomecalendar.MonthlyCalendarComponent;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.R;

public class MonthTextView extends TextView {
    public static final int TYPE_NOTE = 0;
    public static final int TYPE_TODO = 1;
    public static final int TYPE_EVENT = 2;
    public BaseItem item;

    public MonthTextView(Context context) {
        super(context);
    }

    public void setItem(BaseItem item) {
        this.item = item;

        // The checks run in this order, so the first matching type wins, and the title is set
        // whatever the type, so item must not be null.
        if (item instanceof NoteItem) {
            initNote();
        } else if (item instanceof TaskItem) {
            initTodo();
        } else if (item instanceof EventItem) {
            initEvent();
        }

        // 제목
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER_VERTICAL);

        setText(item.getTitle());
    }

    private void initNote() {
    }

    private void initEvent() {
        // 색
        EventItem eItem = (EventItem) item;
        // All-day events get a background in their color behind white text, while timed events
        // only color the text.
        if (eItem.isAllday()) {
            setTextColor(Color.WHITE);
            setBackgroundColor(eItem.getColor());
        } else {
            setTextColor(eItem.getColor());
        }

        // 글자 사이즈 정하기
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    }

    private void initTodo() {
        // 배경
        setBackgroundResource(R.drawable.month_doto_text);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    }
}
