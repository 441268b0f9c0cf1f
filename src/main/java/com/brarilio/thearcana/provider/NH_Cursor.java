/*
 * Exposes a fixed list of row IDs as an Android cursor with three columns. AbstractCursor tracks
 * the position, and each getter passes the column, that position and the whole rows array to
 * NH_Database, so the cursor itself holds no row data.
 */
package com.brarilio.thearcana.provider;

import android.database.AbstractCursor;
import android.database.Cursor;
import android.util.Log;

/**
 * A cursor over the rows whose IDs are in rows, in that order. Its values are read from the
 * NH_Database at the cursor's position.
 */
public class NH_Cursor extends AbstractCursor {
    /**
     * Built from NH_Columns, so both classes give the same names in the same order.
     */
    private static final String[] COLUMN_NAMES = {
            NH_Columns.getColumnName(0), NH_Columns.getColumnName(1), NH_Columns.getColumnName(2) };

    private boolean DBG = false;

    private NH_Database db;
    private Integer[] rows;
    private String tag;

    public NH_Cursor(NH_Database db, Integer[] rows, String tag) {
        this.db = db;
        this.rows = rows;
        this.tag = tag;
        if (DBG) {
            Log.d(tag, "NH_Cursor() - Created with " + rows.length + " rows");
        }
    }

    @Override
    public int getCount() {
        return rows.length;
    }

    @Override
    public String[] getColumnNames() {
        return COLUMN_NAMES;
    }

    @Override
    public String getString(int column) {
        return db.getString(column, getPosition(), rows);
    }

    @Override
    public short getShort(int column) {
        // Narrowed from the int value, so values outside the short range wrap.
        return (short)getInt(column);
    }

    @Override
    public int getInt(int column) {
        return db.getInt(column, getPosition(), rows);
    }

    @Override
    public long getLong(int column) {
        // Widened from getInt, as are the float and double getters below.
        return getInt(column);
    }

    @Override
    public float getFloat(int column) {
        return getInt(column);
    }

    @Override
    public double getDouble(int column) {
        return getInt(column);
    }

    @Override
    public int getType(int column) {
        return db.getType(column);
    }

    @Override
    public boolean isNull(int column) {
        // Only a column typed as a string whose value reads as null counts as null; columns of any
        // other type never do.
        return getType(column) == Cursor.FIELD_TYPE_STRING && getString(column) == null;
    }
}
