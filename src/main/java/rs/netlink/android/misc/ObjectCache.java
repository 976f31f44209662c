package rs.netlink.android.misc;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * In-memory cache of server lists for the life of the process. Each entry is the raw JSON array
 * the server sent, stored under its element class (and an optional key, such as a promo page), and
 * parsed again with AppHelper.buildGson() on every read, so a cached read gives the same objects
 * as a fresh parse and callers may change the lists they get. Entries never expire; a non-null
 * read is final for the process. Safe to use from request threads and the main thread.
 */
public class ObjectCache {

    private static ObjectCache instance;

    private final HashMap<String, String> jsonByKey = new HashMap<>();
    private Gson gson;

    protected ObjectCache() {

    }

    /**
     * One instance for the process; the context is not kept.
     */
    public static synchronized ObjectCache getInstance(Context context) {
        if (instance == null) {
            instance = new ObjectCache();
        }
        return instance;
    }

    /**
     * Stores a JSON array of itemClass elements, replacing an earlier one.
     */
    public void put(String json, Class<?> itemClass) {
        putJson(json, itemClass, null);
    }

    /**
     * Stores a JSON array of itemClass elements under an extra key, replacing an earlier one.
     */
    public synchronized void putJson(String json, Class<?> itemClass, String key) {
        if (json == null) {
            jsonByKey.remove(cacheKey(itemClass, key));
        } else {
            jsonByKey.put(cacheKey(itemClass, key), json);
        }
    }

    /**
     * Stores a list under the class of its elements. An empty or null list is not stored, because
     * it names no element class; the next read then misses and loads again.
     */
    public void putList(ArrayList<?> items) {
        if (items == null || items.isEmpty() || items.get(0) == null) {
            Logger.logMessage("ObjectCache: empty list not cached");
            return;
        }
        Class<?> itemClass = items.get(0).getClass();
        putJson(getGson().toJson(items), itemClass, null);
    }

    /**
     * The cached list of itemClass elements, or null when none is cached.
     */
    public <T> ArrayList<T> getList(Class<T> itemClass) {
        return getList(itemClass, null);
    }

    /**
     * The list cached under itemClass and key, or null when none is cached. An entry that no
     * longer parses is dropped and reported as missing.
     */
    public <T> ArrayList<T> getList(Class<T> itemClass, String key) {
        String cacheKey = cacheKey(itemClass, key);
        String json;
        synchronized (this) {
            json = jsonByKey.get(cacheKey);
        }
        if (json == null) {
            return null;
        }
        try {
            Type type = TypeToken.getParameterized(ArrayList.class, itemClass).getType();
            return getGson().fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.logMessageWithException("ObjectCache: dropping unreadable entry " + cacheKey, e);
            synchronized (this) {
                jsonByKey.remove(cacheKey);
            }
            return null;
        }
    }

    private synchronized Gson getGson() {
        if (gson == null) {
            gson = AppHelper.buildGson();
        }
        return gson;
    }

    private static String cacheKey(Class<?> itemClass, String key) {
        return key == null ? itemClass.getName() : itemClass.getName() + "#" + key;
    }
}
