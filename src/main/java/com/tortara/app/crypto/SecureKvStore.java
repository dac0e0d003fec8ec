/*
 * Typed, string-keyed storage contract. The primitive getters take a fallback for absent keys, but
 * getString and getStringSet take none, so what a missing key returns rests on each
 * implementation. remove drops one entry and clear drops all entries.
 */
package com.tortara.app.crypto;

import java.util.Set;

/**
 * Key-value store for values that are kept in secure storage.
 */
public interface SecureKvStore {

    public Set<String> allKeys();

    public boolean getBoolean(String key, boolean defValue);

    public int getInt(String key, int defValue);

    public long getLong(String key, long defValue);

    public String getString(String key);

    public Set<String> getStringSet(String key);

    public boolean contains(String key);

    public void putBoolean(String key, boolean value);

    public void putInt(String key, int value);

    public void putLong(String key, long value);

    public void putString(String key, String value);

    public void putStringSet(String key, Set<String> value);

    public void remove(String key);

    public void clear();
}
