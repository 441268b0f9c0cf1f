/*
 * Stores key/value rows in a Noodle collection of NH_Columns and hands out integer row IDs for
 * them. New IDs come first from a last-in-first-out stack of IDs freed by removeRow, which is
 * persisted as JSON. Only when that stack is empty do they come from a persisted counter that
 * starts at 1. addRow upserts by a case-insensitive key lookup, so repeated adds of one key reuse
 * its row. getString and getInt read cells the way a cursor does, taking a column number (0 ID, 1
 * key, 2 value) and a position in a caller-supplied array of row IDs.
 */
package com.brarilio.thearcana.provider;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.noodle.Call;
import com.noodle.Noodle;
import com.noodle.collection.Collection;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NH_Database {
    /**
     * Gates the debug logging only; the Log calls in Test and the one in NH_Provider.insert run
     * regardless.
     */
    private boolean DBG = false;

    private Noodle noodle;
    private Collection<NH_Columns> collection;
    private String tag;
    private Gson gson = new Gson();
    /**
     * In-memory copy of the freed-ID stack; every change is followed by saveBackfill, so the
     * stored JSON keeps matching it. IDs are held as Long to match the type token used to read
     * them back.
     */
    private ArrayList<Long> backfill = new ArrayList<>();
    /**
     * Store keys for the persisted freed-ID stack and the next-ID counter, kept in Noodle's
     * key-value space beside the row collection.
     */
    private static final String _KeyBackfill = "__arrbackfill";
    private static final String _KeyNextIndex = "__nextID";
    /**
     * Gson needs this TypeToken to rebuild an ArrayList<Long> from JSON, because the generic
     * element type is erased at runtime.
     */
    private Type tokenLongType = new TypeToken<ArrayList<Long>>(){}.getType();

    /**
     * Loads the persisted freed-ID stack before any row call, so IDs freed in an earlier run are
     * reused. NH_Provider registers the NH_Columns type with the Noodle instance before building
     * this object.
     */
    public NH_Database(Noodle noodle, final String tag) {
        this.noodle = noodle;
        this.tag = tag;
        collection = noodle.collectionOf(NH_Columns.class);
        loadBackfill();
        if (DBG) {
            Log.d(tag, "NH_Database() - Created");
        }
    }

    /**
     * Self-check that walks the ID allocator, the freed-ID stack, the column mapping and the row
     * operations, logging each actual value beside the expected one. It writes to the same
     * persistent store, resetting the next-ID counter and adding and removing rows, so the
     * expected values hold only against an empty store.
     */
    public void Test() {
        int nextIndex = getNextIndex(false);
        Log.d(tag, "Next index should be 1 - nextIndex:" + nextIndex);
        setNextIndex(4);
        nextIndex = getNextIndex(false);
        Log.d(tag, "Next index should be 4 - nextIndex:" + nextIndex);
        setNextIndex(1);
        nextIndex = getNextIndex(false);
        Log.d(tag, "Next index should be 1 - nextIndex:" + nextIndex);
        int numBackfill = getNumBackfill();
        Log.d(tag, "Num backfills should be 0 - numBackfills:" + numBackfill);
        int backfillres = popBackfill();
        Log.d(tag, "Next backfills should be -1 - nextBackfill:" + backfillres);

        pushBackfill(99);
        numBackfill = getNumBackfill();
        Log.d(tag, "Num backfills should be 1 - numBackfills:" + numBackfill);
        backfillres = popBackfill();
        numBackfill = getNumBackfill();
        Log.d(tag, "Next backfills should be 99 - backfillres:" + backfillres);
        Log.d(tag, "Num backfills should be 0 - numBackfills:" + numBackfill);

        // The stack is already empty here, so this pop gets -1 and the next ID comes from the
        // counter.
        backfillres = popBackfill();
        int unique = getUniqueRowIndexAndConsume();
        Log.d(tag, "Unique rowID should be 1 - unique:" + unique);

        pushBackfill(188);
        unique = getUniqueRowIndexAndConsume();
        Log.d(tag, "Unique rowID should be 188 - unique:" + unique);
        backfillres = popBackfill();
        Log.d(tag, "Next backfills should be -1 - backfillres:" + backfillres);
        numBackfill = getNumBackfill();
        Log.d(tag, "Num backfills should be 0 - numBackfills:" + numBackfill);
        nextIndex = getNextIndex(false);
        Log.d(tag, "Next index should be 2 - nextIndex:" + nextIndex);
        unique = getUniqueRowIndexAndConsume();
        Log.d(tag, "Unique rowID should be 2 - unique:" + unique);
        nextIndex = getNextIndex(false);
        Log.d(tag, "Next index should be 3 - nextIndex:" + nextIndex);

        // Test some column name things here
        int rowCount = getRowCount();
        Log.d(tag, "Row count should be zero - rowCount:" + rowCount);
        boolean result = setKey("BUTTER", 3);
        Log.d(tag, "set key result - should be false - result:" + result);
        String str1 = getColumnName(0);
        String str2 = getColumnName(1);
        String str3 = getColumnName(2);
        String str4 = getColumnName(-1);
        Log.d(tag, "Column 0 name should be '_id':" + str1);
        Log.d(tag, "Column 1 name should be 'key':" + str2);
        Log.d(tag, "Column 2 name should be 'value':" + str3);
        Log.d(tag, "Column 3 name should be null:" + str4);

        int idx1 = getColumnIndex("_id");
        int idx2 = getColumnIndex("key");
        int idx3 = getColumnIndex("value");
        int idx4 = getColumnIndex("BuTtEr");
        Log.d(tag, "Column Name '_id' name should be '0':" + idx1);
        Log.d(tag, "Column Name 'key' name should be '1':" + idx2);
        Log.d(tag, "Column Name 'value' name should be '2':" + idx3);
        Log.d(tag, "Column Name 'BuTtEr' name should be -1:" + idx4);

        // Resets the counter so the rows below get IDs 1 to 8. Tiger takes 1, and its two repeats
        // update that same row. Tiger1 to Tiger7 take 2 to 8, which makes nRowID4 equal 5.
        setNextIndex(1);
        addRow("Tiger", "REs");
        rowCount = getRowCount();
        Log.d(tag, "Row count should be 1 - rowCount:" + rowCount);

        addRow("Tiger", "ZE9");
        addRow("Tiger", "123");
        rowCount = getRowCount();
        Log.d(tag, "Row count should be 1 - rowCount:" + rowCount);

        addRow("Tiger1", "ZE1");
        addRow("Tiger2", "ZE2");
        addRow("Tiger3", "ZE3");
        int nRowID4 = addRow("Tiger4", "ZE4");
        addRow("Tiger5", "ZE5");
        addRow("Tiger6", "ZE6");
        int nRowID7 = addRow("Tiger7", "ZE7");
        rowCount = getRowCount();
        Log.d(tag, "Row count should be 8 - rowCount:" + rowCount);

        setKey("Tiger4IsDEad", nRowID4);
        str1 = getKeyValue(nRowID4);
        Log.d(tag, "Key value should be 'Tiger4IsDEad'" + str1);
        setValue("DED", nRowID4);
        str1 = getValueValue(nRowID4);
        Log.d(tag, "Value value should be 'DED'" + str1);
        str1 = getKeyValue(nRowID7);
        str2 = getValueValue(nRowID7);
        Log.d(tag, "Key value should be 'Tiger7'" + str1);
        Log.d(tag, "Value value should be 'ZE7'" + str2);
        removeRow(nRowID4);
        rowCount = getRowCount();
        Log.d(tag, "Row count should be 7 - rowCount:" + rowCount);
        numBackfill = getNumBackfill();
        Log.d(tag, "Num backfills should be 1 - numBackfills:" + numBackfill);
        // Reads the list directly to peek at the freed ID without popping it.
        backfillres = backfill.get(0).intValue();
        Log.d(tag, "Next backfills should be 5 - nextBackfill:" + backfillres);
        str1 = getKeyValue(nRowID4);
        Log.d(tag, "Key value should be null" + str1);

        // The freed ID 5 is popped from the stack, so Zebra reuses it instead of taking 9 from the
        // counter.
        int rowID = addRow("Zebra", "Zoo");
        Log.d(tag, "RowID should be 5 - rowID:" + rowID);
        rowCount = getRowCount();
        Log.d(tag, "Row count should be 8 - rowCount:" + rowCount);

        removeRow(nRowID7);
        rowCount = getRowCount();
        Log.d(tag, "Row count should be 7 - rowCount:" + rowCount);

        int nRowID = addRow("lion0", "0");
        int nRowID1 = addRow("lion1", "1");
        int nRowID2 = addRow("lion2", "2");
        int nRowID3 = addRow("lion3", "3");
        int nRowID4a = addRow("lion4", "4");
        int nRowID5 = addRow("lion5", "5");
        int nRowID6 = addRow("lion6", "6");
        int nRowID7a = addRow("lion7", "7");
        int nRowID8 = addRow("lion8", "8");

        removeRow(nRowID);
        removeRow(nRowID1);
        removeRow(nRowID2);
        removeRow(nRowID3);
        removeRow(nRowID4a);
        removeRow(nRowID5);
        removeRow(nRowID6);
        removeRow(nRowID7a);
        removeRow(nRowID8);
        rowCount = getRowCount();
        Log.d(tag, "Row count should be 7 - rowCount:" + rowCount);

        int nRowIDalpha1 = addRow("alpha1", "a");
        int nRowIDalpha2 = addRow("alpha2", "b");
        int nRowIDalpha3 = addRow("alpha3", "c");

        // Plays the role of a cursor's row list: positions 0, 1 and 2 map to the three row IDs
        // just added.
        Integer[] arrTest = new Integer[]
                { nRowIDalpha1, nRowIDalpha2, nRowIDalpha3 };

        str1 = getString(1, 0, arrTest);
        str2 = getString(2, 0, arrTest);
        Log.d(tag, "Key value at column(1) row(0)[alpha1] is " + str1);
        Log.d(tag, "Key value at column(2) row(0)[a] is:" + str2);

        int val = getInt(0, 1, arrTest);
        Log.d(tag, "Key value at column(0) row(1)XX is:" + val
                                + " should be:" + nRowIDalpha2);
    }

    /**
     * Rewrites the whole stack as JSON under _KeyBackfill, resolving the Call from put with
     * value() before returning.
     */
    private void saveBackfill()
    {
        String json = gson.toJson(backfill);
        noodle.put(_KeyBackfill, json).value();
    }

    /**
     * Replaces the empty default list only when a stored JSON string exists; on a first run
     * nothing is stored and the stack stays empty.
     */
    private void loadBackfill()
    {
        Call<String> result = noodle.get(_KeyBackfill, String.class);
        if (result != null)
        {
            String json = result.value();
            if (json != null)
            {
                backfill = gson.fromJson(json, tokenLongType);
            }
        }
    }

    /**
     * Prefers a freed ID over a new one. Example: with the stack holding [5], it returns 5 and
     * empties the stack. With the stack empty and the counter at 9, it returns 9 and stores 10.
     */
    private int getUniqueRowIndexAndConsume() {
        if (getNumBackfill() > 0) {
            return popBackfill();
        }
        else {
            return getNextIndex(true);
        }
    }

    /**
     * Reads the counter without changing it when bAdv is false; when bAdv is true it also stores
     * the value plus one. A missing counter counts as 1, so the first advancing call returns 1 and
     * stores 2.
     */
    private int getNextIndex(boolean bAdv) {
        Call<Integer> call = noodle.get(_KeyNextIndex, Integer.class);
        if (call == null || call.value() == null) {
            if (bAdv) setNextIndex(2);
            return 1;
        }
        int nextIndex = call.value();
        if (bAdv) {
            setNextIndex(nextIndex + 1);
        }
        return nextIndex;
    }

    private void setNextIndex(int nextIndex) {
        noodle.put(_KeyNextIndex, nextIndex).value();
    }

    /**
     * Takes the last ID pushed and persists the shorter stack. It returns -1 when the stack is
     * empty; getUniqueRowIndexAndConsume avoids that case by checking the size first.
     */
    private int popBackfill() {
        int top = getNumBackfill();
        if (top <= 0) {
            return -1;
        }
        top--;
        long id = backfill.get(top);
        backfill.remove(top);
        saveBackfill();
        return (int)id;
    }

    /**
     * Same persistence step as popBackfill, so the stored list does not lag the in-memory one.
     */
    private void pushBackfill(int id) {
        backfill.add((long)id);
        saveBackfill();
    }

    private int getNumBackfill() {
        return backfill.size();
    }

    private int getRowCount()
    {
        return collection.count();
    }

    public String getValueValue(int rowId) {
        // An unknown ID gives null here.
        NH_Columns row = collection.get(rowId);
        if (row == null) {
            return null;
        }
        return row.value;
    }

    /**
     * Changes the field and then stores the whole row again with put. Returns false and stores
     * nothing when the ID has no row.
     */
    private boolean setValue(String value, int rowId) {
        NH_Columns row = collection.get(rowId);
        if (row == null) {
            return false;
        }
        row.value = value;
        collection.put(row);
        return true;
    }

    public String getKeyValue(int rowId) {
        NH_Columns row = collection.get(rowId);
        if (row == null) {
            return null;
        }
        return row.key;
    }

    /**
     * Same read-modify-put pattern as setValue. The new key is not checked against existing keys;
     * mapKeyToRowID returns the first matching row it gets back.
     */
    private boolean setKey(String key, int rowId) {
        NH_Columns row = collection.get(rowId);
        if (row == null) {
            return false;
        }
        row.key = key;
        collection.put(row);
        return true;
    }

    /**
     * Returns -1 for an unknown ID, and getInt passes that through.
     */
    public long getIDValue(int rowId) {
        NH_Columns row = collection.get(rowId);
        if (row == null) {
            return -1;
        }
        return row._id;
    }

    /**
     * Scans the whole collection with a predicate that compares keys case-insensitively, so
     * 'tiger' and 'Tiger' find the same row. Returns the _id of the first row in the filtered
     * list, or -1 when none matches.
     */
    public int mapKeyToRowID(final String key) {
        List<NH_Columns> list = collection.filter(new Collection.Predicate<NH_Columns>() {
            @Override
            public boolean test(NH_Columns nh_columns) {
                if (DBG) {
                    Log.d(tag,"mapKeyToRowID() - Query Key:" + key
                            + " Testing against key:" + nh_columns.key);
                }

                return nh_columns.key.equalsIgnoreCase(key);
            }
        });

        // If this actually has something then we can return the index of
        // the actual row
        if (list.size() > 0) {
            NH_Columns hit = list.get(0);
            return (int)hit._id;
        }
        return -1;
    }

    /**
     * Upserts. A row with a case-insensitively equal key is overwritten, its key included, so the
     * stored spelling becomes the new one. Otherwise a new row gets an ID from the freed stack or
     * the counter. Returns the row's ID either way.
     */
    public int addRow(String key, String value)
    {
        int addId = -1;

        int mappedRowID = mapKeyToRowID(key);
        if (DBG) {
            Log.d(tag, "addRow() - key:" + key + " value:" + value
                    + " mappedRowID:" + mappedRowID);
        }

        // When no key matched, mappedRowID is -1; a null result here leads to building a fresh
        // row.
        NH_Columns entry = collection.get(mappedRowID);
        if (entry == null) {
            // Uh oh, this row could not be found so add it
            addId = getUniqueRowIndexAndConsume();
            entry = new NH_Columns(addId, key, value);

            if (DBG) {
                Log.d(tag, "addRow() - Row was not found. Adding new row with RowID:" + addId);
            }
        }
        else {
            addId = (int)entry._id;
            entry.value = value;
            entry.key = key;

            if (DBG) {
                Log.d(tag, "addRow() - Row was found and updated");
            }
        }

        // put stores either the new row or the changed one; the ID is already set on the entry in
        // both cases.
        collection.put(entry);
        return addId;
    }

    /**
     * Deleting pushes the ID onto the freed stack and persists it, so the next addRow of a new key
     * reuses this ID. Returns false without touching the stack when the ID has no row.
     */
    public boolean removeRow(int rowId) {
        NH_Columns entry = collection.get(rowId);
        if (entry != null) {
            collection.delete(rowId);
            backfill.add((long)rowId);
            saveBackfill();
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * An unknown key maps to -1 and reaches removeRow(int) with that value.
     */
    public boolean removeRow(String key) {
        int rowId = mapKeyToRowID(key);
        return removeRow(rowId);
    }

    public String getColumnName(int idx) {
        if (DBG) {
            Log.d(tag, "getColumnName() - columnIndex:" + idx);
        }
        return NH_Columns.getColumnName(idx);
    }

    public int getColumnIndex(String name) {
        if (DBG) {
            Log.d(tag, "getColumnIndex() - columnName:" + name);
        }
        return NH_Columns.getColumnIndex(name);
    }

    public int getType(int column) {
        if (DBG) {
            Log.d(tag, "getType() - column:" + column);
        }
        return NH_Columns.getType(column);
    }

    /**
     * Treats row as a position in arrRows, then reads column 1 as the key and column 2 as the
     * value. A position past the end, or any other column including 0, gives null. Example: with
     * arrRows {7, 3}, getString(2, 1, arrRows) returns the value of row ID 3.
     */
    public String getString(int column, int row, Integer[] arrRows) {
        if (row >= arrRows.length) {
            return null;
        }
        int rowID = arrRows[row];

        if (column == 1) {
            return getKeyValue(rowID);
        } else if (column == 2) {
            return getValueValue(rowID);
        }
        return null;
    }

    /**
     * Only column 0, the row ID, is read as a number here. Other columns or a position past the
     * end give -1, as does a missing row through getIDValue.
     */
    public int getInt(int column, int row, Integer[] arrRows) {
        if (row >= arrRows.length) {
            return -1;
        }
        int rowID = arrRows[row];
        if (column == 0) {
            return (int)getIDValue(rowID);
        }
        return -1;
    }
}
