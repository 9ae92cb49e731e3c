/*
 * Runs a month-grid home-screen widget. Taps on its buttons and date cells come back to onReceive
 * as broadcasts. onReceive moves the shared static month (cal) and focused day (focusCal), then
 * calls onUpdate, which starts UpdateService. The service rebuilds the RemoteViews for every
 * widget of this provider: the header, weekday labels, a week-row layout whose cells each carry a
 * click PendingIntent, and a grid bitmap drawn by MonthlyWidgetView. That bitmap is kept in the
 * static grid and reused when prevMonth is false. All state sits in static fields, so a new app
 * process starts again from the current date.
 */
package com.ralvotra.awesomecalendar.Widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;

import java.util.Calendar;

public class FourbyfourAppWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Calendar day-of-week constant for the leftmost column (1 is Sunday, 7 is Saturday); it is
	 * reloaded from the week_start preference and clamped on every update.
	 */
	private static int			startDayOfWeek	=1;
	/**
	 * The month on screen. PREV and NEXT shift it by one month, and the service briefly sets its
	 * day to 1 while measuring the month, then restores the saved day.
	 */
	private static Calendar		cal = Calendar.getInstance();
	/**
	 * When cells are highlighted, only its day of month is compared; its year and month go into
	 * the extras of the activity launches.
	 */
	private static Calendar		focusCal = Calendar.getInstance();// focused date
	/**
	 * While true, the service redraws grid. WIDGET_FOUR clears it so a pure focus change reuses
	 * the cached bitmap, and the service sets it back to true after each widget it updates.
	 */
	private static boolean		prevMonth = true;
	/** The last grid bitmap drawn, put again into views that skip drawing it. */
	private static Bitmap		grid;
	
    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance is placed and marks the provider component enabled;
        // DONT_KILL_APP keeps the app process alive through that state change.
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(), getClass().getName()), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Runs in the receiver before every rebuild, so it runs for system updates and for every
		// custom action below that calls onUpdate.
		CalendarAdaptor.getCalendars(context);
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		// Drawing happens in UpdateService; its onStartCommand ignores the incoming intent and
		// redraws every widget of this provider, not only the ids passed here.
		context.startService(intent) ;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		
		// super dispatches the standard widget broadcasts, such as APPWIDGET_UPDATE to onUpdate
		// and APPWIDGET_ENABLED to onEnabled; the custom actions are matched afterwards.
		super.onReceive(context, intent);
		
		String action = intent.getAction() ;

		Log.w("TAG", "Widget 4 Receive "+intent.getAction());
		
		// A tap on a current-month cell that is not the focused one. Only the focus day changes
		// and the year and month extras are not read, so prevMonth is cleared to reuse the cached
		// grid.
		if( action.equals("WIDGET_FOUR") ) {
			focusCal.set(Calendar.DATE, intent.getIntExtra("date", cal.get(Calendar.DATE)));
			prevMonth = false;
	    	ComponentName thisWidget = new ComponentName(context, FourbyfourAppWidgetProvider.class);
	    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    	int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
	    	onUpdate(context, appWidgetManager, appWidgetIds);
	    	
	    	
		}else if (action.equals("WIDGET_REFRESH")){
			// The refresh button keeps cal and focusCal as they are but forces the grid bitmap to
			// be redrawn.
			prevMonth = true;
	    	ComponentName thisWidget = new ComponentName(context, FourbyfourAppWidgetProvider.class);
	    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    	int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
	    	onUpdate(context, appWidgetManager, appWidgetIds);
	    	
		}else if(action.equalsIgnoreCase(Intent.ACTION_TIME_CHANGED)){
			// After a system clock change, both the shown month and the focus jump back to the
			// current moment.
			cal = Calendar.getInstance();
			focusCal = Calendar.getInstance();
			prevMonth = true;
	    	ComponentName thisWidget = new ComponentName(context, FourbyfourAppWidgetProvider.class);
	    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    	int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
	    	onUpdate(context, appWidgetManager, appWidgetIds);
			
		}
		else if (action.equals("PREV")) {

			// Calendar.add clamps the day: a 31st followed by a 30-day month lands on the 30th.
			cal.add(Calendar.MONTH, -1);
			// Arrow taps carry no extras and take the else branch, so the focus moves with the
			// month. Taps on a greyed previous-month cell carry year, month and date, and set the
			// focus to exactly that day.
			if(intent.getIntExtra("year", -1) != -1){
				// A cell shown in a January view sends month -1; the default lenient Calendar
				// turns year Y, month -1 into December of year Y-1.
				focusCal.set(intent.getIntExtra("year", cal.get(Calendar.YEAR)), intent.getIntExtra("month", cal.get(Calendar.MONTH)), intent.getIntExtra("date", cal.get(Calendar.DATE)));
			}else{
				focusCal.add(Calendar.MONTH, -1);
			}
    		ComponentName thisWidget = new ComponentName(context, FourbyfourAppWidgetProvider.class);
    		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
    		onUpdate(context, appWidgetManager, appWidgetIds);
    		
    		
		}
		else if (action.equals("NEXT") ) {

			// NEXT mirrors PREV. Following-month cells send month+1, which is 12 in a December
			// view and normalizes to January of the next year.
			cal.add(Calendar.MONTH, 1);
			if(intent.getIntExtra("year", -1) != -1){
				focusCal.set(intent.getIntExtra("year", cal.get(Calendar.YEAR)), intent.getIntExtra("month", cal.get(Calendar.MONTH)), intent.getIntExtra("date", cal.get(Calendar.DATE)));
			}else{
				focusCal.add(Calendar.MONTH, 1);
			}
    		ComponentName thisWidget = new ComponentName(context, FourbyfourAppWidgetProvider.class);
    		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
    		onUpdate(context, appWidgetManager, appWidgetIds);
    		
    		
		}
		else if (action.equals("WIDGET_PLUS")){

			Log.d("TAG", "plus Event " + focusCal.get(Calendar.DATE));
			
			// Opens the monthly activity at the focused date in add-event mode.
			Intent sendIntent = new Intent(context, MonthlyCalendarActivity.class);
			sendIntent.putExtra("year", focusCal.get(Calendar.YEAR));
			sendIntent.putExtra("month", focusCal.get(Calendar.MONTH));
			sendIntent.putExtra("day", focusCal.get(Calendar.DATE));
			sendIntent.putExtra("widget", Common.WIDGET_ADDEVENT); //4*4 widget Plus Click
			// FLAG_ACTIVITY_NEW_TASK is needed because the receiver's Context is not an Activity.
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// The data URI built from the intent itself makes the intent distinct per set of
			// extras.
			sendIntent.setData(Uri.parse(sendIntent.toUri(Intent.URI_INTENT_SCHEME)));
			context.startActivity(sendIntent);
			Log.d("TAG", "plus event");
		}
	}

    /**
     * Does the drawing. Apart from the preference helper, it keeps no state of its own; it reads
     * and writes the outer class's static fields.
     */
    public static class UpdateService extends Service {
        AwesomePreference pref;
        
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {

            // pref has to be assigned before updateWidgetUI runs, because the three-argument
            // overload reads week_start through it.
            pref = AwesomePreference.getInstance(getApplicationContext());
            updateWidgetUI(this);
            return super.onStartCommand(intent, flags, startId);
            
        }

        @Override
        public IBinder onBind(Intent intent) {
            // The service is started, not bound, so binding is refused by returning null.
            return null;
        }

        //AppWidget UI Update //업데이트전용
        public void updateWidgetUI(Context context) {
            // Looks up every instance of this provider so that all of them are redrawn together.
            ComponentName thisWidget = new ComponentName(context, FourbyfourAppWidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            updateWidgetUI(context, appWidgetManager, appWidgetIds);
        }

        public void updateWidgetUI(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

            // Values outside Calendar's SUNDAY..SATURDAY range of 1 to 7 fall back to Sunday.
            startDayOfWeek = pref.getIntPreference("week_start");
            if( startDayOfWeek <1 || startDayOfWeek >7 )
            	startDayOfWeek = 1;
            
            final int N = appWidgetIds.length;
           
            // Perform this loop procedure for each App Widget that belongs to this provider
            for (int cnt = 0; cnt < N; cnt++) {
                
                int appWidgetId = appWidgetIds[cnt];
                
                
                // A fresh RemoteViews per widget id. Every PendingIntent below uses request code
                // 0, so their intents are what keep them apart.
                RemoteViews views = new RemoteViews(context.getPackageName(),  R.layout.widget_4by4);
                
                /* 날짜 변환 버튼 설정 */
                //******************************************************************************
                // left Arrow Intent 
                //******************************************************************************
            	Intent sendIntent = new Intent(context, FourbyfourAppWidgetProvider.class);
            	sendIntent.setAction("PREV");
    			// PendingIntents are matched by Intent.filterEquals, which ignores extras but
    			// compares data. Putting the intent's own URI into data turns each
    			// differently-built intent into a separate PendingIntent, so request-code-0
    			// broadcasts do not share one PendingIntent and overwrite each other's extras.
    			sendIntent.setData(Uri.parse(sendIntent.toUri(Intent.URI_INTENT_SCHEME)));
    			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.left_arrow, pendingIntent);

                
                //******************************************************************************
                // Right Arrow Intent
                //******************************************************************************
            	Intent sendIntent2 = new Intent(context, FourbyfourAppWidgetProvider.class);
            	sendIntent2.setAction("NEXT");
    			sendIntent2.setData(Uri.parse(sendIntent2.toUri(Intent.URI_INTENT_SCHEME)));
    			pendingIntent = PendingIntent.getBroadcast(context, 0, sendIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.right_arrow, pendingIntent);
                
                
                //******************************************************************************
                // Add (+) Button set
                //******************************************************************************
                Intent sendIntent3 = new Intent(context, MonthlyCalendarActivity.class);
                sendIntent3.putExtra("year", focusCal.get(Calendar.YEAR));
                sendIntent3.putExtra("month", focusCal.get(Calendar.MONTH));
                sendIntent3.putExtra("day", focusCal.get(Calendar.DATE));
                sendIntent3.putExtra("widget", Common.WIDGET_ADDEVENT); //4*4 widget Plus Click
                sendIntent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                sendIntent3.setData(Uri.parse(sendIntent3.toUri(Intent.URI_INTENT_SCHEME)));
                // Flags of 0 still give fresh extras, because the focus date is encoded in the
                // data URI and a new focus therefore makes a new PendingIntent.
                pendingIntent = PendingIntent.getActivity(context, 0, sendIntent3, 0);
                views.setOnClickPendingIntent(R.id.plus, pendingIntent);
                
              //******************************************************************************
                // Refresh Intent
                //******************************************************************************
            	Intent refresh = new Intent(context, FourbyfourAppWidgetProvider.class);
            	refresh.setAction("WIDGET_REFRESH");
    			refresh.setData(Uri.parse(refresh.toUri(Intent.URI_INTENT_SCHEME)));
    			pendingIntent = PendingIntent.getBroadcast(context, 0, refresh, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.refresh, pendingIntent);
                
                //******************************************************************************
                // Year / Month header
                //******************************************************************************
                views.setTextViewText(R.id.year, cal.get(Calendar.YEAR)+"" ); 
                views.setTextViewText(R.id.month, Common.getMonthString(cal.get(Calendar.MONTH) )  );
                
                //******************************************************************************
                // Week 설정
                //******************************************************************************
                for( int i=0 ; i<7 ; i++ ) {
                	
                	String textID = "day_" + ( i + 1 );
                	// Maps column i to a day-of-week constant. With startDayOfWeek 2 (Monday): i=0
                	// gives (2+0-1)%7+1 = 2, and i=6 gives 7%7+1 = 1, Sunday.
                	String s = Common.getShortDayOfWeekString( (startDayOfWeek + i- 1) % 7+1 );
                	
                	// Resolves day_1..day_7 by name at run time; an unknown name gives id 0.
                	int id = context.getResources().getIdentifier(textID, "id", context.getPackageName());
                	views.setTextViewText(id, s);
                	 
                }
                
                //******************************************************************************
                // Calendar 설정
                //******************************************************************************
                cal.setFirstDayOfWeek(startDayOfWeek);
                // With a single day counting as a week, WEEK_OF_MONTH also counts the partial
                // first and last rows. weeks is then 4 when a 28-day month starts on
                // startDayOfWeek, and 6 when a 31-day month starts in the last column.
                cal.setMinimalDaysInFirstWeek(1);
                int date = cal.get(Calendar.DATE);
                // The day is set to 1 only to read the month's first weekday, week count and
                // length; the saved day is restored right after, so cal keeps its own day.
                cal.set(Calendar.DATE, 1);
                int firstday =  cal.get(Calendar.DAY_OF_WEEK);
                int weeks = cal.getActualMaximum(Calendar.WEEK_OF_MONTH);
                int cur_date = 1;
                int lastDate = cal.getActualMaximum(Calendar.DATE);
                
                cal.set(Calendar.DATE, date);
                
                // Scratch calendar used to find the length of the previous month without moving
                // cal.
                Calendar _cal = Calendar.getInstance();
                _cal.setFirstDayOfWeek(startDayOfWeek);
                
                
                
                //******************************************************************************
                // Calendar 주 설정
                //******************************************************************************
                RemoteViews weeksRemoteView;
                // For any month of 28 to 31 days weeks is 4, 5 or 6. Any other value returns from
                // the whole method, which would also skip the remaining widget ids.
                switch(weeks) {
                	case 4:
                		weeksRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_4by4_week4);
                		break;
                	case 5:
                		weeksRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_4by4_week5);
                		break;
                	case 6:
                		weeksRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_4by4_week6);
                		break;
                	default :
                		return ;
                }
                
                // Used only to colour today's cell red when cal shows the current month.
                Calendar now = Calendar.getInstance();
                
                for (int i = 0; i < weeks; i++) {
                	
                	// Only the first row can hold leading days from the previous month, and only
                	// when the month does not start in the leftmost column.
                	if( i == 0 && firstday != startDayOfWeek ) {
                		
                		//달력에 첫주에 달력에 전달에 대한 날이 있을 경우
                		
                		_cal.setTimeInMillis( cal.getTimeInMillis() );
                		_cal.add(Calendar.MONTH, -1);
                		
                		int lastDate2 = _cal.getActualMaximum(Calendar.DATE);
                		
                		// The number of leading cells is (firstday - startDayOfWeek + 7) % 7.
                		// Example: Sunday start (1) and a month starting Wednesday (4) give 3
                		// cells; with a 30-day previous month, cur_date = 30 - 3 + 1 = 28, filling
                		// 28, 29 and 30.
                		cur_date = lastDate2 - (firstday + 7 - startDayOfWeek) % 7 + 1;
                		
                		int j=0;
                		_cal.set(Calendar.DATE,  cur_date);
                		
	                	for( ; cur_date<=lastDate2 ; cur_date++,j++ ) {
	                		
	                		// Cells are numbered row by row from 0, so cell text_day{i*7+j} is row
	                		// i, column j of the chosen week layout.
	                		String textID = "text_day" + ( (i) * 7 + j );
	                		int id = context.getResources().getIdentifier(textID, "id", context.getPackageName());
	                		// Only the text colour and the click are set on cells; this method
	                		// sets no text on them.
	                		weeksRemoteView.setTextColor(id, Color.rgb(0xaf, 0xae, 0xad));
	                		
	                		//Set click event to each date
                            Intent sendIntent1 = new Intent(context, FourbyfourAppWidgetProvider.class);
                            sendIntent1.setAction("PREV");
                            sendIntent1.putExtra("year", cal.get(Calendar.YEAR) );
                            // Tapping a leading cell sends PREV with a target date, so the
                            // receiver moves back a month and focuses that exact day.
                            sendIntent1.putExtra("month", cal.get(Calendar.MONTH)-1 );
                            sendIntent1.putExtra("date", cur_date );
                            sendIntent1.setData(Uri.parse(sendIntent1.toUri(Intent.URI_INTENT_SCHEME)));
                            pendingIntent = PendingIntent.getBroadcast(context, 0, sendIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
                            weeksRemoteView.setOnClickPendingIntent(id, pendingIntent);
	                	}
	                	// The rest of the first row continues with the current month from day 1,
	                	// keeping j as the column.
	                	cur_date = 1;
	                	for( ; j<7 ; j++ ) {
	                		String textID = "text_day" + ( (i) * 7 + j );
	                		int id = context.getResources().getIdentifier(textID, "id", context.getPackageName());
	                		weeksRemoteView.setTextColor(id, Color.rgb(0x62, 0x5e, 0x5e));
	                		
	                		//today 
	                		if( now.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && now.get(Calendar.MONTH) == cal.get(Calendar.MONTH) && now.get(Calendar.DATE) == cur_date ) {
	                			weeksRemoteView.setTextColor(id, Color.RED);
	                		}
	                		
	                		//focused date
	                		if(focusCal.get(Calendar.DATE ) == cur_date ) {
	                			// Reached when focusCal's day of month equals this cell's day,
	                			// whatever focusCal's month is. Tapping the focused cell opens the
	                			// activity in day-view mode instead of refocusing.
	                			weeksRemoteView.setInt(id, "setBackgroundColor", Color.WHITE);
	                			Intent sendIntent1 = new Intent(context, MonthlyCalendarActivity.class);
	                			sendIntent1.putExtra("year", focusCal.get(Calendar.YEAR));
	                			sendIntent1.putExtra("month", focusCal.get(Calendar.MONTH));
	                			sendIntent1.putExtra("date", focusCal.get(Calendar.DATE));
	                			sendIntent1.putExtra("widget", Common.WIDGET_DAYVIEW); //4*4 Today Click 달력을 띄우라고 한다.
	                			sendIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                			sendIntent1.setData(Uri.parse(sendIntent1.toUri(Intent.URI_INTENT_SCHEME)));
	                			pendingIntent = PendingIntent.getActivity(context, 0, sendIntent1, 0);
	                		} else {
		                		//Set click event to each date
		                        Intent sendIntent1 = new Intent(context, FourbyfourAppWidgetProvider.class);
		                        // Tapping any other current-month day just refocuses it through
		                        // the receiver; no activity starts.
		                        sendIntent1.setAction("WIDGET_FOUR");
		                        sendIntent1.putExtra("year", cal.get(Calendar.YEAR) ); 
		                        sendIntent1.putExtra("month", cal.get(Calendar.MONTH) ); 
		                        sendIntent1.putExtra("date", cur_date );
		                        sendIntent1.setData(Uri.parse(sendIntent1.toUri(Intent.URI_INTENT_SCHEME)));
		                        pendingIntent = PendingIntent.getBroadcast(context, 0, sendIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
	                		}
	                        weeksRemoteView.setOnClickPendingIntent(id, pendingIntent);
	                        
	                        
	                        // cur_date carries on into the next row, which starts in the else
	                        // branch.
	                        cur_date ++;
	                    	
	                	}
	                	
                	} else {
	                	for( int j=0 ; j<7 ; j++ ) {
	                		// Because weeks is the month's exact row count, only the last row runs
	                		// past lastDate. Its remaining cells are filled with next-month days
	                		// starting at 1.
	                		if( cur_date > lastDate ) {
	                			// remaining cells show the next month
	                			cur_date = 1;
	                    		for( ; j<7 ; j++ ) {
			                		
	                				String textID = "text_day" + ( (i) * 7 + j );
			                		int id = context.getResources().getIdentifier(textID, "id", context.getPackageName());
			                		weeksRemoteView.setTextColor(id, Color.rgb(0xaf, 0xae, 0xad));
			                		
			                		//Set click event to each date
		                            Intent sendIntent1 = new Intent(context, FourbyfourAppWidgetProvider.class);
		                            sendIntent1.putExtra("year", cal.get(Calendar.YEAR) );
		                            // Tapping a trailing cell sends NEXT with a target date, so
		                            // the receiver moves forward a month and focuses that day.
		                            sendIntent1.putExtra("month", cal.get(Calendar.MONTH)+1 );
		                            sendIntent1.putExtra("date", cur_date );
		                            sendIntent1.setAction("NEXT");
		                            sendIntent1.setData(Uri.parse(sendIntent1.toUri(Intent.URI_INTENT_SCHEME)));
		                            pendingIntent = PendingIntent.getBroadcast(context, 0, sendIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
		                            weeksRemoteView.setOnClickPendingIntent(id, pendingIntent);
			                		
			                		cur_date++;
	                    		}
	                			// Leaves the column loop, since the inner loop has already filled
	                			// the row.
	                			break;
	                		}
	                		
	                		String textID = "text_day" + ( (i) * 7 + j );
	                		int id = context.getResources().getIdentifier(textID, "id", context.getPackageName());
	                		weeksRemoteView.setTextColor(id, Color.rgb(0x62, 0x5e, 0x5e));
	                		
	                		//today
	                		if( now.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && now.get(Calendar.MONTH) == cal.get(Calendar.MONTH) && now.get(Calendar.DATE) == cur_date ) {
	                			weeksRemoteView.setTextColor(id, Color.RED);
	                		}
	                		
	                		//focused date
	                		if(focusCal.get(Calendar.DATE ) == cur_date ) {
	                			// Same focused-cell handling as in the first row: a white
	                			// background, and a tap opens the day view.
	                			weeksRemoteView.setInt(id, "setBackgroundColor", Color.WHITE);
	                			Intent sendIntent1 = new Intent(context, MonthlyCalendarActivity.class);
	                			sendIntent1.putExtra("year", focusCal.get(Calendar.YEAR));
	                			sendIntent1.putExtra("month", focusCal.get(Calendar.MONTH));
	                			sendIntent1.putExtra("date", focusCal.get(Calendar.DATE));
	                			sendIntent1.putExtra("widget", Common.WIDGET_DAYVIEW); //4*4 Today Click 달력을 띄우라고 한다.
	                			sendIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                			sendIntent1.setData(Uri.parse(sendIntent1.toUri(Intent.URI_INTENT_SCHEME)));
	                			pendingIntent = PendingIntent.getActivity(context, 0, sendIntent1, 0);
	                		} else { //다른날짜 클릭시
		                		//Set click event to each date
		                        Intent sendIntent1 = new Intent(context, FourbyfourAppWidgetProvider.class);
		                        sendIntent1.setAction("WIDGET_FOUR");
		                        sendIntent1.putExtra("year", cal.get(Calendar.YEAR) );
		                        sendIntent1.putExtra("month", cal.get(Calendar.MONTH) );
		                        sendIntent1.putExtra("date", cur_date );
		                        sendIntent1.setData(Uri.parse(sendIntent1.toUri(Intent.URI_INTENT_SCHEME)));
		                        pendingIntent = PendingIntent.getBroadcast(context, 0, sendIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
	                		}
	                        weeksRemoteView.setOnClickPendingIntent(id, pendingIntent);
	                        
	                		// Advances to the next day of the month for the next column, or into
	                		// the next row.
	                		cur_date++;
	                	}
                	}
                }
                
                //7X(6,5,4) grid bitmap
                if(prevMonth || grid == null){
                	
                	// Redrawn when prevMonth is true or no bitmap exists yet, for example after
                	// the process restarts. The result is shared by every widget id in this pass.
                	Log.e("TAG", "Widget refresh " + cal.get(Calendar.MONTH));
                	
                	_cal = Calendar.getInstance();
                	// The view receives a copy, so cal's state does not depend on what the view
                	// does with its calendar.
                	_cal.setTimeInMillis( cal.getTimeInMillis() );
                	_cal.setFirstDayOfWeek(startDayOfWeek);
                	
                	int daysHeight = getResources().getDimensionPixelSize(R.dimen.monthly_days_height);
                	int startOfWeek = _cal.getFirstDayOfWeek();
                	
                	MonthlyWidgetView monthlyView = new MonthlyWidgetView(getApplicationContext());
                	
                	Paint _paint = new Paint();
                	_paint.setAntiAlias(true);
                	int width = context.getResources().getDimensionPixelSize(R.dimen.widget_month_width);
                	monthlyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                	monthlyView.setInit(daysHeight,weeks,startOfWeek,_cal); 
                	monthlyView.clearFocus();
                	monthlyView.setPressed(false);
                	monthlyView.setWillNotCacheDrawing(false);
                	monthlyView.destroyDrawingCache();
                	monthlyView.measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
                	// Laid out as a width by width square taken from widget_month_width.
                	monthlyView.layout(0, 0, width, width);
                	monthlyView.setDrawingCacheBackgroundColor(0);
                	monthlyView.setLayerType(View.LAYER_TYPE_HARDWARE, _paint);
                	monthlyView.invalidate();
                	monthlyView.setDrawingCacheEnabled(true);
                	monthlyView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                	monthlyView.buildDrawingCache(true);
                	
                	// The drawing cache bitmap is stored statically and reused by later passes
                	// while prevMonth is false.
                	grid = monthlyView.getDrawingCache();
                }
                // updateAppWidget replaces the views the host keeps, so they carry the grid even
                // when it was not redrawn.
                views.setImageViewBitmap(R.id.rect_days, grid);

                // Because this is reset after every widget, a WIDGET_FOUR pass reuses the cached
                // grid only for the first widget id; later ids in the same pass redraw it.
                prevMonth = true;
                
                // Clearing the container first ensures it holds only this week layout; addView
                // alone would append to whatever it already contains.
                views.removeAllViews(R.id.linear_days);
                views.addView(R.id.linear_days, weeksRemoteView);
                
                
                // Pushes the rebuilt views to the host for this widget id.
                appWidgetManager.updateAppWidget(appWidgetId, views);
                
                
            }
        }
    
	}
	
}
