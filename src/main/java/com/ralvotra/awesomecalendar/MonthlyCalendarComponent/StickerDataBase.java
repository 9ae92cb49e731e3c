/*
 * Holds the column names and the CREATE TABLE statement for the sticker table, which stores float
 * x/y positions, a resource text and an integer year-month per row under an autoincrement _id.
 */
package com.ralvotra.awesomecalendar.MonthlyCalendarComponent;

import android.provider.BaseColumns;

public class StickerDataBase {
	public static final String POS_X = "posx";
	public static final String POS_Y = "posy";
	public static final String RES = "resource";
	public static final String YEARMONTH = "yearmonth";

	/**
	 * Projection with _id, the positions and the resource; yearmonth is not included, so queries
	 * using it do not return that column.
	 */
	public static final String[] ALL_COLUMNS = { BaseColumns._ID, POS_X, POS_Y, RES };

	public static final class CreateDB implements BaseColumns {
		public static final String _TABLENAME = "sticker";
		public static final String _CREATE = "create table " + _TABLENAME + "("
				+ _ID + " integer primary key autoincrement, " + POS_X
				+ " float not null, " + POS_Y + " float not null, " + RES
				+ " text not null, " + YEARMONTH + " integer not null );";
	}
}
