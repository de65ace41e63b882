package com.quamedex.bases.ad;

import java.util.Map;

/**
 * Responses kept by key.
 */
public interface Cache {

    /** The entry kept under the key, or null. */
    Entry get(String key);

    void put(String key, Entry entry);

    /** Prepares the cache; called once, off the main thread, before any other call. */
    void initialize();

    class Entry {
        public byte[] data;
        public Map<String, String> responseHeaders;
    }
}
