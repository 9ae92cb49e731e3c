/*
 * Lays out one month as a grid of up to six week rows of seven day cells, fills each cell with the
 * notes, tasks and events that fall on it, and draws them as bars over the grid with stickers on
 * top. The constructor builds all 42 cells once. make(year, month) binds them to the dates that
 * start on the Sunday on or before the 1st, then, after layout, queries each shown week and calls
 * drawItems. Tapping a cell toggles a popup, supplied by the caller, that lists the cell's items
 * next to the cell with an arrow.
 */
package com.ralvotra.awesomecalendar.MonthlyCalendarComponent;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.Note.NoteManagement;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.ToDo.TaskManagement;
import com.ralvotra.awesomecalendar.Utils.Utils;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

/**
 * Monthly calendar view
 * 
 */
public class MonthView extends RelativeLayout {
	private final static String TAG = "MONTHVIEW";
	/**
	 * Month last built by make, as passed to it; both start at 0, and make only rebuilds when the
	 * pair differs from these.
	 */
	private int mYear;
	private int mMonth;
	/**
	 * Local midnight of the Sunday that opens the first shown row; set in make and read by the
	 * Runnable it posts.
	 */
	private Calendar startCal;
	private Context mContext;

	private NoteManagement noteManagement;

	private TaskManagement taskManagement;

	private RelativeLayout popupLayout;
	private ImageView imageArrow;

	/**
	 * All six row layouts are made once; make attaches only as many to root as the month needs.
	 */
	private ArrayList<LinearLayout> weeks = null;
	private LinearLayout root;

	/**
	 * Holds the bar views made by drawItems, layered above the grid and below stickerLayout.
	 */
	private RelativeLayout itemsLayout;
	public RelativeLayout stickerLayout;

	/**
	 * The 42 cells in row-major order, so a cell's index is weekNum * 7 + column.
	 */
	private ArrayList<MonthDayView> dayViews = null;
	/**
	 * Running cell index while make binds dates to cells.
	 */
	private int count = 0;
	private ArrayList<StickerView> mStickers = new ArrayList<StickerView>();
	private StickerDbHelper mHelper;

	public MonthView(Context context, NoteManagement managenote,
			TaskManagement managetask, RelativeLayout popupLayout,
			ImageView imageArrow, StickerDbHelper helper) {
		super(context);
		mContext = context;
		this.noteManagement = managenote;
		this.taskManagement = managetask;
		this.popupLayout = popupLayout;
		this.imageArrow = imageArrow;
		this.mHelper = helper;

		root = new LinearLayout(context);
		LayoutParams rootParam = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		root.setLayoutParams(rootParam);
		root.setOrientation(LinearLayout.VERTICAL);

		itemsLayout = new RelativeLayout(context);
		itemsLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		stickerLayout = new RelativeLayout(context);
		stickerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		
		weeks = new ArrayList<LinearLayout>(6);
		dayViews = new ArrayList<MonthDayView>(42);
		LinearLayout.LayoutParams param = null;
		LinearLayout.LayoutParams param1 = null;
		MonthDayView item = null;
		LinearLayout ll = null;
		int weekNum = -1;
		// Every seventh cell opens a new row of weight 1 with weightSum 7, so each cell gets an
		// equal seventh of the width.
		for (int i = 0; i < 42; i++) {
			if (i % 7 == 0) {
				// WEEK ROW
				ll = new LinearLayout(context);
				param1 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 0, 1);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setLayoutParams(param1);
				ll.setWeightSum(7);
				weekNum++;
				weeks.add(ll);
			}

			// DAYS DRAW
			param = new LinearLayout.LayoutParams(
					0, LayoutParams.MATCH_PARENT, 1);

			// The click handler later reads weekNum and dayNum from the cell to place the popup.
			item = new MonthDayView(context, weekNum, i % 7);
			// Returning true consumes the long press, so the click listener does not also fire;
			// the press is only logged.
			item.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					MonthDayView item = (MonthDayView) v;
					Log.d(TAG, "LONG CLIKCED : " + item.toString());
					return true;
				}
			});
			item.setOnClickListener(dayViewClickListener);
			item.setLayoutParams(param);
			ll.addView(item);
			dayViews.add(item);
		}
		// Add order sets drawing order: grid first, then item bars, then stickers on top.
		this.addView(root);
		this.addView(itemsLayout);
		this.addView(stickerLayout);
	}
	
	public int getYearMonth() {
		// Keeps the month in the last two digits; months 0 to 11 fit, so each month gives its own
		// key, which drawItems uses to load stickers.
		return mYear * 100 + mMonth;
	}

	/**
	 * Toggles the popup: if shown, its list is emptied and it and the arrow hidden; otherwise it
	 * is sized and placed in a posted Runnable, once the cell has its measured size.
	 */
	private OnClickListener dayViewClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final LinearLayout listLayout = (LinearLayout) popupLayout
					.findViewById(R.id.layout_popup_list);
			if (popupLayout.getVisibility() == View.VISIBLE) {
				listLayout.removeAllViews();
				popupLayout.setVisibility(View.INVISIBLE);
				imageArrow.setVisibility(View.INVISIBLE);
			} else {
				// Preferred popup width of 240dp in pixels; the height below is three quarters of
				// it.
				final int optWidth = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 240, mContext
								.getResources().getDisplayMetrics());
				final MonthDayView view = (MonthDayView) v;
				view.post(new Runnable() {
					@Override
					public void run() {
						int width, height;
						int poisitionLeft;
						int optHeight;
						int poisitionTop, arrowTop;

						int totalRow = root.getChildCount();
						int arroww = MonthViewPager
								.convertDpToPixel(20, mContext);
						int arrowLeft;
						// Columns 0 to 2 open rightwards from the cell's left edge, capped by the
						// columns to the right; column 3 starts 1.75 cell widths left of the cell;
						// columns 4 to 6 open leftwards so the popup's right edge meets the
						// cell's. Example, column 5, 100px cells, 240px preferred: width min(600,
						// 240) = 240, left = cellLeft - 140, right edge = cellLeft + 100.
						if (view.dayNum < 3) {
							width = view.getWidth() * (7 - view.dayNum);
							if (optWidth < width)
								width = optWidth;
							poisitionLeft = view.getRight() - view.getWidth();
							arrowLeft = poisitionLeft + arroww / 2;
						} else if (view.dayNum == 3) {
							width = optWidth;
							arrowLeft = view.getLeft() + view.getWidth() / 2;
							poisitionLeft = view.getLeft()
									- (int) (view.getWidth() * 1.75f);
						} else {
							width = view.getWidth() * (view.dayNum + 1);
							if (optWidth < width)
								width = optWidth;
							poisitionLeft = view.getLeft() - width
									+ view.getWidth();
							arrowLeft = view.getLeft();
						}

						optHeight = (int) (optWidth * 0.75f);
						int arrowh = MonthViewPager
								.convertDpToPixel(10, mContext);
						// Upper-half rows open below the cell, capped by the rows beneath; the
						// rest open above, capped by the rows above. With 5 rows, 5 / 2 = 2, so
						// rows 0 and 1 open below. Tops are cell height times row, relying on the
						// equal row heights set in make.
						if (view.weekNum < totalRow / 2) {
							// arrow top
							height = optHeight;
							int maxHeight = view.getHeight()
									* (totalRow - view.weekNum - 1);
							if (height > maxHeight)
								height = maxHeight;

							poisitionTop = view.getHeight() * (view.weekNum + 1);
							arrowTop = poisitionTop;
							// The arrow sits on the row boundary and the popup starts half an
							// arrow height past it.
							poisitionTop = poisitionTop + arrowh / 2;
							imageArrow
									.setBackgroundResource(R.drawable.pop_up_arrow_up);
						} else {
							// arrow bottom
							height = optHeight;
							int maxHeight = view.getHeight() * view.weekNum;
							if (height > maxHeight)
								height = maxHeight;
							poisitionTop = view.getHeight() * view.weekNum
									- height;

							// Above the cell the arrow sits on the popup's bottom, and the popup
							// is raised half an arrow height.
							arrowTop = poisitionTop + height - arrowh;
							poisitionTop = poisitionTop - arrowh / 2;
							imageArrow
									.setBackgroundResource(R.drawable.pop_up_arrow_down);
						}

						// IF IT IS SCALE DOWN STATE, THEN ADD HEADER HEIGHT
						// AND ACTION BAR HEIGHT
						if (MonthViewPager.isScaleDown) {
							int temp = MonthViewPager
									.convertDpToPixel(115, mContext);
							poisitionTop += temp;
							arrowTop += temp;
						}

						// The arrow is 20 by 10 dp; both views are placed by top-left margins
						// within their parent.
						RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
								arroww, arrowh);
						imageParams.setMargins(arrowLeft, arrowTop, 0, 0);
						imageArrow.setLayoutParams(imageParams);

						android.widget.RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
								width, height);
						param.setMargins(poisitionLeft, poisitionTop, 0, 0);
						popupLayout.setLayoutParams(param);

						TextView textview = null;
						// One black line per item title, from the itemList that make's posted
						// Runnable filled.
						for (BaseItem item : view.itemList) {
							textview = new TextView(mContext);
							textview.setText(item.getTitle());
							textview.setTextColor(Color.BLACK);
							LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							textview.setLayoutParams(param1);
							listLayout.addView(textview);
						}
						popupLayout.setVisibility(View.VISIBLE);
						imageArrow.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	};

	/**
	 * MAKE MONTH VIEW
	 * 
	 * @param year
	 *            - year to make
	 * @param month
	 *            - month to make
	 */
	public void make(int year, int month) {
		if (mYear != year || mMonth != month) {
			mYear = year;
			mMonth = month;
			Calendar cal = Calendar.getInstance();
			// set keeps the current time of day, which is why startCal's time fields are zeroed
			// below.
			cal.set(year, month, 1);
			// DAY_OF_WEEK numbers Sunday as 1 whatever the first day of week is, so the shift
			// below always lands on a Sunday.
			cal.setFirstDayOfWeek(Calendar.SUNDAY);

			int startDayofWeek = cal.get(Calendar.DAY_OF_WEEK);
			int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

			// Construct MonthData Arraylist
			ArrayList<MonthData> oneDayDatas = new ArrayList<MonthData>();
			// Steps back to the Sunday on or before the 1st; if the 1st has DAY_OF_WEEK 4, this
			// goes back 3 days.
			cal.add(Calendar.DAY_OF_MONTH, 1 - startDayofWeek);

			startCal = (Calendar) cal.clone();
			startCal.set(Calendar.HOUR_OF_DAY, 0);
			startCal.set(Calendar.MINUTE, 0);
			startCal.set(Calendar.SECOND, 0);
			startCal.set(Calendar.MILLISECOND, 0);

			// cal starts startDayofWeek - 1 days before the 1st, so that many previous-month days
			// are added (none when the 1st is a Sunday) before the month's maxDays days.
			while (true) {
				int seekDay = cal.get(Calendar.DAY_OF_WEEK);
				if (startDayofWeek == seekDay) {
					for (int i = 0; i < maxDays; i++) {
						Calendar cal1 = Calendar.getInstance();
						cal1 = (Calendar) cal.clone();
						MonthData item = new MonthData();
						item.cal = cal1;
						item.type = MonthData.TYPE_CUR; // this month
						oneDayDatas.add(item);
						cal.add(Calendar.DATE, 1);
					}
					break;
				}
				Calendar cal1 = Calendar.getInstance();
				cal1 = (Calendar) cal.clone();
				MonthData item = new MonthData();
				item.cal = cal1;
				item.type = MonthData.TYPE_BEFO; // previous month
				oneDayDatas.add(item);
				cal.add(Calendar.DATE, 1);
			}

			// Pads to the next Sunday, so the total is a multiple of 7. A 31-day month whose 1st
			// has DAY_OF_WEEK 7 gives 6 + 31 + 5 = 42 cells, the six-row maximum; a 28-day month
			// starting on Sunday gives exactly 28.
			while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
				Calendar cal1 = Calendar.getInstance();
				cal1 = (Calendar) cal.clone();
				MonthData item = new MonthData();
				item.cal = cal1;
				item.type = MonthData.TYPE_AFT; // next month
				oneDayDatas.add(item);
				cal.add(Calendar.DATE, 1);
			}

			// count drives both row attachment and the cell index, so rows and cells stay in step.
			root.removeAllViews();
			count = 0;
			for (MonthData oneday : oneDayDatas) {
				if (count % 7 == 0) {
					root.addView(weeks.get(count / 7));
				}
				MonthDayView item = dayViews.get(count);
				item.setData(oneday);
				count++;
			}
			// A weight sum equal to the row count gives every attached row the same height.
			root.setWeightSum(root.getChildCount());
			// Posted so it runs after layout. Every itemList is cleared first, including cells of
			// rows no longer shown.
			weeks.get(0).post(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < dayViews.size(); i++) {
						dayViews.get(i).itemList.clear();
					}

					for (int weekNum = 0; weekNum < root.getChildCount(); weekNum++) {
						Calendar cal;
						Time _time1 = null;
						try {
							// Read Data about this week to set row of item on
							// MonthdayView
							cal = (Calendar) startCal.clone();
							// The week start is startCal plus 7 calendar days per row, so it stays
							// at midnight across a daylight-saving change.
							cal.add(Calendar.DATE, 7 * weekNum);
							// Each query covers the 7 days from the row's Sunday midnight.
							ArrayList<NoteItem> myNote = initNoteItems(cal, 7);
							ArrayList<TaskItem> myTask = initTaskItems(cal, 7);
							ArrayList<EventItem> myEvent = initEventItems(
									mContext, cal.getTimeInMillis(),
									7);
							Calendar startDate = Calendar.getInstance();
							Calendar endDate = Calendar.getInstance();
							// Setting timestamp of start day of this week
							_time1 = new Time(Time.getCurrentTimezone());
							Calendar setWeekCalendar = Calendar.getInstance();
							setWeekCalendar.setTimeInMillis(cal.getTimeInMillis());
							_time1.set(0, 0, 0,
									setWeekCalendar.get(Calendar.DAY_OF_MONTH),
									setWeekCalendar.get(Calendar.MONTH),
									setWeekCalendar.get(Calendar.YEAR));

							// Place each note on its end day
							for (int i = 0; i < myNote.size(); i++) {
								NoteItem nItem = myNote.get(i);
								if (nItem != null) {
									long tmp = Utils.convertAlldayUtcToLocal(
											new Time(), nItem.getEndTimeInLong(),
											Time.getCurrentTimezone());
									// Convert to a Julian day
									long l = startDate.getTimeInMillis()
											- _time1.toMillis(true);
									// Column offset is the whole days from the week start's local
									// midnight to that of the note's end.
									int start = wholeDays(tmp - _time1.toMillis(true));
									// A note always takes a single cell.
									nItem.setRow(1);
									dayViews.get(weekNum * 7 + start).itemList.add(nItem);
								}
							}
		
							// Place each task on its due day
							for (int i = 0; i < myTask.size(); i++) {
								TaskItem tItem = myTask.get(i);
								if (tItem != null) {
									long tmp = Utils.convertAlldayUtcToLocal(
											new Time(), tItem.getDue(),
											Time.getCurrentTimezone());
									Time startTime = new Time(
											Time.getCurrentTimezone());
									startTime.set(tmp);
									// Whole days between the local midnights, as for notes
									int start = wholeDays(startTime.toMillis(true)
											- _time1.toMillis(true));
									// Tasks due before the week start are put in the first column.
									if (start < 0)
										start = 0;
									tItem.setRow(1);
									
									// Tasks due 7 or more days after the week start are logged
									// and not placed.
									if (start > 6) {
										Log.d(TAG, "task starts > 7 " + tItem.getTitle());
									} else {
										dayViews.get(weekNum * 7 + start).itemList
												.add(tItem);
										Log.d(TAG, tItem.getTitle() + " task");
									}
									
								}
							}

							// EVENT
							for (int i = 0; i < myEvent.size(); i++) {
								EventItem eItem = myEvent.get(i);

								startDate.setTimeInMillis(eItem.getStartTimeInLong());
								startDate.set(Calendar.HOUR_OF_DAY, 1);

								long dates = 0;
								long startMillis = _time1.toMillis(true);

								// Convert the start time to local
								Time startTime = new Time(Time.getCurrentTimezone());
								startTime.set(eItem.getStartTimeInLong());
								// Only the hour is cleared; leftover minutes and seconds are
								// absorbed by the rounding in wholeDays.
								startTime.hour = 0;
								
								// Calculate the duration, in days
								dates = startTime.toMillis(true) - startMillis;
								// Whole days from the week start to the event's local start,
								// as for notes; an event starting before the week gives a
								// negative value and is skipped below.
								int start = wholeDays(dates);
								// A start of exactly 7 passes here and is moved to column 6 below.
								if (dates < 0) {
									Log.d(TAG, "dates < 0 " + eItem.getTitle());
								} else if (start > 7) {
									Log.d(TAG, "starts > 7 " + eItem.getTitle());
								} else {
									int myRow = 0;
									startDate.setTimeInMillis(eItem.getStartTimeInLong());
									endDate.setTimeInMillis(eItem.getEndTimeInLong());
									if (eItem.isAllday()) {
										// All day event
										myRow = Time.getJulianDay(eItem.getEndTimeInLong(), 0)
												- Time.getJulianDay(eItem.getStartTimeInLong(), 0);
										
										if (myRow == 0) { // for few hours events
											myRow = 1;
										}
										
										eItem.setRow(myRow);								
									} else {
										// none allday event
										Time timeInfo = new Time(Time.getCurrentTimezone());
										timeInfo.setToNow();
										Time endTimeInfo = new Time(Time.getCurrentTimezone());
										endTimeInfo.setToNow();

										// Counts the local Julian days the event touches,
										// inclusive, then drops the end day when the end is
										// exactly midnight: 22:00 to next-day 00:00 gives 1 + 1 -
										// 1 = 1 cell. The result is held to 1 to 7.
										int eventRow = Time.getJulianDay(
												eItem.getEndTimeInLong(),
												timeInfo.gmtoff)
												- Time.getJulianDay(
														eItem.getStartTimeInLong(),
														timeInfo.gmtoff) + 1;
										endTimeInfo.set(eItem.getEndTimeInLong());
										if (endTimeInfo.hour == 0
												&& endTimeInfo.minute == 0) {
											eventRow--;
										} 										
										
										if (eventRow <= 0)
											eventRow = 1; // for few hours events
										if (eventRow > 7)
											eventRow = 7;
										eItem.setRow(eventRow);
									}
									
									if (start >= 7)
										start = 6;
									// The event is added to each cell it covers, stopping at
									// column 6.
									for (int j = start; j < start + eItem.getRow(); j++) {
										if (j < 7) {
											dayViews.get(weekNum * 7 + j).itemList.add(eItem);
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Runs only after every week's itemLists are filled, since bars span across
					// cells.
					drawItems();

				}
			});
		} else {
			Log.d(TAG, "same year and month");
		}
	}

	public void addStickerItem(StickerView sticker) {
		mStickers.add(sticker);
	}

	/**
	 * Affects only the stickers now in mStickers.
	 */
	public void setStickersEditEnable(boolean isEdit) {
		for (StickerView sticker : mStickers) {
			sticker.setEditEnabled(isEdit);
		}
	}

	/**
	 * mStickers is cleared too, so stickers passed to addStickerItem are dropped until drawItems
	 * reloads them.
	 */
	public void clearItems() {
		itemsLayout.removeAllViews();
		stickerLayout.removeAllViews();
		mStickers.clear();
	}

	/**
	 * Draw Items
	 */
	public void drawItems() {
		clearItems();
		
		int daysHeight = getResources().getDimensionPixelSize(R.dimen.monthly_days_height);
		// Slots fit in the space below the date text in the first cell. Example: cell 120px, date
		// bottom 30px, slot 20px gives 90 / 20 = 4 slots. With no room, nothing is drawn and
		// stickers are not loaded.
		int curDayHeight = dayViews.get(0).getHeight() - dayViews.get(0).text_date.getBottom();
		
		int maxRow = curDayHeight / daysHeight;

		if (maxRow == 0)
			return;

		// room marks the bar slots taken in each cell; an item takes the first free slot of its
		// cell and is dropped when all maxRow slots are used.
		for (MonthDayView dayView : dayViews) {
			Arrays.fill(dayView.room, 0);
		}

		for (int weekNum = 0; weekNum < root.getChildCount(); weekNum++) {
			for (int day = 0; day < 7; day++) {
				LinearLayout weekLayout = weeks.get(weekNum);
				// Row height, used to find the row's top; rows are equal in height.
				int weekTop = weekLayout.getHeight();
				MonthDayView view = dayViews.get(weekNum * 7 + day);
				for (BaseItem baseItem : view.itemList) {
					// A multi-day event is listed in every cell it covers; its bar is drawn once per
					// week row, from the first of those cells.
					if (day > 0 && dayViews.get(weekNum * 7 + day - 1).itemList.contains(baseItem))
						continue;
					int roomNum = -1;
					// Only the first cell's slots are searched; the cells the bar spans are then
					// marked with the same slot.
					for (int i = 0; i < maxRow; i++) {
						if (view.room[i] == 0) {
							view.room[i] = 1;
							roomNum = i;
							break;
						}
					}

					if (roomNum == -1)
						continue;

					int left = view.getLeft() + 2;
					// Row top plus date text plus slots above, with a 2px gap before each slot.
					// Example: row height 120, row 2, date bottom 30, slot 20, slot 1: 240 + 30 +
					// 20 + 4 = 294.
					int top = (weekTop) * weekNum + view.text_date.getBottom()
							+ roomNum * daysHeight + (roomNum + 1) * 2;

					int right = 0;
					// A bar spanning getRow() cells, cut off at the week's end, marks the same slot
					// in each and ends 2px inside the last cell's right edge.
					for (int i = 0; i < baseItem.getRow() && day + i < 7; i++) {
						MonthDayView mv = dayViews
								.get(weekNum * 7 + day + i);
						mv.room[roomNum] = 1;
						right = mv.getRight() - 2;
					}

					MonthTextView tv = new MonthTextView(mContext);
					tv.setItem(baseItem);
					// These are RelativeLayout params, inherited by MonthView, so the margins
					// place the bar inside itemsLayout.
					LayoutParams params = new LayoutParams(right - left,
							daysHeight);
					params.setMargins(left, top, 0, 0);
					tv.setLayoutParams(params);
					itemsLayout.addView(tv);
				}
			}
		}

		// Replaces the list with this month's stickers, keyed by getYearMonth, and attaches each
		// to stickerLayout.
		mStickers = mHelper.getStickers(getYearMonth());
		for (StickerView sticker : mStickers) {
			sticker.init(stickerLayout);
		}
	}
	
	/**
	 * Whole days in a span between two local midnights, rounded, as a day across a daylight-saving
	 * change is an hour shorter or longer.
	 */
	private static int wholeDays(long span) {
		// Example: six days across a spring-forward change are 143 hours, 5.96 days, rounded to 6.
		return (int) Math.round(span / 86400000d);
	}

	private ArrayList<EventItem> initEventItems(Context ctx, long startLong, int end) throws JSONException {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startLong);
		// Hour and minute are cleared; the seconds and milliseconds of startLong are kept. The
		// range ends end days later.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis(cal.getTimeInMillis());
		endCal.add(Calendar.DAY_OF_MONTH, end);
		return CalendarAdaptor.readEventItems(ctx, cal, endCal);
	}
	
	private ArrayList<NoteItem> initNoteItems(Calendar start, int end) {
		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis(start.getTimeInMillis());
		endCal.add(Calendar.DAY_OF_MONTH, end);
		return noteManagement.readNoteItem(start, endCal);
	}

	private ArrayList<TaskItem> initTaskItems(Calendar start, int end) {
		Calendar endCal = Calendar.getInstance();
		endCal.setTimeInMillis(start.getTimeInMillis());
		endCal.add(Calendar.DAY_OF_MONTH, end);
		// The range is handed to readTask as millisecond bounds.
		return (ArrayList<TaskItem>) taskManagement.readTask(start.getTimeInMillis(),
				endCal.getTimeInMillis());
	}
}
