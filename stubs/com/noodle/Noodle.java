// Stand-in for the Noodle file store, which no registry serves: plain keys and collections of
// registered types, kept as JSON (through Gson) in the file at filePath. Every write saves the
// whole store to that file, and build() reads it back.
package com.noodle;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.noodle.collection.Collection;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class Noodle {
    private static final String KEYS = "keys";
    private static final String COLLECTIONS = "collections";

    private final Gson gson = new Gson();
    private final File file;
    private final Map<Class<?>, Description<?>> types;
    private final JsonObject store;

    private Noodle(File file, Map<Class<?>, Description<?>> types) {
        this.file = file;
        this.types = types;
        JsonObject read = new JsonObject();
        if (file.exists()) {
            try {
                read = JsonParser.parseString(
                        new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        store = read;
        if (!store.has(KEYS)) store.add(KEYS, new JsonObject());
        if (!store.has(COLLECTIONS)) store.add(COLLECTIONS, new JsonObject());
    }

    public static Builder with(Context context) {
        return new Builder();
    }

    public <T> Call<T> put(String key, T value) {
        store.getAsJsonObject(KEYS).add(key, gson.toJsonTree(value));
        save();
        return new Call<>(value);
    }

    /** The call's value is null for a key that was never put. */
    public <T> Call<T> get(String key, Class<T> type) {
        JsonElement stored = store.getAsJsonObject(KEYS).get(key);
        return new Call<>(stored == null ? null : gson.fromJson(stored, type));
    }

    @SuppressWarnings("unchecked")
    public <T> Collection<T> collectionOf(Class<T> type) {
        Description<T> description = (Description<T>) types.get(type);
        if (description == null) {
            throw new IllegalArgumentException("Type not added to the store: " + type.getName());
        }
        JsonObject collections = store.getAsJsonObject(COLLECTIONS);
        if (!collections.has(type.getName())) collections.add(type.getName(), new JsonObject());
        return new Collection<>(this, description.type, description.getIdOperator,
                collections.getAsJsonObject(type.getName()));
    }

    /** Writes the whole store to its file; the collections call it after each change. */
    public void save() {
        try {
            Files.write(file.toPath(), gson.toJson(store).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final Map<Class<?>, Description<?>> types = new HashMap<>();
        private String filePath;

        public Builder addType(Description<?> description) {
            types.put(description.type, description);
            return this;
        }

        public Builder filePath(String path) {
            filePath = path;
            return this;
        }

        public Noodle build() {
            return new Noodle(new File(filePath), types);
        }
    }
}
