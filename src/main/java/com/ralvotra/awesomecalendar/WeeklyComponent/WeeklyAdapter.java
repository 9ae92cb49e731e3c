/*
 * Fills the rows of the weekly list from a list of calendar items. Events, tasks and notes each
 * get a title, a coloured circle and, for events only, a time line. Rows are recycled through a
 * holder kept in each row's tag. Each row's alpha is reset, then the row may be faded when it is
 * past and Configs.isFadeOut is on.
 */
package com.ralvotra.awesomecalendar.WeeklyComponent;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Setting.Configs;

import java.util.List;

public class WeeklyAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private List<BaseItem> items;

    public WeeklyAdapter(Context context, List<BaseItem> items) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaseItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is, and its views are found again through the holder
        // stored in its tag.
        LinearLayout row = (LinearLayout) view;
        weekHolder holder = null;
        if (row == null) {
            row = (LinearLayout) inflater.inflate(R.layout.weekly_item, null);
            holder = new weekHolder();
            holder.title = (TextView) row.findViewById(R.id.title);
            holder.time = (TextView) row.findViewById(R.id.time);
            holder.circle = row.findViewById(R.id.circle);
            holder.item = getItem(position);
            row.setTag(holder);

        } else {
            holder = (weekHolder) row.getTag();
            // The holder is rebound to the current item, because a recycled row may have shown a
            // different one.
            holder.item = getItem(position);
        }
        // Alphas are reset first, because a recycled row may still carry the faded or completed
        // alpha of its previous item.
        holder.title.setAlpha(1f);
        holder.time.setAlpha(1f);

        // Three branches: EventItem, TaskItem, and everything else, which is cast to NoteItem and
        // would throw if it is some other BaseItem type.
        if(holder.item instanceof EventItem) {
            // The event's own colour is painted into an oval drawn fresh for each bind.
            ShapeDrawable _circle = new ShapeDrawable(new OvalShape());
            _circle.getPaint().setColor(((EventItem) holder.item).getColor());
            holder.title.setText(holder.item.getTitle());
            holder.time.setVisibility(View.VISIBLE);
            EventItem item = (EventItem) holder.item;
            holder.time.setText(Common.getEventTimeForAwesome(context, item.getStartTimeInLong(), item.getEndTimeInLong(), item.isAllday()));
            // setBackground exists only from API 16 (Jelly Bean); older devices use the deprecated
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                holder.circle.setBackground(_circle);
            }else{
                holder.circle.setBackgroundDrawable(_circle);
            }
            holder.circle.setAlpha(1f);
        }else if(holder.item instanceof TaskItem) {
            holder.time.setVisibility(View.GONE);
            holder.title.setText(holder.item.getTitle());
            holder.circle.setBackgroundResource(R.drawable.circle_task);

            if(((TaskItem)holder.item).isPastEvent() && Configs.isFadeOut)
                holder.circle.setAlpha(0.23529411764f);
            else
                holder.circle.setAlpha(255f);

            // A completed task gets a check mark before its title, and its title is dimmed to 0.3
            // alpha.
            if(((TaskItem)holder.item).getStatus().equals("completed")) {
                holder.title.setText("\u2713"+holder.title.getText());
                holder.title.setAlpha(.3f);
            }
        }
        else {
            holder.time.setVisibility(View.GONE);
            holder.title.setText(holder.item.getTitle());
            holder.circle.setBackgroundResource(R.drawable.circle_note);
            if(((NoteItem)holder.item).isPastEvent() && Configs.isFadeOut)
                holder.circle.setAlpha(0.23529411764f);
            else
                holder.circle.setAlpha(255f);
        }

        // This runs after the per-type branches, so for a past item it replaces the 0.3 alpha that
        // a completed task's title got.
        if(holder.item.isPastEvent() && Configs.isFadeOut) {
            holder.time.setAlpha(0.23529411764f);
            holder.title.setAlpha(0.23529411764f);
        }
        return row;
    }

    /**
     * Cached views plus the bound item for one row, stored as the row's tag.
     */
    public static class weekHolder {
        BaseItem item;
        TextView title;
        TextView time;
        View circle;
    }
}
