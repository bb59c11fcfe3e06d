/*
 * Converts stored records to objects and back. parse turns the key into an ID through the id
 * handler and passes the parsed JSON to the handler's load; serialize lets the handler's save fill
 * a JsonObject and prints it with GSON. Subclasses supply the raw read, readAll, write and remove
 * of key and document strings. The public methods wrap these calls and log a failure on a single
 * record instead of throwing.
 */
package org.renvaro.data.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.renvaro.data.database.dataprovider.JsonDataGetter;
import org.renvaro.data.database.dataprovider.JsonDataSetter;
import org.renvaro.data.handlers.KeyedDataHandler;
import org.renvaro.main.KLogger;

/**
 * Storage of one stored type: each record is one JSON document keyed by the handler's id string.
 * Subclasses only move the documents.
 */
public abstract class KingdomsDatabase<ID, T> {
    /**
     * serializeNulls keeps fields set to null in the written document instead of dropping them.
     */
    protected static final Gson GSON = new GsonBuilder().serializeNulls().create();

    protected final String name;
    protected final KeyedDataHandler<ID, T> handler;

    protected KingdomsDatabase(String name, KeyedDataHandler<ID, T> handler) {
        this.name = name;
        this.handler = handler;
    }

    public final KeyedDataHandler<ID, T> getHandler() {
        return handler;
    }

    /**
     * load reads a null result as no stored record.
     */
    protected abstract String read(String key) throws Exception;

    protected abstract Map<String, String> readAll() throws Exception;

    protected abstract void write(Map<String, String> documents) throws Exception;

    protected abstract void remove(String key) throws Exception;

    public abstract void close();

    private T parse(String key, String document) {
        ID id = handler.getIdHandler().fromString(key);
        return handler.load(new JsonDataGetter(JsonParser.parseString(document)), id);
    }

    /**
     * @return the stored value, or null when there is none or it cannot be read.
     */
    public T load(ID id) {
        String key = handler.getIdHandler().toString(id);
        try {
            String document = read(key);
            return document == null ? null : parse(key, document);
        } catch (Exception ex) {
            KLogger.error("Could not load " + name + " data " + key + ": " + ex);
            return null;
        }
    }

    /**
     * Every stored value; records that cannot be read are reported and skipped.
     */
    public Collection<T> loadAll() {
        Map<String, String> documents;
        try {
            documents = readAll();
        } catch (Exception ex) {
            // Unlike a single bad record, a failure to read the whole store is thrown.
            // DataManager.loadAll passes it on to KingdomsDataCenter.start, which then closes the
            // managers without saving.
            throw new IllegalStateException("Could not load " + name + " data", ex);
        }

        Collection<T> values = new ArrayList<>(documents.size());
        for (Map.Entry<String, String> entry : documents.entrySet()) {
            try {
                // A document whose key or JSON the handler rejects is logged and left out, so the
                // result can hold fewer values than the map that was read.
                values.add(parse(entry.getKey(), entry.getValue()));
            } catch (Exception ex) {
                KLogger.error("Could not load " + name + " data " + entry.getKey() + ": " + ex);
            }
        }
        return values;
    }

    public String serialize(T value) {
        JsonObject object = new JsonObject();
        handler.save(new JsonDataSetter(object), value);
        return GSON.toJson(object);
    }

    /**
     * Writes already serialized documents keyed by id string.
     */
    public void saveDocuments(Map<String, String> documents) {
        // Skips the write for an empty map, such as a saveAll over an empty cache, so subclasses
        // never get an empty batch.
        if (documents.isEmpty()) return;
        try {
            write(documents);
        } catch (Exception ex) {
            // The error is logged and not rethrown, so DataManager's save and saveAll return
            // normally either way.
            KLogger.error("Could not save " + documents.size() + ' ' + name + " data: " + ex);
        }
    }

    public void delete(ID id) {
        String key = handler.getIdHandler().toString(id);
        try {
            remove(key);
        } catch (Exception ex) {
            KLogger.error("Could not delete " + name + " data " + key + ": " + ex);
        }
    }
}
