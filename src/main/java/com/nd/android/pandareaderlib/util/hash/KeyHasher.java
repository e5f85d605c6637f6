/*
 * Exposes the static key hash as an instance method; an instance holds no state.
 */
package com.nd.android.pandareaderlib.util.hash;

import com.nd.android.pandareaderlib.util.HashUtils;

/**
 * Names cache files after a key: the hex MD5 of the key.
 */
public final class KeyHasher {

    public KeyHasher() {
    }

    public String hash(String key) {
        return HashUtils.hash(key);
    }
}
