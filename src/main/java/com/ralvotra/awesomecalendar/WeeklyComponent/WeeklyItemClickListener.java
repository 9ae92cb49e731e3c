/*
 * Turns a tap on a weekly list row into a Message for WeeklyCalendarActivity.modifyItemHandler.
 * The message is tagged with the item's type and carries the item, unless the current gesture was
 * flagged as a long click by WeeklyListener.
 */
package com.ralvotra.awesomecalendar.WeeklyComponent;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.WeeklyCalendarActivity;

import java.util.List;

public class WeeklyItemClickListener implements AdapterView.OnItemClickListener {

    List<BaseItem> items;

    public WeeklyItemClickListener(List<BaseItem> items) {
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The long-click flag is static state that WeeklyListener sets on touch down while the add
        // popup is open, and that WeeklyLongClickListener sets, so the same gesture does not also
        // open an item.
        if(WeeklyListener.isLongClick()) {
            Log.d("TAG","on item long click");
        } else {
            // The item is read from the adapter through parent, not from the items field.
            BaseItem item = (BaseItem) parent.getItemAtPosition(position);
            Message msg = new Message();
            // If the item matches none of the three types, msg.what keeps its default of 0.
            if(item instanceof EventItem)     msg.what = Common.ITEM_EVENT;
            else if(item instanceof NoteItem) msg.what = Common.ITEM_NOTE;
            else if(item instanceof TaskItem) msg.what = Common.ITEM_TASK;
            msg.obj = item;
            WeeklyCalendarActivity.modifyItemHandler.sendMessage(msg);
        }

    }
}
