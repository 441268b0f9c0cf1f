package com.brarilio.thearcana.provider;

import android.database.Cursor;

/**
 * One key/value row, as stored in the Noodle collection. The columns are "_id" (0), "key" (1) and
 * "value" (2).
 */
public class NH_Columns {
    private static final String[] COLUMN_NAMES = { "_id", "key", "value" };

    public long _id;
    public String key;
    public String value;

    public NH_Columns(long id, String key, String value) {
        _id = id;
        this.key = key;
        this.value = value;
    }

    /** Null for an index that is not a column. */
    public static String getColumnName(int idx) {
        if (idx < 0 || idx >= COLUMN_NAMES.length) {
            return null;
        }
        return COLUMN_NAMES[idx];
    }

    /** -1 for a name that is not a column. */
    public static int getColumnIndex(String name) {
        for (int i = 0; i < COLUMN_NAMES.length; i++) {
            if (COLUMN_NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public static int getType(int column) {
        if (column == 0) {
            return Cursor.FIELD_TYPE_INTEGER;
        }
        if (column == 1 || column == 2) {
            return Cursor.FIELD_TYPE_STRING;
        }
        return Cursor.FIELD_TYPE_NULL;
    }
}
