/*
 * Exposes an NH_Database as a key-value ContentProvider in which the last path segment of a URI
 * names the key. onCreate builds the Noodle store in the app's files directory, registering
 * NH_Columns with ID get and set operators, and every other operation goes through the db built
 * there. insert and update upsert a key/value pair read from ContentValues, and delete removes a
 * row by key. query returns an NH_Cursor over the single row ID that the key maps to.
 */
package com.brarilio.thearcana.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.noodle.Description;
import com.noodle.Noodle;

import java.io.File;

/** A key-value provider -- it expects that the last path segment of the URI
 * passed in is the key to find the value for.
 *
 */
public class NH_Provider extends ContentProvider {
    public static final String AUTHORITY = "com.brarilio.thearcana.provider";
    private static final String APPNAME = "thearcana";
    /**
     * Base URI for results; insert appends the key to it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    private static final String TAG = "ArcnanaProvider";

    private Noodle noodle;
    NH_Database db;
    boolean DBG = false;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String key = uri.getLastPathSegment();
        boolean result = db.removeRow(key);
        if (DBG) {
            Log.d(TAG, "delete() - The delete result: " + result);
        }
        // Reports one row deleted on success and zero when the key had no row.
        return result? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "value";
    }

    /**
     * Ignores the URI. Both 'key' and 'value' must be present and non-null, or null is returned
     * and nothing is stored. Because addRow upserts, inserting an existing key replaces its value.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (DBG) {
            Log.d(TAG, "insert() - Entered");
        }

        boolean hasKey = values.containsKey("key");
        boolean hasValue = values.containsKey("value");
        String key = null, value = null;
        if (hasKey) key = values.getAsString("key");
        if (hasValue) value = values.getAsString("value");

        if (value == null || key == null) {
            if (DBG) {
                Log.d(TAG, "insert() - Key and-or the value wss null");
            }
            return null;
        }

        Log.d(TAG, "insert() - key:" + key + " value:" + value);
        db.addRow(key, value);
        return Uri.withAppendedPath(CONTENT_URI, key);
    }

    /**
     * Opens or creates arcana.noodle under the app's files directory. The two operators let Noodle
     * read and assign NH_Columns._id, which is the row ID that NH_Database hands out and looks
     * rows up by.
     */
    @Override
    public boolean onCreate() {
        if (DBG) {
            Log.d(TAG, "onCreate() - Creating ArcnanaProvider");
        }

        Context context = getContext();
        String basePath = context.getFilesDir().getAbsolutePath();
        String fullPath = basePath + File.separator + "arcana.noodle";

        Description.DescriptionBuilder builder =
                Description.of(NH_Columns.class);

        builder.withGetIdOperator(new Description.GetIdOperator<NH_Columns>() {
            @Override
            public long getId(NH_Columns nh_columns) {
                return nh_columns._id;
            }
        });
        builder.withSetIdOperator(new Description.SetIdOperator<NH_Columns>() {
            @Override
            public NH_Columns setId(NH_Columns nh_columns, long id) {
                nh_columns._id = id;
                return nh_columns;
            }
        });

        Description description = builder.build();

        noodle = Noodle.with(context).addType(description).filePath(fullPath).build();
        db = new NH_Database(noodle, "ArcnanaProvider.NH_Database");

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        if (DBG) {
            Log.d(TAG, "query() - In query :" + uri);
        }
        final String key = uri.getLastPathSegment();
        if (key == null || key == "") {
            return null;
        }
        int rowId = db.mapKeyToRowID(key);
        if (DBG) {
            Log.d(TAG, "query() - KEY:" + key + " mapped to ROWID:" + rowId);
        }

        // A key with no row still yields a cursor, over the single ID -1.
        Integer[] rows = new Integer[]
        { rowId };
        return new NH_Cursor(db, rows, "NH_Provider::Cursor");
    }

    /**
     * Delegates to insert and ignores the URI and selection, so the key comes only from values.
     * Returns 1 when insert stored the pair and 0 when the key or value was missing.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        if (insert(uri, values) != null) {
            return 1;
        }
        if (DBG) {
            Log.d(TAG, "update() - Value not found to update");
        }
        return 0;
    }
}
