/*
 * Builds the action-bar and options menus for the calendar's screens, giving each item one of the
 * int ids declared here so that click handlers can compare a clicked item against the same
 * constants. settingMenu reads Configs flags for some labels and check states, so Configs must
 * already be filled in, as Settings.init does. It appends the view switcher and the settings
 * entries to whatever the menu already holds. Every other method first clears the menu and
 * replaces it with one screen's fixed set of items, so calling two of them in a row leaves only
 * the second set.
 */
package com.ralvotra.awesomecalendar.Setting;

import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.ralvotra.awesomecalendar.R;

public class MenuSetting 
{
	/**
	 * Values must stay distinct among items that can appear in the same menu, because a handler
	 * can only tell items apart by id. ID_VIEW_TYPE and ID_SETTING_TYPE are passed as group ids,
	 * not item ids.
	 */
	public static final int ID_VIEW_TYPE			=	100;
	/**
	 * ID_DAY through ID_LIST are the item ids of the View submenu and also the values that
	 * settingMenu's view argument is compared with.
	 */
	public static final int ID_DAY					=	101;
	public static final int ID_HALF_WEEK			=	102;
	public static final int ID_AGENDA				=	103;
	public static final int ID_MONTH				=	104;
	public static final int ID_LIST					=	105;
	public static final int ID_TODAY				=	106;
	public static final int ID_SETTING_TYPE			=	107;
	public static final int ID_SETTING				=	108;
	public static final int ID_SETTING_REFRESH 		= 	109;
	public static final int ID_NOTE_SAVE			=	110;
	public static final int ID_NOTE_EDIT			=	111;
	public static final int ID_NOTE_DELETE			=	112;
	public static final int ID_NOTE_CANCEL			=	113;
	public static final int ID_NOTE_MOVE			=	114;
	public static final int ID_NOTE_SHARE			=	115;
	public static final int ID_PLUS					=	140;
	public static final int ID_TASK_SHARED 			= 	121;
	public static final int ID_TASK_DELETE 			= 	122;
	public static final int ID_TASK_COMPLETE 		= 	123;
	public static final int ID_TASK_EDIT 			= 	133;
	
	
	public static final int ID_CANCEL				=	130;
	public static final int ID_DONE					=	131;
	
	/**
	 * settingMenu adds each of these in group ID_SETTING_TYPE, and only adds the weather,
	 * temperature and upgrade entries for the month view.
	 */
	public static final int ID_SETTING_VISIBLE_CALENDAR	=	200;
	public static final int ID_SETTING_HOLIDAYS			=	201;
	public static final int ID_SETTING_BADGE			=	202;
	public static final int ID_SETTING_PASSCODE			=	203;
	public static final int ID_SETTING_AWESOMESHARE		=	204;
	public static final int ID_SETTING_WEEKSTART		=	205;
	public static final int ID_SETTING_THEMECOLOR		=	206;
	public static final int ID_SETTING_FADEOUT_PASTEVENT=	207;	
	public static final int ID_SETTING_SUGGESTIONS 		= 	208;
	public static final int ID_SETTING_HELPDESK			=	209;
	public static final int ID_SETTING_RATEAPP			=	210;
	public static final int ID_SETTING_WEATHER 			= 	211;
	public static final int ID_SETTING_PURCHASE_PRO 	= 	213;
	public static final int ID_SETTING_DEFAULT_CALENADR = 	214;
	public static final int ID_SETTING_DEFAULT_ALERT    = 	215;
	public static final int ID_SETTING_COMPLETETASK    = 	216;
	public static final int ID_SETTING_NOTIFICATION    	= 	217;
	public static final int ID_SETTING_SEARCH_WEATHER	= 	220;
	
		
	public static final int ID_SEARCH				=	150;
	
	/**
	 * settingEvent uses ID_EVENT_SHARE through ID_EVENT_PRINT.
	 */
	public static final int ID_EVENT_MORE 			= 	300;
	public static final int ID_EVENT_SHARE 			= 	301;
	public static final int ID_EVENT_EDIT 			= 	302;
	public static final int ID_EVENT_DELETE 		= 	303;
	public static final int ID_EVENT_MOVE 			= 	304;
	public static final int ID_EVENT_COPY 			= 	305;
	public static final int ID_EVENT_PRINT 			= 	306;
	
	/**
	 * view is the id of the current view, and the matching submenu entry is left out so that only
	 * the other views are offered. For example, view == ID_MONTH offers Day, Half week, Agenda and
	 * List, and also adds the weather entries. Nothing is cleared first, so callers must pass an
	 * empty menu or items will appear twice.
	 */
	public static Menu settingMenu(Resources res, Menu menu, int view) {
		SubMenu viewType = menu.addSubMenu(res.getString(R.string.view));
		if(view != ID_DAY)
			viewType.add(ID_VIEW_TYPE, ID_DAY, 1, res.getString(R.string.day));
		
		if(view != ID_HALF_WEEK) {
			String halfWeek = res.getString(R.string.half_week);
			
			// Without pro the label gets an unlock suffix. The item is still added with the same
			// id either way; only its text differs.
			if(!Configs.isPro)
				halfWeek += " (Unlock)";
			
			viewType.add(ID_VIEW_TYPE, ID_HALF_WEEK, 2, halfWeek);
		}
		if(view != ID_AGENDA) {
			String agenda = res.getString(R.string.agenda);
			
			if(!Configs.isPro)
				agenda += " (Unlock)";
			
			viewType.add(ID_VIEW_TYPE, ID_AGENDA, 3, agenda);
		}
		if(view != ID_MONTH)
			viewType.add(ID_VIEW_TYPE, ID_MONTH, 4, res.getString(R.string.month));
		if(view != ID_LIST )
			viewType.add(ID_VIEW_TYPE, ID_LIST, 5, res.getString(R.string.list));
		
		// Weather location, temperature unit and, for non-pro users, the upgrade entry appear only
		// when the month view is current.
		if(view == ID_MONTH) {
			menu.add(ID_SETTING_TYPE, ID_SETTING_SEARCH_WEATHER, 11, res.getString(R.string.weather_location)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.add(ID_SETTING_TYPE, ID_SETTING_WEATHER, 11, res.getString(R.string.temperature_unit)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			if(!Configs.isPro)
				menu.add(ID_SETTING_TYPE, ID_SETTING_PURCHASE_PRO, 13, res.getString(R.string.upgrade_to_pro)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
					
		}
		
		// The View submenu's own item goes to the action bar, and the view entries added above
		// open from it.
		viewType.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// Today is the only item forced onto the action bar. The others go there only when there
		// is room and otherwise fall into overflow.
		menu.add(0, ID_TODAY, 2, res.getString(R.string.today)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(ID_SETTING_TYPE, ID_SETTING_VISIBLE_CALENDAR, 3, res.getString(R.string.visible_calendars)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(ID_SETTING_TYPE, ID_SETTING_DEFAULT_CALENADR, 3, res.getString(R.string.default_calendar)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(ID_SETTING_TYPE, ID_SETTING_DEFAULT_ALERT, 3, res.getString(R.string.default_reminders)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(ID_SETTING_TYPE, ID_SETTING_HOLIDAYS, 4, res.getString(R.string.holidays)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(ID_SETTING_TYPE, ID_SETTING_BADGE, 5, res.getString(R.string.badge)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		// Toggle entries are checkable and start checked from the current Configs flag. The menu
		// therefore shows stored state only as of when it was built, and a later change needs the
		// item updated or the menu rebuilt.
		MenuItem item = menu.add(ID_SETTING_TYPE, ID_SETTING_PASSCODE, 6, res.getString(R.string.passcode_lock));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		item.setCheckable(true);
		item.setChecked(Configs.isLock);
		
		item = menu.add(ID_SETTING_TYPE, ID_SETTING_AWESOMESHARE, 7, res.getString(R.string.awesome_share));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		item.setCheckable(true);
		item.setChecked(Configs.awesomeshare);
		
		menu.add(ID_SETTING_TYPE, ID_SETTING_WEEKSTART, 8, res.getString(R.string.week_starts)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(ID_SETTING_TYPE, ID_SETTING_THEMECOLOR, 9, res.getString(R.string.theme_color)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		item = menu.add(ID_SETTING_TYPE, ID_SETTING_FADEOUT_PASTEVENT, 10, res.getString(R.string.fade_out_past_event));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		item.setCheckable(true);
		item.setChecked(Configs.isFadeOut);
		
		item = menu.add(ID_SETTING_TYPE, ID_SETTING_NOTIFICATION, 10, res.getString(R.string.noti_enable));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		item.setCheckable(true);
		item.setChecked(Configs.isNoti);
		
		item = menu.add(ID_SETTING_TYPE, ID_SETTING_COMPLETETASK, 11, res.getString(R.string.invisible_complete_task));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		item.setCheckable(true);
		// The check is the inverse of invisibleCompleted, so a checked item means completed tasks
		// are shown.
		item.setChecked(!Configs.invisibleCompleted);
		
		menu.add(ID_SETTING_TYPE, ID_SETTING_SUGGESTIONS, 13, res.getString(R.string.suggestion)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		menu.add(ID_SETTING_TYPE, ID_SETTING_HELPDESK, 14, res.getString(R.string.help_desk)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(ID_SETTING_TYPE, ID_SETTING_RATEAPP, 15, res.getString(R.string.rate_this_app)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return menu;
	}
	
	/**
	 * Gives the same single Done item as settingDone.
	 */
	public static void sttingStickerMenu(Resources res, Menu menu) {
		menu.clear();
		menu.add(0, ID_DONE, 2, res.getString(R.string.done)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	
	/**
	 * The lone read-only label uses id -1, a value that none of the constants here use.
	 */
	public static Menu settingEventDisable(Resources res, Menu menu) {
		menu.clear();
		menu.add(0, -1, 1, res.getString(R.string.read_only)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return menu;
	}
	
	/**
	 * Share, edit and delete are icon items in group 0 with fixed English titles. Move, copy and
	 * print use group 262144 and localized titles shown next to their icons. Order 4 is unused,
	 * and the second set sorts after the first.
	 */
	public static Menu settingEvent(Resources res, Menu menu) {
		menu.clear();
		menu.add(0, ID_EVENT_SHARE, 1, "SHARE").setIcon(R.drawable.btn_actionbar_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM); 	
		menu.add(0, ID_EVENT_EDIT, 2, "EDIT").setIcon(R.drawable.btn_actionbar_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, ID_EVENT_DELETE, 3, "DELETE").setIcon(R.drawable.btn_actionbar_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		menu.add(262144, ID_EVENT_MOVE, 5, res.getString(R.string.move_to)).setIcon(R.drawable.btn_actionbar_move).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(262144, ID_EVENT_COPY, 6, res.getString(R.string.copy_to)).setIcon(R.drawable.btn_actionbar_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(262144, ID_EVENT_PRINT, 7, res.getString(R.string.print)).setIcon(R.drawable.btn_actionbar_print).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		return menu;
	}
	
	
	/**
	 * isEdit is unboxed, so passing null throws NullPointerException. Items are displayed by their
	 * order values, not by the order they are added. When isEdit is true the display is share,
	 * edit, delete, move; when false, cancel comes before save.
	 */
	public static Menu settingNote(Menu menu, Boolean isEdit) {
		menu.clear();
		
		if(isEdit){
			menu.add(0, ID_NOTE_MOVE, 4, "MOVE").setIcon(R.drawable.btn_actionbar_move).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(0, ID_NOTE_SHARE, 1, "SHARE").setIcon(R.drawable.btn_actionbar_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(0, ID_NOTE_EDIT, 2, "EDIT").setIcon(R.drawable.btn_actionbar_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(0, ID_NOTE_DELETE, 3, "DELETE").setIcon(R.drawable.btn_actionbar_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		else {	
			menu.add(0, ID_NOTE_SAVE, 2, "SAVE").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(0, ID_NOTE_CANCEL, 1, "CANCEL").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		
		return menu;
	}
	
	
	/**
	 * The empty titles make these icon-only items even though the with-text flag is set.
	 */
	public static void settingTask(Menu menu) {
		menu.clear();
		menu.add(0, ID_TASK_SHARED, 1, "").setIcon(R.drawable.btn_actionbar_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, ID_TASK_EDIT, 2, "").setIcon(R.drawable.btn_actionbar_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, ID_TASK_COMPLETE, 3, "").setIcon(R.drawable.btn_actionbar_check).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, ID_TASK_DELETE, 4, "").setIcon(R.drawable.btn_actionbar_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	
	/**
	 * Order values 1 and 2 put Cancel before Done.
	 */
	public static void settingCancelDone(Resources res, Menu menu) {
		menu.clear();
		
		menu.add(0, ID_CANCEL, 1, res.getString(R.string.cancel)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, ID_DONE, 2, res.getString(R.string.done)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	
	/**
	 * Leaves the menu empty, so the screen shows no action items.
	 */
	public static void settingPlus(Menu menu) {
		menu.clear();
	}
	
	public static void settingDone(Resources res, Menu menu) {
		menu.clear();
		menu.add(0, ID_DONE, 2, res.getString(R.string.done)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	
	/**
	 * Refresh reuses ID_DONE and Send reuses ID_CANCEL. A handler receiving these ids cannot tell
	 * this menu from settingCancelDone's by id alone.
	 */
	public static void settingRefresh(Resources res, Menu menu) {
		menu.clear();
		menu.add(0, ID_DONE, 2, res.getString(R.string.refresh)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, ID_CANCEL, 3, "Send").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	
}
