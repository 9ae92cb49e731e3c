/*
 * Holds the table name, column names and SQLite create statement for notes, with the key column
 * inherited as _ID from BaseColumns.
 */
package com.ralvotra.awesomecalendar.Note;

import android.provider.BaseColumns;

public final class NoteDataBase {
    
    public static final class CreateDB implements BaseColumns {
        public static final String _TABLENAME = "note";
        public static final String NAME = "name";
        public static final String CONTENT = "content";
        /**
         * Quoted because order is an SQL keyword, so the quotes become part of every column
         * reference.
         */
        public static final String ORDER = "\"order\"";
        public static final String _CREATE =
            "create table "
            + _TABLENAME + "("
            + _ID + " integer primary key autoincrement, "
            + NAME + " integer , "
            + CONTENT + " text not null, "
            + ORDER + " integer "
            + ");";
    }
}
