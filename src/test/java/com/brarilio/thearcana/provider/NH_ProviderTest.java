/*
 * Tests NH_Provider end to end through the app's ContentResolver: insert, query, update and delete
 * by key, reuse of freed row IDs, persistence across a new provider instance, and the database's
 * logged self-check. Rows are read back through a key URI, and each read must yield exactly one
 * row. Every test expects its first insert to get _id 1, so each assumes it starts with an empty
 * store.
 */
package com.brarilio.thearcana.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Each job runs through the app's ContentResolver, which reaches NH_Provider through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class NH_ProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * A null argument leaves the column out entirely rather than storing null, so the provider
     * sees a missing key or value.
     */
    private static ContentValues pair(String key, String value) {
        ContentValues values = new ContentValues();
        if (key != null) values.put("key", key);
        if (value != null) values.put("value", value);
        return values;
    }

    /**
     * The key travels as the last path segment of the provider's content URI.
     */
    private static Uri keyUri(String key) {
        return Uri.withAppendedPath(NH_Provider.CONTENT_URI, key);
    }

    /** The cursor's one row as {_id, key, value}. */
    private static Object[] row(Cursor cursor) {
        // A missing key also yields one row, with _id -1 and null key and value, so even misses
        // pass this check.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Looks columns up by name, so the test does not depend on column order.
        Object[] row = { cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("key")), cursor.getString(cursor.getColumnIndex("value")) };
        // Closed here, so callers get plain values and never hold an open cursor.
        cursor.close();
        return row;
    }

    private Object[] read(String key) {
        return row(resolver.query(keyUri(key), null, null, null, null));
    }

    @Test
    public void insertStoresThePairOnlyWithKeyAndValue() {
        // A successful insert returns the key URI, and the first row gets _id 1.
        assertEquals(keyUri("Tiger"), resolver.insert(NH_Provider.CONTENT_URI, pair("Tiger", "stripes")));
        assertArrayEquals(new Object[] { 1L, "Tiger", "stripes" }, read("Tiger"));

        // Both inserts lack a field, return null and store nothing, so "Lion" then reads as a
        // miss.
        assertNull(resolver.insert(NH_Provider.CONTENT_URI, pair("Lion", null)));
        assertNull(resolver.insert(NH_Provider.CONTENT_URI, pair(null, "mane")));
        assertArrayEquals(new Object[] { -1L, null, null }, read("Lion"));
    }

    @Test
    public void queryMatchesKeysIgnoringCase() {
        resolver.insert(NH_Provider.CONTENT_URI, pair("Tiger", "stripes"));
        // The lookup ignores case, but the returned key keeps the case it was stored with.
        assertArrayEquals(new Object[] { 1L, "Tiger", "stripes" }, read("tIGER"));
        assertArrayEquals(new Object[] { -1L, null, null }, read("Zebra"));
        // A query without a key segment returns no cursor at all.
        assertNull(resolver.query(NH_Provider.CONTENT_URI, null, null, null, null));
        assertEquals("value", resolver.getType(keyUri("Tiger")));
    }

    @Test
    public void updateAddsOrChangesAndNeedsKeyAndValue() {
        // Update adds the pair when the key is absent and counts it as one row.
        assertEquals(1, resolver.update(NH_Provider.CONTENT_URI, pair("Tiger", "stripes"), null, null));
        // A second update for the same key changes the value and keeps _id 1.
        assertEquals(1, resolver.update(NH_Provider.CONTENT_URI, pair("Tiger", "claws"), null, null));
        assertArrayEquals(new Object[] { 1L, "Tiger", "claws" }, read("Tiger"));
        // Without a value the update changes nothing and returns 0.
        assertEquals(0, resolver.update(NH_Provider.CONTENT_URI, pair("Tiger", null), null, null));
        assertArrayEquals(new Object[] { 1L, "Tiger", "claws" }, read("Tiger"));
    }

    @Test
    public void deleteRemovesTheRowAndRecyclesItsId() {
        resolver.insert(NH_Provider.CONTENT_URI, pair("Tiger", "stripes"));
        resolver.insert(NH_Provider.CONTENT_URI, pair("Lion", "mane"));
        // The first delete removes one row; repeating it finds nothing and returns 0.
        assertEquals(1, resolver.delete(keyUri("Tiger"), null, null));
        assertEquals(0, resolver.delete(keyUri("Tiger"), null, null));
        assertArrayEquals(new Object[] { -1L, null, null }, read("Tiger"));

        // Zebra gets Tiger's freed _id 1 rather than the next new ID, 3, so freed IDs are used
        // first.
        resolver.insert(NH_Provider.CONTENT_URI, pair("Zebra", "zoo"));
        assertArrayEquals(new Object[] { 1L, "Zebra", "zoo" }, read("Zebra"));
    }

    @Test
    public void valuesCounterAndFreedIdsSurviveANewProvider() {
        resolver.insert(NH_Provider.CONTENT_URI, pair("Tiger", "stripes"));
        resolver.insert(NH_Provider.CONTENT_URI, pair("Lion", "mane"));
        resolver.insert(NH_Provider.CONTENT_URI, pair("Bear", "fur"));
        resolver.delete(keyUri("Lion"), null, null);

        // A second provider instance must read the IDs, the counter and the freed list back from
        // storage.
        NH_Provider restarted = Robolectric.buildContentProvider(NH_Provider.class).create().get();
        assertArrayEquals(new Object[] { 1L, "Tiger", "stripes" },
                row(restarted.query(keyUri("Tiger"), null, null, null, null)));
        // Zebra takes Lion's freed _id 2, and Wolf then gets 4 because the counter resumed after
        // Bear's 3.
        restarted.insert(NH_Provider.CONTENT_URI, pair("Zebra", "zoo"));
        restarted.insert(NH_Provider.CONTENT_URI, pair("Wolf", "howl"));
        assertArrayEquals(new Object[] { 2L, "Zebra", "zoo" },
                row(restarted.query(keyUri("Zebra"), null, null, null, null)));
        assertArrayEquals(new Object[] { 4L, "Wolf", "howl" },
                row(restarted.query(keyUri("Wolf"), null, null, null, null)));
    }

    @Test
    public void selfCheckLogsTheValuesItExpects() {
        // Reaches the live provider instance registered under AUTHORITY so that the test can call
        // its database directly.
        NH_Provider provider = (NH_Provider) resolver
                .acquireContentProviderClient(NH_Provider.AUTHORITY).getLocalContentProvider();
        provider.db.Test();

        List<String> logged = new ArrayList<>();
        // Only messages under the database's tag are compared, so log output from other tags
        // cannot interfere.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ArcnanaProvider.NH_Database")) {
            logged.add(item.msg);
        }
        // Each line joins the expected text with the value that was actually logged, so a wrong
        // value inside Test() appears as a differing string.
        String[] expected = {
                "Next index should be 1 - nextIndex:1",
                "Next index should be 4 - nextIndex:4",
                "Next index should be 1 - nextIndex:1",
                "Num backfills should be 0 - numBackfills:0",
                "Next backfills should be -1 - nextBackfill:-1",
                "Num backfills should be 1 - numBackfills:1",
                "Next backfills should be 99 - backfillres:99",
                "Num backfills should be 0 - numBackfills:0",
                "Unique rowID should be 1 - unique:1",
                "Unique rowID should be 188 - unique:188",
                "Next backfills should be -1 - backfillres:-1",
                "Num backfills should be 0 - numBackfills:0",
                "Next index should be 2 - nextIndex:2",
                "Unique rowID should be 2 - unique:2",
                "Next index should be 3 - nextIndex:3",
                "Row count should be zero - rowCount:0",
                "set key result - should be false - result:false",
                "Column 0 name should be '_id':_id",
                "Column 1 name should be 'key':key",
                "Column 2 name should be 'value':value",
                "Column 3 name should be null:null",
                "Column Name '_id' name should be '0':0",
                "Column Name 'key' name should be '1':1",
                "Column Name 'value' name should be '2':2",
                "Column Name 'BuTtEr' name should be -1:-1",
                "Row count should be 1 - rowCount:1",
                "Row count should be 1 - rowCount:1",
                "Row count should be 8 - rowCount:8",
                "Key value should be 'Tiger4IsDEad'Tiger4IsDEad",
                "Value value should be 'DED'DED",
                "Key value should be 'Tiger7'Tiger7",
                "Value value should be 'ZE7'ZE7",
                "Row count should be 7 - rowCount:7",
                "Num backfills should be 1 - numBackfills:1",
                "Next backfills should be 5 - nextBackfill:5",
                "Key value should be nullnull",
                "RowID should be 5 - rowID:5",
                "Row count should be 8 - rowCount:8",
                "Row count should be 7 - rowCount:7",
                "Row count should be 7 - rowCount:7",
                "Key value at column(1) row(0)[alpha1] is alpha1",
                "Key value at column(2) row(0)[a] is:a",
                "Key value at column(0) row(1)XX is:15 should be:15",
        };
        // The list must match exactly in count and order, so a missing, extra or reordered log
        // line also fails.
        assertEquals(List.of(expected), logged);
    }
}
