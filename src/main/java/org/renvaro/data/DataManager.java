package org.renvaro.data;

import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.renvaro.data.database.KingdomsDatabase;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;

/**
 * An in-memory cache of stored objects keyed by ID in front of their database.
 */
public abstract class DataManager<ID, T> {
    public static final Duration AUTO_SAVE_INTERVAL = Duration.ofMinutes(15);

    private final String name;
    private final KingdomsDatabase<ID, T> database;
    private final Map<ID, T> cache = new ConcurrentHashMap<>();
    /**
     * Every stored object is loaded at start, so a cache miss means there is none.
     */
    private final boolean preload;
    private final boolean saveOnStop;
    private volatile boolean closed;

    protected DataManager(String name, KingdomsDatabase<ID, T> database) {
        this(name, database, true, true);
    }

    /**
     * @param preload    load every stored object at start instead of each on its first lookup.
     * @param saveOnStop save every loaded object when the data center stops.
     */
    protected DataManager(String name, KingdomsDatabase<ID, T> database, boolean preload, boolean saveOnStop) {
        this.name = Objects.requireNonNull(name);
        this.database = Objects.requireNonNull(database);
        this.preload = preload;
        this.saveOnStop = saveOnStop;
    }

    public String getName() {
        return name;
    }

    /**
     * Runs for every object that enters the cache, stored or new.
     */
    protected void onLoad(T data) {
    }

    private ID keyOf(T data) {
        return database.getHandler().getKey(data);
    }

    /**
     * Puts an object (usually a new one) in the cache; it is stored with the next save.
     */
    public void load(T data) {
        cache.put(keyOf(data), data);
        onLoad(data);
    }

    /**
     * Loads every stored object into the cache, when this manager preloads.
     */
    public void loadAll() {
        if (!preload) return;
        Collection<T> all = database.loadAll();
        for (T data : all) load(data);
        KLogger.info("Loaded " + all.size() + ' ' + name);
    }

    /**
     * @return the object, or null when none is stored under the id (or the id is null).
     */
    public T getData(ID id) {
        if (id == null) return null;
        T data = cache.get(id);
        if (data != null || preload) return data;

        data = database.load(id);
        if (data != null) {
            T previous = cache.putIfAbsent(id, data);
            if (previous != null) return previous;
            onLoad(data);
        }
        return data;
    }

    public boolean isLoaded(ID id) {
        return cache.containsKey(id);
    }

    /**
     * The loaded objects (a live, unmodifiable view).
     */
    public Collection<T> peekAllData() {
        return Collections.unmodifiableCollection(cache.values());
    }

    /**
     * Loads the stored objects not loaded yet (a preloading manager holds them all already).
     *
     * @return every object (a live, unmodifiable view).
     */
    public Collection<T> getAllData() {
        if (!preload) for (T data : database.loadAll()) if (cache.putIfAbsent(keyOf(data), data) == null) onLoad(data);
        return peekAllData();
    }

    public Collection<T> getLoadedData() {
        return peekAllData();
    }

    public int size() {
        return cache.size();
    }

    /**
     * Removes the object from the cache and its stored data.
     */
    public synchronized void delete(ID id) {
        cache.remove(id);
        database.delete(id);
    }

    public synchronized void save(T data) {
        database.saveDocuments(Collections.singletonMap(database.getHandler().getIdHandler().toString(keyOf(data)), database.serialize(data)));
    }

    /**
     * Saves every loaded object. An object that cannot be written is reported and skipped.
     */
    public synchronized void saveAll() {
        Map<String, String> documents = new HashMap<>(cache.size());
        for (Map.Entry<ID, T> entry : cache.entrySet()) {
            try {
                documents.put(database.getHandler().getIdHandler().toString(entry.getKey()), database.serialize(entry.getValue()));
            } catch (Exception ex) {
                KLogger.error("Could not save " + name + " data " + entry.getKey() + ": " + ex);
            }
        }
        database.saveDocuments(documents);
    }

    /**
     * Saves every loaded object each AUTO_SAVE_INTERVAL until the manager is closed.
     */
    public void autoSave(Kingdoms plugin) {
        Kingdoms.taskScheduler().asyncLater(AUTO_SAVE_INTERVAL, () -> {
            if (closed || !plugin.isEnabled()) return;
            saveAll();
            autoSave(plugin);
        });
    }

    /**
     * Stops the autosave and closes the database, after saving everything when save is true and
     * this manager saves on stop.
     */
    public synchronized void close(boolean save) {
        if (closed) return;
        if (save && saveOnStop) saveAll();
        closed = true;
        database.close();
    }
}
