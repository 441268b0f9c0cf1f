// Stand-in for the Noodle store's Collection, which no registry serves: the items of one type,
// each stored under the ID that the type's get-id operator gives. Reads give copies; put and
// delete save the store to its file.
package com.noodle.collection;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.noodle.Description;
import com.noodle.Noodle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Collection<T> {
    public interface Predicate<T> {
        boolean test(T item);
    }

    private final Gson gson = new Gson();
    private final Noodle noodle;
    private final Class<T> type;
    private final Description.GetIdOperator<T> getIdOperator;
    private final JsonObject items;

    public Collection(Noodle noodle, Class<T> type, Description.GetIdOperator<T> getIdOperator, JsonObject items) {
        this.noodle = noodle;
        this.type = type;
        this.getIdOperator = getIdOperator;
        this.items = items;
    }

    public int count() {
        return items.size();
    }

    /** Null when no item has the ID. */
    public T get(long id) {
        JsonElement item = items.get(Long.toString(id));
        return item == null ? null : gson.fromJson(item, type);
    }

    public void put(T item) {
        items.add(Long.toString(getIdOperator.getId(item)), gson.toJsonTree(item));
        noodle.save();
    }

    public void delete(long id) {
        items.remove(Long.toString(id));
        noodle.save();
    }

    /** The matching items in the order they were first stored. */
    public List<T> filter(Predicate<T> predicate) {
        List<T> found = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : items.entrySet()) {
            T item = gson.fromJson(entry.getValue(), type);
            if (predicate.test(item)) found.add(item);
        }
        return found;
    }
}
